// Stand-in for the upload library's media item (also lib.upload.core.MediaItem): one file to upload, with what the app shows of it.
package lib.http.upload;

import android.graphics.Bitmap;

import java.io.File;

public class MediaItem {

	private String name;
	private String type;
	private File file;
	private boolean uploaded;
	private String category;
	private String extension;
	private Bitmap thumbnail;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Picture, Video or Audio. */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The file that the upload sends. */
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/** With its dot, such as ".jpg". */
	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
}
