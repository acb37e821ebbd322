/*
 * Click handler that opens CommentActivity for the announcement held in WebViewActivity's shared
 * static field.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.view.View;

class CommentClickListener implements View.OnClickListener {

    final WebViewActivity activity;

    CommentClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CommentActivity.class);
        // The field is read at click time, so it holds whatever announcement the most recent
        // WebViewActivity onCreate stored, which may be null.
        intent.putExtra("announce", WebViewActivity.announcement);
        activity.startActivity(intent);
    }

}
