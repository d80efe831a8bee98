package com.lanvofen.android.ym.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;

import java.util.ArrayList;

/**
 * Adapter of the brand list: section rows (a letter) and item rows. The section of a row is the
 * last section position at or before it, as given in sectionPos.
 */
public class PinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IPinnedHeader {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;

	private LayoutInflater mInflater;
	private ArrayList<String> mListItems;
	private ArrayList<Integer> mListSectionPos;

	public PinnedHeaderAdapter(Context context, ArrayList<String> listItems, ArrayList<Integer> listSectionPos) {
		mInflater = LayoutInflater.from(context);
		mListItems = listItems;
		mListSectionPos = listSectionPos;
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !mListSectionPos.contains(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			int layout = getItemViewType(position) == TYPE_SECTION ? R.layout.section_row_view : R.layout.row_view;
			convertView = mInflater.inflate(layout, parent, false);
		}
		String text = mListItems.get(position);
		if (getItemViewType(position) == TYPE_ITEM && text.contains("_")) {
			// item rows are "Brand(Factory)_id"; the id is not shown
			text = text.substring(0, text.lastIndexOf("_"));
		}
		((TextView) convertView).setText(text);
		return convertView;
	}

	/** The position of the section row that the given row belongs to, or -1. */
	private int getSectionPosition(int position) {
		int section = -1;
		for (int pos : mListSectionPos) {
			if (pos <= position && pos > section) {
				section = pos;
			}
		}
		return section;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (getCount() == 0 || position < 0 || getSectionPosition(position) < 0) {
			return PINNED_HEADER_GONE;
		}
		// the next row starts a new section: the header is pushed up by it
		if (mListSectionPos.contains(position + 1)) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position) {
		int section = getSectionPosition(position);
		if (section >= 0) {
			((TextView) header).setText(mListItems.get(section));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}
