package com.telvivan.wizlearnapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.AudioRecorder;
import com.telvivan.wizlearnapp.util.Stopwatch;

import java.io.File;

/**
 * Plays a recorded clip (argument "filepath") under the dialog's title ("title"), with Play and Stop and the time
 * played. The time comes from a Stopwatch whose listener is the activity, which hands each tick to updateTime.
 */
public class AudioRecorderDialog extends DialogFragment {

	private TextView timerText;
	private AudioRecorder player;
	private Stopwatch stopwatch;
	private boolean playing;

	/** Message 2003 of the player: the clip has ended. */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2003) {
				stop();
			}
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String path = getArguments().getString("filepath");
		View view = View.inflate(getActivity(), R.layout.audio_dialog_layout, null);
		((TextView) view.findViewById(R.id.audio_filename_textview)).setText(new File(path).getName());
		timerText = (TextView) view.findViewById(R.id.audio_timer_textview);
		stopwatch = new Stopwatch(getActivity());
		player = AudioRecorder.getInstance(getActivity());
		view.findViewById(R.id.mp_audio_play_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!playing) {
					player.setHandler(handler);
					player.setAudioFile(path);
					player.startPlayback();
					stopwatch.start();
					playing = true;
				}
			}
		});
		view.findViewById(R.id.mp_audio_stop_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
			}
		});
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title")).setView(view).create();
	}

	/** Shows the time played; the Stopwatch ticks on a thread of its own. */
	public void updateTime(final String time) {
		timerText.post(new Runnable() {
			@Override
			public void run() {
				timerText.setText(time);
			}
		});
	}

	private void stop() {
		if (playing) {
			playing = false;
			player.stopPlayback();
			stopwatch.stop();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		stop();
		super.onDismiss(dialog);
	}
}
