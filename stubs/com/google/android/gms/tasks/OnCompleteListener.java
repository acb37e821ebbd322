// Stand-in for Google Play services' OnCompleteListener: onComplete(task) runs when the task is done.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

	void onComplete(Task<T> task);
}
