package com.lanvofen.android.ym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of "Brand(Factory)_id" strings, filtered by the text typed (case-insensitive, anywhere in
 * the shown part). getItem gives the filtered string.
 */
public class StringAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater mInflater;
	private ArrayList<String> mOriginal;
	private ArrayList<String> mShown;
	private Filter mFilter;

	public StringAdapter(Context context, ArrayList<String> list) {
		mInflater = LayoutInflater.from(context);
		mOriginal = list == null ? new ArrayList<String>() : list;
		mShown = mOriginal;
	}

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

	private static String shownText(String s) {
		int i = s.lastIndexOf("_");
		return i >= 0 ? s.substring(0, i) : s;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.name_icon_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text_name)).setText(shownText(mShown.get(position)));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					ArrayList<String> result = new ArrayList<String>();
					String key = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
					for (String s : mOriginal) {
						if (key.length() == 0 || shownText(s).toLowerCase(Locale.getDefault()).contains(key)) {
							result.add(s);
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
					mShown = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
