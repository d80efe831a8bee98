package com.lanvofen.commcenter.utils.downloadutil;

import java.io.File;

public class PathUtil {

	/** Deletes the file at path when there is one. */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.delete();
	}
}
