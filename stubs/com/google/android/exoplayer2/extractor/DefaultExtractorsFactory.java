// Stand-in for the player's default extractors factory (obfuscated ExoPlayer 2 DefaultExtractorsFactory).
package b.c.a.a.A;

public class c {
}
