/*
 * Returns the value, or throws NullPointerException with the message when null.
 */
package app.image.loader;

final class Utils {

	private Utils() {
	}

	static <T> T checkNotNull(T value, String message) {
		if (value == null) {
			throw new NullPointerException(message);
		}
		return value;
	}
}
