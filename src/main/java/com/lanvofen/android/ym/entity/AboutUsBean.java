/*
 * Menu entry with a name, a URL and an isExit flag defaulting to false.
 */
package com.lanvofen.android.ym.entity;

public class AboutUsBean {
	public String menuname;
	public String menuurl;
	
	public boolean isExit = false;
}
