/*
 * Click handler that discards the media attached to the post by calling the activity's clearMedia.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;

class BlogPostActionClickListener implements View.OnClickListener {

	private final BlogPostActivity activity;

	BlogPostActionClickListener(BlogPostActivity blogPostActivity) {
		activity = blogPostActivity;
	}

	@Override
	public void onClick(View v) {
		activity.clearMedia();
	}
}
