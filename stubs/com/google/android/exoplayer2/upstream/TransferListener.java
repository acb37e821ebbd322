// Stand-in for the player's transfer listener type (ExoPlayer 2 TransferListener).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
