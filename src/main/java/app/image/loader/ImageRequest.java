package app.image.loader;

import android.widget.ImageView;

/**
 * A picture to load into a view, with the pictures to show while it loads and when it cannot be loaded.
 */
public class ImageRequest {

	public interface Callback {
		void onSuccess();

		void onError();
	}

	private final String url;
	private int placeholderResId;
	private int errorResId;
	private boolean fit;
	private boolean centerCrop;

	protected ImageRequest(String url) {
		this.url = url;
	}

	public ImageRequest placeholder(int resId) {
		placeholderResId = resId;
		return this;
	}

	public ImageRequest error(int resId) {
		errorResId = resId;
		return this;
	}

	/** Decodes the picture for the size of its view, with a sample size that keeps it at least that large. */
	public ImageRequest fit() {
		fit = true;
		return this;
	}

	/** The picture fills its view, cropped to it. */
	public ImageRequest centerCrop() {
		centerCrop = true;
		return this;
	}

	public void into(ImageView target, Callback callback) {
		if (placeholderResId != 0) {
			target.setImageResource(placeholderResId);
		}
		if (centerCrop) {
			target.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		LoadRequest data = fit ? new LoadRequest(url, target.getWidth(), target.getHeight()) : new LoadRequest(url, 0, 0);
		ImageManager.fetch(data, target, errorResId, callback);
	}
}
