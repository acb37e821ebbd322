// Stand-in for the player's default track selector (obfuscated ExoPlayer 2 DefaultTrackSelector).
package b.c.a.a.F;

import b.c.a.a.F.a_2.a_3;

public class c {

	private final a_3 trackSelectionFactory;

	public c(a_3 trackSelectionFactory) {
		this.trackSelectionFactory = trackSelectionFactory;
	}
}
