/*
 * Receives upload responses and ignores them, and does not keep the activity it is given.
 */
package com.telvivan.wizlearnapp.Activities;

import lib.http.upload.UploadCallback;

class LessonSubEmptyCallback extends UploadCallback {
  LessonSubEmptyCallback(LessonSubActivity activity) {
  }

  @Override
  public void onResponse(String response, Object info) {
  }
}
