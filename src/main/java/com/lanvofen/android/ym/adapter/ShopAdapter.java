package com.lanvofen.android.ym.adapter;

import android.content.Context;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.Shop4SBean;

import java.util.ArrayList;

/**
 * Rows of 4S shops by name, filtered by the text typed (case-insensitive, anywhere in the name).
 * getItem gives the filtered Shop4SBean.
 */
public class ShopAdapter extends TextFilterAdapter<Shop4SBean> {

	public ShopAdapter(Context context, ArrayList<Shop4SBean> list) {
		super(context, list, R.layout.spinner_textview_black, R.id.spinner_tv);
	}

	@Override
	protected String shownText(Shop4SBean b) {
		return b.partnerName;
	}
}
