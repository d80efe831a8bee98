package com.lanvofen.android.ym.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its own files.
 */
public class PathUtil {

	/** The app's own folder on external storage, or its internal files folder when none is mounted. */
	public static File getAppDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir;
	}

	/** The file that keeps the start picture of the current market activity. */
	public static String getMarkerCachePath(Context context) {
		return new File(new File(getAppDir(context), "marker"), "marker.png").getAbsolutePath();
	}

	/** The folder of the logcat dumps. */
	public static String getLogPath(Context context) {
		return new File(getAppDir(context), "log").getAbsolutePath();
	}

	/** Deletes the file at path when there is one. */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.delete();
	}
}
