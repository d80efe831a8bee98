/*
 * Entry screen for binding a device: both the bind button and the bind text open
 * DeviceListActivity with "IsHomePageToNav" set to false. The title-bar menu button is turned into
 * an invisible skip button, and back() and the back key both end in finish().
 */
package com.lanvofen.android.ym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.quavator.BaseActivity;

/**
 *  设备绑定入口页，跳转到设备列表完成绑定。
 */
public class BindDeviceActivity extends BaseActivity implements View.OnClickListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_device);
		initTitleBar(R.string.bind_device);
		initView();
	}
	 
	private void initView() {
		findViewById(R.id.btn_bind_device).setOnClickListener(this);
		findViewById(R.id.tv_bind_device).setOnClickListener(this);
		
		Button skipBtn = (Button)findViewById(R.id.menu_btn);
		skipBtn.setVisibility(View.INVISIBLE);
		skipBtn.setText(R.string.jump);
		skipBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind_device:
		case R.id.tv_bind_device:
			Intent serverIntent = new Intent(mContext, DeviceListActivity.class);
			serverIntent.putExtra("IsHomePageToNav", false);
			startActivity(serverIntent);
			break;
		}
	}
	
	@Override
	protected void back() {
		super.back();
		finish();
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is handled on release and routed through back(), and thus finish(),
			// before the default key-up handling runs.
			back();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
