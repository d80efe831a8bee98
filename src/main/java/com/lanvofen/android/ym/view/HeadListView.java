/*
 * Adds a pull-down header to a ListView and moves it by changing the header's top padding. The
 * list registers itself as its own scroll listener to track the first visible row, which includes
 * the header. onTouchEvent records the start Y of a gesture at the top of the list and moves a
 * state machine on each move by the drag distance. It sets the header padding from that distance,
 * and changeHeaderViewByState applies the fixed paddings of hold, rollback and done. setHeadView
 * must be called before any touch reaches the list, because touch handling pads mHeadView.
 * onRefreshComplete puts the header back in the fully shown done state.
 */
package com.lanvofen.android.ym.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.utils.DensityUtil;

public class HeadListView extends ListView implements AbsListView.OnScrollListener {

    private LayoutInflater mInflater;

    private LinearLayout mHeadView;

    /**
     * Comes from onScroll; since the header is added as a list header, 0 means the header row is
     * at the top.
     */
    private int mFirstItemIndex;

    /**
     * The drag distance is divided by this before it becomes padding; with 1 the header follows
     * the finger pixel for pixel.
     */
    private static final int RATIO = 1;

    /**
     * Tells whether mStartY belongs to the current gesture; it is cleared on release or cancel.
     */
    private boolean isRecored;

    private static final int STATE_PULL = 1;
    private static final int STATE_HOLD = 2;
    private static final int STATE_ROLLBACK = 3;
    private static final int STATE_RELEASE_To_HOLD = 4;
    private static final int STATE_HOLD_RELEASE_To_HOLD = 5;
    private static final int STATE_HOLD_RELEASE_To_ROLLBACK = 6;
    private static final int STATE_RELEASE_To_ROLLBACK = 7;
    private static final int STATE_ROLLBACK_RELEASE_To_HOLD = 8;
    private static final int STATE_ROLLBACK_RELEASE_To_ROLLBACK = 9;
    private static final int STATE_DONE = 10;

    private static final int STATE_IDLE = 0;
    private int mState;

    private static final String TAG = "HeadListView";

    /**
     * Measured in setHeadView. A top padding of minus this value pushes the header fully above the
     * list.
     */
    private int mHeadContentHeight;
    private int mHeadContentWidth;

    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;

    /**
     * Drag distance in pixels at which PULL becomes RELEASE_To_HOLD.
     */
    private int mOffsetThreshold;
    /**
     * All drag distances are tempY - mStartY, in pixels; a negative value means the finger moved
     * up.
     */
    private int mStartY;

    private static DisplayMetrics mDisplayMetrics;

    private Context context;


    public HeadListView(Context context) {
        this(context, null);
    }

