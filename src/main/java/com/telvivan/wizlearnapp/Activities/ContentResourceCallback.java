/*
 * Loads resources for ContentResourceActivity: the parsed list is stored in allResources and
 * pushed into the activity's existing adapter, which is then told to redraw. On failure the
 * network-error toast appears.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.CDT_Content_Android;
import com.telvivan.wizlearnapp.util.XmlParser;

import java.util.ArrayList;

import lib.net.http.client.ResponseHandler;

class ContentResourceCallback extends ResponseHandler
{
  final ContentResourceActivity activity;
  
  ContentResourceCallback(ContentResourceActivity activity)
  {
    this.activity = activity;
  }
  
  public void onFailure(Throwable paramThrowable, String paramString)
  {
    Toast.makeText(this.activity, R.string.network_connection_error, Toast.LENGTH_LONG).show();
  }
  
  public void onSuccess(String paramString)
  {
    this.activity.allResources = (ArrayList<CDT_Content_Android>) XmlParser.getInstance().parseXmlList(CDT_Content_Android.class, paramString);
    if (this.activity.allResources != null)
    {
      this.activity.progressBar.setVisibility(View.GONE);
      // setItems must come before notifyDataSetChanged so the adapter redraws with the new list
      // rather than the old one.
      this.activity.adapter.setItems(this.activity.allResources);
      this.activity.adapter.notifyDataSetChanged();
    }
  }
}
