/*
 * Keeps every link inside the QR web view and records the last requested URL in the activity's
 * webUrl.
 */
package com.telvivan.wizlearnapp.Activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class QRWebViewClient extends WebViewClient
{
	final QRWebViewActivity activity;

	QRWebViewClient (QRWebViewActivity qrWebViewActivity)
	{
		activity = qrWebViewActivity;
	}

	@Override
	public boolean shouldOverrideUrlLoading (WebView view, String url)
	{
		view.loadUrl (url);
		activity.webUrl = url;
		return true;
	}
}
