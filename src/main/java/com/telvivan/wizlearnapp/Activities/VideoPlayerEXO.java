/*
 * Plays the media at the url extra full screen with ExoPlayer. onCreate only prepares the
 * bandwidth meter and the data source factory. The player is built in initializePlayer and torn
 * down in releasePlayer, which the lifecycle callbacks call in pairs chosen by API level: onStart
 * and onStop above API 23, onResume and onPause at 23 and below. playWhenReady carries the play or
 * pause state from one player instance to the next.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.View;

import com.telvivan.clip.R;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

public class VideoPlayerEXO extends Activity {

    private SimpleExoPlayer player;
    private SimpleExoPlayerView playerView;

    private boolean playWhenReady;
    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private String mediaUrl;
    private String playMode;

    /**
     * Builds a new player bound to the view, with adaptive track selection driven by the bandwidth
     * meter, and prepares an extractor source for mediaUrl. onCreate must first have set
     * bandwidthMeter, dataSourceFactory and mediaUrl.
     */
    private void initializePlayer() {
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);

        playerView.requestFocus();

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        playerView.setPlayer(player);
        player.setPlayWhenReady(playWhenReady);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // The null handler and null listener mean no source events are reported.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(Uri.parse(mediaUrl),
                dataSourceFactory, extractorsFactory, null, null);

        player.prepare(videoSource);

    }

    /**
     * Saves the current play-when-ready flag before release so the next initializePlayer restores
     * it; the null check makes a second call do nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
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

        playWhenReady = true;

        bandwidthMeter = new DefaultBandwidthMeter();
        // The bandwidth meter is passed as the transfer listener, so data read by this factory
        // feeds the estimate that adaptive track selection uses.
        dataSourceFactory =
                new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);

        View fullScreenIcon = findViewById(R.id.exo_controller);



    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // At API 23 and below the player is built here; above it, this only builds one when
        // onStart left player null.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }
}
