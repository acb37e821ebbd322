// Stand-in for the request manager's callback under another name: b.e.a.a_2 with its method named onResponse.
package remote.http.client;

public abstract class UploadCallback extends lib.http.upload.UploadCallback {
}
