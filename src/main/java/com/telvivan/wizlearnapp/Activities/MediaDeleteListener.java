package com.telvivan.wizlearnapp.Activities;

import android.widget.ListView;

import com.telvivan.wizlearnapp.ThirdParty.ListTouchHandler;

class MediaDeleteListener implements ListTouchHandler.RemoveListener {
    final MPMediaUploadActivity activity;

    MediaDeleteListener(MPMediaUploadActivity mpMediaUploadActivity) {
        this.activity = mpMediaUploadActivity;
    }

    /**
     * Each position is deleted through the activity before it is removed from mediaItems. The
     * adapter is refreshed once, after the loop.
     */
    @Override
    public void onRemove(ListView listView, int[] positions) {
        for (int i = 0; i < positions.length; i++) {
            this.activity.deleteTakenResource(positions[i]);
            this.activity.mediaItems.remove(positions[i]);
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
