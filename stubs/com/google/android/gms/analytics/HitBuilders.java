// Stand-in for Google Analytics' HitBuilder (obfuscated names): collects a hit's values.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f<T extends f<T>> {

	private final Map<String, String> values = new HashMap<String, String>();

	/** set */
	@SuppressWarnings("unchecked")
	public T a(String key, String value) {
		values.put(key, value);
		return (T) this;
	}

	/** build */
	public Map<String, String> a() {
		return new HashMap<String, String>(values);
	}
}
