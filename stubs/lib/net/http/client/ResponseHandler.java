// Stand-in for the HTTP client's response handler: its hooks run on the looper of the thread that created it.
package lib.net.http.client;

import android.os.Handler;
import android.os.Looper;

public class ResponseHandler {

	private final Handler poster;

	public ResponseHandler() {
		Looper looper = Looper.myLooper();
		poster = looper == null ? null : new Handler(looper);
	}

	/** Success hook; by default hands the body on to onSuccess. */
	protected void handleSuccessMessage(String body) {
		onSuccess(body);
	}

	/** Failure hook; by default hands the error on to onFailure. */
	protected void handleFailureMessage(Throwable error, String body) {
		onFailure(error, body);
	}

	public void onSuccess(String body) {
	}

	public void onFailure(Throwable error, String body) {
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
