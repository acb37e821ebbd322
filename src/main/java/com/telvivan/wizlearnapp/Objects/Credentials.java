package com.telvivan.wizlearnapp.Objects;

/**
 * A member of the discipline committee, who can be notified of a record; isMaster marks the discipline master.
 */
public class Credentials {

	private String id;
	private String puid;
	private boolean master;
	private String userName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	/** The member's user name. */
	public String getName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
