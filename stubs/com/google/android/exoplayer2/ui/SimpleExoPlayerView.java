// Stand-in for the video player's view (ExoPlayer 2 SimpleExoPlayerView): it shows the player it is given; the picture is a device's work.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

	private SimpleExoPlayer player;

	public SimpleExoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayer(SimpleExoPlayer player) {
		this.player = player;
	}
}
