/*
 * Builds the personal page: avatar, nickname, account, bound device name and app version, plus
 * rows that open activities, web pages or actions. A broadcast receiver registered in
 * onActivityCreated and unregistered in onDestroy refreshes the device name when user info or IMEI
 * broadcasts arrive. onResume calls refreshData, which fills the profile views and sets up an
 * upgrade check whose success marks the version row with a red dot. Long-pressing the device row
 * unbinds the connected Bluetooth device locally, then on the server, and broadcasts
 * ACTION_BT_UNBIND when the server confirms.
 */
package com.lanvofen.android.ym.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mltcode.ymjjx.R;
import com.bumptech.glide.Glide;
import com.lanvofen.android.ym.activity.DeviceManagementActivity;
import com.lanvofen.android.ym.activity.EmergencyContactActivity;
import com.lanvofen.android.ym.activity.FeedbackActivity;
import com.lanvofen.android.ym.activity.MyCarActivity;
import com.lanvofen.android.ym.activity.MyServerActivity;
import com.lanvofen.android.ym.activity.PersonalDetailsActivity;
import com.lanvofen.android.ym.activity.RemindAssistantActivity;
import com.lanvofen.android.ym.activity.WebViewActivity;
import com.lanvofen.android.ym.entity.ServerBaseBean;
import com.lanvofen.android.ym.entity.UpdateBean;
import com.lanvofen.android.ym.entity.UpdateListBean;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.mvp.manager.HomeManagerImp;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.lanvofen.android.ym.pulltozoomview.PullToZoomScrollViewEx;
import com.lanvofen.android.ym.service.OnUnbindBtListener;
import com.lanvofen.android.ym.service.FeraceService;
import com.lanvofen.android.ym.update.AppUpdater;
import com.lanvofen.android.ym.utils.ContextUtil;
import com.lanvofen.android.ym.utils.Global;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.ym.view.CircleImageView;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseFragment;
import com.lanvofen.ym.bluetooth.center.BluetoothManager;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;

public class MineFragment extends BaseFragment implements View.OnClickListener {

	private CircleImageView headImage;
	private TextView tvNickName;// 用户昵称
	private TextView tvAcount;// 用户账号
	private TextView tvDevice;
	private TextView tvVersion;
	private RelativeLayout versionRl;
    private View my_device_rl;

	private View mView;

	/**
	 * Set to 1 only when the upgrade check reports a first update entry whose flag is 0.
	 * frushUpdateView draws the badge only for the value 1.
	 */
	private int updateFlag = -1;

