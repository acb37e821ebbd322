// Stand-in for the player's bandwidth meter type (obfuscated ExoPlayer 2 BandwidthMeter).
package b.c.a.a.G;

public interface d {
}
