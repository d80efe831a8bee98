/*
 * Holds build-wide constants: the release stage and app type chosen here drive isDev, isPhone and
 * the debug-log flag, alongside HTTP header values and a request address.
 */
package com.lanvofen.tool;

public class Global {
	// 版本列表
	private enum AppStatus {
		DEV,TEST,GRAY,OFFICIAL
	}

	public static final AppStatus APP_STATUS = AppStatus.DEV;

	private static final String UN_DEFINED = "NA";

	public static final String BUILD_NO = "{BuildNo}";
	public static final String RELEASE_DATE = "{ReleaseDate}";
	/**
	 * Static fields initialise in textual order, so APP_STATUS must stay above this line. If it
	 * were moved below, isDev would see null and the flag would be false.
	 */
	public static final boolean APP_LOG_DEBUG = isDev();
	
	
	public static boolean isDev() {
		return APP_STATUS == AppStatus.DEV;
	}
	
	
	 
	public enum LoginToast {
		//用户名为空
		USERNAME_EMPTY,
		//用户名格式错误
		USERNAME_FORMAT_ERROR,
		//密码为空
		PASSWORD_EMPTY,
		//密码格式错误
		PASSWORD_FORMAT_ERROR
	}
	
	private static enum AppType {
		OVEN, PHONE
	}
	
	public static final AppType APP_TYPE = AppType.PHONE;
	
	public static boolean isPhone() {
		return APP_TYPE == AppType.PHONE;
	}
	
	/**
	 * 请求的HTTP的HEADER USERAT的VALUE值
	 */
	public final static String HTTP_USER_AGENT = "LLB/1.0.0";
	/**
	 * 全部QUA的HEADER第一个字母
	 */
	public final static String QUA_HEADER_FULL = "ALLB";
	// HTTP资源请求地址
	public static final String HTTP_UPLOADTOKEN_URL = "http://cms-dev.example/cms/user/upUserInfo";
}
