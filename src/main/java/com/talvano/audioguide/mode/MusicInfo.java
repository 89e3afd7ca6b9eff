/*
 * Holds a serializable pair of strings, a URL and a name, each starting as empty text and changed
 * only through its setters.
 */
package com.talvano.audioguide.mode;

import java.io.Serializable;

public class MusicInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String msUrl = "";
	private String msName = "";
	public String getMsUrl() {
		return msUrl;
	}
	public void setMsUrl(String msUrl) {
		this.msUrl = msUrl;
	}
	public String getMsName() {
		return msName;
	}
	public void setMsName(String msName) {
		this.msName = msName;
	}
}