    public HeadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        this.context = context;
    }

    private void init(Context context) {
        setCacheColorHint(context.getResources().getColor(R.color.transparent));
        mInflater = LayoutInflater.from(context);
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        setOnScrollListener(this);

        // Two rotations about the view's centre: 0 to -180 degrees over 250 ms, and back over 200
        // ms. fillAfter keeps the end angle.
        animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250L);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200L);
        reverseAnimation.setFillAfter(true);

        mState = STATE_IDLE;

    }

    /**
     * Measures the header before it is laid out, with an unspecified parent, so its natural size
     * is known. The height is exact only when the layout params give a positive height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }


    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.mFirstItemIndex = firstVisibleItem;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The event always goes on to super, so normal list scrolling still happens alongside the
     * header handling.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.v(TAG, "ACTION_DOWN mFirstItemIndex " + mFirstItemIndex + " isRecored " + isRecored);
                // The start Y is recorded once per gesture and only at the top of the list;
                // isRecored is cleared on ACTION_UP or ACTION_CANCEL.
                if (mFirstItemIndex == 0 && !isRecored) {
                    isRecored = true;
                    mStartY = (int) ev.getY();
                    Log.v(TAG, "记录按下坐标 " + mStartY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel, a pull short of the threshold rolls back to hidden and
                // IDLE. The three ..._To_HOLD states settle to HOLD, which shows the full header.
                // Other states keep their state and padding.
                if (mState == STATE_PULL) {
                    mState = STATE_ROLLBACK;
                    changeHeaderViewByState();
                }

                if (mState == STATE_RELEASE_To_HOLD
                        || mState == STATE_HOLD_RELEASE_To_HOLD
                        || mState == STATE_ROLLBACK_RELEASE_To_HOLD) {
                    mState = STATE_HOLD;
                    changeHeaderViewByState();
                }

                if (mState == STATE_RELEASE_To_ROLLBACK
                        || mState == STATE_HOLD_RELEASE_To_ROLLBACK
                        || mState == STATE_ROLLBACK_RELEASE_To_ROLLBACK) {
                }
                if (mState == STATE_DONE) {

                }

                isRecored = false;
                break;

            case MotionEvent.ACTION_MOVE:
                int tempY = (int) ev.getY();

                // Covers a gesture that began below the top and scrolled up to it: the start is
                // taken at the first move seen at the top.
                if (!isRecored && mFirstItemIndex == 0) {
                    isRecored = true;
                    mStartY = tempY;
                }

                if (mState == STATE_RELEASE_To_HOLD) {
                    setSelection(0);

                    // With height and threshold 120, a drag that falls back to 90 becomes
                    // RELEASE_To_ROLLBACK. A drag between -19 and 0 keeps the state.
                    if (((tempY - mStartY) / RATIO < mOffsetThreshold) && (tempY - mStartY) > 0) {
                        mState = STATE_RELEASE_To_ROLLBACK;
                        changeHeaderViewByState();
                    } else if (tempY - mStartY <= -20) {
                        mState = STATE_RELEASE_To_ROLLBACK;
                        changeHeaderViewByState();
                    } else {
                        // This sets padding 0, but the drag-based padding below replaces it within
                        // the same event.
                        changeHeaderViewByState();
                    }
                } else if (mState == STATE_PULL) {
                    setSelection(0);

                    // Example: with threshold 120, a drag of 120 or more switches to
                    // RELEASE_To_HOLD; a move up of 20 or more switches to RELEASE_To_ROLLBACK.
                    if ((tempY - mStartY) / RATIO >= mOffsetThreshold) {
                        mState = STATE_RELEASE_To_HOLD;
                        changeHeaderViewByState();
                    } else if (tempY - mStartY <= -20) {
                        mState = STATE_RELEASE_To_ROLLBACK;
                        changeHeaderViewByState();
                    }
                } else if (mState == STATE_HOLD || mState == STATE_HOLD_RELEASE_To_HOLD) {
                    Log.v(TAG, "起始状态 固定或者松手固定 ");

                    setSelection(0);

                    // Drags between -20 and 0 keep the state. Neither branch calls
                    // changeHeaderViewByState, because the padding is set below.
                    if (tempY - mStartY > 0) {
                        mState = STATE_HOLD_RELEASE_To_HOLD;
                    } else if (tempY - mStartY < -20) {
                        mState = STATE_HOLD_RELEASE_To_ROLLBACK;
                    }
                } else if (mState == STATE_RELEASE_To_ROLLBACK) {
                    Log.v(TAG, "释放后收回 ");

                    if ((tempY - mStartY) / RATIO >= mOffsetThreshold) {
                        mState = STATE_RELEASE_To_HOLD;
                        changeHeaderViewByState();
                    } else if (tempY - mStartY <= -20) {
                        mState = STATE_RELEASE_To_ROLLBACK;
                        changeHeaderViewByState();
                    }
                } else if (mState == STATE_HOLD_RELEASE_To_ROLLBACK || mState == STATE_ROLLBACK_RELEASE_To_HOLD) {
                    // Any drag of 0 or more goes to ROLLBACK_RELEASE_To_HOLD; drags from -19 to -1
                    // leave the state as it is.
                    if ((tempY - mStartY) / RATIO >= 0) {
                        mState = STATE_ROLLBACK_RELEASE_To_HOLD;
                    } else if (tempY - mStartY <= -20) {
                        mState = STATE_HOLD_RELEASE_To_ROLLBACK;
                    }
                } else if (mState == STATE_IDLE || mState == STATE_DONE) {
                    // Any downward movement from IDLE or DONE starts a new pull, at the top of
                    // the list only.
                    if (mFirstItemIndex == 0 && tempY - mStartY > 0) {
                        mState = STATE_PULL;
                        changeHeaderViewByState();
                    }
                }

                if (mState == STATE_PULL) {
                    // With height 120 and a drag of 50, padding is -70, so 50 px of header are
                    // shown.
                    mHeadView.setPadding(0, -1 * mHeadContentHeight + (tempY - mStartY) / RATIO, 0, 0);
                }

                if (mState == STATE_RELEASE_To_HOLD
                        || mState == STATE_RELEASE_To_ROLLBACK
                        || mState == STATE_ROLLBACK_RELEASE_To_ROLLBACK) {
                    // Here a drag of 150 gives padding 30, leaving a gap above the fully shown
                    // header.
                    mHeadView.setPadding(0, (tempY - mStartY) / RATIO - mHeadContentHeight, 0, 0);
                }

                if (mState == STATE_HOLD_RELEASE_To_HOLD
                        || mState == STATE_HOLD_RELEASE_To_ROLLBACK
                        || mState == STATE_ROLLBACK_RELEASE_To_HOLD) {
                    // The header was fully shown when the gesture began, so the padding is the raw
                    // drag: positive pushes it lower, negative hides part of it.
                    mHeadView.setPadding(0, (tempY - mStartY) / RATIO, 0, 0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Only four states change the padding here; all other states keep the padding set during the
     * drag. Multiplying by zero gives padding 0, the fully shown header. ROLLBACK is transient and
     * always leaves as IDLE.
     */
    private void changeHeaderViewByState() {
        switch (mState) {
            case STATE_HOLD:
                mHeadView.setPadding(0, mHeadContentHeight * 0, 0, 0);
                break;
            case STATE_RELEASE_To_HOLD:
                mHeadView.setPadding(0, mHeadContentHeight * 0, 0, 0);
                break;
            case STATE_ROLLBACK:
                // 回滚状态
                mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
                mState = STATE_IDLE;
                break;
            case STATE_DONE:
                mHeadView.setPadding(0, mHeadContentHeight * 0, 0, 0);

                break;
        }
    }

    /**
     * A later downward drag at the top starts from DONE and enters PULL again.
     */
    public void onRefreshComplete() {
        mState = STATE_DONE;
        changeHeaderViewByState();
    }


    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * 同setHeadView(view, 0);
     */
    public void setHeadView(int resId) {
        // An offset of 0 makes the threshold the measured header height.
        setHeadView(resId, 0);
    }

    /**
     * 设置头部布局和松手后不回弹到指定位置的阀值
     *
     * @param resId
     * @param offset 偏移量阀值，当小于等于0时，使用headViewHeight作为阀值
     */

    public void setHeadView(int resId, int offset) {
        // The layout root must be a LinearLayout because of the cast. Each call adds another
        // non-selectable header to the list, but only the latest one is kept in mHeadView.
        mHeadView = (LinearLayout) mInflater.inflate(resId, null);
        addHeaderView(mHeadView, null, false);
        measureView(mHeadView);

        mHeadContentHeight = mHeadView.getMeasuredHeight();
        mHeadContentWidth = mHeadView.getMeasuredWidth();

        // Example: a header measured at 120 px with offset 0 gives threshold 120; offset 80 gives
        // 80.
        if (offset <= 0) {
            mOffsetThreshold = mHeadContentHeight;
        } else {
            mOffsetThreshold = offset;
        }
        // The padding is applied after measuring, so mHeadContentHeight does not include it.
        setHeadPaddingTop();
        Log.v(TAG, "width:" + mHeadContentWidth + " height:" + mHeadContentHeight);
    }

    /**
     * 获取头部view
     */

    public View getHeadView() {
        return mHeadView;
    }

    public void setHeadPaddingTop() {
        // Sets only a top padding, taken from DensityUtil.px2dip of 100, and clears the other
        // sides.
        mHeadView.setPadding(0, DensityUtil.px2dip(context, 100.0F), 0, 0);
        mHeadView.invalidate();
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }
}
