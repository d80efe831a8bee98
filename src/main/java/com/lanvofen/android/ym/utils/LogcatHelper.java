/*
 * Runs logcat on a daemon thread and appends each non-empty line whose text contains this
 * process's pid to a daily file under PathUtil.getLogPath. One lazily created instance owns at
 * most one LogDumper at a time. start creates and launches a dumper only when none exists. stop
 * ends the dumper and clears the field, so a later start runs a fresh thread.
 */
package com.lanvofen.android.ym.utils;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies this process's logcat into a dated file under the app's log folder.
 */
public class LogcatHelper {

	private static LogcatHelper INSTANCE = null;
	private final String mLogDir;
	private LogDumper mLogDumper = null;
	private final int mPid;

	public static synchronized LogcatHelper getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new LogcatHelper(context);
		}
		return INSTANCE;
	}

	private LogcatHelper(Context context) {
		mLogDir = PathUtil.getLogPath(context);
		mPid = Process.myPid();
	}

	public synchronized void start() {
		if (mLogDumper == null) {
			mLogDumper = new LogDumper(String.valueOf(mPid), mLogDir);
			mLogDumper.start();
		}
	}

	public synchronized void stop() {
		if (mLogDumper != null) {
			mLogDumper.stopLogs();
			mLogDumper = null;
		}
	}

	private static class LogDumper extends Thread {
		private final String mPid;
		private final String mDir;
		private volatile boolean mRunning = true;
		private java.lang.Process logcatProc;

		LogDumper(String pid, String dir) {
			super("LogcatHelper");
			setDaemon(true);
			mPid = pid;
			mDir = dir;
		}

		void stopLogs() {
			// Clearing the flag ends the read loop at its next line, and destroying the process
			// also frees a readLine that is blocked waiting for output.
			mRunning = false;
			if (logcatProc != null) {
				logcatProc.destroy();
			}
		}

		@Override
		public void run() {
			BufferedReader reader = null;
			FileOutputStream out = null;
			try {
				logcatProc = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time"});
				reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
				File dir = new File(mDir);
				dir.mkdirs();
				// The date is taken once, when the thread starts, so a run that passes midnight
				// keeps writing to the first day's file. The file is opened in append mode, so a
				// restart on the same day adds to it.
				String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
				out = new FileOutputStream(new File(dir, "log-" + day + ".txt"), true);
				String line;
				while (mRunning && (line = reader.readLine()) != null) {
					if (line.length() > 0 && line.contains(mPid)) {
						out.write((line + "\n").getBytes());
					}
				}
			} catch (IOException e) {
				// no logcat on this system: nothing to copy
			} finally {
				if (logcatProc != null) {
					logcatProc.destroy();
				}
				try {
					if (reader != null) reader.close();
					if (out != null) out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
