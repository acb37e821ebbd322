// Stand-in for Google Analytics' HitBuilders.ScreenViewBuilder (obfuscated names).
package com.google.android.gms.analytics;

public class c extends f<c> {

	public c() {
		a("&t", "screenview");
	}
}
