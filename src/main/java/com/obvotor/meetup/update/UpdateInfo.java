package com.obvotor.meetup.update;

import java.io.Serializable;

/**
 * A newer version of the app on offer: what changed (shown in the update dialog) and where its
 * apk is downloaded from.
 */
public class UpdateInfo implements Serializable {

	private String description;
	private String url;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
