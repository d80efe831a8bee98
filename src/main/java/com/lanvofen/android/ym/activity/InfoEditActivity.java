/*
 * Edits one text value for a caller and returns it as an activity result. The caller sets the
 * title, initial value, maximum length (default 20), a phone-style keyboard flag, a regex and its
 * failure message through the EXTRA_ keys. The title-bar action checks the trimmed text. On
 * success it hides the keyboard, and NoticeHandler then puts the text under EXTRA_RESULT with
 * RESULT_OK and finishes.
 */
package com.lanvofen.android.ym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.utils.ContextUtil;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.quavator.BaseActivity;

import java.util.regex.Pattern;

/**
 * 修改信息界面
 */
public class InfoEditActivity extends BaseActivity {
	/**
	 * 标题
	 */
	public static final String EXTRA_TITLE = "_title";
	/**
	 * 键盘提示
	 */
	public static final String EXTRA_HINT = "_hint";
	/**
	 * 值
	 */
	public static final String EXTRA_VALUE = "_value";
	/**
	 * 最大长度
	 */
	public static final String EXTRA_LENGTH = "_length";

	/**
	 * 输入框类型，是否输入数字
	 */
	public static final String EXTRA_INPUT_TYPE = "_input_type";

	/**
	 * 输入框匹配规则
	 */
	public static final String EXTRA_MATCHER = "_matcher";

	public static final String EXTRA_RULSE_NOPASS_MESSAGE = "_rulse_nopass_message";
	/**
	 * 输入结果
	 */
	public static final String EXTRA_RESULT = "_result";
	private EditText mEditText;

	private NoticeHandler mHandler = null;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_edit);
		// 标题
		title = getIntent().getStringExtra(EXTRA_TITLE);
		// 值
		String value = getIntent().getStringExtra(EXTRA_VALUE);
		// 最大长度
		int length = getIntent().getIntExtra(EXTRA_LENGTH, 20);
		// 输入框类型
		boolean isIntPutNumber = getIntent().getBooleanExtra(EXTRA_INPUT_TYPE,
				false);
		// 输入框匹配规则
		final String matcher = getIntent().getStringExtra(EXTRA_MATCHER);
		// 不符合规则时提示信息
		final String message = getIntent().getStringExtra(
				EXTRA_RULSE_NOPASS_MESSAGE);
		mHandler = new NoticeHandler();
		initTitleBar(title, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputText = mEditText.getText().toString().trim();
				// Blank or whitespace-only text closes the screen without calling setResult, so
				// the caller gets the default cancelled result.
				if (TextUtils.isEmpty(inputText)) {
					finish();
				} else {
					// The age check runs only when the passed title equals the age string
					// resource. For example "abc" fails parseInt and shows entry_correct_age
					// before the regex runs, while "25" goes on to the regex.
					if(getString(R.string.age).equals(title)){
						try{
							Integer.parseInt(inputText);
						}catch(Exception e){
							ToastUtils.showShort(InfoEditActivity.this, R.string.entry_correct_age);
							return;
						}
					}
					// Pattern.matches requires the whole trimmed text to match the caller's regex,
					// not just part of it.
					if (!Pattern.matches(matcher, inputText)) {
						ToastUtils
								.showShort(InfoEditActivity.this, message);
					} else {
						hideSoftKeyBroad(mEditText);
						// The result is sent 50 ms after the keyboard-hide call, from the handler
						// created in onCreate.
						mHandler.sendEmptyMessageDelayed(0, 50);
					}
				}
			}
		});
		mEditText = (EditText) findViewById(R.id.edit_et);
		mEditText.setText(value);

		mEditText
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						length) });
		if (isIntPutNumber) {
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}

	/**
	 * 隐藏键盘
	 *
	 * @param editText
	 */
	private void hideSoftKeyBroad(EditText editText) {
		ContextUtil.hideSoftKeyBroad(this, mEditText);
	}

	class NoticeHandler extends android.os.Handler {

		@Override
		public void handleMessage(Message msg) {
			Intent data = new Intent();
			// Returns the field content as typed, so spaces trimmed for validation stay in the
			// result.
			data.putExtra(EXTRA_RESULT, mEditText.getText().toString());
			setResult(RESULT_OK, data);
			finish();
		}
	}

}
