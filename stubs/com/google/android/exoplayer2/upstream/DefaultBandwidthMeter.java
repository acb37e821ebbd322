// Stand-in for the player's default bandwidth meter (ExoPlayer 2 DefaultBandwidthMeter); it measures nothing here.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
