package com.telvivan.wizlearnapp.Activities;

class MediaUploadCallback extends b.e.a.a_2 {
    final MPMediaUploadActivity activity;

    MediaUploadCallback(MPMediaUploadActivity mPMediaUploadActivity) {
        this.activity = mPMediaUploadActivity;
    }

    @Override
    public void a(String oldPath, Object map) {
        this.activity.handler.obtainMessage().sendToTarget();
    }
}
