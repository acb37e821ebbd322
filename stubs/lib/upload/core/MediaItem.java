// Stand-in for the upload library's media item under its other package: lib.http.upload.MediaItem, with its members' other names.
package lib.upload.core;

public class MediaItem extends lib.http.upload.MediaItem {

	private String fileType;

	public String getFileName() {
		return getName();
	}

	public void setFileName(String name) {
		setName(name);
	}

	/** Image, Video or Audio. */
	public String getHwType() {
		return getType();
	}

	public void setHwType(String type) {
		setType(type);
	}

	/** With its dot, such as ".jpg". */
	public String getExtType() {
		return getExtension();
	}

	public void setExtType(String extension) {
		setExtension(extension);
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/** The path of the file that the upload sends. */
	public String getPath() {
		return getFile() == null ? null : getFile().getPath();
	}
}
