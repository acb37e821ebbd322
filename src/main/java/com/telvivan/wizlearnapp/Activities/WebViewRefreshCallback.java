/*
 * Handles a session refresh reply: when it contains the text true, it marks the static session
 * valid and reloads the page on the UI thread; any other reply does nothing.
 */
package com.telvivan.wizlearnapp.Activities;

import android.widget.Toast;

import com.telvivan.clip.R;
import lib.net.http.client.ResponseHandler;

class WebViewRefreshCallback extends ResponseHandler{

	final WebViewActivity activity;
	
	WebViewRefreshCallback(WebViewActivity activity){
		this.activity = activity;
	}
	
	public void onSuccess(String result) {
		if (result.contains("true")){
			activity.runOnUiThread(new Runnable() {
				public void run() {
					WebViewActivity.session.setValid(true);
					activity.reloadPage();
				}
			});
		} 
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show(); 
	}
}
