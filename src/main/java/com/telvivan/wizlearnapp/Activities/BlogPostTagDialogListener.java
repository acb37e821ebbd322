package com.telvivan.wizlearnapp.Activities;

import android.content.DialogInterface;
import android.widget.EditText;

import com.telvivan.wizlearnapp.util.AsknlearnUtils;

/**
 * Applies the comma-separated extra tags typed in the dialog and redraws the tag container.
 */
class BlogPostTagDialogListener implements android.content.DialogInterface.OnClickListener {

		final BlogPostActivity activity;
		private final EditText input;
		
		BlogPostTagDialogListener(BlogPostActivity activity, EditText input){
			this.activity = activity;
			this.input = input;
		}
		
		public void onClick(DialogInterface dialog, int which) {
			// Cleared first so that blank input removes any tags set earlier.
			activity.extraTags = null;
			String tagPost = input.getText().toString();
			
			if (!AsknlearnUtils.isBlank(tagPost)){
				// Split only on commas; spaces stay, so "a, b" gives "a" and " b".
				activity.extraTags = tagPost.split(",");
			}
			activity.tagContainer.removeAllViews();
			activity.refreshTagViews();
		}
	}
