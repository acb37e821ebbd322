// Stand-in for the player's transfer listener type (obfuscated ExoPlayer 2 TransferListener).
package b.c.a.a.G;

public interface s {
}
