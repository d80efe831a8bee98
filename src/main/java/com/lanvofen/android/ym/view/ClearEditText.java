/*
 * Uses the right compound drawable from the layout as a clear icon. A TextWatcher hides the icon
 * while the text is empty, and an up touch over the icon clears the text. setClearIconVisible
 * swaps only the right slot and keeps the other three drawables.
 */
package com.lanvofen.android.ym.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText whose right-hand drawable (if the layout gives one) shows while there is text and
 * clears the text when tapped.
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right slot in left, top, right, bottom order. It must be read before
		// setClearIconVisible(false) removes it.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable != null) {
			// setCompoundDrawables draws with the drawable's own bounds, so they are set once here
			// to its intrinsic size.
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		}
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The icon spans from the width minus the total right padding, which includes the
			// drawable, to the width minus the plain right padding.
			if (event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
				setText("");
			}
		}
		// The event goes on to EditText in every case.
		return super.onTouchEvent(event);
	}
}
