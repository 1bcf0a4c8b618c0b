/*
 * Serializable pair of source URL and destination path; both start as empty strings, not null.
 */
package com.meltavex.estate.android.chat;

import java.io.Serializable;

public class DownloadBackgroundBaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String downloadUrl = "";
	public String savePath = "";
}
