/*
 * Plays a video from the url extra in a VideoView, or hands it to another app, and reports viewing
 * to the tracking and study-time services. onCreate reads the extras and picks the path by the
 * urltype code. playVideo wires the media controller and the tap, prepared and completion
 * listeners, then starts playback. The portrait and landscape flags, kept by
 * onConfigurationChanged, decide the video's size and whether taps bring back the action bar.
 * Leaving the screen ends the activity, since onPause calls onBackPressed, and onDestroy sends the
 * session tracking and the study time.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.CommonUtils;
import com.telvivan.wizlearnapp.util.FileCipher;
import com.telvivan.wizlearnapp.util.TrackingHelper;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import lib.http.upload.UploadCallback;
import lib.http.upload.UploadManager;

import java.io.IOException;

public class VideoViewActivity extends AppCompatActivity {

    private VideoView videoView;
    private MediaController mediaController;
    private ProgressDialog progressDialog;

    private String videoUrl=null;
    private String urlType = "";
    private String resTitle = "";

    private boolean portrait;
    private boolean landscape;
    private Display display;
    /**
     * Height used for the portrait layout, taken from the view's measured height at the first
     * configuration change and reused after that.
     */
    private int videoHeight = 0;
    private ActionBar actionBar;
    /**
     * Set from the has_track_content extra; when true, onDestroy sends a session record to
     * TrackingHelper.
     */
    private boolean hasTrackContent;


    private void playVideo() {

        // A null url only shows a toast and closes the loading dialog; no listeners are set and
        // playback never starts.
        if (videoUrl == null) {
            Toast.makeText(VideoViewActivity.this, R.string.the_link_for_this_video_is_empty, Toast.LENGTH_LONG).show();
            if (progressDialog != null)
                progressDialog.dismiss();
            return;
        }
        // The controller is anchored to the video view and drives it, giving the on-screen play
        // and seek controls.
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setMediaController(mediaController);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps act only when landscape is set and portrait is not. The bar is shown, and
                // hidden again 3000 ms later unless the screen has turned meanwhile.
                if (landscape && !portrait){
                    actionBar.show();
                    // Clearing landscape while the bar is up makes later taps do nothing until the
                    // delayed check sets it back.
                    landscape = false;
                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!landscape && !portrait){
                                actionBar.hide();
                                landscape = true;
                            }
                        }
                    }, 3000);
                }
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The dialog is created only for urltype 18; for 19 this check skips the dismiss.
                if (progressDialog!=null)
                    progressDialog.dismiss();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the user and school ids are read from private preferences and
                // decrypted, then sent with the topic id and content type extras as a status
                // record.
                SharedPreferences preferences = VideoViewActivity.this.getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
                String puid = CommonUtils.decrypt(preferences.getString("puid", null));
                String schoolId = CommonUtils.decrypt(preferences.getString("school_id", null));
                String topicId = VideoViewActivity.this.getIntent().getStringExtra("topic_id");
                String contentType = VideoViewActivity.this.getIntent().getStringExtra("content_type");
                TrackingHelper.getInstance().trackStatus(schoolId,puid,topicId,contentType);
            }
        });
        videoView.setFocusable(true);
        videoView.requestFocus();
        videoView.start();
    }


    @Override
    public void onBackPressed() {
        // finish() is called before the default handling, which also ends the activity.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The orientation is read from the current resources, and the flags and the action bar
        // follow it; any other orientation value leaves both flags as they were.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            actionBar.show();
            portrait = true;
            landscape = false;
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            landscape = true;
            portrait = false;
            actionBar.hide();
        }

        // On the first change the height measured so far is kept, so later portrait layouts reuse
        // it instead of a full-screen size.
        if (videoHeight == 0){
            videoHeight = videoView.getMeasuredHeight();
        }

        // Portrait uses the display width and the kept height, for example 1080 by 600; landscape
        // fills the whole display.
        LinearLayout.LayoutParams params =
                portrait ? new LinearLayout.LayoutParams(display.getWidth(), videoHeight) :
                        new LinearLayout.LayoutParams(display.getWidth(), display.getHeight());
        videoView.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview_layout);

        display = getWindowManager().getDefaultDisplay();

        videoView = (VideoView) findViewById(R.id.content_videoview);

        videoUrl = getIntent().getStringExtra("url");
        urlType = getIntent().getStringExtra("urltype");
        resTitle = getIntent().getStringExtra("resTitle");
        lesId = getIntent().getStringExtra("les_id");
        resId = getIntent().getStringExtra("res_id");
        isLesson = getIntent().getBooleanExtra("is_lesson", false);
        hasTrackContent=this.getIntent().getBooleanExtra("has_track_content",false);
        // Codes 3 and 17 open the URL in whichever app handles ACTION_VIEW and close this screen,
        // 18 plays with a loading dialog, 19 plays at once, and any other code plays nothing.
        if (urlType.equals("3") || urlType.equals("17")) { //external video
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(videoUrl));
            startActivity(intent);
            this.finish();
        } else if (urlType.equals("18")) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.loading);
            progressDialog.setMessage(getResources().getString(R.string.please_wait_for_the_video_tload));
            progressDialog.show();
            playVideo();
        } else if (urlType.equals("19")) {
            playVideo();
        }

        // The study-time clock starts here, after the playback path is chosen.
        startTime=System.currentTimeMillis();

        // The action bar is set up after playVideo, and both the tap listener and
        // onConfigurationChanged rely on this field being filled before they run.
        actionBar = getSupportActionBar();
        actionBar.setTitle("Video");
        actionBar.setSubtitle(resTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null)
            progressDialog.dismiss();
        if (videoView != null)
            videoView.stopPlayback();

        // tracking video
        if (hasTrackContent) {
            SharedPreferences preferences = this.getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
            String puid = CommonUtils.decrypt(preferences.getString("puid", null));
            String schoolId = CommonUtils.decrypt(preferences.getString("school_id", null));
            String topicId = this.getIntent().getStringExtra("topic_id");
            String contentType = this.getIntent().getStringExtra("content_type");
            TrackingHelper.getInstance().trackSession(schoolId,puid,topicId,contentType);
        }
        // Study time is sent only when both the lesson and resource ids were given.
        if(lesId!=null&&resId!=null) {
            reportStudyTime();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button behaves like back and slides the screen out to the right.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        // a video without its link has no copy to delete
        if (videoUrl != null) {
            try {
                // Asks FileCipher to delete the plain copy for the url extra; an IOException is
                // only logged.
                FileCipher.deletePlainCopy(getIntent().getStringExtra("url"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Pausing ends the activity through onBackPressed, so this screen does not stay open in
        // the background.
        onBackPressed();
        super.onPause();
    }
    private boolean isLesson;
    private String lesId;
    private String resId;
    private long startTime,endTime;
    public void reportStudyTime(){
        endTime=System.currentTimeMillis();
        long elapsed = endTime - startTime;
        // whole minutes of the elapsed time
        int minute = (int) (elapsed / (1000 * 60));
        // For example, 150000 ms elapsed gives 2, sent as the text "2".
        StringBuilder logData = new StringBuilder();
        logData.append(minute);
        String requestUrl;
        // The lesson flag chooses between the lesson URL and the plain study-time URL, both built
        // from the two ids and the minute count; the server reply is ignored.
        if (isLesson) {
            requestUrl = UrlBuilder.buildLessonStudyTimeUrl(this, lesId, resId, "" + logData);
        } else {
            requestUrl = UrlBuilder.buildStudyTimeUrl(this, lesId, resId, "" + logData);
        }
        UploadManager.getInstance().request(requestUrl, new UploadCallback() {
            @Override
            public void onResponse(String response, Object info) {
            }
        });
    }
}
