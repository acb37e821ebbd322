/*
 * Receives push broadcasts and forwards each intent to GcmIntentService as queued work. When the
 * intent carries a non-empty registration_id extra, it also saves that id and reports it to the
 * backend through GcmRegistrationHelper.
 */
package com.telvivan.wizlearnapp.cloudmsg;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Explicitly specify that GcmIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());
		// Enqueue the work for the service.
		GcmIntentService.enqueue(context, (intent.setComponent(comp)));
		// Set before the registration check, so the result is OK whether or not an id is present.
		setResultCode(Activity.RESULT_OK);

		String newRegistrationId = intent.getExtras().getString("registration_id");
		if(newRegistrationId != null && !newRegistrationId.isEmpty())
		{
			GcmRegistrationHelper helper = GcmRegistrationHelper.getInstance();
			helper.saveRegistrationId(context, newRegistrationId);
			helper.sendRegistrationIdToBackend(context, newRegistrationId);

		}
	}
}
