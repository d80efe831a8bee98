/*
 * Lets the user pick a partner shop from a Serializable ArrayList of Shop4SBean passed in
 * EXTRA_VALUE. The same mList feeds a Spinner, which shows each partnerName, and a ShopAdapter
 * list filtered by the search box. Tapping a list row stores the shop in mSelectShop and shows its
 * name. Save returns mSelectShop under EXTRA_RESULT with RESULT_OK, or shows a toast if nothing
 * has been picked. The title-bar action only closes the screen, either at once or through
 * NoticeHandler, and never sets a result.
 */
package com.lanvofen.android.ym.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.adapter.CommonAdapter;
import com.lanvofen.android.ym.adapter.ShopAdapter;
import com.lanvofen.android.ym.adapter.ViewHolder;
import com.lanvofen.android.ym.entity.Shop4SBean;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.ym.view.ClearEditText;
import com.lanvofen.android.quavator.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class CarPartnerSpinnerActivity extends BaseActivity { 
	public static final String EXTRA_VALUE = "_value";
	public static final String EXTRA_RESULT = "_result";
	private NoticeHandler mHandler = null;
	private String title;  
 	private Spinner mSpinner;
  	/**
  	 * Shared by the spinner adapter and mShopAdapter; filled once in onCreate, before either
  	 * adapter is created.
  	 */
  	private ArrayList<Shop4SBean> mList = new ArrayList<>();
 	private ShopAdapter mShopAdapter;
 	private ListView shopListView ;
 	private ClearEditText et_search;
    private TextView mSelectTxt;
    /**
     * Set only by a tap in the list; the spinner's selection has no effect on it.
     */
    private Shop4SBean mSelectShop;
 	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_spinner);
  
		et_search = (ClearEditText) findViewById(R.id.et_search);
		shopListView = (ListView) findViewById(R.id.car_addr_list);
		mSelectTxt = (TextView) findViewById(R.id.txt_selected);
		
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mSelectShop == null){
					ToastUtils.show(CarPartnerSpinnerActivity.this, R.string.input_car_partner, Toast.LENGTH_SHORT);	
				}else{
					Intent data = new Intent();
			 		data.putExtra(EXTRA_RESULT, mSelectShop);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});

		title = getResources().getString(R.string.car_partner);
		
		Serializable value = getIntent().getSerializableExtra(EXTRA_VALUE);
		if(value != null ){
 			// A missing extra leaves the list empty, and both the spinner and the list then show
 			// nothing.
 			mList.addAll((ArrayList<Shop4SBean>)value);
		}
		mHandler = new NoticeHandler();

		initTitleBar(title, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
 					int position = mSpinner.getSelectedItemPosition();
 					// Spinner position 0 finishes at once. Any other position, including -1 when
 					// the spinner is empty, finishes 50 ms later through NoticeHandler.
 					if(position == 0){
 						finish();
 					}else{
 						mHandler.sendEmptyMessageDelayed(0, 50); 
 					}
				}
			});
		
		mSpinner = (Spinner) findViewById(R.id.mSpinner);
		mSpinner.setAdapter(new CommonAdapter<Shop4SBean>(this, mList, R.layout.spinner_textview_black) {
			@Override
			public void convert(ViewHolder holder, Shop4SBean item, int position) {
				holder.setTextView(R.id.spinner_tv, item.partnerName);
			}
		});
		
 		// The list is set up before the search box, because the text watcher calls mShopAdapter.
 		initListView();
	    intiEditView();
		}
	
	  private void intiEditView() {
		  et_search.addTextChangedListener(new TextWatcher() {
			  @Override
			  public void onTextChanged(CharSequence s, int start, int before, int count) {
				  mShopAdapter.getFilter().filter(s);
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
			mShopAdapter = new ShopAdapter(this, mList);
			shopListView.setAdapter(mShopAdapter);
			shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					 // The shop is read through mShopAdapter, the object the search filter acts
					 // on.
					 mSelectShop = (Shop4SBean) mShopAdapter.getItem(position);
					 mSelectTxt.setText(mSelectShop.partnerName);
  				}		
			});
	}

	class NoticeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Finishes without calling setResult.
			finish();
		}
	}

}
