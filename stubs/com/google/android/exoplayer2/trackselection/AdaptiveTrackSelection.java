// Stand-in for the player's adaptive track selection and its factory (ExoPlayer 2 AdaptiveTrackSelection.Factory).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection {

	public static final class Factory {

		private final BandwidthMeter bandwidthMeter;

		public Factory(BandwidthMeter bandwidthMeter) {
			this.bandwidthMeter = bandwidthMeter;
		}
	}
}
