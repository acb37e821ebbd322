// Stand-in for Firebase Cloud Messaging's RemoteMessage (obfuscated names): d() its notification part, c() its data.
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

	/** getNotification */
	public Notification d() {
		return notification;
	}

	/** getData */
	public Map<String, String> c() {
		return data;
	}

	/** The notification part: b() its title, a() its body. */
	public static class Notification {

		private final String title;
		private final String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String b() {
			return title;
		}

		public String a() {
			return body;
		}
	}
}
