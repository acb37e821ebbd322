/*
 * Feeds WebView loading progress to WebViewActivity's progress bar and hands file-chooser requests
 * from web pages to a system picker. The page's callback is kept in the activity's
 * filePathCallback field while the picker is open.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewChromeClient extends WebChromeClient
  {
    final WebViewActivity activity;
    
    WebViewChromeClient(WebViewActivity activity)
    {
        this.activity = activity;
    }
    
    /**
     * Progress arrives as 0..100. The bar is reset and then incremented, so it ends at exactly
     * newProgress; for example, 40 leaves it at 40.
     */
    public void onProgressChanged(WebView view, int newProgress)
    {
      this.activity.progressBar.setProgress(0);
      this.activity.setProgress(newProgress * 1000);
      this.activity.progressBar.incrementProgressBy(newProgress);
      // At 100 the bar is reset to 0, so a finished page leaves it empty.
      if (newProgress == 100) {
        this.activity.progressBar.setProgress(0);
      }
    }
    
    public void onReceivedTitle(WebView view, String title)
    {
    }
    
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
    {
        // Cancel any pending chooser request before starting a new one
        if (activity.filePathCallback != null)
        {
            activity.filePathCallback.onReceiveValue(null);
            activity.filePathCallback = null;
        }
        activity.filePathCallback = filePathCallback;
        // The platform builds the picker intent from the page's chooser parameters.
        Intent intent = fileChooserParams.createIntent();
        try
        {
            // Request code 100 marks this result when it reaches the activity's onActivityResult.
            activity.startActivityForResult(intent, 100);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            // With no app to handle the intent, the stored callback is dropped, and returning
            // false reports that this client did not handle the request.
            activity.filePathCallback = null;
        }
        return false;
    }
  }
