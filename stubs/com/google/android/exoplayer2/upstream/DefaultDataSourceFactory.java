// Stand-in for the player's default data source factory (obfuscated ExoPlayer 2 DefaultDataSourceFactory): it keeps the user agent and listener.
package b.c.a.a.G;

import android.content.Context;

import b.c.a.a.G.f.a_2;

public class l implements a_2 {

	private final String userAgent;
	private final s listener;

	public l(Context context, String userAgent, s listener) {
		this.userAgent = userAgent;
		this.listener = listener;
	}
}
