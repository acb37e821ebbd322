/*
 * Routes WebView navigation: URLs ending in ".mp4" go to an external viewer through an ACTION_VIEW
 * intent, and all other URLs load in the same WebView. Both branches return true, so the WebView
 * never follows a link on its own. The context must be an Activity.
 */
package com.telvivan.wizlearnapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MediaLinkWebViewClient extends WebViewClient {

	private Context mContext;

	public MediaLinkWebViewClient(Context ContextApp) {
		mContext = ContextApp;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
		if (urlNewString.endsWith(".mp4")
				|| urlNewString.endsWith("some other supported type")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(urlNewString));
			((Activity) mContext).startActivity(intent);
			return true;
		} else {
			view.loadUrl(urlNewString);
			return true;
		}
	}
}
