/*
 * Lets the user pick a car brand from a list fetched from the server, and hands the chosen brand
 * name and factory back to the caller through setResult. onCreate posts MSG_LOAD to the handler,
 * which calls getCarInfoList. A successful parse posts MSG_LOADED, which passes the bean list to
 * the Poplulate task. That task sorts the brands by pinyin and builds flat rows, putting a section
 * letter before each new initial. On the UI thread it then attaches the PinnedHeaderAdapter with
 * its pinned header, index bar and preview. The search button sends the rows, without section
 * letters, to CarNameSearchActivity under request code 1, and onActivityResult passes that reply
 * on.
 */
package com.lanvofen.android.ym.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.CarBrandBean;
import com.lanvofen.android.ym.entity.CarBrandListBean;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.view.IndexBarView;
import com.lanvofen.android.ym.view.PinnedHeaderAdapter;
import com.lanvofen.android.ym.view.PinnedHeaderListView;
import com.lanvofen.android.quavator.BaseActivity;
import com.pinyin4android.PinyinUtil;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CarInfoListActivity extends BaseActivity implements View.OnClickListener{

	private static final int MSG_LOAD = 1;
	private static final int MSG_LOADED = 2;
	private static final int MSG_DIALOG = 3;
	private static final int MSG_DIALOG_DISSMISS = 4;

	Context mContext;
	ProgressBar mLoadingView;
	PinnedHeaderListView mListView;
	TextView mEmptyView;
 
	// 定义一个ArrayList用于存放ListView将要显示的item
	ArrayList<String> mListItems = new ArrayList<String>();
	/**
	 * Brand rows of the form "brand(factory)_id" with no section letters, in the same order as in
	 * mListItems; this is what the search screen receives.
	 */
	ArrayList<String> mItems = new ArrayList<String>();
	/**
	 * Index in mListItems of each section-letter row, in ascending order.
	 */
	ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();

	// 定义一个ListView的适配器
	PinnedHeaderAdapter mAdaptor;

	/**
	 * Last parsed server reply, written in the network callback and read when MSG_LOADED is
	 * handled.
	 */
	CarBrandListBean mCarInfo;
	private List<CarBrandBean> mCarList = new ArrayList<CarBrandBean>();
	
	Button btnSearch;
	/**
	 * Text before "_" in the row the user clicked, for example "Foo(Bar)" from "Foo(Bar)_7".
	 */
	String carName = null;
  
	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		setContentView(R.layout.car_name_list); 
		mContext = this;

		initTitleBar("选择品牌");
		initView();
		// Loading starts through the handler, so getCarInfoList runs from handleMessage rather
		// than inside onCreate.
		handler.sendEmptyMessage(MSG_LOAD);
	}

	private void initView() {

		mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
		mListView = (PinnedHeaderListView) findViewById(R.id.list_view);
		mEmptyView = (TextView) findViewById(R.id.empty_view); 
		
		btnSearch = (Button) findViewById(R.id.menu_btn);
		btnSearch.setVisibility(View.VISIBLE);
		btnSearch.setBackgroundResource(R.drawable.search_white);
		int size = getResources().getDimensionPixelSize(R.dimen.ic_button_size);
		btnSearch.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(CarInfoListActivity.this, CarNameSearchActivity.class);
				// mItems is empty until Poplulate has finished, so a search opened earlier has
				// nothing to show.
				in.putStringArrayListExtra("ListItems", mItems);
				// Request code 1 is the value onActivityResult checks before forwarding the reply.
				startActivityForResult(in, 1);
			}
		});
	}
	 

	/**
	 * Only a String reply that parses to a bean with retCode 0 posts MSG_LOADED. Any other reply
	 * posts nothing, so the list is never populated; onFail shows the empty text.
	 */
	private void getCarInfoList() {
		NetWorkManager.getInstance().getCarInfoList(new RequestCallback() {
			@Override
			public void onSuccess(Object object) {

				if (object instanceof String) {
					mCarInfo = ParserUtils.getCarInfoListBean((String) object);
					if (mCarInfo != null) {
						if(mCarInfo.getBaseBean() != null){
							if ((mCarInfo.getBaseBean().getRetCode() == 0)) {
									handler.sendEmptyMessage(MSG_LOADED);
							}
						}
					}
				}
			}

			@Override
			public void onFail(ServerError error) {
				// On failure the list view's visibility is not changed; only the spinner is hidden
				// and the empty text shown.
				mLoadingView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
	}
	
	private void setListAdaptor() { 
		// Called only from onPostExecute, after mListItems holds at least one row.
		mAdaptor = new PinnedHeaderAdapter(this, mListItems, mListSectionPos);
		mListView.setAdapter(mAdaptor);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// PinnedHeaderListView 的 PinnedHeader
		View pinnedHeaderView = inflater.inflate(R.layout.section_row_view, mListView, false);
		mListView.setPinnedHeaderView(pinnedHeaderView);
		// PinnedHeaderListView 的 IndexBarView
		IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view, mListView, false);
		indexBarView.setData(mListView, mListItems, mListSectionPos);
		mListView.setIndexBarView(indexBarView);

		// PinnedHeaderListView 的 PreviewView
		View previewTextView = inflater.inflate(R.layout.preview_view, mListView, false);
		mListView.setPreviewView(previewTextView);
		// PinnedHeaderListView 的 onScrollListener

		mListView.setOnScrollListener(mAdaptor);
		
		// PinnedHeaderListView 的 itemOnClickListener
		mListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position,
							long id) {
						// Section-letter rows such as "A" contain no "_", so clicking them only
						// logs an error and the screen stays open.
						String carNameStr = (String) parent.getItemAtPosition(position);
						Log.d("CarData", carNameStr);
						String[] arr = carNameStr.split("_");
						if (carNameStr.contains("_") == false) {
							Log.e(TAG, "intent to CarTypeListActivity error.");
						} else {
							carName = arr[0];
							Log.d("CarData", "carName:" + carName);

							Intent intent = new Intent();
							// For "Foo(Bar)", indexOf("(") is 3, so the name is substring(0,3) =
							// "Foo" and the factory is substring(4,7) = "Bar", with the last
							// character taken to be ")".
							intent.putExtra(
									"carName",
									carName.substring(0,
											carName.indexOf("(")));
							intent.putExtra(
									"carFactory",
									carName.substring(
											carName.indexOf("(") + 1,
											carName.length() - 1));
							CarInfoListActivity.this.setResult(
									Activity.RESULT_OK, intent);
							finish();
						}
					}
				});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Lists are saved only when non-empty, and the onCreate shown here never reads these keys:
		// it always reloads from the network.
		if (mListItems != null && mListItems.size() > 0) {
			outState.putStringArrayList("mListItems", mListItems);
		}
		if(mListSectionPos != null && mListSectionPos.size() > 0){
		outState.putIntegerArrayList("mListSectionPos", mListSectionPos);
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Orders brands by the pinyin of their names, ignoring case, and converts both names again on
	 * every comparison.
	 */
	public class SortIgnoreCase implements Comparator<CarBrandBean> {
		public int compare(CarBrandBean s1, CarBrandBean s2) {
			return PinyinUtil.toPinyin(mContext, s1.getCarBrand()).compareToIgnoreCase(PinyinUtil.toPinyin(mContext, s2.getCarBrand()));
		}
	}
	
	private class Poplulate extends AsyncTask<List<CarBrandBean>, Void, Void> {
		private void showLoading(View contentView, View loadingView, View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		private void showContent(View contentView, View loadingView, View emptyView) {
			contentView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}

		private void showEmptyText(View contentView, View loadingView, View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			showLoading(mListView, mLoadingView, mEmptyView);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(List<CarBrandBean>... params) {
			// All three lists are cleared first, so running the task again rebuilds them instead
			// of appending.
			mListItems.clear();
			mListSectionPos.clear();
			mItems.clear();
			List<CarBrandBean> items = params[0];
			// The handler assigns mCarList the same list it passes as params[0], so this size
			// check applies to items.
			if(mCarList.size() > 0){
				Collections.sort(items, new SortIgnoreCase());
				String prev_section = "";
				for (CarBrandBean current_item : items) {
					// The section key is the first pinyin letter in upper case, so brands that
					// start with different characters but share an initial go in one section.
					String current_section = PinyinUtil.toPinyin(mContext, current_item.getCarBrand()).substring(0, 1).toUpperCase(Locale.getDefault());
					if (!prev_section.equals(current_section)) {
						mListItems.add(current_section);
						mListItems.add(current_item.getCarBrand() + "(" + current_item.getCarFactory() + ")" + "_" + current_item.getCarId());
						mItems.add(current_item.getCarBrand() + "(" + current_item.getCarFactory() + ")" + "_" + current_item.getCarId());
						// Brand rows always contain "(" and "_", so indexOf finds this section
						// row. For example, sorted brands A1, A2, B1 give rows A, A1, A2, B, B1
						// and section positions 0 and 3.
						mListSectionPos.add(mListItems.indexOf(current_section));
						prev_section = current_section;
					} else {
						mListItems.add(current_item.getCarBrand() + "(" + current_item.getCarFactory() + ")" + "_" + current_item.getCarId());
						mItems.add(current_item.getCarBrand() + "(" + current_item.getCarFactory() + ")" + "_" + current_item.getCarId());
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task leaves the views as they are.
			if (!this.isCancelled()) {
				if (mListItems.size() <= 0) {
					showEmptyText(mListView, mLoadingView, mEmptyView);
				} else {
					setListAdaptor();
					showContent(mListView, mLoadingView, mEmptyView);
				}
			}
			super.onPostExecute(result);
		}
	}

	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD:
				getCarInfoList();
				break;
			case MSG_LOADED:
				// A missing or empty brand list stops the chain here, so Poplulate never runs.
				if (mCarInfo != null
						&& mCarInfo.getCarBrandBean().size() != 0) {
					mCarList = mCarInfo.getCarBrandBean();
					handler.sendEmptyMessage(MSG_DIALOG_DISSMISS);
					// 使用AsyncTask异步整理并显示品牌数据
					new Poplulate().execute(mCarList);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null reply to request 1 is copied into a new result, and this screen finishes
		// with RESULT_OK.
		if(null != data && requestCode == 1){
			String carName = data.getStringExtra("carName");
			String carFactory = data.getStringExtra("carFactory");
			Intent intent = new Intent();
			intent.putExtra("carName", carName);
			intent.putExtra("carFactory", carFactory);
			CarInfoListActivity.this.setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	

}
