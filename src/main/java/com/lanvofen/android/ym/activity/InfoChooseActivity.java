/*
 * Lets the user pick strings from a list passed in EXTRA_DATA and returns them in EXTRA_RESULT. In
 * single mode, a tap replaces the selection. In multiple mode, a tap toggles an item, capped by
 * EXTRA_MAX_CHOOSE when that value is above 0. EXTRA_DEFAULT_SELECTED_LIST preselects items.
 * Confirm returns the selection with RESULT_OK, and cancel finishes without setting a result.
 */
package com.lanvofen.android.ym.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.adapter.CommonAdapter;
import com.lanvofen.android.ym.adapter.ViewHolder;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.quavator.BaseActivity;

import java.util.ArrayList;

public class InfoChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTIPLE = 1;
	public static final String EXTRA_MAX_CHOOSE = "_max_choose";
	public static final String EXTRA_MODE = "_mode";
	public static final String EXTRA_TITLE = "_title";
	public static final String EXTRA_DATA = "_data";
	public static final String EXTRA_RESULT = "_result";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	private ListView listView;
	private CommonAdapter<String> mAdapter;
	private Context mContext;
	private int mMode = MODE_SINGLE;
	/**
	 * Any value of 0 or below, including the default -1, means there is no limit in multiple mode.
	 */
	private int mMaxChoose = -1;

	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Selected items are matched by string equality, so equal strings in mList share one check
	 * state.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_info_choose);
		mMode = getIntent().getIntExtra(EXTRA_MODE, MODE_SINGLE);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		ArrayList<String> datas = getIntent().getStringArrayListExtra(EXTRA_DATA);
		mMaxChoose = getIntent().getIntExtra(EXTRA_MAX_CHOOSE, -1);
		if (datas != null) {
			mList.addAll(datas);
		}

		// Preselected strings need not appear in mList. Such strings are still returned on confirm
		// unless the user deselects them.
		if (getIntent().hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
			ArrayList<String> selects = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
			if (selects != null) {
				resultList.addAll(selects);
			}
		}

		init(title);
	}

	private void init(String title) {
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText(title);
		findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Returns the selection in tap order, after any preselected items that were kept.
				data.putExtra(EXTRA_RESULT, resultList);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		mAdapter = new CommonAdapter<String>(mContext, mList, R.layout.item_info_choose) {

			@Override
			public void convert(ViewHolder holder, String item, int position) {
				holder.setTextView(R.id.content_tv, item);
				// A row shows the selected icon exactly when its text is in resultList.
				if (resultList.contains(item)) {
					holder.setImageView(R.id.status_iv, R.drawable.mis_btn_selected);
				} else {
					holder.setImageView(R.id.status_iv, R.drawable.mis_btn_unselected);
				}
			}
		};
		listView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example with a max of 2: taps on "a" and "b" select both. A tap on "c" shows the
		// can_not_be_added toast. A second tap on "a" deselects it and frees a slot.
		String item = mList.get(position);
		if (mMode == MODE_SINGLE) {
			resultList.clear();
			resultList.add(item);
		} else {
			if (resultList.contains(item)) {
				// remove with a String removes the first equal entry, which for a toggle is the
				// one matching the tapped item.
				resultList.remove(item);
			} else {

				if (mMaxChoose > 0) {
					if (resultList.size() < mMaxChoose) {
						resultList.add(item);
					} else {
						ToastUtils.show(mContext, R.string.can_not_be_added, Toast.LENGTH_SHORT);
					}
				} else {
					resultList.add(item);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

}
