// Stand-in for the player's default extractors factory (ExoPlayer 2 DefaultExtractorsFactory).
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
