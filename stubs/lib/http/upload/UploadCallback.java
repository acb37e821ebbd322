// Stand-in for the request manager's callback: onResponse(response, info) gets the reply body, and on failure the error as info.
package lib.http.upload;

public abstract class UploadCallback {

	/** The body of the reply ("" when there is none); info is null on success and the error otherwise. */
	public abstract void onResponse(String response, Object info);
}
