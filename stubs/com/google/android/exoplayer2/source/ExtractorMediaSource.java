// Stand-in for the player's media source of a URI (ExoPlayer 2 ExtractorMediaSource): what the player plays.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource {

	/** Told of load errors; the stand-in loads nothing. */
	public interface EventListener {
	}

	private final Uri uri;
	private final DataSource.Factory dataSourceFactory;
	private final DefaultExtractorsFactory extractorsFactory;

	public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
			Handler eventHandler, EventListener eventListener) {
		this.uri = uri;
		this.dataSourceFactory = dataSourceFactory;
		this.extractorsFactory = extractorsFactory;
	}
}
