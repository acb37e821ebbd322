package app.image.loader;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One picture to load: its address and, when the picture is fitted to its view, the view's size.
 */
public final class LoadRequest {
	public final Uri uri;
	/** 0 when the picture keeps its own size. */
	public final int targetWidth;
	public final int targetHeight;
	/** No option of ImageRequest sets these: the picture fills its target, in the decoder's default config. */
	boolean centerInside;
	Bitmap.Config config;

	LoadRequest(String url, int targetWidth, int targetHeight) {
		this.uri = url == null ? Uri.EMPTY : Uri.parse(url);
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
	}

	/** A fitted picture is first decoded for its bounds, to choose its sample size. */
	public boolean needsBounds() {
		return targetWidth != 0 || targetHeight != 0;
	}
}
