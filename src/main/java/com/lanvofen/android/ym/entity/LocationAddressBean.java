/*
 * Serializable selectable place with a title and address; lat and lon default to 0.0 until set.
 */
package com.lanvofen.android.ym.entity;

import java.io.Serializable;

public class LocationAddressBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public double lat = 0.0;
	public double lon = 0.0;
	public String title;
	public String address;
	public boolean selected = false;
}
