/*
 * Shows the long "no lesson resources" toast on the activity held by a
 * LessonActivity.LessonResourceTask; it is meant to be run on the main thread, because a Toast
 * needs a Looper thread.
 */
package com.telvivan.wizlearnapp.Activities;

import android.widget.Toast;

import com.telvivan.clip.R;

class NoLessonResourcesToast implements Runnable {

	final LessonActivity.LessonResourceTask outer;
	
	NoLessonResourcesToast(LessonActivity.LessonResourceTask outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		Toast.makeText(outer.activity, R.string.sorry_no_lesson_resources, Toast.LENGTH_LONG).show();
	}

}
