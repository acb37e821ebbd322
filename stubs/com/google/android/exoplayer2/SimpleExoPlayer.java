// Stand-in for the video player (obfuscated ExoPlayer 2 SimpleExoPlayer): it keeps its source and play state; decoding video is a device's work.
package b.c.a.a;

import b.c.a.a.D.e;
import b.c.a.a.F.c;

public class v {

	private final c trackSelector;
	private e source;
	private boolean playWhenReady;
	private boolean released;

	v(c trackSelector) {
		this.trackSelector = trackSelector;
	}

	/** setPlayWhenReady */
	public void a(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
	}

	/** prepare: the source to play */
	public void a(e source) {
		this.source = source;
	}

	/** getPlayWhenReady */
	public boolean e() {
		return playWhenReady;
	}

	/** release: the player lets go of its source and plays no more */
	public void a() {
		source = null;
		released = true;
	}
}
