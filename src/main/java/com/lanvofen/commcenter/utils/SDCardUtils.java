/*
 * Reports whether external storage is mounted and, if it is, how many bytes on it are free to the
 * app; the size is -1 when it is not mounted.
 */
package com.lanvofen.commcenter.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;


public class SDCardUtils {

	public static boolean existSDCard() {
		boolean status;
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			status = true;
		} else {
			CommCenterLog.e("SDCardUtils", "sdcard is unavailable");
			status = false;
		}
		return status;
	}

	@SuppressLint("NewApi")
	public static long getSDFreeSize() {
		long freeSize;
		if (!existSDCard()) {
			freeSize = -1;
		} else {
			File path = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(path.getPath());
			long blockSize = sf.getBlockSize();
			long freeBlocks = sf.getAvailableBlocks();

			// Available blocks, those usable by the app, times block size; both are widened to
			// long first, so the product does not overflow int.
			freeSize = freeBlocks * blockSize;
		}
		return freeSize;
	}
}
