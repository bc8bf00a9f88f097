/*
 * Holds one id and its url as a plain bean.
 */
package com.garlelor.update;

/**
 * config.xml里的一项：id和对应的url
 */
public class IDURL {
	private String id;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
