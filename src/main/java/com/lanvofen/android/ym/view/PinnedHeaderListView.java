/*
 * ListView that draws three extra views over its rows: a pinned section header, an index bar at
 * the right edge and a centred letter preview. This class measures, lays out and draws each of
 * them itself. Touches over the bar go to IndexBarView, which calls back filterList to jump to a
 * section and show its letter. The header state comes from the adapter when it implements
 * IPinnedHeader, and configureHeaderView must run on each scroll to keep the header in step;
 * PinnedHeaderAdapter's onScroll does this.
 */
package com.lanvofen.android.ym.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that keeps the current section's header pinned at its top, draws an index bar at its
 * right edge and a preview of the letter the index bar is touched at.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {
	/**
	 * Null when the adapter does not implement IPinnedHeader, and then configureHeaderView does
	 * nothing.
	 */
	private IPinnedHeader mAdapter;
	private View mHeaderView;
	/**
	 * Set by configureHeaderView; dispatchDraw draws the header only while it is true.
	 */
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private IndexBarView mIndexBarView;
	private View mPreviewView;
	private boolean mPreviewVisible;
	/**
	 * True from an ACTION_DOWN on the bar until UP or CANCEL, so a drag that leaves the bar keeps
	 * driving it.
	 */
	private boolean mIndexBarTouched;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	public void setIndexBarView(IndexBarView indexBarView) {
		mIndexBarView = indexBarView;
		requestLayout();
	}

	public void setPreviewView(View previewView) {
		mPreviewView = previewView;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter instanceof IPinnedHeader ? (IPinnedHeader) adapter : null;
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super runs first to fix this list's own size, which the extra views are measured
		// against.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
		if (mIndexBarView != null) {
			// The bar takes its layout width when positive, otherwise a tenth of the list, for
			// example 48 px on a 480 px list. Its height is always the list's full height.
			int barWidth = mIndexBarView.getLayoutParams() != null && mIndexBarView.getLayoutParams().width > 0
					? mIndexBarView.getLayoutParams().width : width / 10;
			mIndexBarView.measure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (mPreviewView != null) {
			measureChild(mPreviewView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// Reapplies the header state after each layout, because the rows may have moved.
			configureHeaderView(getFirstVisiblePosition());
		}
		if (mIndexBarView != null) {
			int w = getMeasuredWidth();
			mIndexBarView.layout(w - mIndexBarView.getMeasuredWidth(), 0, w, getMeasuredHeight());
		}
		if (mPreviewView != null) {
			int pw = mPreviewView.getMeasuredWidth();
			int ph = mPreviewView.getMeasuredHeight();
			int left = (getMeasuredWidth() - pw) / 2;
			int top = (getMeasuredHeight() - ph) / 2;
			mPreviewView.layout(left, top, left + pw, top + ph);
		}
	}

	/** Shows, pushes up or hides the pinned header for the first visible row. */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		switch (state) {
		case IPinnedHeader.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case IPinnedHeader.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position);
			// Moves the header back to the top only if a push-up left it offset.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case IPinnedHeader.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			int y = 0;
			// Once the first row's bottom rises above the header's height, the header is shifted
			// up by the difference. A 40 px header over a row ending at 25 moves to y = −15.
			if (first != null && first.getBottom() < mHeaderViewHeight) {
				y = first.getBottom() - mHeaderViewHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderViewVisible) {
			// Drawn after the rows, so these views sit on top of them in this order.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
		if (mIndexBarView != null) {
			drawChild(canvas, mIndexBarView, getDrawingTime());
		}
		if (mPreviewView != null && mPreviewVisible) {
			drawChild(canvas, mPreviewView, getDrawingTime());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches over the bar are intercepted, so the rows under it never receive them.
		if (isOnIndexBar(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (mIndexBarTouched || (action == MotionEvent.ACTION_DOWN && isOnIndexBar(ev))) {
			// Stays true until the gesture ends, and the final UP or CANCEL still reaches the bar.
			mIndexBarTouched = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			MotionEvent local = MotionEvent.obtain(ev);
			// Shifts the event into the bar's own coordinates, since IndexBarView reads y from its
			// top.
			local.offsetLocation(-mIndexBarView.getLeft(), -mIndexBarView.getTop());
			mIndexBarView.onTouchEvent(local);
			local.recycle();
			if (!mIndexBarTouched) {
				// The preview is hidden only when the gesture ends.
				mPreviewVisible = false;
				invalidate();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnIndexBar(MotionEvent ev) {
		// Horizontally, only the left edge is tested, because the bar is laid out flush with the
		// right edge.
		return mIndexBarView != null && ev.getX() >= mIndexBarView.getLeft()
				&& ev.getY() >= mIndexBarView.getTop() && ev.getY() <= mIndexBarView.getBottom();
	}

	@Override
	public void filterList(float off, int position, String text) {
		// Scrolls the list to the section row.
		setSelection(position);
		if (mPreviewView instanceof TextView) {
			((TextView) mPreviewView).setText(text);
			mPreviewVisible = true;
			// Requests a layout so the preview is measured and centred again for its new text.
			requestLayout();
		}
		invalidate();
	}
}
