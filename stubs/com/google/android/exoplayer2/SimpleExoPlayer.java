// Stand-in for the video player (ExoPlayer 2 SimpleExoPlayer): it keeps its source and play state; decoding video is a device's work.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class SimpleExoPlayer {

	private final DefaultTrackSelector trackSelector;
	private ExtractorMediaSource source;
	private boolean playWhenReady;
	private boolean released;

	SimpleExoPlayer(DefaultTrackSelector trackSelector) {
		this.trackSelector = trackSelector;
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
	}

	/** The source to play. */
	public void prepare(ExtractorMediaSource source) {
		this.source = source;
	}

	public boolean getPlayWhenReady() {
		return playWhenReady;
	}

	/** The player lets go of its source and plays no more. */
	public void release() {
		source = null;
		released = true;
	}
}
