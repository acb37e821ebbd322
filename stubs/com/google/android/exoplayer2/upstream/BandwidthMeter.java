// Stand-in for the player's bandwidth meter type (ExoPlayer 2 BandwidthMeter).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
