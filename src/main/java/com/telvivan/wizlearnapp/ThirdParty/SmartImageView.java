package com.telvivan.wizlearnapp.ThirdParty;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.image.loader.ImageManager;
import app.image.loader.ImageRequest;

/**
 * An ImageView that shows the picture at a URL, loaded through the app's image loader.
 */
public class SmartImageView extends ImageView {

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		ImageManager.with(getContext()).load(url).into(this, null);
	}

	/** The fallback shows while the picture loads and when it cannot be loaded. */
	public void setImageUrl(String url, Integer fallbackResId) {
		ImageRequest request = ImageManager.with(getContext()).load(url);
		request.placeholder(fallbackResId);
		request.error(fallbackResId);
		request.into(this, null);
	}
}
