// Stand-in for Google Analytics' HitBuilders.EventBuilder (obfuscated names).
package com.google.android.gms.analytics;

public class d extends f<d> {

	public d() {
		a("&t", "event");
	}
}
