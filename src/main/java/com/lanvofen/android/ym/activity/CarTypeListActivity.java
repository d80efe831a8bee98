/*
 * Lets the user pick a car in two stages inside one ListView: first the types for the brand passed
 * in the "carFactory" extra, then the names for the type the user clicked. A click on a name
 * returns the joined type and name plus the car id to the caller through setResult. Network
 * callbacks only store the parsed bean in a field and post a message, and handleMessage swaps the
 * adapter. isShowCarType records which stage is on screen; it decides what a row click does and
 * whether back finishes or returns to the type list.
 */
package com.lanvofen.android.ym.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.CarTypeBean;
import com.lanvofen.android.ym.entity.CarTypeListBean;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.quavator.BaseActivity;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.List;

public class CarTypeListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private final String TAG = "CarTypeListActivity";

	/**
	 * Message codes for handler; MSG_DIALOG_DISSMISS is posted right after each adapter swap and
	 * refreshes it.
	 */
	private static final int MSG_LOAD = 1;
	private static final int MSG_LOADED = 2;
	private static final int MSG_DIALOG = 3;
	private static final int MSG_DIALOG_DISSMISS = 4;
	private static final int MSG_LOADED_CARNAME = 5;

	private ListView carTypeListView = null;

	private EfficientAdapter adapter = null;

	String carBrand;

	String carType;

	/**
	 * True while the list shows types and false while it shows names; set only in handleMessage,
	 * once a non-empty list has been bound.
	 */
	boolean isShowCarType = true;

	/**
	 * The type list is kept after the name stage starts, so back can re-show it through MSG_LOADED
	 * without a new request.
	 */
	CarTypeListBean mCarInfo;

	CarTypeListBean mCarNames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.car_type_list);

		initTitleBar("选择车型", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackBtnClick();
			}
		});

		initView();

		carBrand = getIntent().getStringExtra("carFactory");

		// Queued rather than called directly, so the request starts from handleMessage after
		// onCreate has returned.
		handler.sendEmptyMessage(MSG_LOAD);
	};

	private void initView() {
		carTypeListView = (ListView) findViewById(R.id.myListView);
		carTypeListView.setOnItemClickListener(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_LOAD:
				CarTypeListActivity.this.handler
						.sendEmptyMessage(MSG_DIALOG);
				getCarTypeList();
				break;

			case MSG_LOADED:
				// A null or empty result leaves the current adapter in place, so every adapter
				// built here holds a non-empty list.
				if (mCarInfo != null && mCarInfo.getCarTypeBean().size() != 0) {
					isShowCarType = true;
					adapter = new EfficientAdapter(CarTypeListActivity.this,
							mCarInfo.getCarTypeBean());
					carTypeListView.setAdapter(adapter);
					CarTypeListActivity.this.handler
							.sendEmptyMessage(MSG_DIALOG_DISSMISS);
				}
				break;

			case MSG_DIALOG_DISSMISS:
				adapter.notifyDataSetChanged();

				break;
			case MSG_LOADED_CARNAME:
				if (mCarNames != null && mCarNames.getCarTypeBean().size() != 0) {
					isShowCarType = false;
					adapter = new EfficientAdapter(CarTypeListActivity.this,
							mCarNames.getCarTypeBean());
					carTypeListView.setAdapter(adapter);
					CarTypeListActivity.this.handler
							.sendEmptyMessage(MSG_DIALOG_DISSMISS);
				}
				break;
			default:
				break;
			}
		}
	};

	private void getCarTypeList() {

		// Only a String payload whose parsed base bean has retCode 0 posts MSG_LOADED; any other
		// success payload leaves the list empty with no message shown.
		NetWorkManager.getInstance().getCarTypeList(carBrand,
				new RequestCallback() {

					@Override
					public void onSuccess(Object object) {
						if(object instanceof String){
							mCarInfo = ParserUtils.getCarTypeListBean((String)object);
							if(mCarInfo != null && mCarInfo.getBaseBean() != null &&
									mCarInfo.getBaseBean().getRetCode() == 0){
								handler.sendEmptyMessage(MSG_LOADED);
							}
						}
					}

					@Override
					public void onFail(ServerError error) {
						ToastUtils.showShort(getApplicationContext(), R.string.send_fail);
					}
				});
	}

	/**
	 * onFail is empty, so a failed name request leaves the type list shown and isShowCarType still
	 * true.
	 */
	private void getCarNameList(String carType) {

		NetWorkManager.getInstance().getCarNameList(carType,
				new RequestCallback() {

					@Override
					public void onSuccess(Object object) {
						if(object instanceof String){
							mCarNames = ParserUtils.getCarTypeListBean((String)object);
							if(mCarNames != null && mCarNames.getBaseBean() != null &&
									mCarNames.getBaseBean().getRetCode() == 0){
								handler.sendEmptyMessage(MSG_LOADED_CARNAME);
							}
						}
					}

					@Override
					public void onFail(ServerError error) {

					}
				});
	}

	/**
	 * 适配器
	 */
	private class EfficientAdapter extends BaseAdapter {

		/**
		 * 动态加载frame
		 */
		private LayoutInflater mInflater;
		/**
		 * 车型数据集
		 */
		private List<CarTypeBean> carTypeList = null;

		/**
		 * 初始化车型数据集 和 得到加载数据的引用
		 * 
		 * @param context
		 * @param carInfo
		 *            车型数据集
		 */
		public EfficientAdapter(Context context, List<CarTypeBean> carInfo) {
			// 获得加载引用
			mInflater = LayoutInflater.from(context);

			// 初始化车型数据集
			this.carTypeList = carInfo;
		}

		/**
		 * Safe without a null check because the adapter is only built from lists that passed the
		 * size check in handleMessage.
		 */
		public int getCount() {
			return carTypeList.size();
		}

		public CarTypeBean getItem(int position) {
			return carTypeList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row is
		 * first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			Log.i(TAG, "====================================position==>"
					+ position);

			// 当前框无实体对象
			if (convertView == null) {

				// 从配置文件中加载界面
				convertView = mInflater.inflate(R.layout.name_icon_item, null);
				holder = new ViewHolder();
				holder.text_name = (TextView) convertView
						.findViewById(R.id.text_name);

				// 把holder存放进convertview容器中缓存起来
				convertView.setTag(holder);
			} else {
				// 直接通过convertView的Tag获得ViewHolder
				holder = (ViewHolder) convertView.getTag();
			}

			// A row shows the car name when its type is empty or the literal text "null", and
			// shows the type otherwise.
			if (carTypeList != null && carTypeList.size() > 0) {
				// 当前没有外观类型 车型显示车名卡,否则显示车型
				if (TextUtils.isEmpty(carTypeList.get(position).getCarType())
						|| "null".equals(carTypeList.get(position).getCarType())) {
					holder.text_name.setText(carTypeList.get(position)
							.getCarName());
				} else {
					holder.text_name.setText(carTypeList.get(position)
							.getCarType());
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView text_name;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		CarTypeBean carInfo = null;
		Intent intent = null;

		// In the type stage, the type is saved for the final result and the name list is
		// requested. Concatenating "" turns a null type into the string "null".
		carInfo = (CarTypeBean) parent.getItemAtPosition(position);
		if (isShowCarType) {
			carType = carInfo.getCarType();
			getCarNameList(carInfo.getCarType() + "");
		} else {
			intent = new Intent(this, CarInfoListActivity.class);
			// Type and name are joined with no separator, so type "X" and name "Y" give "XY".
			intent.putExtra("carType", carType + carInfo.getCarName());
			intent.putExtra("carId", carInfo.getCarId());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackBtnClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * At the name stage, back rebuilds the adapter from the cached mCarInfo instead of leaving the
	 * activity.
	 */
	private void onBackBtnClick() {
		if (isShowCarType)
			finish();
		else
			handler.sendEmptyMessage(MSG_LOADED);
	}
}
