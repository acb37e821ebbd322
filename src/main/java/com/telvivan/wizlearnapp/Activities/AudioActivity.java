/*
 * Records an audio clip and plays it back using five buttons, and shows a running time and an HTML
 * summary of the resource passed in the intent. The chosen recording path goes back to the caller.
 * Each press runs onClick twice over: a first switch changes the recorder, timer and playing flag,
 * and a second switch sets which buttons are visible. The stopwatch reports ticks through onTick,
 * which posts them to the shared handler. The recorder is given that same handler, whose
 * playback-finished case resets the buttons just as the stop button does. The recorder is obtained
 * on the first record or play press and released in onDestroy.
 */
package com.telvivan.wizlearnapp.Activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Resource;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.AudioRecorder;
import com.telvivan.wizlearnapp.util.Stopwatch;

public class AudioActivity extends AppCompatActivity implements View.OnClickListener, Stopwatch.TimerListener {
    /**
     * Stays null until the first record or play press, so reset, tick and onDestroy each check for
     * null before using it.
     */
    private AudioRecorder recorder;
    private Stopwatch timer;
    private Button recordButton, stopButton, playButton, reloadButton,
            tickButton;
    private TextView timerText, statusText;
    private WebView webView;
    private Resource resource;
    /**
     * Read only by the play case: when it is non-null it is handed to the recorder before playback
     * starts, and when null the recorder plays whatever file it already holds.
     */
    private String audioPath;
    /**
     * True from a play press until stop, reset, tick or the playback-finished message; it decides
     * whether stopping ends playback or recording.
     */
    private boolean playing;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.au_record_btn:
                if (recorder == null) {
                    recorder = AudioRecorder.getInstance(this);
                    recorder.setHandler(handler);
                }
                // Without mounted external storage no recording starts, but the status text and
                // the second switch still move the screen to its stop state.
                if (!AppUtils.isExternalStorageMounted()) {
                    Toast.makeText(this, R.string.sorry_no_sd_card_found,
                            Toast.LENGTH_LONG).show();

                } else {

                    timer.start();
                    // A record press during playback restarts the timer but starts no recording.
                    if (!playing) {
                        recorder.startRecording();

                    }

                }
                statusText.setText(getResources().getText(R.string.au_stop));
                break;
            case R.id.au_stop_btn:
                timer.stop();
                // The stop button ends playback if it is running and otherwise ends a recording.
                if (playing) {
                    recorder.stopPlayback();
                    playing = false;

                } else {
                    recorder.stopRecording();

                }
                statusText.setText(getResources().getText(R.string.au_play));
                break;
            case R.id.au_play_btn:
                if (audioPath != null) {
                    if (recorder == null) {
                        recorder = AudioRecorder.getInstance(this);
                        recorder.setHandler(handler);
                    }

                    recorder.setAudioFile(audioPath);
                }

