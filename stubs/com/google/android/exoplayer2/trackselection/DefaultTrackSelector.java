// Stand-in for the player's default track selector (ExoPlayer 2 DefaultTrackSelector).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

	private final AdaptiveTrackSelection.Factory trackSelectionFactory;

	public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
		this.trackSelectionFactory = trackSelectionFactory;
	}
}
