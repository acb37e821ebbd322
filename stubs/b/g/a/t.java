// The app's image loader (app.image.loader.ImageManager) under its obfuscated name: t.a(context).a(url) is with(context).load(url).
package b.g.a;

import android.content.Context;

import app.image.loader.ImageManager;

public class t extends ImageManager {

	public static t a(Context context) {
		return new t();
	}

	public x a(String url) {
		return new x(url);
	}
}
