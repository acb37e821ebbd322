// Stand-in for the upload library's manager: the request and upload manager b.e.a.g under this name.
package lib.http.upload;

public class UploadManager extends b.e.a.g {

	/** A manager of its own, for one upload with its own progress listener. */
	public static UploadManager createUploader() {
		return new UploadManager();
	}
}
