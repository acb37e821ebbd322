// Stand-in for the request and upload manager: request(url, callback) sends a GET, upload(...) a multipart POST, on a worker thread.
package lib.http.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telvivan.wizlearnapp.util.ProgressOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadManager {

	private static UploadManager instance;
	private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "request-manager");
		t.setDaemon(true);
		return t;
	});

	/** The one request manager. */
	public static synchronized UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}

	/** A manager of its own, for one upload with its own progress listener. */
	public static UploadManager createUploader() {
		return new UploadManager();
	}

	/** GET url; the callback runs on the looper of the calling thread, or on the worker when the caller has none. */
	public void request(final String url, final UploadCallback callback) {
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

	// The upload part. lib.upload.core.UploadManager and remote.http.client.UploadManager are this class under other names.

	/** Hears how far an upload has got, in percent, with the uploaded file's name; a listener overrides one of the two. */
	public interface UploadProgressListener {
		default void onProgress(int percent, String type) {
			updateUploadProgress(percent, type);
		}

		default void updateUploadProgress(int percent, String uploadInfo) {
			onProgress(percent, uploadInfo);
		}
	}

	private UploadProgressListener progressListener;

	/** request(url, callback) under its other name. */
	public void sendRequest(String url, UploadCallback callback) {
		request(url, callback);
	}

	public void setProgressListener(UploadProgressListener listener) {
		progressListener = listener;
	}

	public void attach(UploadProgressListener listener) {
		setProgressListener(listener);
	}

	/**
	 * Sends the bundle's strings, and the item's file when there is an item, as a multipart form on a worker thread.
	 * The progress listener hears of the bytes sent and the callback gets the reply, both on the caller's looper.
	 */
	public void upload(final String url, Bundle fields, final String method, MediaItem item, final UploadCallback callback) {
		final Looper looper = Looper.myLooper();
		final UploadProgressListener listener = progressListener;
		final File file = item == null ? null : item.getFile();
		// the form as it is now: the caller may change the bundle for its next upload
		final Map<String, String> form = new LinkedHashMap<String, String>();
		for (String key : fields.keySet()) {
			form.put(key, fields.getString(key, ""));
		}
		workers.execute(() -> {
			String body = "";
			Object error = null;
			try {
				String boundary = "----upload" + Long.toHexString(System.nanoTime());
				StringBuilder head = new StringBuilder();
				for (Map.Entry<String, String> field : form.entrySet()) {
					head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field.getKey())
							.append("\"\r\n\r\n").append(field.getValue()).append("\r\n");
				}
				if (file != null) {
					String type = URLConnection.guessContentTypeFromName(file.getName());
					head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
							.append(file.getName()).append("\"\r\nContent-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
				}
				byte[] start = head.toString().getBytes(StandardCharsets.UTF_8);
				byte[] end = ((file == null ? "" : "\r\n") + "--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
				final long total = start.length + (file == null ? 0 : file.length()) + end.length;
				final String name = file == null ? "" : file.getName();
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(30000);
				connection.setRequestMethod(method.toUpperCase(Locale.US));
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(total);
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				try (ProgressOutputStream out = new ProgressOutputStream(connection.getOutputStream(),
						written -> progress(looper, listener, (int) (written * 100 / total), name))) {
					out.write(start, 0, start.length);
					if (file != null) {
						try (InputStream in = new FileInputStream(file)) {
							byte[] buffer = new byte[8192];
							for (int n; (n = in.read(buffer)) > 0; ) {
								out.write(buffer, 0, n);
							}
						}
					}
					out.write(end, 0, end.length);
				}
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

	private static void progress(Looper looper, final UploadProgressListener listener, final int percent, final String name) {
		if (listener == null) {
			return;
		}
		if (looper == null) {
			listener.onProgress(percent, name);
		} else {
			new Handler(looper).post(() -> listener.onProgress(percent, name));
		}
	}

	private static void deliver(Looper looper, final UploadCallback callback, final String body, final Object error) {
		if (looper == null) {
			callback.onResponse(body, error);
		} else {
			new Handler(looper).post(() -> callback.onResponse(body, error));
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
