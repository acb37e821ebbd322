// Stand-in for the player's default bandwidth meter (obfuscated ExoPlayer 2 DefaultBandwidthMeter); it measures nothing here.
package b.c.a.a.G;

public class j implements d, s {
}
