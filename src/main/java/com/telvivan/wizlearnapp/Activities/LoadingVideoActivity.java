/*
 * Plays the bundled intro video in a VideoView with media controls and restarts it each time it
 * ends, so it loops until the activity goes away.
 */
package com.telvivan.wizlearnapp.Activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telvivan.clip.R;

public class LoadingVideoActivity extends AppCompatActivity {
    VideoView videoView;

    @Override
    protected  void  onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading_video);


        videoView = (VideoView)  findViewById(R.id.videoIntro);
        // An android.resource URI of the form package/resource-id addresses the raw video by its
        // numeric id.
        String path = new StringBuilder("android.resource://").append(getPackageName()).append("/").append(R.raw.cropped_intro_video).toString();
        Uri uri = Uri.parse(path);
        videoView.setVideoURI(uri);
        // Places the video surface above the window, so other views in the layout are drawn
        // beneath it.
        videoView.setZOrderOnTop(true);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        // restart the intro video each time it finishes
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.v("INFO", "splash: onCompletion");
                // Restarting the same MediaPlayer from its completion callback replays from the
                // beginning.
                mp.start();
            }
        });

        Log.v("INFO", "splash: setVideoURI");
        videoView.start();

    }


}
