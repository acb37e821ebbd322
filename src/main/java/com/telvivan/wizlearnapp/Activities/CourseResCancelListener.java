/*
 * Stops the shared AudioRecorder's playback when the dialog it listens to is cancelled, so audio
 * does not keep playing after dismissal.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.DialogInterface;

import com.telvivan.wizlearnapp.util.AudioRecorder;

class CourseResCancelListener implements DialogInterface.OnCancelListener
{
  final CourseResActivity activity;
  
  CourseResCancelListener(CourseResActivity activity)
  {
    this.activity = activity;
  }
  
  public void onCancel(DialogInterface dialog)
  {
    AudioRecorder.getInstance(this.activity).stopPlayback();
  }
}
