/*
 * Wraps a single sport label id given to the constructor.
 */
package com.lanvofen.android.ym.entity;

public class SportLabe {
	public SportLabe(String slid) {
		this.sportlabelid = slid;
	}
	public String sportlabelid;
}