                // A repeated play press while playing does not restart playback, but the timer is
                // started again.
                if (!playing) {
                    recorder.startPlayback();
                    playing = true;

                }
                timer.start();
                statusText.setText(getResources().getText(R.string.au_stop));
                break;
            case R.id.au_reload_btn:
                timer.stop();
                // Reset stops both recording and playback, whichever one is running, and clears
                // the flag. Before any record or play press there is no recorder to stop.
                if (recorder != null) {
                    recorder.stopRecording();
                    recorder.stopPlayback();
                }
                playing = false;
                statusText.setText(getResources().getText(R.string.au_record));
                break;
            // Finish: whatever is running is stopped first, so the file is complete before its
            // path goes back to the caller.
            case R.id.au_tick_btn:
                timer.stop();
                if (playing) {
                    recorder.stopPlayback();
                    playing = false;

                } else if (recorder != null) {
                    recorder.stopRecording();

                }
                // The caller receives the recorder's current file path under "audio_path", or
                // null when nothing was recorded or played.
                Intent i = new Intent();
                i.putExtra("audio_path", recorder == null ? null : recorder.getAudioFile());
                setResult(RESULT_OK, i);
                finish();
                break;

        }
        // This pass runs after the state changes above, so it sees the updated playing flag.
        switch (v.getId()) {
            // Example: record shows only stop; play shows only stop; reset shows only record.
            case R.id.au_record_btn:
                recordButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                break;
            case R.id.au_stop_btn:
                stopButton.setVisibility(View.GONE);
                if (playing) {
                    playButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.GONE);
                }

                break;
            case R.id.au_reload_btn:
                playButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
                break;
            case R.id.au_play_btn:
                playButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_layout);

        recordButton = (Button) findViewById(R.id.au_record_btn);
        recordButton.setOnClickListener(this);

        stopButton = (Button) findViewById(R.id.au_stop_btn);
        stopButton.setOnClickListener(this);

        playButton = (Button) findViewById(R.id.au_play_btn);
        playButton.setOnClickListener(this);

        reloadButton = (Button) findViewById(R.id.au_reload_btn);
        reloadButton.setOnClickListener(this);

        tickButton = (Button) findViewById(R.id.au_tick_btn);
        tickButton.setOnClickListener(this);

        timerText = (TextView) findViewById(R.id.au_timer_tv);

        webView = (WebView) findViewById(R.id.au_wv);

        statusText = (TextView) findViewById(R.id.au_crl_tv);

        playing = false;

        // The resource must be present in the intent, because its summary is read below without a
        // null check.
        resource = getIntent().getParcelableExtra("resource");

        // The activity is its own timer listener, so each tick arrives in onTick.
        timer = new Stopwatch(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        AudioChromeClient myWebChromeClient = new AudioChromeClient(this);
        webView.setWebChromeClient(myWebChromeClient);

        // The summary is rendered as HTML only when it is not blank; otherwise the web view stays
        // empty.
        if (!AppUtils.isBlank(resource.getSummary())) {
            String summary = resource.getSummary();
            webView.loadData(summary, "text/html", "UTF-8");

        }
        final ActionBar ab = getSupportActionBar();
        ab.setTitle(getResources().getString(R.string.audio_recorder_text));
        ab.setDisplayHomeAsUpEnabled(true);

        // Microphone permission is asked for when the screen opens, before any record press.
        AppUtils.requestPermission(this, this, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // Runs after onBackPressed so that the exit plays the slide-out animation.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives message 2001 from onTick and message 2003 from the recorder, which onClick hands
     * this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // timer text update
                case 2001:
                    Bundle b = msg.getData();
                    // Reads the "time" key that onTick puts in the bundle.
                    timerText.setText("Time :" + b.getString("time"));
                    break;
                // playback finished
                case 2003:
                    playing = false;
                    stopButton.setVisibility(View.GONE);
                    statusText.setText(getResources().getText(R.string.au_play));
                    if (playing) {
                        playButton.setVisibility(View.GONE);
                        recordButton.setVisibility(View.VISIBLE);
                    } else {
                        playButton.setVisibility(View.VISIBLE);
                        recordButton.setVisibility(View.GONE);
                    }
                    // The timer is stopped as well, so the shown time stays at the length that was
                    // played.
                    timer.stop();
                    break;
            }
        }
    };

    /**
     * Leaving the screen stops the timer and ends a recording or playback that still runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.stop();
        if (recorder != null) {
            recorder.release();
        }
    }

    @Override
    public void onTick(String timetext) {
        // Wraps the text in a bundle under "time" and posts message 2001, so the text view is
        // changed in handleMessage and not inside the stopwatch callback.
        Bundle b = new Bundle();
        b.putString("time", timetext);
        Message msg = handler.obtainMessage();
        msg.what = 2001;
        msg.setData(b);
        msg.sendToTarget();
    }

    /**
     * Start and stop need no work here, because onClick already changes the status text and the
     * buttons.
     */
    @Override
    public void onTimerStarted() {
    }

    @Override
    public void onTimerStopped() {
    }
}
