package com.telvivan.wizlearnapp.cloudmsg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import b.d.a.a.a_2;
import b.d.a.a.c;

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
		editor.commit();

	}

	public void sendRegistrationIdToBackend(Context context, String newRegistrationId) {
		Log.i("GCMHelper", "sendRegistrationIdToBackend.");
		String url = UrlBuilder.buildApnsDeviceRegisterUrl(context, newRegistrationId);
		a_2 client = new a_2();
		client.a(url, new c() {
			@Override
			protected void a(String responseBody) {
				//Do nothing
			}


			@Override
			protected void a(Throwable throwable, String responseBody) {
				//Do nothing
			}

		});


	}

}
