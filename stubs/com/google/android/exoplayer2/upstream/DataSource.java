// Stand-in for the player's data source type and its factory type (ExoPlayer 2 DataSource, DataSource.Factory).
package com.google.android.exoplayer2.upstream;

public interface DataSource {

	interface Factory {
	}
}
