package com.telvivan.wizlearnapp.Activities;

import android.view.View;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.CommonUtils;

import lib.http.upload.UploadCallback;

/**
 * Applies the parsed upload settings on the UI thread. parseSettings must return at least two
 * entries: entry 0 lists the allowed media types and entry 1 the upload limit.
 */
class UploadResultCallback extends UploadCallback {
    final MPMediaUploadActivity activity;

    UploadResultCallback(MPMediaUploadActivity mpMediaUploadActivity) {
        this.activity = mpMediaUploadActivity;
    }

    @Override
    public void onResponse(final String str, Object obj) {
        // Parsing and view changes both run on the main thread, because the views may only be
        // changed there.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UploadResultCallback.this.activity.uploadSettings = UploadResultCallback.this.activity.settingsParser.parseSettings(str);
                UploadResultCallback.this.activity.findViewById(R.id.loading_mp_uploading_bar).setVisibility(View.GONE);
                // An empty type list hides all three media buttons and shows the "no media types"
                // text instead.
                if (CommonUtils.isEmpty(UploadResultCallback.this.activity.uploadSettings[0])) {
                    UploadResultCallback.this.activity.findViewById(R.id.photo_media_btn).setVisibility(View.GONE);
                    UploadResultCallback.this.activity.findViewById(R.id.audio_media_btn).setVisibility(View.GONE);
                    UploadResultCallback.this.activity.findViewById(R.id.video_media_btn).setVisibility(View.GONE);
                    UploadResultCallback.this.activity.findViewById(R.id.mp_media_type_empty_tv).setVisibility(View.VISIBLE);
                } else {
                    // Matching is by case-sensitive substring, so "Picture,Video" shows the photo
                    // and video buttons. Buttons not named keep their current visibility.
                    if (UploadResultCallback.this.activity.uploadSettings[0].contains("Picture")) {
                        UploadResultCallback.this.activity.findViewById(R.id.photo_media_btn).setVisibility(View.VISIBLE);
                    }
                    if (UploadResultCallback.this.activity.uploadSettings[0].contains("Audio")) {
                        UploadResultCallback.this.activity.findViewById(R.id.audio_media_btn).setVisibility(View.VISIBLE);
                    }
                    if (UploadResultCallback.this.activity.uploadSettings[0].contains("Video")) {
                        UploadResultCallback.this.activity.findViewById(R.id.video_media_btn).setVisibility(View.VISIBLE);
                    }
                }
                // An empty limit leaves maxItems unchanged; a non-numeric value makes parseInt
                // throw NumberFormatException.
                if (!CommonUtils.isEmpty(UploadResultCallback.this.activity.uploadSettings[1])) {
                    UploadResultCallback.this.activity.maxItems = Integer.parseInt(UploadResultCallback.this.activity.uploadSettings[1]);
                }
            }
        });
    }
}
