/*
 * Extends the platform NumberPicker with a two-digit formatter, a scroll listener whose callback
 * receives this subclass, and methods that step the value by one. The step methods go through
 * getValue and setValue and follow the wrap setting.
 */
package com.lanvofen.android.ym.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * 日期对话框用的滚轮：系统 NumberPicker 加上按键式的加一、减一，以及以本类为参数的滚动监听
 */
public class NumberPicker extends android.widget.NumberPicker {

    /** 两位数显示：1 显示为 01 */
    public static final android.widget.NumberPicker.Formatter sTwoDigitFormatter = new android.widget.NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.getDefault(), "%02d", value);
        }
    };

    public interface OnScrollListener {
        /** scrollState 0：滚动停止 */
        void onScrollStateChange(NumberPicker view, int scrollState);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        // Wraps the caller's listener so it receives this class instead of the platform type.
        // Passing null clears the platform listener.
        super.setOnScrollListener(listener == null ? null : new android.widget.NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) {
                listener.onScrollStateChange(NumberPicker.this, scrollState);
            }
        });
    }

    /** 加一，到最大值时按是否循环回到最小值 */
    public void increment_Click() {
        // With min 1, max 12 and value 12, wrapping gives 1; without wrapping the value stays at
        // 12.
        int value = getValue() + 1;
        if (value > getMaxValue()) {
            value = getWrapSelectorWheel() ? getMinValue() : getMaxValue();
        }
        setValue(value);
    }

    /** 减一，到最小值时按是否循环回到最大值 */
    public void decrement_Click() {
        // With min 1, max 12 and value 1, wrapping gives 12; without wrapping the value stays at
        // 1.
        int value = getValue() - 1;
        if (value < getMinValue()) {
            value = getWrapSelectorWheel() ? getMaxValue() : getMinValue();
        }
        setValue(value);
    }
}
