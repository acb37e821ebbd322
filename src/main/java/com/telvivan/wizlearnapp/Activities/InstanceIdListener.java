package com.telvivan.wizlearnapp.Activities;

import android.util.Log;

import com.telvivan.wizlearnapp.util.UrlBuilder;

/**
 * Registers the instance-id token with the server when the task succeeds. A failed task is only
 * logged.
 */
class InstanceIdListener implements b.c.a.b.g.c<com.google.firebase.iid.a_2>
{
	final MenuActivity activity;

	InstanceIdListener (MenuActivity menuActivity)
	{
		activity = menuActivity;
	}

	@Override
	public void a (b.c.a.b.g.h<com.google.firebase.iid.a_2> task)
	{
		if (!task.e ())
		{
			Log.w ("MenuActivity", "getInstanceId failed", task.a ());
			return;
		}

		// Get new Instance ID token
		String token = task.b ().a ();
		String url = UrlBuilder.buildApnsDeviceInsertUrl (activity.getApplicationContext (), token);
		b.d.a.a.a_2 hc = new b.d.a.a.a_2 ();
		// Both callbacks are empty, so the registration result is never checked or retried.
		hc.a (url, new b.d.a.a.c ()
		{
			@Override
			protected void a (String response) { }

			@Override
			protected void a (Throwable t, String strMsg) { }
		});
	}
}
