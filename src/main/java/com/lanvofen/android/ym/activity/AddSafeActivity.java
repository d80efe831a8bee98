/*
 * Lets the user register an insurance policy for their first car. onCreate splits the company list
 * passed in the intent into compulsory and commercial spinners and fills the car number and VIN
 * from the first car in UserBean. It then loads nearby dealer shops, from a cached response or
 * from the server. The add button first sends the VIN through saveUserInfo and then posts the
 * policy through saveInsurance. Tapping the plate field opens a region-prefix dialog and then an
 * edit dialog, which also ends in saveUserInfo. Each request is a RequestAndResend kept in a field
 * so its callbacks can reset or resend that same instance.
 */
package com.lanvofen.android.ym.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.adapter.CommonAdapter;
import com.lanvofen.android.ym.adapter.ViewHolder;
import com.lanvofen.android.ym.entity.CarBean;
import com.lanvofen.android.ym.entity.CompanyInsuranceBean;
import com.lanvofen.android.ym.entity.Shop4SBean;
import com.lanvofen.android.ym.entity.Shop4SListBean;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.ym.view.ChooseDateDialog;
import com.lanvofen.android.ym.view.ProvinceCityCodeChooiceDialog;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseActivity;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSafeActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Intent extra key for the ArrayList of CompanyInsuranceBean that the caller must supply;
	 * onCreate iterates it without a null check.
	 */
	public static final String EXTRA_COMPANY_LIST = "extra_company_list";
	private Spinner spSybx,spClqzbx;
	
	private View parentView;
	private Spinner sp4S;
	private EditText insuranceno_edt;
	private EditText edtCarvin;
	/**
	 * Together with month and year, today's date captured once in onCreate; it is only the
	 * starting date of the date dialog and is never updated after a pick.
	 */
	private int day;
	private int month;
	private int year;
	private TextView tv_date;
	private EditText et_car_no;
	/**
	 * Kept in a field so the anonymous callback inside toServer can call resetCount or
	 * resentToServer on this same request object; each save replaces the previous instance.
	 */
	private RequestAndResend saveInsurance;
	private RequestAndResend queryNearby4s;
	ProvinceCityCodeChooiceDialog proviceDialog;
	private RequestAndResend getCarInfoRequest;
	private RequestAndResend saveRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		parentView = getLayoutInflater().inflate(R.layout.activity_add_safe, null);
		setContentView(parentView);
		initTitleBar(R.string.add_insurance_services);
		
		findViewById(R.id.add_btn).setOnClickListener(this);
		
		et_car_no = (EditText)findViewById(R.id.et_car_no);
		et_car_no.setOnClickListener(this);
		
		spSybx = (Spinner) findViewById(R.id.sp_sybx);
		spClqzbx = (Spinner) findViewById(R.id.sp_clqzbx);
		
		tv_date = (TextView) findViewById(R.id.tv_date);
		findViewById(R.id.ll_set_date).setOnClickListener(this);
		
		sp4S = (Spinner) findViewById(R.id.sp_4s);
		insuranceno_edt = ((EditText)findViewById(R.id.insuranceno_edt));
		edtCarvin = (EditText)findViewById(R.id.carvin_edt);
		if (UserBean.getInstance().carList.size()>0) {
			edtCarvin.setText(UserBean.getInstance().carList.get(0).getVin());
		}
		// The caller must pass this extra; a missing one makes the loop below throw a
		// NullPointerException.
		ArrayList<CompanyInsuranceBean> companyInsuranceList = (ArrayList<CompanyInsuranceBean>) getIntent().getSerializableExtra(EXTRA_COMPANY_LIST);
		
		final ArrayList<CompanyInsuranceBean> sybxList = new ArrayList<CompanyInsuranceBean>();
		final ArrayList<CompanyInsuranceBean> clqzbxList = new ArrayList<CompanyInsuranceBean>();
		
		// typeid 1 goes to the compulsory list and 2 to the commercial list; any other typeid is
		// dropped, so a list with neither type leaves both spinners empty.
		for(CompanyInsuranceBean bean : companyInsuranceList){
			if (bean.typeid == 1) {//车辆强制保险
				clqzbxList.add(bean);
			}else if (bean.typeid == 2) {//商用保险
				sybxList.add(bean);
			}
		}
		
		spSybx.setAdapter(new CommonAdapter<CompanyInsuranceBean>(this, sybxList, R.layout.spinner_textview_black) {
			@Override
			public void convert(ViewHolder holder, CompanyInsuranceBean item, int position) {
				holder.setTextView(R.id.spinner_tv, item.companyname);
			}
		});
		
		spClqzbx.setAdapter(new CommonAdapter<CompanyInsuranceBean>(this, clqzbxList, R.layout.spinner_textview_black) {
			@Override
			public void convert(ViewHolder holder, CompanyInsuranceBean item, int position) {
				holder.setTextView(R.id.spinner_tv, item.companyname);
			}
		});
		
		// Runs after edtCarvin has already read carList, so when no car exists the VIN box stays
		// empty and frushData then adds a blank car.
		frushData();
		
	    Calendar calendar = Calendar.getInstance();
	    year = calendar.get(Calendar.YEAR);
	    // Calendar.MONTH is zero-based (March gives 2) while the date dialog's months are 1-based.
	    month = calendar.get(Calendar.MONTH) + 1;
	    day = calendar.get(Calendar.DAY_OF_MONTH);
	    // Called after sp4S is bound, since parser4sList may set its adapter straight away from
	    // the cached response.
	    queryNearby4s();
	}

	/**
	 * Shows the first car's plate and stores it under "carNumber" in SPUtils; with no car it adds
	 * an empty CarBean through addCarBean instead.
	 */
	private void frushData() {
		if (UserBean.getInstance().carList.size()>0) {
			CarBean bean = UserBean.getInstance().carList.get(0);
			et_car_no.setText(bean.getCarNum());
			SPUtils.put(mContext, "carNumber", bean.getCarNum());
		}else {
			UserBean.getInstance().addCarBean(new CarBean());
		}
	}
	
	/**
	 * The dialog is built once and reused, opened with the first two characters of the current
	 * plate as its preselected prefix, or "" when the text is shorter than two characters. Its
	 * callback passes the chosen prefix to editContent as the edit box's starting text.
	 */
	private void showProvinceCityCodeDialog() {
		if (proviceDialog == null) {
			proviceDialog = new ProvinceCityCodeChooiceDialog(this, new ProvinceCityCodeChooiceDialog.FrushProvientCitycodeListener() {
				
				@Override
				public void onFrushProvientCitycode(String provientCitycode) {
					editContent(et_car_no, provientCitycode);
				}
			});
		}
		String text = et_car_no.getText().toString();
		if(text.length() >= 2){
			proviceDialog.showDialog(parentView,text.substring(0, 2));
		}else {
			proviceDialog.showDialog(parentView,"");	
		}
		
	}
	/**
	 * Edit dialog for the full plate, prefilled with the chosen prefix. Empty text shows a toast
	 * and still closes the dialog. Valid text is put into the field and sent with saveUserInfo as
	 * the plate only.
	 */
	private void editContent(final EditText tv, String carNoStartChar) {
		DialogUtil.showEditTextDialog(this, getString(R.string.update_carnum),
				carNoStartChar, new DialogUtil.EditTextDialogClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog, String result) {
						if (TextUtils.isEmpty(result)) {
							ToastUtils.showShort(getApplicationContext(),
									R.string.carnum_empty);
						} else if (!result
								.matches("[\u4e00-\u9fa5][a-zA-Z][a-zA-Z0-9]{5,}$")) {
							// Reached when the text is not one CJK ideograph, one Latin letter and
							// then five or more letters or digits (matches() needs the whole
							// string). For example, an ideograph plus "A12345" passes, while
							// "A12345" alone fails. The return skips dismiss, so the dialog stays
							// open for another try.
							ToastUtils.showShort(getApplicationContext(),
									R.string.input_correct_carnum);
							return;
						} else {
							tv.setText(result);
							saveUserInfo(result,null);
						}
						dialog.dismiss();
					}

					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * Sends only the non-empty ones of carNum and carVin, always with userId and the package name.
	 * On retCode "0" the VIN goes into the first car, when one exists, and the plate into SPUtils
	 * "carNumber". The plate text field itself is set by the caller, not here.
	 */
	public void saveUserInfo(final String carNum, final String carVin) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(carNum)) {
			params.put("carNum", carNum);
		}
		if (!TextUtils.isEmpty(carVin)) {
			params.put("vin", carVin);
		}
		
		params.put("userId", UserBean.getInstance().userid);
		params.put("appPackName",getPackageName());
		saveRequest = new RequestAndResend(params) {
			@Override
			public void toServer(Object obj) {
				NetWorkManager.getInstance().updateUserInfo(
						(HashMap<String, String>) obj, new RequestCallback() {

							@Override
							public void onSuccess(Object object) {
								// resetCount runs on any reply before the body is checked, and a
								// non-"0" retCode is not resent from this callback.
								saveRequest.resetCount();
								if (object != null) {
									try {
									JSONObject jo = new JSONObject((String)object);
									String retCode = jo.optString("retCode");
									String message = jo.optString("message");
									// Only retCode "0" updates local state, and only with the fields
									// sent; any other code or an unparseable body leaves the first car
									// and "carNumber" untouched.
									if ("0".equals(retCode)) {
										// 保存成功
										if (UserBean.getInstance().carList.size()>0 && !TextUtils.isEmpty(carVin)) {
											UserBean.getInstance().carList.get(0).setVin(carVin);
										}
										if (!TextUtils.isEmpty(carNum)) {
											SPUtils.put(mContext, "carNumber", carNum);
										}
									}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFail(ServerError error) {
								// onFail hands the failure to resentToServer on the same request
								// instance, the counterpart of resetCount in onSuccess.
								saveRequest.resentToServer();
							}
						});
			}
		};

	}
	
	/**
	 * A stored response under "key_result_nearby_4s" fills the shop spinner at once, and only then
	 * does a location check gate the network query. Without a location in App it toasts and stops,
	 * leaving any cached list in place.
	 */
	private void queryNearby4s() {
		final String mResult= SPUtils.getStringValue(getApplicationContext(),
				"key_result_nearby_4s");
		if (!TextUtils.isEmpty(mResult)) {
			parser4sList(mResult);
		}
		
		if(App.self().mLocationInfo==null){
			ToastUtils.showShort(getApplicationContext(), R.string.search_4sshop_must_location);
			return;
		}
		
		Object[] params ={
			String.valueOf(App.self().mLocationInfo.lat),String.valueOf(App.self().mLocationInfo.lon)	
		};
		
		queryNearby4s = new RequestAndResend(params) {
			
			@Override
			public void toServer(final Object obj) {
				Object[] params = (Object[])obj;
				NetWorkManager.getInstance().queryNearby4s((String)params[0],(String)params[1], new RequestCallback() {
					
					@Override
					public void onSuccess(Object object) {
						queryNearby4s.resetCount();
						if (object != null) {
							SPUtils.setStringValue(getApplicationContext(),
									"key_result_nearby_4s",
									(String) object);
							// A fresh reply always overwrites the cache but fills the spinner only
							// when no cache existed at the start; with a cache, the new list shows
							// the next time this screen opens.
							if (TextUtils.isEmpty(mResult)) {
								parser4sList((String)object);
							}
						}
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
	 * Acts only on retCode 0; any other code, or a null result from the parser, leaves sp4S as it
	 * was.
	 */
	private void parser4sList(String mResult) {
		Shop4SListBean bean = ParserUtils.getShop4SListBean(mResult);
		if (bean!=null&&bean.getBaseBean()!=null&&bean.getBaseBean().getRetCode()==0) {
			ArrayList<Shop4SBean> mList = bean.getList();
			// The placeholder with id -1 stays at index 0, so leaving the spinner on its first row
			// makes saveInsurance send partnerid "-1".
			mList.add(0, new Shop4SBean().setId(-1).setPartnerName(getString(R.string.enable_input_item)));
			//处理已添加的车的 特约店顺序
			if (UserBean.getInstance().carList.size()>0) {
				String partnerId = UserBean.getInstance().carList.get(0).getPartnerId();
				if(!TextUtils.isEmpty(partnerId)){
					Shop4SBean partnerShop = null;
					// Compares the first car's partner shop id with each shop id as text. With
					// shops A(5), B(7), C(9) and partner "9": [P, A, B, C] becomes [P, C, A, B],
					// keeping the placeholder first.
					for (Shop4SBean shop : mList) {
						if (partnerId.equals(String.valueOf(shop.id))) {
							partnerShop=shop;
							break;
						}
					}
					if (partnerShop != null) {
						mList.remove(partnerShop);
						mList.add(1, partnerShop);
					}
				}
			}
			sp4S.setAdapter(new CommonAdapter<Shop4SBean>(this, mList, R.layout.spinner_textview_black) {
				@Override
				public void convert(ViewHolder holder, Shop4SBean item, int position) {
					holder.setTextView(R.id.spinner_tv, item.partnerName);
				}
			});
		}
	}

	
	/**
	 * Reads the three spinner selections and two text fields, checks the policy number and
	 * effective date, then posts five strings. Both insurance spinners are cast from
	 * getSelectedItem, so each needs at least one company of its type.
	 */
	private void saveInsurance(){
		String qzbxCompanyID = String.valueOf(((CompanyInsuranceBean)spClqzbx.getSelectedItem()).companytypeid);
		String sybxCompanyID = String.valueOf(((CompanyInsuranceBean)spSybx.getSelectedItem()).companytypeid);
		String effectivedate = tv_date.getText().toString();
		// With no shop list (no cache and no location) the spinner is empty: no shop, as the "-1" row.
		String partnerid = sp4S.getSelectedItem() == null ? "-1" : String.valueOf(((Shop4SBean)sp4S.getSelectedItem()).id);
		
		String insuranceno = insuranceno_edt.getText().toString();
		
		if (TextUtils.isEmpty(insuranceno)) {
			ToastUtils.showShort(getApplicationContext(), "请填空保单号");
			return;
		}
		if (TextUtils.isEmpty(qzbxCompanyID)) {
			ToastUtils.showShort(getApplicationContext(), "请选择车辆强制保险");
			return;
		}
		if (TextUtils.isEmpty(sybxCompanyID)) {
			ToastUtils.showShort(getApplicationContext(), "请选择商用保险");
			return;
		}
		if (TextUtils.isEmpty(effectivedate)) {
			ToastUtils.showShort(getApplicationContext(), "请设置生效日期");
			return;
		}
		
		// Index order is 0 compulsory company, 1 commercial company, 2 date, 3 shop id, 4 policy
		// number; toServer reads them back by these indexes.
		Object[] param = {
				qzbxCompanyID,
				sybxCompanyID,
				effectivedate,
				partnerid,
				insuranceno
		};
		
		saveInsurance = new RequestAndResend(param) {
			
			@Override
			public void toServer(Object obj) {
				Object[] param =(Object[]) obj;
				NetWorkManager.getInstance().saveInsurance((String)param[0],(String)param[1],(String)param[2],
						(String)param[3],(String)param[4],
						new RequestCallback() {
					
					@Override
					public void onSuccess(Object object) {
						saveInsurance.resetCount();
						if (object != null) {
							try {
								JSONObject jo = new JSONObject((String)object);
								String retCode = jo.optString("retCode");
								// Only retCode "0" returns RESULT_OK to the caller and closes the
								// screen; any other code or malformed JSON keeps the form open
								// with no message.
								if ("0".equals(retCode)) {
									setResult(RESULT_OK);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public void onFail(ServerError error) {
						saveInsurance.resentToServer();
					}
				});
			}
		};
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_car_no://车牌号
			showProvinceCityCodeDialog();
			break;
		case R.id.add_btn:
			
			// The VIN is sent first through saveUserInfo with no plate, then the policy is posted;
			// the screen closes on the insurance reply alone.
			String carVin = edtCarvin.getText().toString();
			saveUserInfo(null,carVin);
			saveInsurance();
			break;

		case R.id.ll_set_date:
			// Opens at the date taken in onCreate; the picked string is shown in tv_date and later
			// read back as effectivedate.
			DialogUtil.showDataChoiceDialog(this, new ChooseDateDialog.OnClickGetDateListener() {
				@Override
				public void onClick(String date) {
					tv_date.setText(date);
					
				}
			}, year, month, day);
			break;
		}
	}
	
}
