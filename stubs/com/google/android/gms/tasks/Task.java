// Stand-in for Google Play services' Task: an already finished task, with whether it succeeded, its error and its result.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {

	private final T result;
	private final Exception error;

	public Task(T result, Exception error) {
		this.result = result;
		this.error = error;
	}

	public boolean isSuccessful() {
		return error == null;
	}

	public Exception getException() {
		return error;
	}

	public T getResult() {
		return result;
	}

	/** The listener runs on the main thread, as a Task's listeners do. */
	public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}
}
