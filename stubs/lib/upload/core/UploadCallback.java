// Stand-in for the upload library's callback under its other package: b.e.a.a_2 with its method named onComplete.
package lib.upload.core;

public abstract class UploadCallback extends b.e.a.a_2 {

	/** The reply's body ("" when there is none); info is null on success and the error otherwise. */
	public abstract void onComplete(String response, Object info);

	@Override
	public final void a(String response, Object info) {
		onComplete(response, info);
	}
}
