/*
 * Keeps link navigation inside the WebView: returning false lets the WebView load each URL itself.
 */
package com.telvivan.wizlearnapp.Activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewUrlLoadingClient extends WebViewClient {
	
	WebViewUrlLoadingClient(WebViewActivity activity){
		
	}
	

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
