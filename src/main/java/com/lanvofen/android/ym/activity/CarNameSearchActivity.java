/*
 * Shows the brand rows received in "ListItems" as a list that the search box filters. Each text
 * change refilters the StringAdapter. Clicking a row splits its "brand(factory)_id" text into name
 * and factory, returns them with RESULT_OK and finishes. The Cancel view finishes without setting
 * a result. initListView has to run before intiEditView, because the text watcher uses
 * mStringAdapter.
 */
package com.lanvofen.android.ym.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.adapter.StringAdapter;
import com.lanvofen.android.ym.view.ClearEditText;
import com.lanvofen.android.quavator.BaseActivity;

import java.util.ArrayList;

public class CarNameSearchActivity extends BaseActivity {
	private ClearEditText et_search;
	private ListView mListView;
	private StringAdapter mStringAdapter;
	ArrayList<String> mList;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  
		setContentView(R.layout.activity_carname_serch);
		initTitleBar("选择品牌");  
		et_search = (ClearEditText) findViewById(R.id.et_search);
		mListView = (ListView) findViewById(R.id.car_name_list);
 		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		initListView();
		intiEditView();
	}

	private void intiEditView() {
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit, deletions included, reapplies the filter to the full current text.
				mStringAdapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initListView() {
		// Rows arrive already sorted and in the "brand(factory)_id" form built by
		// CarInfoListActivity.
		mList = this.getIntent().getStringArrayListExtra("ListItems");
		mStringAdapter = new StringAdapter(this, mList);
  		mListView.setAdapter(mStringAdapter);
  		
  		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is read through mStringAdapter, the same object the search filter acts
				// on.
				String carNameStr = (String) mStringAdapter.getItem(position);
				Log.d("CarData", "carNameStr:" + carNameStr);
				String[] arr = carNameStr.split("_");
				if (carNameStr.contains("_") == false) {
					Log.e(TAG, "intent to CarTypeListActivity error.");
				} else {
					String carName = arr[0];
					Log.d("CarData", "carName:" + carName);
					Intent intent = new Intent();
					// The parsing matches CarInfoListActivity: "Foo(Bar)_7" gives carName "Foo"
					// and carFactory "Bar".
					intent.putExtra("carName", carName.substring(0,carName.indexOf("(")));
					intent.putExtra("carFactory", carName.substring(carName.indexOf("(") + 1,carName.length() - 1));
					CarNameSearchActivity.this.setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
}
