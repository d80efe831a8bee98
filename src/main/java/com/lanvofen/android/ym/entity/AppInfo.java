/*
 * Plain holder for an installed app's name, package, version code and name, icon and a selection
 * flag.
 */
package com.lanvofen.android.ym.entity;

import android.graphics.drawable.Drawable;

/**************************************************
 * AppInfo 表示应用程序对象，包括应用名称、应用图标、应用包名
 **************************************************/
public class AppInfo {

	public String appName, packageName;
	public int versionCode;
	public String versionName;
	/**
	 * appIcon stays null until a caller assigns it, and seleted starts as false.
	 */
	public Drawable appIcon = null;
	
	public boolean seleted = false;
	
}
