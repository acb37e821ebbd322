// Stand-in for the upload library's manager under its other package: the request and upload manager b.e.a.g.
package lib.upload.core;

public class UploadManager extends b.e.a.g {

	private static UploadManager instance;

	public static synchronized UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}
}
