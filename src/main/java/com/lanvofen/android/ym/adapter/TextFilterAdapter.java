/*
 * Keeps the full list in mOriginal and the visible one in mShown, which start as the same list.
 * The lazily created Filter builds a new list of matches from mOriginal and swaps it into mShown
 * when results are published. So getCount, getItem and getView follow the latest filter, while the
 * full list is never changed.
 */
package com.lanvofen.android.ym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of one text each, filtered by the text typed (case-insensitive, anywhere in the shown
 * text). getItem gives the filtered item. Subclasses say which text a row shows.
 */
public abstract class TextFilterAdapter<T> extends BaseAdapter implements Filterable {
	private LayoutInflater mInflater;
	private int mLayoutId;
	private int mTextId;
	private ArrayList<T> mOriginal;
	private ArrayList<T> mShown;
	private Filter mFilter;

	public TextFilterAdapter(Context context, ArrayList<T> list, int layoutId, int textId) {
		mInflater = LayoutInflater.from(context);
		mLayoutId = layoutId;
		mTextId = textId;
		// A null list is replaced by an empty one, so counting and filtering never meet null.
		mOriginal = list == null ? new ArrayList<T>() : list;
		mShown = mOriginal;
	}

	/** The text the row of this item shows and the filter matches. */
	protected abstract String shownText(T item);

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public Object getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when convertView is null; a recycled row is reused and just gets
		// new text.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);
		}
		((TextView) convertView.findViewById(mTextId)).setText(shownText(mShown.get(position)));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					ArrayList<T> result = new ArrayList<T>();
					// The key is trimmed and lower-cased with the default locale, the same way
					// each row's text is lowered, so typing " Au " matches "Audi". An empty key,
					// or one of only spaces, keeps every item.
					String key = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
					for (T item : mOriginal) {
						String text = shownText(item);
						String name = text == null ? "" : text.toLowerCase(Locale.getDefault());
						if (key.length() == 0 || name.contains(key)) {
							result.add(item);
						}
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mShown = (ArrayList<T>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
