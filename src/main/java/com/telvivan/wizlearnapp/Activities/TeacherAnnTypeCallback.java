/*
 * Loads the announcement list for the type screen: a non-empty list shows the feed container with
 * the unread count passed in the launching intent, otherwise the no-announcement text appears, and
 * a network failure closes the screen.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.AsknlearnUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;
import lib.net.http.client.ResponseHandler;

class TeacherAnnTypeCallback extends ResponseHandler{

	final TeacherAnnTypeActivity activity;
	
	TeacherAnnTypeCallback(TeacherAnnTypeActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(String result) {
		
		result = AsknlearnUtils.decodeTaggedValue(result);
		activity.announcements = UrlBuilder.parseMessageList(result);
		activity.loadingBar.setVisibility(View.GONE);
		
		if (activity.announcements != null && activity.announcements.size() != 0){
			//show the container for feeds
			activity.typeContainer.setVisibility(View.VISIBLE);
			activity.normalCountText.setVisibility(View.VISIBLE);
			
			//set the counter if got new msg
			int unread = 0;
			try {
				// A missing extra gives null and a non-numeric one gives bad text;
				// Integer.parseInt throws NumberFormatException for both, caught below, which
				// leaves unread at 0.
				unread = Integer.parseInt(activity.getIntent().getStringExtra("unread"));
			}catch (NumberFormatException e) {
			} 
			
			if(unread > 0){
				// Built from two string resources around the number, e.g. unread 3 gives the
				// you_have text, 3, then the space_announcements text.
				activity.normalLowerText.setText(activity.getResources().getString(R.string.you_have) + " " + unread + " " + activity.getResources().getString(R.string.space_announcements));
			}
			
			//put the feed count here
			activity.normalCountText.setText(activity.getIntent().getStringExtra("unread"));
			
		}
		
		else{
			activity.showNoAnnouncementText(true);
		}
		
		activity.loadingBar.setVisibility(View.GONE);
		
	}

	@Override
	public void onFailure(Throwable t,String strMsg) {
		strMsg = AsknlearnUtils.decodeTaggedValue(strMsg);
		Toast.makeText(activity, R.string.network_connection_error, Toast.LENGTH_LONG).show(); 
		activity.finish();
	}
	
	
}
