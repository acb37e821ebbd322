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
    
    WebViewChromeClient(WebViewActivity paramWebViewActivity)
    {
        this.activity = paramWebViewActivity;
    }
    
    /**
     * Progress arrives as 0..100. The bar is reset and then incremented, so it ends at exactly
     * paramInt; for example, 40 leaves it at 40.
     */
    public void onProgressChanged(WebView paramWebView, int paramInt)
    {
      this.activity.progressBar.setProgress(0);
      this.activity.setProgress(paramInt * 1000);
      this.activity.progressBar.incrementProgressBy(paramInt);
      // Clears the bar back to 0 once loading is complete.
      if (paramInt == 100) {
        this.activity.progressBar.setProgress(0);
      }
    }
    
    public void onReceivedTitle(WebView paramWebView, String paramString)
    {
    }
    
    public boolean onShowFileChooser(WebView paramWebView, ValueCallback<Uri[]> paramValueCallback, WebChromeClient.FileChooserParams paramFileChooserParams)
    {
        // Cancel any pending chooser request before starting a new one
        if (activity.filePathCallback != null)
        {
            activity.filePathCallback.onReceiveValue(null);
            activity.filePathCallback = null;
        }
        activity.filePathCallback = paramValueCallback;
        Intent localIntent = paramFileChooserParams.createIntent();
        try
        {
            // Request code 100 identifies this chooser's result.
            activity.startActivityForResult(localIntent, 100);
            return true;
        }
        catch (ActivityNotFoundException localActivityNotFoundException)
        {
            // With no app to pick files, the callback is dropped and false is returned, so WebView
            // does not wait for a value.
            activity.filePathCallback = null;
        }
        return false;
    }
  }
