// Stand-in for the player's default data source factory (ExoPlayer 2 DefaultDataSourceFactory): it keeps the user agent and listener.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

	private final String userAgent;
	private final TransferListener listener;

	public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
		this.userAgent = userAgent;
		this.listener = listener;
	}
}
