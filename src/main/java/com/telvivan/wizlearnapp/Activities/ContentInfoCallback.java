/*
 * Fills ContentInfoActivity's contentList from the XML response, hides the progress bar and
 * attaches a new ContentAdapter; a failed request only shows the network-error toast.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.CDT_Content_Android;
import com.telvivan.wizlearnapp.util.XmlParser;

import java.util.ArrayList;

import lib.net.http.client.ResponseHandler;

class ContentInfoCallback extends ResponseHandler
{
  final ContentInfoActivity activity;
  
  ContentInfoCallback(ContentInfoActivity activity)
  {
    this.activity = activity;
  }
  
  public void onFailure(Throwable paramThrowable, String paramString)
  {
    // Unlike the success path, this leaves the progress bar as it is.
    Toast.makeText(this.activity, R.string.network_connection_error, Toast.LENGTH_LONG).show();
  }
  
  public void onSuccess(String paramString)
  {
    this.activity.contentList = (ArrayList<CDT_Content_Android>) XmlParser.getInstance().parseXmlList(CDT_Content_Android.class, paramString);
    // A null parse result leaves the progress bar visible and no adapter set.
    if (this.activity.contentList != null)
    {
      this.activity.progressBar.setVisibility(View.GONE);
      this.activity.listView.setAdapter(this.activity.new ContentAdapter());
    }
  }
}
