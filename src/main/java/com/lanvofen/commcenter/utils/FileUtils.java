/*
 * Appends timestamped lines to log files grouped by name and hour; the method is synchronized, so
 * calls from different threads write one at a time.
 */
package com.lanvofen.commcenter.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Hourly log files on external storage: one file per name and hour; nothing is written while
 * the storage is not mounted.
 */
public class FileUtils {

	public static synchronized void LogWriteByHour(String name, String line) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		Date now = new Date();
		File dir = new File(Environment.getExternalStorageDirectory(), name + "/log");
		// A missing directory that cannot be created drops the line silently.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		// The hour stamp in the file name starts a new file each clock hour, and each line carries
		// the time to the millisecond.
		String hour = new SimpleDateFormat("yyyyMMddHH", Locale.US).format(now);
		String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(dir, name + "_" + hour + ".log"), true);
			writer.write(time + " " + line + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
