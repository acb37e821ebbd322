// Stand-in for the upload library's media item under its other package: lib.http.upload.MediaItem.
package lib.upload.core;

public class MediaItem extends lib.http.upload.MediaItem {
}
