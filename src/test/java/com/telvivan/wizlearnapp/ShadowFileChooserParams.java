package com.telvivan.wizlearnapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The WebView's part of a file input, which Robolectric's WebView lacks: the picked file of an answered chooser goes
 * to the page, as the platform WebView gives it.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

	/** What a page's plain file input asks for: one file of any type. */
	public static WebChromeClient.FileChooserParams anyFile() {
		return new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] { "*/*" }; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"); }
		};
	}

	@Implementation
	protected static Uri[] parseResult(int resultCode, Intent data) {
		return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] { data.getData() } : null;
	}
}
