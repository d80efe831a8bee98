/*
 * Status-bar notification snapshot holding a package, a title and content, all null by default.
 */
package com.lanvofen.android.ym.entity;

public class NotificationBean {
	
	/**
	 * 状态栏通知信息-包名(或者名称) .
	 */
	public String packageName;	
	
	/**
	 * 通知标题
	 */
	public String title;
	
	/**
	 * 通知内容 .
	 */
	public String content;
	
	

}
