// Stand-in for the upload library's manager under its other package: lib.http.upload.UploadManager.
package lib.upload.core;

public class UploadManager extends lib.http.upload.UploadManager {

	private static UploadManager instance;

	public static synchronized UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}
}
