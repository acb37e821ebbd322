// Stand-in for Firebase Cloud Messaging's service: Firebase hands each message to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	public void onMessageSent(String messageId) {
	}

	public void onDeletedMessages() {
	}

	public void onSendError(String messageId, Exception error) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
