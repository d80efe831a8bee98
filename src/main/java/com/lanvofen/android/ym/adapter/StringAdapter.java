package com.lanvofen.android.ym.adapter;

import android.content.Context;

import com.android.mltcode.ymjjx.R;

import java.util.ArrayList;

/**
 * Rows of "Brand(Factory)_id" strings, filtered by the text typed (case-insensitive, anywhere in
 * the shown part). getItem gives the filtered string.
 */
public class StringAdapter extends TextFilterAdapter<String> {

	public StringAdapter(Context context, ArrayList<String> list) {
		super(context, list, R.layout.name_icon_item, R.id.text_name);
	}

	@Override
	protected String shownText(String s) {
		int i = s.lastIndexOf("_");
		return i >= 0 ? s.substring(0, i) : s;
	}
}
