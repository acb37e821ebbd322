package com.telvivan.wizlearnapp.Objects;

/**
 * A login kept in user_cached_account: the user id and password (decrypted), the display name, "true" for a
 * parent, the school instance and the picture's URL.
 */
public class UserAccount {

	private String userId;
	private String password;
	private String username;
	private String isParent;
	private String instance;
	private String imageUrl;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIsParent() {
		return isParent;
	}

	public void setIsParent(String isParent) {
		this.isParent = isParent;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
