/*
 * When an upload returns, sends an empty message to the activity's handler and discards both the
 * response text and the info.
 */
package com.telvivan.wizlearnapp.Activities;

import lib.http.upload.UploadCallback;

class MediaUploadCallback extends UploadCallback {
    final MPMediaUploadActivity activity;

    MediaUploadCallback(MPMediaUploadActivity mPMediaUploadActivity) {
        this.activity = mPMediaUploadActivity;
    }

    @Override
    public void onResponse(String response, Object info) {
        this.activity.handler.obtainMessage().sendToTarget();
    }
}
