// Stand-in for Firebase Cloud Messaging's service (obfuscated hook names): Firebase hands each message to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	/** onNewToken */
	public void b(String token) {
	}

	/** onMessageSent */
	public void a(String messageId) {
	}

	/** onDeletedMessages */
	public void a() {
	}

	public void onSendError(String messageId, Exception error) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
