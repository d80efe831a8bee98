package com.lanvofen.android.ym.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/** The year of a "yyyy-MM-dd" date, or "" when the text is no such date. */
	public static String yyyy_MM_dd2yyyy(String date) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
			return new SimpleDateFormat("yyyy", Locale.CHINA).format(d);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getCurYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}
}
