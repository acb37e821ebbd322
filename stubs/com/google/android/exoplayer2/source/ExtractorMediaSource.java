// Stand-in for the player's media source of a URI (obfuscated ExoPlayer 2 ExtractorMediaSource): what the player plays.
package b.c.a.a.D;

import android.net.Uri;
import android.os.Handler;

import b.c.a.a.A.c;
import b.c.a.a.G.f.a_2;

public class e {

	private final Uri uri;
	private final a_2 dataSourceFactory;
	private final c extractorsFactory;

	public e(Uri uri, a_2 dataSourceFactory, c extractorsFactory, Handler eventHandler) {
		this.uri = uri;
		this.dataSourceFactory = dataSourceFactory;
		this.extractorsFactory = extractorsFactory;
	}
}
