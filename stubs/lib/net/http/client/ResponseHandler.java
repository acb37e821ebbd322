// Stand-in for the HTTP client's response handler (an obfuscated library): its hooks run on the looper of the thread that created it.
package lib.net.http.client;

import android.os.Handler;
import android.os.Looper;

public class ResponseHandler {

	private final Handler poster;

	public ResponseHandler() {
		Looper looper = Looper.myLooper();
		poster = looper == null ? null : new Handler(looper);
	}

	/** Success hook; by default hands the body on to b(String). */
	protected void a(String body) {
		b(body);
	}

	/** Failure hook; by default hands the error on to b(Throwable, String). */
	protected void a(Throwable error, String body) {
		b(error, body);
	}

	public void b(String body) {
	}

	public void b(Throwable error, String body) {
	}

	/** A handler made on a thread without a looper runs its hooks on the worker thread. */
	void deliver(Runnable hook) {
		if (poster == null) {
			hook.run();
		} else {
			poster.post(hook);
		}
	}
}
