/*
 * Shows a text file's contents and reports how long it was open. onCreate reads the extras,
 * records the start time, reads the file on a background thread, and posts the text to the UI
 * thread, swapping the progress bar for the text view. onDestroy sends the study time through
 * reportStudyTime when both the lesson and resource ids were given, choosing the lesson or plain
 * study-time URL by the is_lesson flag.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import lib.http.upload.UploadCallback;
import lib.http.upload.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TextReadActivity extends Activity {

    private ProgressBar progressBar;
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txt_read_layout);
        progressBar = (ProgressBar) findViewById(R.id.loading_txtread_bar);
        textView=(TextView)findViewById(R.id.read_text_tv);
        textView.setVisibility(View.GONE);
        lesId = getIntent().getStringExtra("les_id");
        resId = getIntent().getStringExtra("res_id");
        isLesson = getIntent().getBooleanExtra("is_lesson", false);
        final String path = getIntent().getStringExtra("path");
        // The clock starts before the file check, so time is counted even when nothing is shown.
        startTime=System.currentTimeMillis();
        File infile = new File(path);
        // With no file at that path the read thread never starts, so the progress bar stays up and
        // the text view stays hidden.
        if (!infile.exists()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String content = readFile(path);
                // Views may only be changed on the UI thread, so the text read here is handed over
                // through runOnUiThread.
                TextReadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(content);
                    }
                });
            }
        })
                .start();
    }

    @Override
    protected void onDestroy() {
        if(lesId!=null&&resId!=null){
            reportStudyTime();
        }
        super.onDestroy();
    }

    /**
     * Copies the file one byte at a time into memory and decodes it with the platform default
     * charset through ByteArrayOutputStream.toString().
     */
    private String readFile(String path){
        ByteArrayOutputStream arrayOutputStream = null;
        try
        {

            FileInputStream fileInputStream = new FileInputStream(path);

            arrayOutputStream = new ByteArrayOutputStream();


            int next = fileInputStream.read();
            while (next != -1)
            {
                arrayOutputStream.write(next);
                next = fileInputStream.read();
            }

            fileInputStream.close();



        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return arrayOutputStream.toString();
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
        StringBuilder logData = new StringBuilder();
        // For example, 150000 ms elapsed gives 2 minutes, sent as the string "2".
        logData.append(minute);
        String requestUrl;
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
