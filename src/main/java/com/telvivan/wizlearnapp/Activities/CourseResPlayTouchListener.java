/*
 * Starts playback of a downloaded audio file when a touch on the bound view ends. It swaps the
 * enabled states of the play and stop buttons, points the AudioRecorder at the file under external
 * storage, and starts both the activity's audioPlayer and the recorder's playback.
 */
package com.telvivan.wizlearnapp.Activities;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.telvivan.wizlearnapp.util.AudioRecorder;

import java.io.File;

class CourseResPlayTouchListener implements View.OnTouchListener
{
  final CourseResActivity activity;
  final String filePath;
  
  CourseResPlayTouchListener(CourseResActivity activity, String filePath)
  {
    this.activity = activity;
    this.filePath = filePath;
  }
  
  public boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_UP)
    {
      this.activity.disableButton(this.activity.audioPlayButton);
      this.activity.enableButton(this.activity.audioStopButton);
      // Example: filePath "a.mp3" with storage root /storage/emulated/0 gives
      // /storage/emulated/0/.asknlearn/a.mp3, where the downloads are.
      String str = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".asknlearn" + File.separator + this.filePath;
      AudioRecorder.getInstance(this.activity).setAudioFile(str);
      this.activity.audioPlayer.start();
      AudioRecorder.getInstance(this.activity).startPlayback();
    }
    // Returning true consumes every touch event, including down and move, so only the up event
    // triggers playback.
    return true;
  }
}
