/*
 * Stop-button listener for CourseResActivity. On release it stops the activity's audioPlayer, then
 * stops the shared AudioRecorder playback.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.MotionEvent;
import android.view.View;

import com.telvivan.wizlearnapp.util.AudioRecorder;

class CourseResStopTouchListener implements View.OnTouchListener {
	final CourseResActivity activity;
	
	CourseResStopTouchListener(CourseResActivity activity) {
		this.activity=activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    
	    // Only finger release stops playback; returning true consumes every touch event on the
	    // view.
	    if (event.getAction() == MotionEvent.ACTION_UP) 
	    {            
	    	// Undoes the button states that CourseResPlayTouchListener sets when playback starts.
	    	activity.disableButton(activity.audioStopButton);
	    	activity.enableButton(activity.audioPlayButton);
	        activity.audioPlayer.stop();
			AudioRecorder.getInstance(activity).stopPlayback();
	    }
	    return true;
	}
	

}