	/**
	 * Takes the package path of the first update entry once an update is found.
	 */
	private String updateUrl = "null";
	/**
	 * Holds the upgrade-check arguments. On success its toServer callback calls resetCount; on
	 * failure it calls resentToServer.
	 */
	private RequestAndResend mRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mine, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both actions reach the same receiver, which only refreshes the device name. This
		// registration is paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter(
				"ferace_action_user_info_change");
		filter.addAction(FeraceService.ACTION_UPDATE_IMEI_MAX);
		getActivity().registerReceiver(mDeviceInfoChangeReceiver, filter);

		mView.findViewById(R.id.details_layout).setOnClickListener(this);
		mView.findViewById(R.id.mine_msg_iv).setOnClickListener(this);
        my_device_rl = mView.findViewById(R.id.my_device_rl);
		my_device_rl.setOnClickListener(this);
		mView.findViewById(R.id.about_yuanmen_rl).setOnClickListener(this);
        mView.findViewById(R.id.account_bind_rl).setOnClickListener(this);
		mView.findViewById(R.id.my_service_rl).setOnClickListener(this);
		mView.findViewById(R.id.about_us_rl).setOnClickListener(this);
		mView.findViewById(R.id.service_terms_rl).setOnClickListener(this);
		mView.findViewById(R.id.logout_btn).setOnClickListener(this);
		mView.findViewById(R.id.my_car_rl).setOnClickListener(this);
		mView.findViewById(R.id.feedback_rl).setOnClickListener(this);
		mView.findViewById(R.id.emergency_contact_rl).setOnClickListener(this);
		mView.findViewById(R.id.info_reminder_assistant_rl).setOnClickListener(
				this);

		tvNickName = (TextView) mView.findViewById(R.id.nick_name_tv);
		tvAcount = (TextView) mView.findViewById(R.id.number_tv);
		tvDevice = (TextView) mView.findViewById(R.id.con_device_name);
		headImage = (CircleImageView) mView.findViewById(R.id.device_head_iv);
		versionRl = (RelativeLayout) mView.findViewById(R.id.version_rl);
		versionRl.setOnClickListener(this);
		tvVersion = (TextView) mView.findViewById(R.id.version_tv);
		// Fills the version label from the app's version name through the version_v format string.
		tvVersion.setText(getString(R.string.version_v,
				ContextUtil.getAppVersionName(mActivity)));
        // A long press on the device row unbinds the device, while a normal click opens device
        // management in onClick.
        my_device_rl.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {

               // The device is kept final so the runnable posted after a successful local unbind
               // unpairs this same device.
               final BluetoothDevice device=  BluetoothManager.getInstance().getBluetoothDevice();
                if(device==null){
                    ToastUtils.show(getActivity(),"未连接设备",Toast.LENGTH_SHORT);
                }else {
                    ToastUtils.show(getActivity(),"开始解绑",Toast.LENGTH_SHORT);
                    // The bound device's Android address goes through getCompAdress before being
                    // handed to App.unbindDevice.
                    String bindAdress= HomeManagerImp.getInstance().getBindDevice().getAndroidAddress();
                    bindAdress= UserBean.getInstance().getCompAdress(bindAdress);
                    App.self().unbindDevice(bindAdress, new OnUnbindBtListener()
                    {
                        @Override
                        public void onResult(int requestCode)
                        {
                            // Only code 0 goes on to unpair and unbind on the server. Any other
                            // code is shown as a raw number in a toast.
                            if (requestCode == 0) {
                                try
                                {

                                    // Posted with runOnUiThread so the toast and unpairing run on
                                    // the main thread, whatever thread delivers the result.
                                    mActivity.runOnUiThread(new Runnable()
                                  {
                                        @Override
                                        public void run()
                                        {
                                            ToastUtils.show(mActivity,"reset success",Toast.LENGTH_SHORT);
                                            BluetoothManager.getInstance().unpairDevice(device);
                                        }
                                  });
                                    // The server unbind is keyed by the bound device's serial
                                    // number, not by the Bluetooth address used above.
                                    NetWorkManager
                                            .getInstance()
                                            .unbindDevice(
                                                    UserBean.getInstance().getBindDeviceSn(),
                                                    new RequestCallback()
                                                    {
                                                        @Override
                                                        public void onSuccess(Object object) {
                                                            if (object instanceof String) {
                                                                ServerBaseBean baseBean = ParserUtils.getServerBaseBean((String) object);
                                                                // Only a parsed response with retCode 0 gives the
                                                                // success toast and broadcast. A null parse or
                                                                // another code does nothing, and onFail below is
                                                                // empty, so a server failure shows no message.
                                                                if (baseBean != null && baseBean.getRetCode() == 0) {
                                                                    mActivity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            ToastUtils.show(mActivity, R.string.device_unbind_success,Toast.LENGTH_SHORT);
                                                                        }
                                                                    });

                                                                    // Tells listeners that the device is unbound. The
                                                                    // broadcast is sent from the callback directly, not
                                                                    // from the UI-thread runnable.
                                                                    mActivity.sendBroadcast(new Intent(FeraceService.ACTION_BT_UNBIND));
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onFail(ServerError error)
                                                        {

                                                        }
                                                    });
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            } else {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(mActivity, String.valueOf(requestCode), Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        }
                    });

                    // Runs right after the unbind starts, before the listener reports, so it shows
                    // the bound-device name as it stands at that moment.
                    refreshConnectedBTDeviceName();
                }
                // Returning true consumes the long press, so the row's normal click does not also
                // fire.
                return true;
            }
        });
	}

	@Override
	public void onResume() {
		super.onResume();
        // Refreshes on every return to the foreground, so profile edits and device changes made in
        // other screens appear here.
        refreshData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onActivityCreated, which uses the same activity.
		getActivity().unregisterReceiver(mDeviceInfoChangeReceiver);
	}

	/**
	 * Inflates a header and a content layout and installs them as the zoom view's header and
	 * scrolling content.
	 */
	private void loadViewForPullToZoomScrollView(
			PullToZoomScrollViewEx scrollView) {
		View headView = LayoutInflater.from(mActivity).inflate(
				R.layout.head_view, null);
		View contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.content_view, null);
		scrollView.setHeaderView(headView);
		scrollView.setScrollContentView(contentView);

	}

	private void setPullToZoomViewLayoutParams(
			PullToZoomScrollViewEx scrollView) {
		// Sizes the header at 16:9 of the screen width. For a 1080-pixel width: 1080 / 16 = 67.5,
		// times 9 = 607.5, cast to 607.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int mScreenWidth = displayMetrics.widthPixels;
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
		scrollView.setHeaderLayoutParams(headerParams);
	}

    public void refreshData()
    {
        // Skipped when the fragment is not attached, since the body uses mActivity and
        // getActivity.
        if (isAdded()) {
            // tvNickName is null until onActivityCreated binds the views, so the text and avatar
            // updates wait for that.
            if (tvNickName != null) {
                tvNickName.setText(UserBean.getInstance().userName);
                tvAcount.setText(UserBean.getInstance().mobileNo);
                refreshConnectedBTDeviceName();
                // Glide shows the default avatar when the photo URL fails to load.
                Glide.with(getActivity()).load(UserBean.getInstance().photoUrl).error(R.drawable.ic_default_avatar).into(headImage);
            }
            // Removing the dots turns "2.1.5" into "215", which becomes 215. The version name
            // therefore has to hold only digits and dots for parseInt to succeed.
            int version = Integer.parseInt(ContextUtil.getAppVersionName(mActivity).replaceAll("\\.", ""));

            // Order matters: toServer reads index 0 as the serial number, 1 as the package name
            // and 2 as the numeric version string.
            ArrayList<Object> mList = new ArrayList<Object>();
            mList.add(UserBean.getInstance().sn);
            mList.add(mActivity.getPackageName());
            mList.add(String.valueOf(version));

            mRequest = new RequestAndResend(mList) {

                @Override
                public void toServer(Object obj) {
                    ArrayList<Object> mList = (ArrayList<Object>) obj;
                    NetWorkManager.getInstance().checkUpgrade((String) mList.get(0), (String) mList.get(1),
                            (String) mList.get(2), new RequestCallback() {

                                @Override
                                public void onSuccess(Object object) {
                                    if (object instanceof String) {
                                        UpdateListBean updateBeanList = ParserUtils.getUpdateBean((String) object);
                                        // resetCount runs on any retCode 0, even when the response
                                        // holds no update entries.
                                        if (updateBeanList != null && updateBeanList.getBaseBean() != null && updateBeanList.getBaseBean().getRetCode() == 0) {
                                            mRequest.resetCount();
                                            if (updateBeanList.getUpdateBeans() != null && updateBeanList.getUpdateBeans().size() > 0) {
                                                UpdateBean bean = updateBeanList.getUpdateBeans().get(0);
                                                // Only the first update entry is examined. Its flag
                                                // 0 marks an available update and triggers the red
                                                // dot.
                                                if (bean.getFlag() == 0) {
                                                    updateFlag = 1;
                                                    updateUrl = updateBeanList.getUpdateBeans().get(0).getPackPath();
                                                    frushUpdateView();
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFail(ServerError arg0) {
                                    // Every failure goes to resentToServer, which resends the same
                                    // argument list.
                                    mRequest.resentToServer();
                                }
                            });

                }
            };

        }
    }

    public void refreshConnectedBTDeviceName() {
        if (tvDevice != null) {
            // When getBindDeviceNotBt returns null the label is cleared, so a removed binding
            // leaves no stale name.
            if (UserBean.getInstance().getBindDeviceNotBt() != null) {
                tvDevice.setText(UserBean.getInstance().getBindDeviceNotBt().getDeviceTypeName());
            } else {
                tvDevice.setText("");
            }

        }
    }

	private BroadcastReceiver mDeviceInfoChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshConnectedBTDeviceName();
		}
	};

	@Override
	public void onClick(View v) {
        // Clicks are ignored while isHidden is set.
        if(isHidden)return;
		switch (v.getId()) {
		case R.id.my_device_rl:
			Intent intent = new Intent(mActivity, DeviceManagementActivity.class);
			startActivity(intent);
			break;
		case R.id.about_yuanmen_rl:
			Intent aboutYMIntent = new Intent(getActivity(),
					WebViewActivity.class);
            aboutYMIntent.putExtra("title", getActivity().getResources().getString(R.string.about_yuanmen));
            // The about, company and service-terms rows all open WebViewActivity; only the title
            // and the getMenuConf key ("gyym", "jjx", "fftk") change the page.
            aboutYMIntent.putExtra("url",App.self().getMenuConf("gyym"));
            startActivity(aboutYMIntent);
			break;
		case R.id.about_us_rl:
			Intent aboutUSIntent = new Intent(getActivity(),
					WebViewActivity.class);
            aboutUSIntent.putExtra("title", getActivity().getResources().getString(R.string.about_i_jiujia));
            aboutUSIntent.putExtra("url",App.self().getMenuConf("jjx"));
			startActivity(aboutUSIntent);
			break;
		case R.id.service_terms_rl:
			Intent ServiceIntent = new Intent(getActivity(),
					WebViewActivity.class);
            ServiceIntent.putExtra("title", getActivity().getResources().getString(R.string.service_terms));
            ServiceIntent.putExtra("url",App.self().getMenuConf("fftk"));
			startActivity(ServiceIntent);
			break;
		case R.id.my_service_rl:
			Intent serverIntent = new Intent(mActivity, MyServerActivity.class);
			startActivity(serverIntent);
			break;
		case R.id.my_car_rl:
			Intent carIntent = new Intent(mActivity, MyCarActivity.class);
			startActivity(carIntent);
			break;
		case R.id.version_rl:// 检测版本更新
			// This starts a check through AppUpdater and is separate from the refreshData check
			// that sets the red dot.
			AppUpdater.getAppUpdater().checkUpGrade(getActivity(), true);
			break;
		case R.id.feedback_rl:
			Intent feedIntent = new Intent(mActivity, FeedbackActivity.class);
			startActivity(feedIntent);
			break;
		case R.id.emergency_contact_rl:
			Intent emergencyIntent = new Intent(getActivity(),
					EmergencyContactActivity.class);
			startActivity(emergencyIntent);
			break;
		case R.id.info_reminder_assistant_rl:
			// The reminder screen opens only when Global.checkDeviceConnected returns true. The
			// FromAction value tells that check which entry point is asking.
			if (Global.checkDeviceConnected(getActivity(),
					DeviceManagementActivity.FromAction.MINE_REMIND_ASSISTANT)) {
				Intent intent2 = new Intent(getActivity(),
						RemindAssistantActivity.class);
				startActivity(intent2);
			}

			break;
		case R.id.logout_btn:
			// Logout is not done here: a broadcast with isforwardLogin set to true asks the
			// receiver for HomeFragment.ACTION_LOGINOUT to handle it.
			Intent dropOut = new Intent(HomeFragment.ACTION_LOGINOUT);
			dropOut.putExtra("isforwardLogin", true);
			getActivity().sendBroadcast(dropOut);
			break;
		case R.id.details_layout:
			startActivity(new Intent(mActivity, PersonalDetailsActivity.class));
			break;

		}
	}

	private void frushUpdateView() {
		try {
			if (updateFlag == 1) {
				Drawable mDrawable = App.self().getResources()
						.getDrawable(R.drawable.icon_red_message);
				// setCompoundDrawables uses the drawable's own bounds, so without setBounds the
				// icon would have no size. Here it is set to 20 by 20 pixels.
				mDrawable.setBounds(0, 0, 20, 20);
				tvVersion.setCompoundDrawables(null, null, mDrawable, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
