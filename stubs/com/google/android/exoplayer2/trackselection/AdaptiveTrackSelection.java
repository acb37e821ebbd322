// Stand-in for the player's adaptive track selection factory (obfuscated ExoPlayer 2 AdaptiveTrackSelection.Factory).
package b.c.a.a.F.a_2;

import b.c.a.a.G.d;

public class a_3 {

	private final d bandwidthMeter;

	public a_3(d bandwidthMeter) {
		this.bandwidthMeter = bandwidthMeter;
	}
}
