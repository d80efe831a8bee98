package com.lanvofen.android.ym.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 带头部的滚动视图：头部视图在上，内容视图在下，一起滚动
 */
public class PullToZoomScrollViewEx extends ScrollView {

    private final LinearLayout mRoot;
    private View mHeaderView;
    private View mContentView;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        addView(mRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            mRoot.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        if (headerView != null) {
            mRoot.addView(headerView, 0);
        }
    }

    public void setScrollContentView(View contentView) {
        if (mContentView != null) {
            mRoot.removeView(mContentView);
        }
        mContentView = contentView;
        if (contentView != null) {
            mRoot.addView(contentView);
        }
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        if (mHeaderView != null) {
            mHeaderView.setLayoutParams(params);
        }
    }
}
