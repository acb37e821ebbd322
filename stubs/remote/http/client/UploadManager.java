// Stand-in for the request manager under another name: lib.http.upload.UploadManager.
package remote.http.client;

public class UploadManager extends lib.http.upload.UploadManager {
}
