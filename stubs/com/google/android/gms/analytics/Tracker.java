// Stand-in for Google Analytics' Tracker (obfuscated names): keeps the hits it is given, with the values set on it, and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class i {

	private final Map<String, String> values = new HashMap<String, String>();
	/** The hits given to a(Map), in order. */
	public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** set: a value that every later hit carries; null removes it. */
	public void c(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	/** send */
	public void a(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(values);
		sent.putAll(hit);
		hits.add(sent);
	}
}
