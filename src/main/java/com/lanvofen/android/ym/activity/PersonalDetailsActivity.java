/*
 * Shows the signed-in user's profile from the shared UserBean singleton and lets each row be
 * edited in a child screen. onClick starts a picker or editor under a request code.
 * onActivityResult updates the matching view and passes the new value, with that same code, to
 * saveUserInfo. saveUserInfo writes the value into UserBean and sends it to the server together
 * with userId and the package name. The avatar takes an extra step: the chosen picture is shown at
 * once, compressed to a local file and uploaded, and only the URL the upload returns goes through
 * saveUserInfo. When the server accepts that URL, it is stored under "avatar" and
 * "action_avatar_change" is broadcast.
 */
package com.lanvofen.android.ym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.bumptech.glide.Glide;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.utils.ConfigurationData;
import com.lanvofen.android.ym.utils.ContextUtil;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.PhotoPicker;
import com.lanvofen.android.ym.utils.PictureUtil;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.android.ym.utils.TimeUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.ym.view.CircleImageView;
import com.lanvofen.android.quavator.BaseActivity;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息编辑的界面
 * 
 */

public class PersonalDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes double as the field selector in saveUserInfo, so a result code and the server
	 * parameter it updates stay tied together.
	 */
	private static final int REQUEST_IMAGE = 1;
	private static final int REQUEST_NAME = 2;
	private static final int REQUEST_AGE = 3;
	private static final int REQUEST_SEX = 4;
	private static final int REQUEST_HEIGHT = 5;
	private static final int REQUEST_WEIGHT = 6;
	private static final int REQUEST_LABEL = 7;
	private static final int REQUEST_UPDATE_PHONE = 8;

	private CircleImageView userHead;
	private TextView tvSex, userNumber, nickName, tvAge, tvMobile;

	/**
	 * Path of the last compressed avatar copy; it is deleted before the next picked image replaces
	 * it.
	 */
	private String mLocImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_details);
		initTitleBar(R.string.personal_details);
		initView();
		setupView();
	}

	private void initView() {
		userHead = (CircleImageView) findViewById(R.id.device_head_iv);
		userNumber = (TextView) findViewById(R.id.tv_user_number);
		nickName = (TextView) findViewById(R.id.tv_nick_name1);
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvMobile = (TextView) findViewById(R.id.tv_mobile);
		findViewById(R.id.mobile_rl).setOnClickListener(this);
		findViewById(R.id.update_password_rl).setOnClickListener(this);
		findViewById(R.id.device_head_iv).setOnClickListener(this);
		findViewById(R.id.nick_name_rl).setOnClickListener(this);
		findViewById(R.id.age_rl).setOnClickListener(this);
		findViewById(R.id.sex_rl).setOnClickListener(this);
		// When the "_is_pwd_login" preference is true, the change-password row is hidden.
		if (SPUtils.getBooleanValue(mContext, "_is_pwd_login", false)) {
			findViewById(R.id.update_password_rl).setVisibility(View.GONE);
		}
	}

	private void setupView() {
		// 设置用户手机号
		userNumber.setText(UserBean.getInstance().mobileNo);
		nickName.setText(UserBean.getInstance().userName);
		// 设置用户年龄
		String sTime = TimeUtils.yyyy_MM_dd2yyyy(UserBean.getInstance().birthday);
		String cTime= TimeUtils.getCurYear();
		int age = ContextUtil.toInt(cTime)-ContextUtil.toInt(sTime);
		// A difference of 200 or more is not shown, and the age field keeps its layout text.
		if(age<200){
			tvAge.setText(String.valueOf(age));
		}
		// 设置用户头像
		Glide.with(mContext).load(UserBean.getInstance().photoUrl)
				.error(R.drawable.ic_default_avatar).into(userHead);
		// 设置用户性别
		tvSex.setText("1".equals(UserBean.getInstance().sex) ? R.string.male
				: R.string.fowle);
		tvMobile.setText(UserBean.getInstance().mobileNo);
	}

	/**
	 * Joins hobby names with commas: each entry is parsed as an index into the hobby_type array,
	 * so ["0","2"] gives the names at 0 and 2 as "name0,name2". A null list returns null, an empty
	 * list returns "", and each entry must be a valid index of that array or the lookup throws.
	 */
	private String getHobby(List<String> list) {
		if (list == null)
			return null;
		String[] hobbys = getResources().getStringArray(R.array.hobby_type);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			int index = ContextUtil.toInt(list.get(i));
			if (i == 0) {
				sb.append(hobbys[index]);
			} else {
				sb.append(",");
				sb.append(hobbys[index]);
			}

		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_head_iv:
			// Single-image pick with a camera option; the path comes back in the "select_result"
			// list under REQUEST_IMAGE.
			PhotoPicker.create().showCamera(true).single().start(this, REQUEST_IMAGE);
			break;

		case R.id.mobile_rl:
			Intent intent = new Intent(mContext,RegisterOrForgetActivity.class);
			// Update-phone mode carries the current number; the new one returns under "phoneNumber".
			intent.putExtra(RegisterOrForgetActivity.KEY, RegisterOrForgetActivity.FLAG_UPDATE_PHONE);
			intent.putExtra("oldPhone", UserBean.getInstance().mobileNo);
			startActivityForResult(intent,REQUEST_UPDATE_PHONE);
			break;
		case R.id.nick_name_rl:
			Intent intent2 = new Intent(mContext, InfoEditActivity.class);
			intent2.putExtra(InfoEditActivity.EXTRA_TITLE, getString(R.string.nick_name1));
			intent2.putExtra(InfoEditActivity.EXTRA_VALUE, nickName.getText().toString());
			intent2.putExtra(InfoEditActivity.EXTRA_HINT, getString(R.string.entry_nickname));
			// Nicknames are 1 to 16 characters of ASCII letters, digits or CJK unified ideographs,
			// as the pattern below states.
			intent2.putExtra(InfoEditActivity.EXTRA_LENGTH, 16);
			intent2.putExtra(InfoEditActivity.EXTRA_MATCHER, "^[A-Za-z0-9\u4e00-\u9fa5]{1,16}$");
			intent2.putExtra(InfoEditActivity.EXTRA_RULSE_NOPASS_MESSAGE, getString(R.string.nick_scope));
			startActivityForResult(intent2, REQUEST_NAME);
			break;
		case R.id.age_rl:
			Intent intent3 = new Intent(mContext, InfoEditActivity.class);
			intent3.putExtra(InfoEditActivity.EXTRA_TITLE, getString(R.string.age));
			intent3.putExtra(InfoEditActivity.EXTRA_VALUE, tvAge.getText().toString());
			intent3.putExtra(InfoEditActivity.EXTRA_HINT, getString(R.string.entry_age));
			intent3.putExtra(InfoEditActivity.EXTRA_LENGTH, 3);
			// The pattern accepts whole numbers from 0 to 180.
			intent3.putExtra(InfoEditActivity.EXTRA_MATCHER, "^([0-9]|[0-9][0-9]|1[0-7][0-9]|180)$");
			intent3.putExtra(InfoEditActivity.EXTRA_RULSE_NOPASS_MESSAGE, getString(R.string.age_scope));
			startActivityForResult(intent3, REQUEST_AGE);
			break;
		case R.id.sex_rl:
			Intent intent4 = new Intent(mContext, InfoChooseSexActivity.class);
			intent4.putExtra(InfoChooseSexActivity.EXTRA_TITLE, getString(R.string.sex));
			// The currently shown label is passed in; the choice comes back as a radio button id,
			// not as text.
			intent4.putExtra(InfoChooseSexActivity.EXTRA_VALUE, tvSex.getText().toString());
			intent4.putExtra(InfoChooseSexActivity.EXTRA_HINT, getString(R.string.entry_sex));
			startActivityForResult(intent4, REQUEST_SEX);
			break;
		case R.id.update_password_rl:
			Intent intent5 = new Intent(mContext, UpdatePasswordActivity.class);
			intent5.putExtra(UpdatePasswordActivity.FLAG_NAME, UpdatePasswordActivity.FLAG_UPDATE_PWD);
			startActivity(intent5);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child screens change nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_IMAGE) {
				if (data == null)
					return;
				ArrayList<String> images = data
						.getStringArrayListExtra("select_result");
				if (images == null || images.isEmpty()) {
					return;
				}

				// 删除上一次图片
				PathUtil.deleteFile(mLocImagePath);
				
				String imagePath = images.get(0);
				// The original picture is displayed immediately, while the smaller compressed copy
				// is the one uploaded.
				Glide.with(mContext).load(imagePath).into(userHead);
				mLocImagePath = PictureUtil.compressLocalPic(this, imagePath);
				// 上传图片
				uploadFile(mLocImagePath);

			}else if(requestCode == REQUEST_UPDATE_PHONE){
				String value = data.getStringExtra("phoneNumber");
				tvMobile.setText(value);
				saveUserInfo(REQUEST_UPDATE_PHONE, value);
			} else if (requestCode == REQUEST_NAME) {
				String value = data.getStringExtra(InfoEditActivity.EXTRA_RESULT);
				nickName.setText(value);
				// 修改昵称
				saveUserInfo(REQUEST_NAME, value);
			} else if (requestCode == REQUEST_AGE) {
				if(data != null){
					String value = data.getStringExtra(InfoEditActivity.EXTRA_RESULT);
					tvAge.setText(value);
					// The substring covers the whole string, so ageValue equals value.
					String ageValue = value.substring(0, value.length());
					int age = Integer.parseInt(ageValue);
					 Calendar cal=Calendar.getInstance();
					 int year = cal.get(Calendar.YEAR);
					// The birthday is derived from the entered age with a fixed month and day.
					// Entering 30 stores (current year − 30) + "-12-12", which setupView reads
					// back as an age of exactly 30.
					String brith = (year - age) + "-12-12";
					saveUserInfo(REQUEST_AGE, brith);
				}
				
			} else if (requestCode == REQUEST_SEX) {
				if(data == null)
					return;
				// The default 10 is used when the extra is missing; every id other than fowle_rb,
				// the default included, is saved as male "1".
				int id = data.getIntExtra(InfoChooseSexActivity.EXTRA_RESULT, 10);
				if (id == R.id.fowle_rb) {
					// 女
					tvSex.setText(R.string.fowle);
					saveUserInfo(REQUEST_SEX, "0");
				} else {
					// 男
					tvSex.setText(R.string.male);
					saveUserInfo(REQUEST_SEX, "1");
				}
			}
		}
	}

	/**
	 * 上传图片文件
	 * 
	 * @param locPath
	 *            图片路径
	 */
	private void uploadFile(String locPath) {

		// Uploads the compressed file under "p_appPic" for the current user. A String reply with
		// retCode "0" passes its "url" to saveUserInfo, and any other code shows send_fail. A
		// non-String reply is ignored, and a JSON parse error is only printed.
		NetWorkManager.getInstance().upload("p_appPic", locPath,
				UserBean.getInstance().userid, new RequestCallback() {
					@Override
					public void onSuccess(Object object) {
						DialogUtil.closeProgress();
						if (object instanceof String) {
							String data = (String) object;
							try {
								JSONObject jo = new JSONObject(data);
								String retCode = jo.optString("retCode");
								if ("0".equals(retCode)) {
									String url = jo.optString("url");
									saveUserInfo(REQUEST_IMAGE, url);
								} else {
									ToastUtils.showLong(mContext,
											R.string.send_fail);
									DialogUtil.closeProgress();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

					@Override
					public void onFail(ServerError error) {
						ToastUtils.showLong(mContext, R.string.send_fail);
					}
				});
	}

	/**
	 * Updates UserBean before the request is sent, so the local profile already holds the new
	 * value even if the server rejects it. photoUrl is the exception: it is set only after a
	 * successful reply. An unmatched flag sends just userId and appPackName.
	 */
	public void saveUserInfo(final int flag, final String value) {
		HashMap<String, String> params = new HashMap<String, String>();
		switch (flag) {
		case REQUEST_IMAGE:
			params.put("headLogoUrl", value);
			break;
		case REQUEST_NAME:
			UserBean.getInstance().userName = value;
			params.put("nickName", value);
			break;
		case REQUEST_AGE:
			UserBean.getInstance().birthday = value;
			params.put("birthday", value);
			break;
		case REQUEST_SEX:
			UserBean.getInstance().sex = value;
			params.put("sex", value);
			break;
		case REQUEST_HEIGHT:
			UserBean.getInstance().height = value;
			params.put("height", value);
			break;
		case REQUEST_WEIGHT:
			UserBean.getInstance().weight = value;
			params.put("weight", value);
			break;
		case REQUEST_UPDATE_PHONE:
			UserBean.getInstance().mobileNo = value;
			params.put("mobileNo", value);
		}
		// These two parameters are added for every flag.
		params.put("userId", String.valueOf(UserBean.getInstance().userid));
		params.put("appPackName", getPackageName());
		NetWorkManager.getInstance().updateUserInfo(params,
				new RequestCallback() {
					@Override
					public void onSuccess(Object object) {
						if (object == null)
							return;
						try {
							JSONObject jo = new JSONObject((String) object);
							String retCode = jo.optString("retCode");
							String message = jo.optString("message");
							// retCode "0" means success, and only then is the avatar URL persisted
							// and broadcast. Any other code shows the server's "message" text.
							if ("0".equals(retCode)) {
								
								// 修改头像地址，保存用户的头像URL
								if (flag == REQUEST_IMAGE) {
									UserBean.getInstance().photoUrl = value;
									ConfigurationData.save(mContext,
											"avatar", value);
									sendBroadcast(new Intent(
											"action_avatar_change"));
								}
								ToastUtils.showLong(mContext,
										R.string.save_user_info_success);
							} else {
								ToastUtils.showLong(mContext, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFail(ServerError error) {
						ToastUtils.showLong(mContext, R.string.send_fail);
					}
				});
	}
}
