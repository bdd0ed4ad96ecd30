package com.welnorel.firefly.models;

/**
 * A camera file in the files list; download is true while it is being downloaded.
 */
public class FilesModels {
	private boolean download;

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}
}
