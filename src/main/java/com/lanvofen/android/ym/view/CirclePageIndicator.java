/*
 * Draws one dot per page of a bound ViewPager and fills the current page's dot with the highlight
 * colour. setViewPager registers the indicator as the pager's page-change listener. onPageSelected
 * then stores the page in mCurrentPage and redraws, and every callback is passed on to the
 * listener given through setOnPageChangeListener. setCurrentItem needs a bound pager first, and
 * the dot count is read from the pager's adapter at each measure and draw.
 */
package com.lanvofen.android.ym.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器：每页一个圆点，当前页实心高亮
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, 4 dp: at a density of 2 it is 8 px.
     */
    private float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(0x88FFFFFF);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFF1976D2);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so the listener is not added twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches from the previous pager so it no longer moves this indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        // The pager must already have its adapter when it is bound.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // Stored and redrawn here directly, so the highlight does not wait for the pager's
        // callback.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        // The page count is read from the adapter on each draw, so a redraw shows the new count.
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        // Width is count dots of diameter 2r plus count−1 gaps of 2r, plus padding and 1 px. For 3
        // pages at r = 8 with no padding that is 48 + 32 + 1 = 81. Height is one diameter plus
        // padding plus 1, and resolveSize fits both to the parent's specs.
        int w = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius * 2 + 1);
        int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // An empty adapter draws nothing.
        if (count == 0) {
            return;
        }
        // Dot centres are 4r apart, leaving 2r gaps, and the row is centred. With 3 dots, r = 8
        // and width 81, step is 32 and total is 64, so the dots sit at x = 8.5, 40.5 and 72.5.
        float step = mRadius * 4;
        float total = step * (count - 1);
        float startX = getWidth() / 2f - total / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }
}
