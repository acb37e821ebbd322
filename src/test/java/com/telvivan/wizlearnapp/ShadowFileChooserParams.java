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

	@Implementation
	protected static Uri[] parseResult(int resultCode, Intent data) {
		return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] { data.getData() } : null;
	}
}
