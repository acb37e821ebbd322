/*
 * Compares the version number the server returns with the installed version code and asks
 * MenuActivity to show its update dialog when the installed app is older.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.pm.PackageManager;

import com.telvivan.wizlearnapp.utils.CommonUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;
import lib.net.http.client.ResponseHandler;

class UpdateCheckCallback extends ResponseHandler {

	final MenuActivity activity;

	UpdateCheckCallback(MenuActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void handleSuccessMessage(String s) {
		try {
			String response = UrlBuilder.parseResult(s);

			// A body that is not a whole number throws NumberFormatException, which the catch
			// below swallows, so no dialog appears.
			int appVersion = Integer.parseInt(response);

			// A server value of 0 ends the check before the installed version is read.
			if (appVersion == 0) {
				return;
			}

			// The update dialog shows only when the installed version code is lower than the server's.
			if (CommonUtils.getVersionCode(activity) < appVersion) {

				activity.showUpdateDialog();
			}

		} catch (NumberFormatException | PackageManager.NameNotFoundException e) {

		}
	}

	@Override
	public void onFailure(Throwable error, String content) {

	}

}
