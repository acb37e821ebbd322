/*
 * Registers the device for push messages once Firebase returns an instance ID token. On success
 * the token is placed into a device-insert URL built by UrlBuilder and sent as a GET request. That
 * request's response and failure are both ignored. On failure only a warning is logged.
 */
package com.telvivan.wizlearnapp.Activities;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.telvivan.wizlearnapp.util.UrlBuilder;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

class InstanceIdListener implements OnCompleteListener<InstanceIdResult>
{
	final MenuActivity activity;

	InstanceIdListener (MenuActivity menuActivity)
	{
		activity = menuActivity;
	}

	@Override
	public void onComplete (Task<InstanceIdResult> task)
	{
		// A failed task is logged and nothing is sent.
		if (!task.isSuccessful ())
		{
			Log.w ("MenuActivity", "getInstanceId failed", task.getException ());
			return;
		}

		// Get new Instance ID token
		String token = task.getResult ().getToken ();
		String url = UrlBuilder.buildApnsDeviceInsertUrl (activity.getApplicationContext (), token);
		HttpClient hc = new HttpClient ();
		hc.get (url, new ResponseHandler ()
		{
			@Override
			protected void handleSuccessMessage (String response) { }

			@Override
			protected void handleFailureMessage (Throwable t, String strMsg) { }
		});
	}
}
