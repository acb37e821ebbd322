// Stand-in for the player's data source factory type (obfuscated ExoPlayer 2 DataSource.Factory).
package b.c.a.a.G.f;

public interface a_2 {
}
