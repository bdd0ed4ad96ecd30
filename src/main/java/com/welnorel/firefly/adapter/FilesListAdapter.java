package com.welnorel.firefly.adapter;

import com.welnorel.firefly.models.FilesModels;

/**
 * The files list adapter; only its download listener is used by the helpers here.
 */
public class FilesListAdapter {

	public interface onDownloadLisener {
		void downLoadSuccess(int pos, FilesModels file);
	}
}
