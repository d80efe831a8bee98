/*
 * Draws the section letters evenly down its height. On a down or move touch it maps y to a section
 * and passes that section's row position and text to the filter. setData must come first: it
 * supplies the rows, the section row positions that index into them, and the PinnedHeaderListView
 * as the filter. Until then nothing is drawn and touches are ignored.
 */
package com.lanvofen.android.ym.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Column of the section letters; touching a letter moves the list to that section.
 */
public class IndexBarView extends View {
	private IIndexBarFilter mFilter;
	private ArrayList<String> mListItems;
	private ArrayList<Integer> mListSectionPos;
	private Paint mPaint;

	public IndexBarView(Context context) {
		this(context, null);
	}

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setData(PinnedHeaderListView listView, ArrayList<String> listItems, ArrayList<Integer> listSectionPos) {
		mFilter = listView;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
	}

	private int sectionCount() {
		return mListSectionPos == null ? 0 : mListSectionPos.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = sectionCount();
		if (count == 0) {
			return;
		}
		// Each section gets an equal slot. The baseline is offset by half of ascent plus descent,
		// which centres each letter vertically in its slot.
		float slot = (float) getHeight() / count;
		for (int i = 0; i < count; i++) {
			String letter = mListItems.get(mListSectionPos.get(i));
			canvas.drawText(letter, getWidth() / 2f, slot * i + slot / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = sectionCount();
		if (count == 0 || mFilter == null || getHeight() <= 0) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Slot index comes from y: with 26 sections on a 520 px bar each slot is 20, so y =
			// 130 picks index 6. Clamping keeps a drag above or below the bar on the first or last
			// section.
			int index = (int) (event.getY() / ((float) getHeight() / count));
			index = Math.max(0, Math.min(count - 1, index));
			int position = mListSectionPos.get(index);
			mFilter.filterList(event.getY(), position, mListItems.get(position));
		}
		// Once there is data, every touch is consumed.
		return true;
	}
}
