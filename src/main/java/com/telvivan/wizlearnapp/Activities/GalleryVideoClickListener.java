/*
 * Video counterpart of the photo listener: works out the free slots from the activity's maxItems
 * and mediaItems, then either shows the media chooser with video labels or shows a toast when no
 * slots are left.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.MediaPicker;

class GalleryVideoClickListener implements View.OnClickListener {
    MPMediaUploadActivity activity;

    GalleryVideoClickListener(MPMediaUploadActivity mPMediaUploadActivity) {
        this.activity = mPMediaUploadActivity;
    }

    @Override
    public void onClick(View view) {
        int limit = this.activity.maxItems - this.activity.mediaItems.size();

        if (limit <= 0) {
            // The message is maxItems followed directly by two string resources, with no separator
            // added here.
            Toast.makeText(this.activity, this.activity.maxItems + this.activity.getString(R.string.video_files_at_most) + this.activity.getString(R.string.an_exceeded), Toast.LENGTH_LONG).show();
            return;
        }
        MediaPicker.getInstance(this.activity).showChooser(this.activity.getString(R.string.upload_media), limit, "Choose video from gallery", "Capture a video");
    }
}
