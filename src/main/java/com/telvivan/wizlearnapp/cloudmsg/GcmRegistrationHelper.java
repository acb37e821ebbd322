/*
 * Keeps the device's push registration id. saveRegistrationId stores it in shared preferences
 * together with the app's version code, and sendRegistrationIdToBackend reports it to the server
 * with an HTTP GET. getInstance creates one shared instance on its first call and returns it
 * afterwards.
 */
package com.telvivan.wizlearnapp.cloudmsg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

public class GcmRegistrationHelper {

	private static GcmRegistrationHelper instance;

	public static GcmRegistrationHelper getInstance() {
		if(instance == null)
		{
			instance = new GcmRegistrationHelper();
		}
		return instance;
	}

	public void saveRegistrationId(Context context, String regId) {
		SharedPreferences prefs = context.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
		int appVersion = AppUtils.getVersionCodeSafe(context);
		Log.v("GCMHelper", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("gcm_registration_id", regId);
		editor.putInt("appVersion", appVersion);
		// commit writes synchronously, so the id is stored before GcmBroadcastReceiver makes the
		// backend call.
		editor.commit();

	}

	public void sendRegistrationIdToBackend(Context context, String newRegistrationId) {
		Log.i("GCMHelper", "sendRegistrationIdToBackend.");
		String url = UrlBuilder.buildApnsDeviceRegisterUrl(context, newRegistrationId);
		HttpClient client = new HttpClient();
		// Both outcomes are ignored, so a failed registration is neither retried nor reported.
		client.get(url, new ResponseHandler() {
			@Override
			protected void handleSuccessMessage(String responseBody) {
				//Do nothing
			}


			@Override
			protected void handleFailureMessage(Throwable throwable, String responseBody) {
				//Do nothing
			}

		});


	}

}
