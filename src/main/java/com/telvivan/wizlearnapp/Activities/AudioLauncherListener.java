/*
 * Click handler that starts AudioActivity for a result under request code 1004, passing the owning
 * upload activity's resource in the "resource" extra.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.view.View;

class AudioLauncherListener implements View.OnClickListener {
    final MPMediaUploadActivity activity;

    AudioLauncherListener(MPMediaUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent startIntent = new Intent(activity, AudioActivity.class);
        startIntent.putExtra("resource", this.activity.resource);
        this.activity.startActivityForResult(startIntent, 1004);
    }
}
