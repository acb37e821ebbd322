/*
 * Opens the media chooser for photos from an upload screen, capping how many can be picked at the
 * slots still free in the activity's mediaItems list.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.MediaPicker;

class GalleryPhotoClickListener implements View.OnClickListener {
    final MPMediaUploadActivity activity;

    GalleryPhotoClickListener(MPMediaUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Remaining slots: with maxItems 5 and 3 items already added, limit is 2; zero or a
        // negative value stops with a toast instead.
        int limit = this.activity.maxItems - this.activity.mediaItems.size();
        if (limit <= 0) {
            Toast.makeText(this.activity, "Cannot exceed " + this.activity.maxItems + " files", Toast.LENGTH_LONG).show();
            return;
        }
        MediaPicker.getInstance(this.activity).showChooser(this.activity.getString(R.string.upload_media), limit, "Choose photo from gallery", "Capture a photo");
    }
}
