// Stand-in for Firebase Cloud Messaging's RemoteMessage: its notification part and its data.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data;
	private final Notification notification;

	/** A message as the sender sent it: its data, and its notification's title and body. */
	public RemoteMessage(Map<String, String> data, String title, String body) {
		this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
		notification = new Notification(title, body);
	}

	public Notification getNotification() {
		return notification;
	}

	public Map<String, String> getData() {
		return data;
	}

	/** The notification part: its title and body. */
	public static class Notification {

		private final String title;
		private final String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
