/*
 * A FilenameFilter that passes a name only when it starts with the prefix given at construction;
 * the directory argument is never looked at.
 */
package com.dralatix.utility;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose name starts with the given prefix, whatever extension follows.
 */
public class SearchFile implements FilenameFilter {

	private String mFileNamePrefix;

	public SearchFile(String fileNamePrefix) {
		mFileNamePrefix = fileNamePrefix;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.startsWith(mFileNamePrefix);
	}

}
