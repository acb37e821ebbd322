/*
 * Tells ImageManager whether an address is http or https, and opens it as a stream of bytes for
 * decoding. Any status of 300 or above disconnects and throws an IOException, which ImageManager
 * logs before it shows the error picture.
 */
package app.image.loader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads http and https pictures. */
class NetworkRequestHandler extends ImageRequestHandler {

	@Override
	public boolean canHandle(LoadRequest data) {
		return "http".equals(data.uri.getScheme()) || "https".equals(data.uri.getScheme());
	}

	@Override
	public LoadResult load(LoadRequest data, int networkPolicy) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(data.uri.toString()).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(20000);
		int status = connection.getResponseCode();
		if (status >= 300) {
			connection.disconnect();
			throw new IOException("HTTP " + status + " for " + data.uri);
		}
		// The stream stays open here; ImageManager.read closes it once it has read every byte.
		return new LoadResult(connection.getInputStream(), ImageManager.LoadedFrom.NETWORK);
	}
}
