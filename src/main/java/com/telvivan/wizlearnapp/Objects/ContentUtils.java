package com.telvivan.wizlearnapp.Objects;

/**
 * One entry of the main menu: its title and its icon.
 */
public class ContentUtils {

	private final String title;
	private final int imageId;

	public ContentUtils(String title, int imageId) {
		this.title = title;
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public int getImageId() {
		return imageId;
	}
}
