package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.View;

import com.telvivan.clip.R;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

public class VideoPlayerEXO extends Activity {

    private b.c.a.a.v player;
    private SimpleExoPlayerView playerView;

    private boolean playWhenReady;
    private b.c.a.a.G.d bandwidthMeter;
    private b.c.a.a.G.f.a_2 dataSourceFactory;
    private b.c.a.a.F.c trackSelector;
    private String mediaUrl;
    private String playMode;

    private void initializePlayer() {
        // Needs the layout from setContentView in onCreate to be in place.
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);

        playerView.requestFocus();

        b.c.a.a.F.a_2.a_3 videoTrackSelectionFactory = new b.c.a.a.F.a_2.a_3(bandwidthMeter);
        trackSelector = new b.c.a.a.F.c(videoTrackSelectionFactory);
        player = b.c.a.a.g.a(this, trackSelector);
        playerView.setPlayer(player);
        player.a(playWhenReady);

        b.c.a.a.A.c extractorsFactory = new b.c.a.a.A.c();

        // This local copy shadows the field and holds the same value.
        String mediaUrl = this.mediaUrl;

        b.c.a.a.D.e videoSource = new b.c.a.a.D.e(Uri.parse(mediaUrl),
                dataSourceFactory, extractorsFactory, null);

        player.a(videoSource);

    }

    private void releasePlayer() {
        if (player != null) {
            // The value read from the player is kept in playWhenReady, so the next
            // initializePlayer passes it back.
            playWhenReady = player.e();
            player.a();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_video_player_exo);

        String courseId = getIntent().getStringExtra("CourseID");
        String resId = getIntent().getStringExtra("ResID");
        mediaUrl = getIntent().getStringExtra("url");
        playMode = getIntent().getStringExtra("playMode");

        Log.v("EXO", "playMode: " + playMode);

        // The first player starts as soon as it is ready; later values come from releasePlayer.
        playWhenReady = true;

        // Built in onCreate because both the data source factory here and the track selection in
        // initializePlayer take this meter.
        bandwidthMeter = new b.c.a.a.G.j();
        dataSourceFactory =
                new b.c.a.a.G.l(this,
                b.c.a.a.H.r.a(this, "mediaPlayerSample"), (b.c.a.a.G.s) bandwidthMeter);

        View fullScreenIcon = findViewById(R.id.exo_controller);



    }

    @Override
    public void onStart() {
        super.onStart();
        // Above 23, the player is created in onStart and released in onStop. At 23 or below, it is
        // created in onResume and released in onPause. Keep each pair matched.
        if (b.c.a.a.H.r.a > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also creates the player if onStart did not leave one.
        if ((b.c.a.a.H.r.a <= 23 || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (b.c.a.a.H.r.a <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (b.c.a.a.H.r.a > 23) {
            releasePlayer();
        }
    }
}
