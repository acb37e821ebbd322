/*
 * Stops the AudioRecorder playback first and then the activity's audioPlayer when the attachment
 * dialog is cancelled, so neither keeps running after it closes.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.DialogInterface;

import com.telvivan.wizlearnapp.util.AudioRecorder;

/**
 * Cancelling the dialog stops playback through AudioRecorder.getInstance, and the dialog's timer.
 */
class AttachmentCancelListener implements DialogInterface.OnCancelListener
{
	final AttachmentActivity activity;

	AttachmentCancelListener (AttachmentActivity attachmentActivity)
	{
		activity = attachmentActivity;
	}

	@Override
	public void onCancel (DialogInterface dialog)
	{
		AudioRecorder.getInstance (activity).stopPlayback ();
		activity.audioPlayer.stop ();
	}
}
