/*
 * Lets the user view and edit their car's brand, type, plate, VIN and partner shop, and save them
 * to the server. Selections come back from picker screens through onActivityResult, and the plate
 * is entered through a province-prefix dialog and a text dialog. These values are held in the
 * TextViews, plus carFac, carId and the partner tag. save() checks the four required fields and
 * passes them to saveUserInfo, which on success also writes them into the first cached car of
 * UserBean. The flag extra switches between normal editing and a forced first-time setup.
 */
package com.lanvofen.android.ym.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.CarBean;
import com.lanvofen.android.ym.entity.Shop4SBean;
import com.lanvofen.android.ym.entity.Shop4SListBean;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.mvp.manager.HomeManager;
import com.lanvofen.android.ym.mvp.manager.HomeManagerImp;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.ym.view.ProvinceCityCodeChooiceDialog;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseActivity;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for viewing and editing the user's car: brand, type, plate, VIN and bound partner shop.
 * Request codes 1, 2, 4 and 5 started in onClick are matched in onActivityResult; 3 is
 * BaseActivity's Bluetooth-enable request, handed on to it.
 */
public class MyCarActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Factory of the chosen brand, set by the server load or the brand picker; the type picker
	 * cannot open while it is empty.
	 */
	private String carFac;
	/**
	 * The TextViews double as the form's state: save() reads its values back from their text, and
	 * ble_car_partner's tag holds the chosen shop id.
	 */
	private TextView ble_car_type, ble_car_category, ble_car_no, ble_car_number,ble_car_partner;
    private View parentView;
    private RequestAndResend saveRequest, getCarInfoRequest,queryNearby4s;
    private ArrayList<Shop4SBean> mList;
    /**
     * Partner row; made unclickable once a bound partner is found in the shop list.
     */
    private View carPartnerV;
    
    private View ivCarPartner;

    /**
     * Only set by the type picker result, so it stays null unless a type was picked here, and the
     * carId parameter is then left out of the update.
     */
    String carId;
    /**
     * 1 means forced setup: there is no back button, no server load, Back saves instead of
     * leaving, and a successful save moves on to the next screen.
     */
    int flag;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_mycar, null);
		setContentView(parentView);
		findViewById(R.id.car_no_rl).setOnClickListener(this);
		findViewById(R.id.car_category_rl).setOnClickListener(this);
		findViewById(R.id.car_type_rl).setOnClickListener(this);
		findViewById(R.id.car_number_rl).setOnClickListener(this);
		carPartnerV = findViewById(R.id.car_partner_rl);
		carPartnerV.setOnClickListener(this);
		ivCarPartner = findViewById(R.id.iv_car_partner);
		ble_car_type = (TextView) findViewById(R.id.ble_car_type);
		ble_car_category = (TextView) findViewById(R.id.ble_car_category);
		ble_car_no = (TextView) findViewById(R.id.ble_car_no);
		ble_car_number = (TextView) findViewById(R.id.ble_car_number);
		ble_car_partner = (TextView) findViewById(R.id.ble_car_partner);
		// Only the VIN is prefilled from the cached car; the other fields come from frushData,
		// which runs only when flag is not 1.
		if(UserBean.getInstance().carList.size()>0){
			ble_car_number.setText(UserBean.getInstance().carList.get(0).getVin());
		}
		findViewById(R.id.save_carinfo).setOnClickListener(this);
		
		// flag 1: opened to complete car info before continuing, so no back button
		flag = getIntent().getIntExtra("toMyCarActivityFlag", 0);
		if(flag ==1){
			initTitleBar(R.string.editor_car_info);
			findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);
		}else{
			initTitleBar(R.string.my_car);
			frushData();
		}
		// Runs in both modes, so the partner list is available to the partner picker either way.
		queryNearby4s();
		
	}
	
	/**
	 * Builds a resendable request for the user's car; toServer treats its argument as the user id.
	 */
	private void frushData(){
		getCarInfoRequest = new RequestAndResend(UserBean.getInstance().userid) {

			@Override
			public void toServer(final Object obj) {
				NetWorkManager.getInstance().queryUserCarByUserId((String)obj, new RequestCallback() {
					@Override
					public void onSuccess(Object object) {
						// Resets the resend counter on any success, even when the reply is not
						// usable.
						getCarInfoRequest.resetCount();
						if (object instanceof String) {
							CarBean bean = ParserUtils.getCarBean((String) object);
							// Fields are filled only when the parsed reply has retCode 0; other
							// replies leave the screen unchanged.
							if (bean != null && bean.getBaseBean() != null && bean.getBaseBean().getRetCode() == 0) {
								ble_car_type.setText(bean.getCarType());
								ble_car_category.setText(bean.getCarBrand());
								ble_car_no.setText(bean.getCarNum());
								carFac = bean.getCarFactory();
								// Keeps the plate in preferences under "carNumber"; saveUserInfo
								// writes the same key.
								SPUtils.put(mContext, "carNumber", bean.getCarNum());
								CarBean cachedCar;
								// Reuses the first cached car, or creates and adds one if the list
								// is empty, so later carList.get(0) calls have an entry.
								if(UserBean.getInstance().carList.size()>0){
									cachedCar = UserBean.getInstance().carList.get(0);
								}else{
									cachedCar = new CarBean();
									UserBean.getInstance().addCarBean(cachedCar);
								}
								cachedCar.setCarType(bean.getCarType());
								cachedCar.setCarBrand(bean.getCarBrand());
								cachedCar.setCarNum(bean.getCarNum());
								cachedCar.setCarFactory(bean.getCarFactory());
							}
						}
					}
					@Override
					public void onFail(ServerError error) {
						// Failures go back through the request's resend mechanism instead of being
						// shown to the user.
						getCarInfoRequest.resentToServer();						
					}
				});
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.car_no_rl:
				showProvinceCityCodeDialog();
				break;
			case R.id.car_category_rl:
				Intent intent = new Intent(MyCarActivity.this,CarInfoListActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.car_type_rl:
				// The type list is scoped by factory, so a brand must be chosen first.
				if (!TextUtils.isEmpty(carFac)) { 
					intent = new Intent(MyCarActivity.this,CarTypeListActivity.class);
					intent.putExtra("carFactory", carFac);
					startActivityForResult(intent, 2);
				} else {
					ToastUtils.showShort(getApplicationContext(),R.string.select_cartype);
				}
				break;
			case R.id.car_number_rl:
				intent = new Intent(mContext, CarNumberEditActivity.class);
				intent.putExtra(CarNumberEditActivity.EXTRA_VALUE, ble_car_number.getText().toString());
				startActivityForResult(intent, 5);
			
				break;
			case R.id.car_partner_rl:
				intent = new Intent(mContext, CarPartnerSpinnerActivity.class);
				// Passes the current shop list, which is null until a stored or fetched list has
				// been parsed.
				intent.putExtra(CarPartnerSpinnerActivity.EXTRA_VALUE, mList);
				startActivityForResult(intent, 4);
			
				break;
			case R.id.save_carinfo:
				save();
				break;
			default:
				break;
		}
	}
	
	private void save() {
		// Checks run in order: brand, type, plate, VIN. Only the first empty field is reported,
		// and nothing is sent.
		String carCategory = ble_car_category.getText().toString();
		if (TextUtils.isEmpty(carCategory)) {
			ToastUtils.showShort(getApplicationContext(),R.string.carcategory_empty);
			return;
		}
		String carType = ble_car_type.getText().toString();
		if (TextUtils.isEmpty(carType)) {
			ToastUtils.showShort(getApplicationContext(),R.string.cartype_empty);
			return;
		}
		
		String carNum = ble_car_no.getText().toString();
		if (TextUtils.isEmpty(carNum)) {
			ToastUtils.showShort(getApplicationContext(),R.string.carnum_empty);
			return;
		}
		
		String carVin = ble_car_number.getText().toString();
		if (TextUtils.isEmpty(carVin)) {
			ToastUtils.showShort(getApplicationContext(),R.string.carvin_empty);
			return;
		}
		

		saveUserInfo(carId,carNum,carVin);
		
		// In normal mode the screen closes as soon as the request is built, without waiting for
		// the reply; in setup mode it stays open until onSuccess navigates away.
		if(flag != 1){
			finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == 1) {
				String carName = data.getStringExtra("carName");
				carFac = data.getStringExtra("carFactory");
				ble_car_category.setText(carName);
				// Changing the brand clears the type, so save() rejects the form until a type from
				// the new brand is picked.
				ble_car_type.setText("");
			} else if (requestCode == 2) {
				String carType = data.getStringExtra("carType");
				String carId = data.getStringExtra("carId");
				ble_car_type.setText(carType);
				this.carId = carId;
			}else if(requestCode == 5){
				String value = data.getStringExtra(CarNumberEditActivity.EXTRA_RESULT);
				ble_car_number.setText(value);
			}else if(requestCode == 4){
				Shop4SBean value = (Shop4SBean) data.getSerializableExtra(CarPartnerSpinnerActivity.EXTRA_RESULT);
				// Stores the shop's id as the view tag; saveUserInfo sends it only if it is an
				// Integer.
				ble_car_partner.setText(value.partnerName);
				ble_car_partner.setTag(value.id);
			}
		}
	}

	ProvinceCityCodeChooiceDialog proviceDialog;
	/**
	 * The dialog is created once and reused; its callback opens the plate text dialog with the
	 * chosen prefix.
	 */
	private void showProvinceCityCodeDialog(){
		if(proviceDialog == null){
			proviceDialog= new ProvinceCityCodeChooiceDialog(this,new ProvinceCityCodeChooiceDialog.FrushProvientCitycodeListener() {
				@Override
				public void onFrushProvientCitycode(String provientCitycode) {
					editContent(ble_car_no, provientCitycode);
				}
			});
		}
		String text = ble_car_no.getText().toString();
		// The dialog gets the first two characters of the current plate as its preset, e.g.
		// "XY12345" gives "XY"; shorter text gives an empty preset.
		if(text.length()>=2){
			proviceDialog.showDialog(parentView,text.substring(0, 2));
		}else{
			proviceDialog.showDialog(parentView,"");
		}
	}
	
	private void editContent(final TextView tv,String carNoStartChar) {
		DialogUtil.showEditTextDialog(this, getString(R.string.update_carnum),carNoStartChar,new DialogUtil.EditTextDialogClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog, String result) {
				if (TextUtils.isEmpty(result)) {
					ToastUtils.showShort(getApplicationContext(),R.string.carnum_empty);
				} else {
					// plate: one CJK province character, a letter, then at least five letters or digits
					if(!result.matches("[\u4e00-\u9fa5][a-zA-Z][a-zA-Z0-9]{5,}$")){
						// Returning here skips dismiss, so the dialog stays open for correction;
						// empty input instead shows a toast and closes.
						ToastUtils.showShort(getApplicationContext(),R.string.input_correct_carnum);
						return;
					}
					tv.setText(result);
				}
				dialog.dismiss();
			}
			
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}
	
	public void saveUserInfo(final String carId,final String carNum,final String carVin) {
		HashMap<String, String> params = new HashMap<String, String>();
		// carId and carNum are sent only when non-empty, while vin is always sent; save() has
		// already ensured the VIN is not empty.
		if (!TextUtils.isEmpty(carId)) {
			params.put("carId", carId);
		}
		if (!TextUtils.isEmpty(carNum)) {
			params.put("carNum", carNum);
		}
		params.put("vin", carVin);
		String partnerTag = null;
		Object obj = ble_car_partner.getTag();
		if(obj != null && obj instanceof Integer){
			partnerTag = String.valueOf((Integer)obj);
			params.put("partnerId", partnerTag);
		}
		// Final copy so the anonymous callback can read the partner id.
		final String partnerId = partnerTag;
		params.put("userId", UserBean.getInstance().userid);
		params.put("appPackName", getPackageName());

		saveRequest = new RequestAndResend(params) {
			@Override
			public void toServer(final Object obj) {
				NetWorkManager.getInstance().updateUserInfo((HashMap<String, String>) obj,new RequestCallback() {
					
					@Override
					public void onSuccess(Object object) {
						// The reply is parsed as JSON; retCode is compared as a string, and a
						// non-zero code shows the server's message.
						saveRequest.resetCount();
						try {
							if (object != null) {
								JSONObject jo = new JSONObject((String) object);
								String retCode = jo.optString("retCode");
								String message = jo.optString("message");
								if ("0".equals(retCode)) {
									ToastUtils.showLong(mContext,R.string.save_user_info_success);
									
									// These updates write into carList.get(0); a user saving a first
									// car has none cached yet, so it becomes the first.
									if (UserBean.getInstance().carList.size() == 0) {
										UserBean.getInstance().addCarBean(new CarBean());
									}
									if (!TextUtils.isEmpty(carId)) {						
										UserBean.getInstance().carList.get(0).setCarId(carId);
									}
									if(!TextUtils.isEmpty(carVin)){
										UserBean.getInstance().carList.get(0).setVin(carVin);
									}
									if(!TextUtils.isEmpty(partnerId)){
										UserBean.getInstance().carList.get(0).setPartnerId(partnerId);
									}
									SPUtils.put(mContext, "carNumber", carNum);								
									// In setup mode, a device address decides the next screen:
									// BindDeviceActivity if it is empty, MainActivity otherwise.
									// This screen then finishes.
									if (flag == 1) {
										HomeManager mManager = HomeManagerImp.getInstance();
										String address = mManager.getBindDevice().getAndroidAddress();
										if (TextUtils.isEmpty(address)) {
											Intent intent = new Intent(mContext, BindDeviceActivity.class);
											startActivity(intent);
										} else {
											Intent intent = new Intent(mContext, MainActivity.class);
											startActivity(intent);
										}
										finish();
									}
								} else {
									ToastUtils.showLong(mContext,message);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFail(ServerError error) {
						saveRequest.resentToServer();
					}
				});
			}
		};
	}
	
	private void queryNearby4s() {
		// Shows the last stored shop list straight away; a fresh list is requested only if a
		// location is known.
		final String mResult = SPUtils.getStringValue(getApplicationContext(), "key_result_nearby_4s");
		if (!TextUtils.isEmpty(mResult)) {
			parser4sList(mResult);
		}
		// Without a location, only the stored list (if any) is used and no request is made.
		if (App.self().mLocationInfo == null) {
			ToastUtils.showShort(getApplicationContext(),R.string.search_4sshop_must_location);
			return;
		}
		Object[] params = new Object[2];
		params[0] = String.valueOf(App.self().mLocationInfo.lat);
		params[1] = String.valueOf(App.self().mLocationInfo.lon);
		queryNearby4s = new RequestAndResend(params) {
			
			@Override
			public void toServer(Object object) {
				Object[] arr = (Object[]) object;
				NetWorkManager.getInstance().queryNearby4s((String)arr[0],(String)arr[1],new RequestCallback() {
					
					@Override
					public void onSuccess(Object object) {
						queryNearby4s.resetCount();
						if(object != null){
							// Fresh data always replaces the stored copy, but it is only shown
							// when nothing was stored at start. An earlier list otherwise stays on
							// screen until the next visit.
							SPUtils.setStringValue(getApplicationContext(),
									"key_result_nearby_4s", (String)object);
							// only parse fresh data when nothing cached was shown yet
							if (TextUtils.isEmpty(mResult))
								parser4sList((String)object);
						}
						DialogUtil.closeProgress();
					}
					@Override
					public void onFail(ServerError error) {
						queryNearby4s.resentToServer();						
					}
				});
			}
		};
		
	}
	
	/**
	 * Needs a parsed reply with retCode 0; otherwise mList keeps its previous value.
	 */
	private void parser4sList(String mResult) {
		Shop4SListBean bean = ParserUtils.getShop4SListBean(mResult);
		if (bean != null && bean.getBaseBean() != null
				&& bean.getBaseBean().getRetCode() == 0) {
			mList = bean.getList();
			
			// a partner already bound to the car is shown and can no longer be changed
			if(UserBean.getInstance().carList.size()>0&&!TextUtils.isEmpty(UserBean.getInstance().carList.get(0).getPartnerId())){
				// Expects the stored partner id to be numeric, as saveUserInfo takes it from an
				// Integer tag; it is compared with each shop's numeric id.
				int partnerId = Integer.parseInt(UserBean.getInstance().carList.get(0).getPartnerId());
				for(Shop4SBean b:mList){
					if(b.id == partnerId){
						ble_car_partner.setText(b.partnerName);
						ivCarPartner.setVisibility(View.INVISIBLE);
						carPartnerV.setClickable(false);
						break;
					}
				}
			}
		}

	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In setup mode Back only triggers a save, and returning false keeps the default back
			// handling from running.
			if (flag == 1) {
				save();
				return false;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
