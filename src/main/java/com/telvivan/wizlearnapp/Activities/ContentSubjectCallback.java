/*
 * Fills ContentSubjectActivity's subjects list from the XML response and binds a new
 * SubjectAdapter. Both outcomes hide the progress bar, except a null parse result, which leaves it
 * showing.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.CDT_Content_Android;
import com.telvivan.wizlearnapp.util.XmlParser;

import java.util.List;

import lib.net.http.client.ResponseHandler;

class ContentSubjectCallback extends ResponseHandler
{
  final ContentSubjectActivity activity;
  
  ContentSubjectCallback(ContentSubjectActivity activity)
  {
    this.activity = activity;
  }
  
  public void onFailure(Throwable paramThrowable, String paramString)
  {
    // Hiding the bar before the toast stops the spinner from running on after a failed request.
    this.activity.progressBar.setVisibility(View.GONE);
    Toast.makeText(this.activity, R.string.network_connection_error, Toast.LENGTH_LONG).show();
  }
  
  public void onSuccess(String paramString)
  {
    this.activity.subjects = (List<CDT_Content_Android>) XmlParser.getInstance().parseXmlList(CDT_Content_Android.class, paramString);
    if (this.activity.subjects != null)
    {
      this.activity.progressBar.setVisibility(View.GONE);
      this.activity.subjectList.setAdapter(this.activity.new SubjectAdapter());
    }
  }
}
