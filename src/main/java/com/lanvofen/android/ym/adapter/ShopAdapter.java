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
import com.lanvofen.android.ym.entity.Shop4SBean;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of 4S shops by name, filtered by the text typed (case-insensitive, anywhere in the name).
 * getItem gives the filtered Shop4SBean.
 */
public class ShopAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater mInflater;
	private ArrayList<Shop4SBean> mOriginal;
	private ArrayList<Shop4SBean> mShown;
	private Filter mFilter;

	public ShopAdapter(Context context, ArrayList<Shop4SBean> list) {
		mInflater = LayoutInflater.from(context);
		mOriginal = list == null ? new ArrayList<Shop4SBean>() : list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spinner_textview_black, parent, false);
		}
		((TextView) convertView.findViewById(R.id.spinner_tv)).setText(mShown.get(position).partnerName);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					ArrayList<Shop4SBean> result = new ArrayList<Shop4SBean>();
					String key = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
					for (Shop4SBean b : mOriginal) {
						String name = b.partnerName == null ? "" : b.partnerName.toLowerCase(Locale.getDefault());
						if (key.length() == 0 || name.contains(key)) {
							result.add(b);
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
					mShown = (ArrayList<Shop4SBean>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
