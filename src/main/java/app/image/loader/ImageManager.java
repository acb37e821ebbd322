package app.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's image loader: with(context).load(url) gives a request that loads the picture into an ImageView. Pictures
 * are fetched and decoded on worker threads and set on the main thread.
 */
public class ImageManager {

	public enum LoadedFrom {
		NETWORK
	}

	private static final ImageRequestHandler[] HANDLERS = { new NetworkRequestHandler() };

	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "image-loader");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** The last request given to each view, read and written on the main thread: a recycled row shows only its latest picture. */
	private static final Map<ImageView, Object> LATEST = new WeakHashMap<ImageView, Object>();

	protected ImageManager() {
	}

	public static ImageManager with(Context context) {
		return new ImageManager();
	}

	public ImageRequest load(String url) {
		return new ImageRequest(url);
	}

	/** Loads the picture for the view; on failure the view gets errorResId (0: it keeps what it shows). */
	static void fetch(final LoadRequest data, final ImageView target, final int errorResId, final ImageRequest.Callback callback) {
		final Object ticket = new Object();
		LATEST.put(target, ticket);
		final Handler main = new Handler(Looper.getMainLooper());
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					loaded = decode(data);
				} catch (IOException | RuntimeException e) {
					Log.w("ImageManager", "no picture from " + data.uri + ": " + e);
				}
				final Bitmap bitmap = loaded;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (LATEST.get(target) != ticket) {
							return;
						}
						LATEST.remove(target);
						if (bitmap != null) {
							target.setImageBitmap(bitmap);
						} else if (errorResId != 0) {
							target.setImageResource(errorResId);
						}
						if (callback != null) {
							if (bitmap != null) {
								callback.onSuccess();
							} else {
								callback.onError();
							}
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(LoadRequest data) throws IOException {
		for (ImageRequestHandler handler : HANDLERS) {
			if (handler.canHandle(data)) {
				byte[] bytes = read(handler.load(data, 0).getStream());
				BitmapFactory.Options options = ImageRequestHandler.createDecodeOptions(data);
				if (data.needsBounds()) {
					BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					ImageRequestHandler.applySampleSize(data.targetWidth, data.targetHeight, options, data);
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				if (bitmap == null) {
					throw new IOException("not a picture");
				}
				return bitmap;
			}
		}
		throw new IOException("no handler for this address");
	}

	private static byte[] read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
