// Stand-in for the upload library's callback under its other package: lib.http.upload.UploadCallback with its method named onComplete.
package lib.upload.core;

public abstract class UploadCallback extends lib.http.upload.UploadCallback {

	/** The reply's body ("" when there is none); info is null on success and the error otherwise. */
	public abstract void onComplete(String response, Object info);

	@Override
	public final void onResponse(String response, Object info) {
		onComplete(response, info);
	}
}
