// Stand-in for Firebase's instance id service: gives this install a random push token.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static FirebaseInstanceId instance;
	private final String token = UUID.randomUUID().toString();

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public b.c.a.b.g.h<a_2> getInstanceId() {
		return new b.c.a.b.g.h<a_2>(new a_2(token), null);
	}
}
