// Stand-in for the app's request manager (an obfuscated library): a(url, callback) sends a GET on a worker thread.
package b.e.a;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class g {

	private static g instance;
	private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "request-manager");
		t.setDaemon(true);
		return t;
	});

	/** The one request manager. */
	public static synchronized g a() {
		if (instance == null) {
			instance = new g();
		}
		return instance;
	}

	/** GET url; the callback runs on the looper of the calling thread, or on the worker when the caller has none. */
	public void a(final String url, final a_2 callback) {
		final Looper looper = Looper.myLooper();
		workers.execute(() -> {
			String body = "";
			Object error = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				int status = connection.getResponseCode();
				InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
				body = in == null ? "" : read(in);
				if (status >= 300) {
					error = new IOException("HTTP " + status + " " + connection.getResponseMessage());
				}
			} catch (IOException | RuntimeException e) {
				error = e;
			}
			deliver(looper, callback, body, error);
		});
	}

	private static void deliver(Looper looper, final a_2 callback, final String body, final Object error) {
		if (looper == null) {
			callback.a(body, error);
		} else {
			new Handler(looper).post(() -> callback.a(body, error));
		}
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
