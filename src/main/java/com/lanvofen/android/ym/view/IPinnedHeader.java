/*
 * Reports per position whether a pinned header is gone, visible or pushed up, and configures it
 * with an alpha.
 */
package com.lanvofen.android.ym.view;

import android.view.View;

public interface IPinnedHeader {
	int PINNED_HEADER_GONE = 0;  //不可见
	int PINNED_HEADER_VISIBLE = 1;  //可见
	int PINNED_HEADER_PUSHED_UP = 2;
	
	int getPinnedHeaderState(int position);
	
	/**
	 * @param header  表头View
	 */
	void configurePinnedHeader(View header, int alpha);
}
