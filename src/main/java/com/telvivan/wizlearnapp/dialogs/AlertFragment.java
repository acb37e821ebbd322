/*
 * Shows a one-button message whose title and message go into the fragment's arguments Bundle;
 * onCreateDialog reads them from there each time the dialog is built.
 */
package com.telvivan.wizlearnapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.telvivan.clip.R;

/**
 * A message with a title and an OK button, kept across a screen's re-creation.
 */
public class AlertFragment extends DialogFragment {

	/**
	 * Passing text through arguments rather than fields is what lets Android rebuild the fragment
	 * with the same title and message.
	 */
	public static AlertFragment newInstance(String title, String message) {
		AlertFragment fragment = new AlertFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The OK button has no listener, so it only closes the dialog.
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message")).setPositiveButton(R.string.ok, null).create();
	}
}
