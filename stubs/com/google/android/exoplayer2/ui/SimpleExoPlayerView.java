// Stand-in for the video player's view (ExoPlayer 2 SimpleExoPlayerView): it shows the player it is given; the picture is a device's work.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import b.c.a.a.v;

public class SimpleExoPlayerView extends FrameLayout {

	private v player;

	public SimpleExoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayer(v player) {
		this.player = player;
	}
}
