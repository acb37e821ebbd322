/*
 * Dialog button handler that sends the user to the store page through MenuActivity, whichever
 * button was pressed.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

	final MenuActivity activity;

	DialogClickListener(MenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.openStorePage();
	}

}
