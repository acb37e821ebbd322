/*
 * Waits off the main thread until ProgressStore is no longer dirty, checking once a second. It
 * then runs loadLessons on the UI thread.
 */
package com.telvivan.wizlearnapp.Activities;

import com.telvivan.wizlearnapp.Objects.ProgressStore;

class LessonWaitThread extends Thread {
  final LessonActivity activity;

  LessonWaitThread(LessonActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    while (ProgressStore.getInstance(activity).dirty) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        // An interrupt is only logged, and polling continues.
        e.printStackTrace();
      }
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activity.loadLessons();
      }
    });
  }
}
