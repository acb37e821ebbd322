/*
 * Opens a lesson when a row of LessonActivity's list is tapped and records an Open lesson tracking
 * event. The tapped lesson and the isMp flag go to LessonSubActivity as extras, along with an
 * empty header title.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telvivan.wizlearnapp.util.TrackingHelper;

class LessonItemClickListener implements AdapterView.OnItemClickListener {
  final LessonActivity activity;

  LessonItemClickListener(LessonActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = new Intent();
    intent.setClass(activity, LessonSubActivity.class);
    intent.putExtra("is_mp", activity.isMp);
    // Positions are shifted by one, so row 1 opens lessons.get(0).
    intent.putExtra("lesson", activity.lessons.get(position - 1));
    intent.putExtra("header_title", "");
    activity.startActivity(intent);
    Bundle bundle = new Bundle();
    bundle.putString("cate_id", "Native View");
    bundle.putString("act_id", "Open lesson");
    bundle.putString("lbl_id", "Lesson View");
    TrackingHelper.getInstance().trackEvent(activity.getApplicationContext(),
        "Lesson",
        bundle);
  }
}
