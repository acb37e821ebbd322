// Stand-in for the upload library's callback: b.e.a.a_2 with its method named onResponse.
package lib.http.upload;

public abstract class UploadCallback extends b.e.a.a_2 {

	/** The reply's body ("" when there is none); info is null on success and the error otherwise. */
	public abstract void onResponse(String response, Object info);

	@Override
	public final void a(String response, Object info) {
		onResponse(response, info);
	}
}
