/*
 * Receives the tag list for a post, parses it into the activity's tagItems and rebuilds the tag
 * views; on failure it hides the spinner and shows a loading error but keeps the screen open.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.ListItem;
import com.telvivan.wizlearnapp.util.XmlParser;

import java.util.List;
import lib.net.http.client.ResponseHandler;

class BlogPostLoadCallback extends ResponseHandler{

	final BlogPostActivity activity;

	BlogPostLoadCallback(BlogPostActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected void handleSuccessMessage(String result) {
		// The parsed list replaces any earlier tagItems rather than adding to them.
		activity.tagItems = (List<ListItem>) XmlParser.getInstance().parseXmlList(ListItem.class, result);
		activity.tagsProgressBar.setVisibility(View.GONE);
		
		// Runs only after tagItems is replaced and the loading view hidden.
		activity.refreshTagViews();
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		activity.tagsProgressBar.setVisibility(View.GONE);
		Toast.makeText(activity, R.string.loading_err, Toast.LENGTH_LONG).show();
	}
}
