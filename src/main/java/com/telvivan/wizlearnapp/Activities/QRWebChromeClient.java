package com.telvivan.wizlearnapp.Activities;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class QRWebChromeClient extends WebChromeClient
{
	final QRWebViewActivity activity;

	QRWebChromeClient (QRWebViewActivity qrWebViewActivity)
	{
		activity = qrWebViewActivity;
	}

	@Override
	public void onProgressChanged (WebView view, int newProgress)
	{
		// Resetting and then incrementing makes the bar show exactly newProgress. The window
		// progress is scaled to its 0–10000 range, e.g. 50 becomes 5000.
		activity.progressBar.setProgress (0);
		activity.setProgress (newProgress * 100);
		activity.progressBar.incrementProgressBy (newProgress);
		// A finished load clears the bar back to 0.
		if (newProgress == 100)
		{
			activity.progressBar.setProgress (0);
		}
	}

	@Override
	public void onReceivedTitle (WebView view, String title) { }
}
