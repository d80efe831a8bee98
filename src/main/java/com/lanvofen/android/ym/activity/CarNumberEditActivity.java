/*
 * Edits a car number. The current value arrives in EXTRA_VALUE and fills the text field. The
 * title-bar action checks the text: if it is blank after trimming, the screen finishes without a
 * result. Otherwise it hides the keyboard and posts a message that NoticeHandler handles 50 ms
 * later. NoticeHandler then puts the text into EXTRA_RESULT with RESULT_OK and finishes.
 */
package com.lanvofen.android.ym.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.utils.ContextUtil;
import com.lanvofen.android.quavator.BaseActivity;

public class CarNumberEditActivity extends BaseActivity {
 	public static final String EXTRA_VALUE = "_value";
	public static final String EXTRA_RESULT = "_result";
	private EditText mEditText;
	private NoticeHandler mHandler = null;
	private String title;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_info_edit);
 		 
			title = getResources().getString(R.string.car_number);
			String carNumber = getIntent().getStringExtra(EXTRA_VALUE);

			mHandler = new NoticeHandler();

			initTitleBar(title, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String carNumber = mEditText.getText().toString().trim();
					if (TextUtils.isEmpty(carNumber)) {
						finish();
					} else {
						hideSoftKeyBroad(mEditText);
						// The message's what value is ignored; any message leads NoticeHandler to
						// return the text and finish.
						mHandler.sendEmptyMessageDelayed(0, 50);
					}
				}
			});

			mEditText = (EditText) findViewById(R.id.edit_et);
			mEditText.setHint(R.string.hint_car_number);
			mEditText.setText(carNumber);
		}
	
	private void hideSoftKeyBroad(EditText editText) {
		ContextUtil.hideSoftKeyBroad(this, mEditText);
  	}

	class NoticeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
	 		Intent data = new Intent();
	 		// The returned text is not trimmed, even though the blank check above used a trimmed
	 		// copy.
	 		data.putExtra(EXTRA_RESULT, mEditText.getText().toString());
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

}
