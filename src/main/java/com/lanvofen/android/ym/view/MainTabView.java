/*
 * Inflates a three-tab layout into this LinearLayout and routes clicks on the three tab containers
 * through one click handler. That handler maps the clicked id to a MainTabType and passes it to
 * the listener, if one is set. setCurType does the visual switch by giving one of three count
 * labels the focused colour and marking one of three image views as selected. It also records the
 * type that getCurType returns.
 */
package com.lanvofen.android.ym.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;

/**
 * Three-tab bar. A click only notifies the listener; highlighting changes only through
 * setCurType.
 */
public class MainTabView extends LinearLayout implements View.OnClickListener {
    /**
     * The order must match MOMENTS, HOME, MINE, because setCurType indexes ivs 0 to 2 in that
     * order.
     */
    private int[] ivIds = {R.id.tab_moments_tv, R.id.tab_step_tv, R.id.tab_mine_tv};
    /**
     * Filled in initView from ivIds, in the same order.
     */
    private ImageView[] ivs;
    private TextView tvReportMsgCount;
    private TextView tvHomeMsgCount;
    private TextView tvMeMsgCount;
    /**
     * May be null; clicks are then ignored.
     */
    private OnTabChangeListener listener;
    /**
     * HOME is reported before any setCurType call, although no tab is highlighted until then.
     */
    private MainTabType mCurType = MainTabType.HOME;

    public MainTabView(Context context) {
        super(context);
        initView(context);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    private void initView(Context context) {
        // Attached to this view as its children, so findViewById below searches the inflated tabs.
        LayoutInflater.from(context).inflate(R.layout.layout_main_tab, this, true);
        findViewById(R.id.tab_moments_rl).setOnClickListener(this);
        findViewById(R.id.tab_step_rl).setOnClickListener(this);
        findViewById(R.id.tab_mine_rl).setOnClickListener(this);
        int length = ivIds.length;
        ivs = new ImageView[length];
        for (int i = 0; i < length; i++) {
            ivs[i] = (ImageView) findViewById(ivIds[i]);
        }
        tvReportMsgCount = (TextView) findViewById(R.id.msg_count_moments_tv);
        tvHomeMsgCount = (TextView) findViewById(R.id.msg_count_step_tv);
        tvMeMsgCount = (TextView) findViewById(R.id.msg_count_mine_tv);

    }

    public enum MainTabType {
        MOMENTS, HOME, MINE
    }

    public interface OnTabChangeListener {
        public void onTabChange(MainTabType type);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id do nothing.
        switch (v.getId()) {
            case R.id.tab_moments_rl:
                selectCurTab(MainTabType.MOMENTS);
                break;
            case R.id.tab_step_rl:
                selectCurTab(MainTabType.HOME);
                break;
            case R.id.tab_mine_rl:
                selectCurTab(MainTabType.MINE);
                break;
        }
    }

    /**
     * Public, so code can raise the same notification as a tap. It changes neither highlighting
     * nor mCurType.
     */
    public void selectCurTab(MainTabType type) {
        if (listener != null) {
            listener.onTabChange(type);
        }
    }

    /**
     * Each branch sets all three labels and all three images, so the result does not depend on the
     * previous type. A null type throws NullPointerException at the switch, after mCurType is
     * already set.
     */
    public void setCurType(MainTabType type) {
        mCurType = type;
        switch (type) {
            case MOMENTS:
                tvReportMsgCount.setTextColor(getResources().getColor(R.color.main_tab_fouse));
                tvHomeMsgCount.setTextColor(getResources().getColor(R.color.main_tab_unfouse));
                tvMeMsgCount.setTextColor(getResources().getColor(R.color.main_tab_unfouse));
                ivs[0].setSelected(true);
                ivs[1].setSelected(false);
                ivs[2].setSelected(false);
                break;
            case HOME:
                tvReportMsgCount.setTextColor(getResources().getColor(R.color.main_tab_unfouse));
                tvHomeMsgCount.setTextColor(getResources().getColor(R.color.main_tab_fouse));
                tvMeMsgCount.setTextColor(getResources().getColor(R.color.main_tab_unfouse));
                ivs[0].setSelected(false);
                ivs[1].setSelected(true);
                ivs[2].setSelected(false);
                break;
            case MINE:
                tvReportMsgCount.setTextColor(getResources().getColor(R.color.main_tab_unfouse));
                tvHomeMsgCount.setTextColor(getResources().getColor(R.color.main_tab_unfouse));
                tvMeMsgCount.setTextColor(getResources().getColor(R.color.main_tab_fouse));
                ivs[0].setSelected(false);
                ivs[1].setSelected(false);
                ivs[2].setSelected(true);
                break;
        }
    }

    /**
     * Returns the last value given to setCurType, or HOME if it was never called.
     */
    public MainTabType getCurType() {
        return mCurType;
    }


}
