package com.telvivan.wizlearnapp.Activities;

import android.content.DialogInterface;

import com.telvivan.wizlearnapp.util.AudioRecorder;

class CourseResCancelListener implements DialogInterface.OnCancelListener
{
  final CourseResActivity activity;
  
  CourseResCancelListener(CourseResActivity paramCourseResActivity)
  {
    this.activity = paramCourseResActivity;
  }
  
  public void onCancel(DialogInterface paramDialogInterface)
  {
    // Cancelling the dialog stops playback through the instance returned by
    // AudioRecorder.getInstance.
    AudioRecorder.getInstance(this.activity).stopPlayback();
  }
}
