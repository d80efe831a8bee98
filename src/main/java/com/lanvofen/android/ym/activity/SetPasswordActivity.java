/*
 * Runs one of four password flows, chosen by an int extra: registration (password plus car number,
 * 4S shop, emergency contact, maintenance cycle and terms), forgotten-password reset, set-password
 * and update-password. onCreate reads the extras, sets labels and row visibility for the mode,
 * then loads the nearby 4S shop list from cache and prepares a server query. onClick sends the
 * confirm button to setPassword or updatePassword. Each validates its fields in a fixed order,
 * posts a parameter map through NetWorkManager, and on a zero retCode returns RESULT_OK with the
 * account and password. mCur4sSelectedItem and dialog4s are shared between the shop dialog built
 * in parser4sList and the registration request.
 */
package com.lanvofen.android.ym.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.adapter.CommonAdapter;
import com.lanvofen.android.ym.adapter.ViewHolder;
import com.lanvofen.android.ym.entity.ServerBaseBean;
import com.lanvofen.android.ym.entity.Shop4SBean;
import com.lanvofen.android.ym.entity.Shop4SListBean;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.lanvofen.android.ym.utils.ContextUtil;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.RulesUtil;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.ym.view.ProvinceCityCodeChooiceDialog;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseActivity;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Root of the inflated layout; the province prefix dialog uses it as its anchor view.
	 */
	private View parentView;
	private LinearLayout oldPwdLayout;
	private TextView tvFirstPwd;
	private TextView tvSecondPwd;
	private EditText etOldPwd;
	private EditText etFirstPwd;
	private EditText etSecondPwd;
	private Button btnConfirm;
	
	/**
	 * Intent extra key holding one of the FLAG_* mode values; when it is missing, onCreate falls
	 * back to FLAG_UPDATE_PWD.
	 */
	public static final String FLAG_NAME= "registPwdOrUpdatePwd";
	/**
	 * Extra key for the value sent as the "account" parameter on registration, separate from the
	 * "account" extra stored in mAccount.
	 */
	public static final String FLAG_REGISTER_ACCOUNT = "register_account";
	public static final int FLAG_REGISTER_PWD = 1;
	public static final int FLAG_UPDATE_PWD = 2;
	public static final int FLAG_FORGET_PWD = 3;//忘记密码
	public static final int FLAG_SETPASS_PWD = 4;//设置密码
	/**
	 * Mode read once in onCreate and consulted again by onClick, updatePassword, its success
	 * callback and onBackPressed.
	 */
	private int mCurFlag;
	private View ll_carnum;
	private TextView tvCarNum;
	private String mAccount;
	/**
	 * Taken from the "code" extra and sent as verifyCode only by the registration request.
	 */
	private String verCode;
	private CheckBox agree_terms_cbx;
	private TextView agree_terms_tv;
	private EditText etEmergencyContact;
	private EditText etEmergencyPhone;
	private Spinner spRp;
	private Spinner spMc;
	
	private TextView tv4S;
	/**
	 * SPUtils key under which the raw JSON reply of the nearby shop query is cached between
	 * openings of this screen.
	 */
	public static final String RESULT_NEARBY4S = "key_result_nearby_4s";//查询附近4s店
	/**
	 * Retry wrapper; its callback calls resetCount on success and resentToServer on failure.
	 */
	private RequestAndResend queryNearby4s;
	/**
	 * Shop picked in the shop dialog; stays null until a row is tapped, and the blank first row
	 * also counts as a pick.
	 */
	private Shop4SBean mCur4sSelectedItem;
	/**
	 * Built only when a shop list parses with retCode 0; while null, tapping the shop field does
	 * nothing.
	 */
	private AlertDialog dialog4s;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_ste_pwd, null);
		setContentView(parentView);
		mCurFlag = getIntent().getIntExtra(FLAG_NAME, FLAG_UPDATE_PWD);
		mAccount = getIntent().getStringExtra("account");
		verCode = getIntent().getStringExtra("code");
		oldPwdLayout = (LinearLayout) findViewById(R.id.old_pwd_layout);
		tvFirstPwd = (TextView) findViewById(R.id.first_pwd_tv);
		tvSecondPwd = (TextView) findViewById(R.id.second_pwd_tv);
		etOldPwd = (EditText) findViewById(R.id.old_pwd_et);
		etFirstPwd = (EditText) findViewById(R.id.first_pwd_et);
		etSecondPwd = (EditText) findViewById(R.id.second_pwd_et);
		btnConfirm = (Button) findViewById(R.id.confirm_btn);
		agree_terms_cbx = (CheckBox) findViewById(R.id.agree_terms_cbx);
		agree_terms_tv = (TextView) findViewById(R.id.agree_terms_tv);
		etEmergencyContact = (EditText) findViewById(R.id.et_emergency_contact);
		etEmergencyPhone = (EditText) findViewById(R.id.et_emergency_phone);
		
		tv4S = (TextView) findViewById(R.id.tv_4s);
		tv4S.setOnClickListener(this);
		spRp = (Spinner) findViewById(R.id.sp_rp);
		spMc = (Spinner) findViewById(R.id.sp_mc);
		String[] rps = getResources().getStringArray(R.array.rp);
		// Closed spinners use the white text layout and their drop-down lists use the black one.
		ArrayAdapter<String> relationshipAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview_white, rps);  
		relationshipAdapter.setDropDownViewResource(R.layout.spinner_textview_black);  
		spRp.setAdapter(relationshipAdapter);
		
		String[] mcs = getResources().getStringArray(R.array.maintenance_cycle);
		ArrayAdapter<String> cycleAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview_white, mcs);  
		cycleAdapter.setDropDownViewResource(R.layout.spinner_textview_black);  
		spMc.setAdapter(cycleAdapter);
		
		agree_terms_tv.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		ll_carnum = findViewById(R.id.ll_carnum);
		tvCarNum = (TextView) findViewById(R.id.tv_carnum);
		findViewById(R.id.btn_carnum).setOnClickListener(this);
		if(mCurFlag == FLAG_REGISTER_PWD) {
			initTitleBar(R.string.input_info);
			tvFirstPwd.setText(R.string.empty_pwd);
			tvSecondPwd.setText(R.string.confirm_pwd);
			oldPwdLayout.setVisibility(View.GONE);
			ll_carnum.setVisibility(View.VISIBLE);
			btnConfirm.setText(R.string.register);
			// Terms start accepted in registration; unchecking disables the confirm button, and
			// setPassword checks the box again before sending.
			agree_terms_cbx.setChecked(true);
			agree_terms_cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						btnConfirm.setClickable(true);
						btnConfirm.setEnabled(true);
					}else{
						btnConfirm.setClickable(false);
						btnConfirm.setEnabled(false);
					}
				}
			});
			
		}else if(mCurFlag == FLAG_FORGET_PWD) {
			initTitleBar(R.string.reset_pwd);
			tvFirstPwd.setText(R.string.empty_pwd);
			tvSecondPwd.setText(R.string.confirm_pwd);
			oldPwdLayout.setVisibility(View.GONE);
			ll_carnum.setVisibility(View.GONE);
			btnConfirm.setText(R.string.confirm);
		}else if(mCurFlag == FLAG_SETPASS_PWD){
			// In set-password mode the title bar back action behaves like onBackPressed here: a
			// toast, then logout.
			initTitleBar(R.string.settings_pwd, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ToastUtils.show(mContext, R.string.bindings_not_fulfil,3);
					logout();
				}
			});
			tvFirstPwd.setText(R.string.empty_new_pwd);
			tvSecondPwd.setText(R.string.confirm_new_pwd);
			oldPwdLayout.setVisibility(View.VISIBLE);
			ll_carnum.setVisibility(View.GONE);
			btnConfirm.setText(R.string.confirm);
			
		} else {
			initTitleBar(R.string.update_pwd);
			tvFirstPwd.setText(R.string.empty_new_pwd);
			tvSecondPwd.setText(R.string.confirm_new_pwd);
			oldPwdLayout.setVisibility(View.VISIBLE);
			ll_carnum.setVisibility(View.GONE);
			btnConfirm.setText(R.string.confirm);
		}
		// Runs in every mode, so the shop list and dialog are prepared even when the registration
		// rows are hidden.
		queryNearby4s();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:		// 提交确定
			// Registration passes the FLAG_REGISTER_ACCOUNT extra to setPassword; set-password
			// mode takes no action; every other flag value goes to updatePassword.
			if (mCurFlag == FLAG_REGISTER_PWD) {
				Intent intent = getIntent();
				String registerAccount = intent.getStringExtra(FLAG_REGISTER_ACCOUNT);
				setPassword(registerAccount);
			} else if(mCurFlag == FLAG_SETPASS_PWD){
				
			} else {
				updatePassword();
			}
			break;
		case R.id.btn_carnum:
			showProvinceCityCodeDialog();
			break;
		
		case R.id.tv_4s:
			if(dialog4s != null){
				dialog4s.show();
			}
			break;
		case R.id.agree_terms_tv:
			{
				Intent intent3 = new Intent(this, WebViewActivity.class);
				intent3.putExtra("title", getResources().getString(R.string.service_terms));
				// The terms page URL comes from the app menu configuration under the key "fftk".
				intent3.putExtra("url", App.self().getMenuConf("fftk"));
				startActivity(intent3);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置密码
	 * @param accountNumber
	 */
	private void setPassword(String accountNumber) {
		// Checks run in order: first password empty, first password rule, second password empty,
		// second password rule, then equality; the first failing check shows its toast and nothing
		// is sent.
		final String password1 = etFirstPwd.getText().toString();
		String password2 = etSecondPwd.getText().toString();
		if(TextUtils.isEmpty(password1)) {
			ToastUtils.showShort(mContext, R.string.please_empty_pwd);
		}else if(!RulesUtil.checkedPassword(password1)){
			ToastUtils.showShort(mContext, R.string.pwd_length_err);
		}else if(TextUtils.isEmpty(password2)) {
			ToastUtils.showShort(mContext, R.string.please_confirm_pwd);
		}else if(!RulesUtil.checkedPassword(password2)){
			ToastUtils.showShort(mContext, R.string.pwd_length_err);
		} else if(!password1.equals(password2)) {
			ToastUtils.showShort(mContext, R.string.pwd_different_please_confirm);
		} else {
			// After the passwords pass, the car number, terms box, emergency name and emergency
			// phone are each required in turn, returning on the first missing one.
			final String carNum = tvCarNum.getText().toString();
			if(TextUtils.isEmpty(carNum)){
				ToastUtils.showShort(mContext, R.string.carnum_empty);
				return;
			}
			// partnerId stays null when no shop was chosen, and is then left out of the request.
			String partnerid = null;
			if(mCur4sSelectedItem != null){
				partnerid = String.valueOf(mCur4sSelectedItem.id);
			}
			if(!agree_terms_cbx.isChecked()){
				ToastUtils.showShort(mContext, R.string.please_agree_service_terms);
				return;
			}
			final String emergencyContact = etEmergencyContact.getText().toString();
			if(TextUtils.isEmpty(emergencyContact)){
				ToastUtils.showShort(mContext, R.string.please_input_emergencycontact);
				return;
			}
			final String emergencyPhone = etEmergencyPhone.getText().toString();
			if(TextUtils.isEmpty(emergencyPhone)){
				ToastUtils.showShort(mContext, R.string.please_input_emergencyphone);
				return;
			}
			String mc = (String) spMc.getSelectedItem();
			// Relationship is sent 1-based: the first spinner entry (position 0) is sent as 1.
			int rpIndex = spRp.getSelectedItemPosition()+1;
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phone", mAccount);
			params.put("verifyCode", verCode);
			params.put("company", "jjx");
			params.put("password", password1);
			params.put("appPackName", getPackageName());
			params.put("carNum", carNum);
			if(!TextUtils.isEmpty(partnerid)){
				params.put("partnerId", partnerid);
			}
			params.put("account", accountNumber);
			// Drops the last two characters of the chosen cycle entry; a 7-character entry sends
			// its first 5.
			params.put("maintainmileage", mc.substring(0,mc.length()-2));
			try {
				// Emergency contact goes as a one-element JSON array string; if building it
				// throws, that parameter is omitted and the request is still sent.
				JSONArray jArr = new JSONArray();
				JSONObject jObj = new JSONObject();
				jObj.put("name", emergencyContact);
				jObj.put("phone", emergencyPhone);
				jObj.put("relationship", rpIndex);
				jArr.put(jObj);
				params.put("emergencyContactJson", jArr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetWorkManager.getInstance().regUser(params, new RequestCallback(){

				@Override
				public void onSuccess(Object object) {
					// Only String replies are parsed; retCode 0 returns the account and entered
					// password to the caller, any other code shows the server message.
					if (object instanceof String) {
						ServerBaseBean bean = ParserUtils.getServerBaseBean((String) object);
						if (bean.getRetCode() == 0) {
							ToastUtils.showShort(mContext, R.string.register_succ);
							Intent data = new Intent();
							data.putExtra("account", mAccount);
							data.putExtra("password", password1);
							setResult(RESULT_OK, data);
							finish();
						}else{
							ToastUtils.showShort(mContext, bean.getMessage());
						}
						
					}
				}

				@Override
				public void onFail(ServerError error) {
					
				}
				
			});
		}
	}
	
	/**
	 * The old password is required and rule-checked only in update mode; the new-password checks
	 * follow the same order as in setPassword.
	 */
	private void updatePassword() {
		String oldPwd = etOldPwd.getText().toString();
		final String password1 = etFirstPwd.getText().toString();
		String password2 = etSecondPwd.getText().toString();
		if (mCurFlag == FLAG_UPDATE_PWD) {
			if (TextUtils.isEmpty(oldPwd)) {
				ToastUtils.showLong(mContext, R.string.please_empty_old_pwd);
				return;
			}else if(!RulesUtil.checkedPassword(oldPwd)){
				ToastUtils.showLong(mContext, R.string.pwd_length_err);
				return;
			}
		}
		if(TextUtils.isEmpty(password1)) {
			ToastUtils.showShort(mContext, R.string.please_empty_pwd);
		}else if(!RulesUtil.checkedPassword(password1)){
			ToastUtils.showLong(mContext, R.string.pwd_length_err);
		}else if(TextUtils.isEmpty(password2)) {
			ToastUtils.showShort(mContext, R.string.please_confirm_pwd);
		}else if(!RulesUtil.checkedPassword(password2)){
			ToastUtils.showLong(mContext, R.string.pwd_length_err);
		}else if(!password1.equals(password2)) {
			ToastUtils.showShort(mContext, R.string.pwd_different_please_confirm);
		} else {
			HashMap<String,String> params = new HashMap<String,String>();
			// Update sends the logged-in user id and old password; forget sends mAccount as
			// userId; any other flag sends only newPassword and appPackName.
			if(mCurFlag == FLAG_UPDATE_PWD){
				params.put("userId", UserBean.getInstance().userid);
				params.put("oldPassword", oldPwd);
			} else if (mCurFlag == FLAG_FORGET_PWD) {
				params.put("userId", mAccount);
			}
			
			params.put("newPassword", password1);
			params.put("appPackName", getPackageName());
			NetWorkManager.getInstance().updPassword(params, new RequestCallback(){

				@Override
				public void onSuccess(Object object) {
					try {
						if (object instanceof String) {
							// retCode is compared as the string "0"; a different code or a parse
							// exception leaves the screen open without a message.
							JSONObject jObj = new JSONObject((String)object);
							String retCode = jObj.optString("retCode");
							if ("0".equals(retCode)) {
								Intent data = new Intent();
								data.putExtra("account", mAccount);
								if(mCurFlag == FLAG_FORGET_PWD){
									// In forget mode the caller receives an empty password instead
									// of the new one.
									data.putExtra("password", "");
								}else{
									data.putExtra("password", password1);
								}
								setResult(RESULT_OK, data);
								finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(ServerError error) {
					
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		// The superclass call runs first; in set-password mode the toast and logout follow it.
		super.onBackPressed();
		if(mCurFlag == FLAG_SETPASS_PWD){
			ToastUtils.show(mContext, R.string.bindings_not_fulfil,3);
			logout();
		}
	}
	
	
	/**
	 * Created on first use and reused, so its listener keeps writing into tvCarNum.
	 */
	ProvinceCityCodeChooiceDialog proviceDialog;
	
	private void showProvinceCityCodeDialog() {
		ContextUtil.hideSoftKeyBroad(mContext, tvCarNum);
		if(proviceDialog == null){
			proviceDialog = new ProvinceCityCodeChooiceDialog(this,new ProvinceCityCodeChooiceDialog.FrushProvientCitycodeListener(){

				@Override
				public void onFrushProvientCitycode(
						String provientCitycode) {
					// After a region prefix is picked, the edit dialog opens pre-filled with it so
					// the rest of the plate can be typed.
					editContent(tvCarNum, provientCitycode);
				}
				
			});
		}
		String text = tvCarNum.getText().toString();
		// The first two characters of the current plate are passed to preselect the prefix;
		// shorter text passes an empty string.
		if(text.length() >= 2){
			proviceDialog.showDialog(parentView,text.substring(0, 2));
		}else{
			proviceDialog.showDialog(parentView,"");
		}
	}
	
	private void editContent(final TextView tv,String carNoStartChar) {
		DialogUtil.showEditTextDialog(this, getString(R.string.update_carnum),carNoStartChar, new DialogUtil.EditTextDialogClickListener() {

			@Override
			public void onPositiveClick(Dialog dialog, String result) {
				if(TextUtils.isEmpty(result)){
					ToastUtils.showShort(getApplicationContext(), R.string.carnum_empty);
				}else if(!result.matches("[\u4e00-\u9fa5][a-zA-Z][a-zA-Z0-9]{5,}$")){
					ToastUtils.showShort(getApplicationContext(), R.string.input_correct_carnum);
					// Returning here skips dismiss, so the dialog stays open for correction; the
					// empty case shows a toast but still closes it.
					return;
				}else{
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
	
	private void queryNearby4s(){
		// The cached reply is parsed first so the dialog is ready at once; a later server reply is
		// only cached, not re-parsed, so it shows on the next opening.
		final String mResult = SPUtils.getStringValue(getApplicationContext(),RESULT_NEARBY4S);
		if(!TextUtils.isEmpty(mResult)){
			parser4sList(mResult);
		}
		// Without a location no request object is built, and only the cached list, if any, is
		// available.
		if(App.self().mLocationInfo == null){
			ToastUtils.showShort(getApplicationContext(), R.string.search_4sshop_must_location);
			return;
		}
		// Latitude and longitude are passed as strings in an Object array, which toServer unpacks
		// by position.
		Object[] params = new Object[]{String.valueOf(App.self().mLocationInfo.lat),String.valueOf(App.self().mLocationInfo.lon)};
		queryNearby4s = new RequestAndResend(params){

			@Override
			public void toServer(Object obj) {
				Object[] arr = (Object[]) obj;
				NetWorkManager.getInstance().queryNearby4s((String)arr[0],(String)arr[1], new RequestCallback() {
					
					@Override
					public void onSuccess(Object object) {
						queryNearby4s.resetCount();
						if (object != null) {
							// Each successful reply replaces the cache, and is parsed now only
							// when there was no cached reply.
							SPUtils.setStringValue(getApplicationContext(),RESULT_NEARBY4S, (String)object);
							if(TextUtils.isEmpty(mResult)){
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
	private void parser4sList(String string) {
		Shop4SListBean bean = ParserUtils.getShop4SListBean(string);
		if(bean != null && bean.getBaseBean() != null && bean.getBaseBean().getRetCode() == 0){
			// A blank Shop4SBean is inserted at index 0 before binding, giving the list an extra
			// first row.
			bean.getList().add(0, new Shop4SBean());
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
			ListView mListView = (ListView) dialogView.findViewById(R.id.listview);
			mListView.setAdapter(new CommonAdapter<Shop4SBean>(this, bean.getList(), R.layout.spinner_textview_black) {

				@Override
				public void convert(ViewHolder holder, final Shop4SBean item, int position) {
					holder.setTextView(R.id.spinner_tv, item.partnerName);
					holder.getConvertView().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// dialog4s is assigned just after the adapter is set and before any
							// row can be clicked, so it is set when this runs.
							mCur4sSelectedItem = item;
							tv4S.setText(item.partnerName);
							dialog4s.dismiss();
						}
					});
				}
			});
			dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog4s.dismiss();
				}
			});
			// Each successful parse builds a new dialog and replaces the previous reference.
			dialog4s = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).create();
		}
	}
	
}
