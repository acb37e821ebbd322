// Stand-in for the request manager under another name: b.e.a.g.
package remote.http.client;

public class UploadManager extends b.e.a.g {
}
