/*
 * Shows a two-choice screen titled from EXTRA_TITLE. Clicking either option finishes with
 * RESULT_OK, and EXTRA_RESULT holds the resource id of the clicked view: R.id.male_rb or
 * R.id.fowle_rb.
 */
package com.lanvofen.android.ym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.quavator.BaseActivity;

public class InfoChooseSexActivity extends BaseActivity implements View.OnClickListener {


	public static final String EXTRA_INPUT_TYPE = "_input_type";
	public static final String EXTRA_TITLE = "_title";
	public static final String EXTRA_HINT = "_hint";
	public static final String EXTRA_VALUE = "_value";
	public static final String EXTRA_RESULT = "_result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_choose_sex);

		String title = getIntent().getStringExtra(EXTRA_TITLE);
		initTitleBar(title);
		findViewById(R.id.male_rb).setOnClickListener(this);
		findViewById(R.id.fowle_rb).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent data = new Intent();
		// The result is a view id rather than text, so it only makes sense when compared with
		// these R.id values.
		data.putExtra(EXTRA_RESULT, view.getId());
		setResult(RESULT_OK, data);
		finish();
	}

}
