// Stand-in for the request manager's callback under another name: lib.http.upload.UploadCallback.
package remote.http.client;

public abstract class UploadCallback extends lib.http.upload.UploadCallback {
}
