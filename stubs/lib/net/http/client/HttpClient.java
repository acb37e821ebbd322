// Stand-in for the app's asynchronous HTTP client under its readable name: the same client as b.d.a.a.a_2.
package lib.net.http.client;

import b.d.a.a.a_2;
import b.d.a.a.c;

public class HttpClient extends a_2 {

	/** a(url, handler) under its other name: an asynchronous GET. */
	public void get(String url, c handler) {
		a(url, handler);
	}
}
