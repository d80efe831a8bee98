/*
 * Plain record with a title and deep and shallow sleep values.
 */
package com.lanvofen.android.ym.entity;

public class SleepBean {
		public String title;
		public String depthSleep;
		public String shallowSleep;
}
