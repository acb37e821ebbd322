/*
 * Handles the contact-list HTTP response for ContactActivity. The tagged value is decoded on the
 * calling thread, then a worker thread parses it into PPUserProfile objects, saves each one,
 * groups departments and posts message 1 to the activity's handler. On failure it shows a toast
 * and finishes the activity.
 */
package com.telvivan.wizlearnapp.Activities;

import android.os.Message;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.PPUserProfile;
import com.telvivan.wizlearnapp.util.ResponseUtils;
import com.telvivan.wizlearnapp.util.XmlParser;

import java.util.ArrayList;
import java.util.Iterator;

import lib.net.http.client.ResponseHandler;

class ContactListCallback extends ResponseHandler
{
  final ContactActivity activity;
  
  ContactListCallback(ContactActivity activity)
  {
    this.activity = activity;
  }
  
  protected void handleSuccessMessage(String response)
  {
    final String body = ResponseUtils.decodeTaggedValue(response);
    // Parsing, saving and grouping run on a new thread, and the handler message lets the activity
    // react once that work ends.
    new Thread(new Runnable()
    {
      public void run()
      {
        activity.users = (ArrayList<PPUserProfile>) XmlParser.getInstance().parseXmlList(PPUserProfile.class, body);
        // An empty list returns early: groupDepartments is skipped and no message is sent.
        if (activity.users.size() == 0) {
          return;
        }
        Iterator<PPUserProfile> iterator = activity.users.iterator();
        while (iterator.hasNext()) {
          activity.saveProfile(iterator.next());
        }
        // groupDepartments runs after every profile is saved, and the message is sent only after
        // grouping returns.
        activity.groupDepartments();
        Message message = activity.handler.obtainMessage();
        message.what = 1;
        message.sendToTarget();
      }
    }).start();
  }
  
  public void onFailure(Throwable error, String response)
  {
    ResponseUtils.decodeTaggedValue(response);
    // Shows the raw argument string, then closes the activity.
    Toast.makeText(this.activity, response, Toast.LENGTH_LONG).show();
    this.activity.finish();
  }
}
