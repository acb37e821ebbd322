/*
 * Dialog button handler that only cancels the dialog; the activity passed in is not kept.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.DialogInterface;

class BlogPostCancelListener implements android.content.DialogInterface.OnClickListener{

	BlogPostCancelListener(BlogPostActivity activity){
	}
		
		public void onClick(DialogInterface dialog, int which) {
			 dialog.cancel();
		}
	}
