/*
 * Shows one detail page picked by the "foundIndex" extra, which defaults to 0. The index selects
 * the title from found_title, the body from found_detail and the background from pics. When the
 * index is not below the title array's length, the title bar, text and image are left as laid out.
 * The body is made scrollable in every case.
 */
package com.lanvofen.android.ym.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.quavator.BaseActivity;

public class FindDetailActivity extends BaseActivity{
	
	/**
	 * Background images in the same order as the found_title and found_detail entries, so one
	 * index picks a matching image, title and text.
	 */
	int[] pics = new int[]{R.drawable.icon_detail_xckx,R.drawable.icon_detail_psry,
			R.drawable.icon_detail_sxjs, R.drawable.icon_detail_dpdd,
			R.drawable.icon_detail_ghlt, R.drawable.icon_detail_jjtc,
			R.drawable.icon_detail_bcall, R.drawable.icon_detail_lpzs};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finddetail);
		int index = getIntent().getIntExtra("foundIndex", 0);
		String[] title = this.getResources().getStringArray(R.array.found_title);
		TextView cont = (TextView) findViewById(R.id.tv_detail);
		ImageView iv = (ImageView)findViewById(R.id.iv_detail_bg);
		if(index < title.length){
			initTitleBar(title[index]);
			cont.setText(this.getResources().getStringArray(R.array.found_detail)[index]);  
			iv.setImageResource(pics[index]);
		}
		cont.setMovementMethod(ScrollingMovementMethod.getInstance());  
	}
}
