/*
 * Handles the reply that loads one lesson for LessonSubActivity. ProgressStore parses the reply,
 * and the first lesson becomes activity.lesson. Every view change goes through runOnUiThread, so
 * it runs on the main thread whichever thread calls onResponse.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.ProgressStore;

import lib.http.upload.UploadCallback;

import java.util.ArrayList;

class LessonSubLoadCallback extends UploadCallback {
  final LessonSubActivity activity;

  LessonSubLoadCallback(LessonSubActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(String s, Object error) {
    ProgressStore store = ProgressStore.getInstance(activity);
    final ArrayList<Lesson> list = store.parseLessons(s, false);
    if (list != null && list.size() > 0) {
      activity.lesson = list.get(0);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          activity.loadingBar.setVisibility(View.GONE);
          // The resource list is built and the lesson saved to ProgressStore only when
          // isWithinPeriod accepts the first prerequisite's start and end dates and resources are
          // present.
          if (!activity.isWithinPeriod(activity.lesson
              .getPrerequisites()
              .get(0)
              .getStartDate(),
              activity.lesson.getPrerequisites().get(0).getEndDate()))

          {
            Toast.makeText(activity, R.string.the_lesson_have_not_start, Toast.LENGTH_LONG).show();
          } else if (activity.lesson.getResources() == null) {
            Toast.makeText(activity, R.string.no_resources_for_this_lesson, Toast.LENGTH_LONG).show();
          } else {
            activity.adapter = activity.new ResourceAdapter();
            activity.listView.setAdapter(activity.adapter);
            activity.showContent();
            ProgressStore.getInstance(activity).saveLesson(activity.lesson);
          }
        }
      });

    } else {
      // A null or empty parse result is reported with the preview-mode message.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          activity.loadingBar.setVisibility(View.GONE);
          Toast.makeText(activity, R.string.the_lesson_is_in_preview_mode_and_you_cannot_not_see_it, Toast
              .LENGTH_LONG)
              .show();
        }
      });
    }
  }
}
