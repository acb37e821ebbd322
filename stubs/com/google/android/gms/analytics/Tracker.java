// Stand-in for Google Analytics' Tracker: keeps the hits it is given, with the values set on it, and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final Map<String, String> values = new HashMap<String, String>();
	/** The hits given to send, in order. */
	public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** A value that every later hit carries; null removes it. */
	public void set(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(values);
		sent.putAll(hit);
		hits.add(sent);
	}
}
