// Stand-in for Google Play services' Task (obfuscated name): an already finished task; e() succeeded, a() its error, b() its result.
package b.c.a.b.g;

import android.os.Handler;
import android.os.Looper;

public class h<T> {

	private final T result;
	private final Exception error;

	public h(T result, Exception error) {
		this.result = result;
		this.error = error;
	}

	public boolean e() {
		return error == null;
	}

	public Exception a() {
		return error;
	}

	public T b() {
		return result;
	}

	/** The listener runs on the main thread, as a Task's listeners do. */
	public h<T> addOnCompleteListener(final c<T> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.a(this));
		return this;
	}
}
