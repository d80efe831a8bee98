/*
 * Base adapter in which every row can swipe unless a subclass overrides this.
 */
package com.lanvofen.android.ym.view.swipelistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
	public boolean getSwipEnableByPosition(int position){
		return true;
	}
}
