/*
 * Defines the contract for components that turn a LoadRequest into image data, plus shared
 * decoding helpers. A handler reports through canHandle whether it accepts a request and returns a
 * LoadResult from load. The retry hooks default to no retries and can be overridden within the
 * package. The static helpers work as a pair on one BitmapFactory.Options: createDecodeOptions may
 * ask for a bounds-only decode, and once that decode fills outWidth and outHeight, applySampleSize
 * derives inSampleSize and switches the options back to a full decode.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

public abstract class ImageRequestHandler {
	abstract public boolean canHandle(LoadRequest data);

	abstract public LoadResult load(LoadRequest data, int networkPolicy) throws IOException;

	int getRetryCount() {
		return 0;
	}

	boolean supportsRetry() {
		return false;
	}

	boolean shouldRetry(boolean airplaneMode, NetworkInfo info) {
		return false;
	}

	public static final class LoadResult {
		private final Bitmap bitmap;
		private final InputStream stream;
		private final ImageManager.LoadedFrom loadedFrom;
		private final int exifRotation;

		public LoadResult(InputStream stream, ImageManager.LoadedFrom loadedFrom) {
			// Stream-backed results carry no bitmap and no EXIF rotation, so the rotation is fixed
			// at 0.
			this(null, Utils.checkNotNull(stream, "stream == null"), loadedFrom, 0);
		}

		LoadResult(Bitmap bitmap, InputStream stream, ImageManager.LoadedFrom loadedFrom, int exifRotation) {
			// Exactly one of bitmap and stream must be non-null; passing both or neither throws
			// AssertionError, so callers can rely on the other accessor returning null.
			if ((bitmap != null) == (stream != null)) {
				throw new AssertionError();
			}
			this.bitmap = bitmap;
			this.stream = stream;
			this.loadedFrom = Utils.checkNotNull(loadedFrom, "loadedFrom == null");
			this.exifRotation = exifRotation;
		}

		/** Returns the Bitmap of this result, or null if it was created from a stream. */
		public Bitmap getBitmap() {
			return bitmap;
		}

		int getExifRotation() {
			return exifRotation;
		}

		/** Returns the {@link ImageManager.LoadedFrom} of this result. */
		public ImageManager.LoadedFrom getLoadedFrom() {
			return loadedFrom;
		}

		/**
		 * Returns the byte-stream containing the image if this result was factory via
		 * {@link #LoadResult(java.io.InputStream, ImageManager
		 * .LoadedFrom)}.
		 */
		public InputStream getStream() {
			return stream;
		}
	}

	static void applySampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options, LoadRequest request) {
		// outHeight and outWidth are only filled after a decode with these options, typically the
		// bounds-only pass requested through createDecodeOptions.
		int sourceHeight = options.outHeight;
		int sourceWith = options.outWidth;
		computeSampleSize(reqWidth, reqHeight, sourceWith, sourceHeight, options, request);

	}

	/**
	 * Create BitmapFactory.Options based on a LoadRequest.
	 * 
	 * Returns null if no custom options are desired.
	 */
	static BitmapFactory.Options createDecodeOptions(LoadRequest request) {
		final boolean justBounds = request.needsBounds();
		final boolean hasConfig = request.config != null;
		BitmapFactory.Options options = null;
		// Returns null when neither bounds nor a config are needed, so callers decode with
		// platform defaults.
		if (justBounds || hasConfig) {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = justBounds;
			if (hasConfig) {
				options.inPreferredConfig = request.config;
			}
		}
		return options;
	}

	static void computeSampleSize(int reqWidth, int reqHeight, int sourceWith, int sourceHeight,
			BitmapFactory.Options options, LoadRequest request) {
		int samplesize = 1;

		// When the source already fits in both dimensions the sample size stays 1, meaning no
		// downsampling.
		if (sourceHeight > reqHeight || sourceWith > reqWidth) {

			// A zero requested dimension means only the other one constrains the result, so the
			// ratio is taken from that one alone.
			if (reqHeight == 0) {
				float ratio = (float) sourceWith / reqWidth;
				samplesize = (int) Math.floor(ratio);
			} else if (reqWidth == 0) {
				float ratio = (float) sourceHeight / reqHeight;
				samplesize = (int) Math.floor(ratio);
			} else {
				float heightRatio = (float) sourceHeight / reqHeight;
				float widthRatio = (float) sourceWith / reqWidth;
				// Example: a 4000x3000 source for a 1000x1000 target gives width ratio 4 and
				// height ratio 3; centerInside takes 4 so both sides fit inside the target,
				// otherwise 3 keeps both sides at or above the target.
				if (request.centerInside) {
					samplesize = (int) Math.max(Math.floor(heightRatio), Math.floor(widthRatio));
				}
				else {
					samplesize = (int) Math.min(Math.floor(heightRatio), Math.floor(widthRatio));
				}
			}

		}

		options.inSampleSize = samplesize;
		// Clearing the flag makes the next decode with these options produce pixels rather than
		// only bounds.
		options.inJustDecodeBounds = false;

	}


}
