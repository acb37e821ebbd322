/*
 * Clears the three locally stored tracking tables when the server's reply contains "success"
 * anywhere in its text; any other reply leaves them in place.
 */
package com.telvivan.wizlearnapp.Activities;

import com.telvivan.wizlearnapp.util.DatabaseHelper;
import lib.net.http.client.ResponseHandler;

class TrackSuccessCallback extends ResponseHandler
{
	final MenuActivity activity;

	TrackSuccessCallback (MenuActivity menuActivity)
	{
		activity = menuActivity;
	}

	@Override
	protected void handleSuccessMessage (String result)
	{
		if (result.contains ("success"))
		{
			// Drop tracking tables when success.
			DatabaseHelper helper = new DatabaseHelper (activity);
			helper.dropTable ("track");
			helper.dropTable ("lesson_track");
			helper.dropTable ("resource_track");
		}
	}
}
