/*
 * Builds its own ViewPager and a row of indicator dots pinned to the bottom centre, and listens to
 * the pager itself. setPages installs an adapter that makes a new Holder for each page from the
 * creator, binds it to that position's data and reports taps by position. setPageIndicator draws
 * one dot per data item. Either call may come first: without data, setPageIndicator only clears
 * and remembers the drawables, and setPages redraws the dots when the drawables are already known.
 */
package com.lanvofen.android.ym.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvofen.android.ym.banner.adapter.CBViewHolderCreator;
import com.lanvofen.android.ym.banner.adapter.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：一页一张，底部圆点指示当前页，点击回调页码
 */
public class ConvenientBanner<T> extends FrameLayout implements ViewPager.OnPageChangeListener {

    private final ViewPager mViewPager;
    private final LinearLayout mIndicatorLayout;
    private final ArrayList<ImageView> mPointViews = new ArrayList<ImageView>();
    private List<T> mDatas;
    private CBViewHolderCreator<? extends Holder<T>> mHolderCreator;
    private int[] mPageIndicatorId;
    private OnItemClickListener mOnItemClickListener;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Margins are dp turned into pixels: on a screen of density 2 the dot row sits 16 px above
        // the bottom.
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(mIndicatorLayout, lp);
        mViewPager.addOnPageChangeListener(this);
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
        mHolderCreator = holderCreator;
        mDatas = datas;
        // A new adapter is set on each call, so the pager rebuilds its pages from the new data.
        mViewPager.setAdapter(new BannerPagerAdapter());
        if (mPageIndicatorId != null) {
            setPageIndicator(mPageIndicatorId);
        }
        return this;
    }

    /** page_indicator[0] 未选中，[1] 选中 */
    public ConvenientBanner<T> setPageIndicator(int[] page_indicatorId) {
        // Old dots are removed before rebuilding, so repeated calls never stack a second row.
        mIndicatorLayout.removeAllViews();
        mPointViews.clear();
        mPageIndicatorId = page_indicatorId;
        if (mDatas == null) {
            return this;
        }
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView point = new ImageView(getContext());
            point.setPadding(margin, 0, margin, 0);
            // The dot for the pager's current page gets the selected drawable; with 3 pages on
            // page 0, the row is selected, unselected, unselected.
            point.setImageResource(i == mViewPager.getCurrentItem() ? page_indicatorId[1] : page_indicatorId[0]);
            mPointViews.add(point);
            mIndicatorLayout.addView(point);
        }
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (mPageIndicatorId == null) {
            return;
        }
        // Every dot is repainted, so moving to page 2 of 3 gives unselected, unselected, selected.
        for (int i = 0; i < mPointViews.size(); i++) {
            mPointViews.get(i).setImageResource(i == position ? mPageIndicatorId[1] : mPageIndicatorId[0]);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each call makes a fresh Holder and view; pages are not recycled, and destroyItem
            // only removes the view.
            Holder<T> holder = mHolderCreator.createHolder();
            View view = holder.createView(container.getContext());
            holder.UpdateUI(container.getContext(), position, mDatas.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured for each page, so the listener set at tap time gets
                    // that page's own index; with no listener the tap is ignored.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
