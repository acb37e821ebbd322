/*
 * Applies upload settings returned by the server to MPMediaUploadActivity. The response is parsed
 * into the activity's uploadSettings array, whose first entry lists the allowed media types and
 * whose second holds the item limit. Then the loading bar is hidden, the matching photo, audio and
 * video buttons are shown, and maxItems is updated.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.CommonUtils;

import lib.http.upload.UploadCallback;

class UploadResultCallback extends UploadCallback {
    final MPMediaUploadActivity activity;

    UploadResultCallback(MPMediaUploadActivity mpMediaUploadActivity) {
        this.activity = mpMediaUploadActivity;
    }

    @Override
    public void onResponse(final String response, Object info) {
        // Parsing and all view changes are posted to the UI thread through runOnUiThread, where
        // views may be changed.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.uploadSettings = activity.settingsParser.parseSettings(response);
                activity.findViewById(R.id.loading_mp_uploading_bar).setVisibility(View.GONE);
                // With no allowed types, all three buttons are hidden and the empty-type message
                // is shown instead.
                if (CommonUtils.isEmpty(activity.uploadSettings[0])) {
                    activity.findViewById(R.id.photo_media_btn).setVisibility(View.GONE);
                    activity.findViewById(R.id.audio_media_btn).setVisibility(View.GONE);
                    activity.findViewById(R.id.video_media_btn).setVisibility(View.GONE);
                    activity.findViewById(R.id.mp_media_type_empty_tv).setVisibility(View.VISIBLE);
                } else {
                    // The checks are case-sensitive substring matches, so a value such as
                    // "Picture,Video" shows the photo and video buttons; a button that is not
                    // matched keeps its current visibility.
                    if (activity.uploadSettings[0].contains("Picture")) {
                        activity.findViewById(R.id.photo_media_btn).setVisibility(View.VISIBLE);
                    }
                    if (activity.uploadSettings[0].contains("Audio")) {
                        activity.findViewById(R.id.audio_media_btn).setVisibility(View.VISIBLE);
                    }
                    if (activity.uploadSettings[0].contains("Video")) {
                        activity.findViewById(R.id.video_media_btn).setVisibility(View.VISIBLE);
                    }
                }
                // An empty limit leaves maxItems unchanged; a non-numeric value makes parseInt
                // throw NumberFormatException.
                if (!CommonUtils.isEmpty(activity.uploadSettings[1])) {
                    activity.maxItems = Integer.parseInt(activity.uploadSettings[1]);
                }
            }
        });
    }
}
