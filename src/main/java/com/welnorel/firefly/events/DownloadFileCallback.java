/*
 * Callback through which a download reports a failure as a message string.
 */
package com.welnorel.firefly.events;

public interface DownloadFileCallback {
	void downloadError(String error);
}
