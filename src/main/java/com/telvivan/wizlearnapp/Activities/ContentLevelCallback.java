/*
 * onSuccess parses the level list into ContentLevelActivity.contents and hides the progress bar,
 * then handleSuccessMessage attaches a LevelAdapter when that list is not null.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.CDT_Content_Android;
import com.telvivan.wizlearnapp.util.XmlParser;

import java.util.ArrayList;

import lib.net.http.client.ResponseHandler;

class ContentLevelCallback extends ResponseHandler
{
  final ContentLevelActivity activity;
  
  ContentLevelCallback(ContentLevelActivity activity)
  {
    this.activity = activity;
  }
  
  protected void handleSuccessMessage(String paramString)
  {
    // onSuccess() must run first: it fills contents, which the adapter below reads.
    onSuccess(paramString);
    if (this.activity.contents != null) {
      this.activity.contentList.setAdapter(this.activity.new LevelAdapter());
    }
  }
  
  public void onFailure(Throwable paramThrowable, String paramString)
  {
    // Failure leaves the progress bar showing and only posts the network-error toast.
    Toast.makeText(this.activity, R.string.network_connection_error, Toast.LENGTH_LONG).show();
  }
  
  public void onSuccess(String paramString)
  {
    this.activity.contents = (ArrayList<CDT_Content_Android>) XmlParser.getInstance().parseXmlList(CDT_Content_Android.class, paramString);
    // The bar is hidden even when parsing yields null, unlike the success paths of the other
    // content callbacks.
    this.activity.progressBar.setVisibility(View.GONE);
  }
}
