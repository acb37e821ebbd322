// Stand-in for the video player factory (ExoPlayer 2 ExoPlayerFactory).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class ExoPlayerFactory {

	public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
		return new SimpleExoPlayer(trackSelector);
	}
}
