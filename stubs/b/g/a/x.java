// The app's image request (app.image.loader.ImageRequest) under its obfuscated name: b(int) placeholder, a(int) error, a(view, callback) into, b() fit, a() centerCrop.
package b.g.a;

import android.widget.ImageView;

import app.image.loader.ImageRequest;

public class x extends ImageRequest {

	x(String url) {
		super(url);
	}

	public x b(int resId) {
		placeholder(resId);
		return this;
	}

	public x a(int resId) {
		error(resId);
		return this;
	}

	public x b() {
		fit();
		return this;
	}

	public x a() {
		centerCrop();
		return this;
	}

	public void a(ImageView target, Callback callback) {
		into(target, callback);
	}
}
