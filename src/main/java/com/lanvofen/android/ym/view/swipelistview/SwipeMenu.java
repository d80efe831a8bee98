package com.lanvofen.android.ym.view.swipelistview;

import android.content.Context;

/**
 * The menu of one swipeable row, handed to SwipeMenuCreator.create.
 */
public class SwipeMenu {
	private Context mContext;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
