// Stand-in for the app's asynchronous HTTP client: get(url, handler) sends a GET on a worker thread.
package lib.net.http.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {

	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "http-client");
		t.setDaemon(true);
		return t;
	});

	private int timeout = 10000;

	/** How long a connection and a read may take, in milliseconds. */
	public void setTimeout(int timeoutMs) {
		timeout = timeoutMs;
	}

	/** GET url; the body goes to the handler's success hook, an error or a non-2xx status to its failure hook. */
	public void get(final String url, final ResponseHandler handler) {
		WORKERS.execute(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				int status = connection.getResponseCode();
				InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
				String body = in == null ? null : read(in);
				if (status >= 200 && status < 300) {
					handler.deliver(() -> handler.handleSuccessMessage(body));
				} else {
					IOException error = new IOException("HTTP " + status + " " + connection.getResponseMessage());
					handler.deliver(() -> handler.handleFailureMessage(error, body));
				}
			} catch (IOException | RuntimeException e) {
				handler.deliver(() -> handler.handleFailureMessage(e, null));
			}
		});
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
