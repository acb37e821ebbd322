package com.telvivan.wizlearnapp.Activities;

import lib.http.upload.UploadCallback;

class CourseResCallback extends UploadCallback
{
  /**
   * The activity argument is not kept, and onResponse() ignores both of its arguments.
   */
  CourseResCallback(CourseResActivity activity) {}
  
  public void onResponse(String response, Object info) {
  }
}
