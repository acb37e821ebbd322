// Stand-in for the video player factory (obfuscated ExoPlayer 2 ExoPlayerFactory).
package b.c.a.a;

import android.content.Context;

import b.c.a.a.F.c;

public class g {

	/** newSimpleInstance */
	public static v a(Context context, c trackSelector) {
		return new v(trackSelector);
	}
}
