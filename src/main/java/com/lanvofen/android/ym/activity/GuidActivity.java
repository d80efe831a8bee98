/*
 * Shows a three-page welcome pager with a circle page indicator below it. The first two pages are
 * full-screen images. The last page is an inflated layout whose button opens the login screen,
 * carrying the saved auto_login preference, and closes the guide so Back does not return to it.
 */
package com.lanvofen.android.ym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.adapter.GuidAdapter;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.android.ym.view.CirclePageIndicator;
import com.lanvofen.android.ym.view.PageIndicator;

import java.util.ArrayList;

public class GuidActivity  extends FragmentActivity{

	ViewPager mPager;
	PageIndicator mIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mPager =(ViewPager) findViewById(R.id.pager);
		// Page order in the pager follows the order of the adds to this list.
		ArrayList<View> list = new ArrayList<View>();
		ImageView im = new ImageView(this);
		ViewGroup.LayoutParams p =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		im.setLayoutParams(p);
		im.setScaleType(ImageView.ScaleType.FIT_XY);
		im.setImageResource(R.drawable.guid_1);
		list.add(im);
		ImageView im1 = new ImageView(this);
		ViewGroup.LayoutParams p1 =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		im1.setLayoutParams(p1);
		im1.setScaleType(ImageView.ScaleType.FIT_XY);
		im1.setImageResource(R.drawable.guid_3);
		list.add(im1);
		// The last page comes from a layout so it can hold the enter button over its image.
		View view = getLayoutInflater().inflate(R.layout.layout_guideview, null);
		ImageView im2 =(ImageView) view.findViewById(R.id.icon);
		im2.setImageResource(R.drawable.guid_4);
		im2.setScaleType(ImageView.ScaleType.FIT_XY);
		view.findViewById(R.id.btn_in).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// auto_login defaults to false when the preference was never saved.
				startActivity(new Intent(GuidActivity.this, LoginActivity.class)
						.putExtra("autoLogin", SPUtils.getBooleanValue(GuidActivity.this, "auto_login", false)));
				finish();
			}
		});
		list.add(view);
		mPager.setAdapter(new GuidAdapter(list));
		// The indicator is found as a CirclePageIndicator but kept as the PageIndicator type,
		// which only needs setViewPager here.
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
	}
}
