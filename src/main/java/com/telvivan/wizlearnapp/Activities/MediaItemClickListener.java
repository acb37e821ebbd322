/*
 * Opens the tapped entry of the upload activity's media list according to its type. Pictures go to
 * ImageViewActivity for a result, videos go to VideoViewActivity, and audio goes to the activity's
 * audio recorder. Types are compared ignoring case, and any other type does nothing.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class MediaItemClickListener implements AdapterView.OnItemClickListener {
    final MPMediaUploadActivity activity;

    MediaItemClickListener(MPMediaUploadActivity mpMediaUploadActivity) {
        this.activity = mpMediaUploadActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.activity.mediaItems.get(position).getType().equalsIgnoreCase("picture")) {
            Intent intent = new Intent();
            intent.setClass(this.activity, ImageViewActivity.class);
            // The image path and its list position are passed as extras, and the activity is
            // started for a result under request code 1010.
            intent.putExtra("image_uri", this.activity.mediaItems.get(position).getFile().getAbsolutePath());
            intent.putExtra("position", position);
            this.activity.startActivityForResult(intent, 1010);
        } else if (this.activity.mediaItems.get(position).getType().equalsIgnoreCase("video")) {
            Intent intent = new Intent();
            intent.setClass(this.activity, VideoViewActivity.class);
            // Type 19 makes VideoViewActivity play the file at once, with no loading dialog.
            intent.putExtra("urltype", "19");
            intent.putExtra("url", this.activity.mediaItems.get(position).getFile().getAbsolutePath());
            this.activity.startActivity(intent);
        } else if (this.activity.mediaItems.get(position).getType().equalsIgnoreCase("audio")) {
            MPMediaUploadActivity.showAudioRecorder(this.activity, this.activity.mediaItems.get(position).getFile().getAbsolutePath());
        }
    }
}
