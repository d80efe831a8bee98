/*
 * Shows the logged-in user's reminder entries (rescue service, maintenance and insurance) in a
 * list, and lets the user change the maintenance cycle or the insurance details, or open the add
 * page. Loading runs as a chain: queryAllCompanyInsuranceType fetches the insurance company list,
 * and on success initData fetches the reminder entries, orders them into mList and binds them
 * through an adapter created once. The edit dialogs and the add page all lead back to initData to
 * reload. Each request is a RequestAndResend held in a field, so its callbacks can reset or resend
 * that same object.
 */
package com.lanvofen.android.ym.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.adapter.CommonAdapter;
import com.lanvofen.android.ym.adapter.ViewHolder;
import com.lanvofen.android.ym.entity.CompanyInsuranceBean;
import com.lanvofen.android.ym.entity.CompanyInsuranceListBean;
import com.lanvofen.android.ym.entity.MsgHlperListBean;
import com.lanvofen.android.ym.entity.RemindAssistantBean;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.lanvofen.android.ym.utils.ContextUtil;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.Global;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.quavator.BaseActivity;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息提醒助手
 */
public class RemindAssistantActivity extends BaseActivity {
	private ListView mListView;
	private TextView tvNoData;
	private Button add_btn;
	/**
	 * Backing list shared with the adapter; initData clears and refills it in display order before
	 * initAdapter refreshes the list.
	 */
	private ArrayList<RemindAssistantBean> mList = new ArrayList<RemindAssistantBean>();
	private CommonAdapter<RemindAssistantBean> mAdpater;
	/**
	 * Company list from the last successful company query; passed to the add page and to the
	 * insurance edit dialog.
	 */
	private ArrayList<CompanyInsuranceBean> companyInsuranceList;
	/**
	 * Each request field is reassigned on every call, and its callbacks reach the current object
	 * through the field to call resetCount or resentToServer.
	 */
	private RequestAndResend queryMsgHelper;
	private RequestAndResend updateInsurace;
	private RequestAndResend updateCarMaintain;
	private RequestAndResend queryAllCompanyInsuranceType;
	/**
	 * Set true only after a reminder query returns retCode 0, which also means the company list
	 * has already loaded.
	 */
	private boolean hasRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_assistant);
		initTitleBar(R.string.info_reminder_assistant);
		mListView = (ListView) findViewById(R.id.mListView);
		tvNoData = (TextView) findViewById(R.id.no_data_tv);
		add_btn = (Button) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before a successful load the add button first reruns the whole load chain, which
				// then opens the add page; afterwards it opens the page directly.
				if (!hasRequest) {
					queryAllCompanyInsuranceType(true);
				} else {
					jumpToAddPage();
				}
			}
		});
		// Loads on entry without opening the add page.
		queryAllCompanyInsuranceType(false);
	}

	private void jumpToAddPage() {
		Intent intent = new Intent(this, AddSafeActivity.class);
		intent.putExtra(AddSafeActivity.EXTRA_COMPANY_LIST, companyInsuranceList);
		// Request code 1 is what onActivityResult checks to trigger a reload.
		startActivityForResult(intent, 1);
	}

	private void initAdapter() {
		// The adapter is built on the first load only, since it wraps mList itself; later loads
		// just notify it of the refilled list.
		if (mAdpater == null) {
			mAdpater = new CommonAdapter<RemindAssistantBean>(this, mList, R.layout.item_remind_assistant) {

				@Override
				public void convert(ViewHolder holder, final RemindAssistantBean item, int position) {
					View safe_ll = holder.getView(R.id.safe_ll);
					Button mod_btn = (Button) holder.getView(R.id.mod_btn);
					// Rows are recycled, so each type branch sets the visibility of safe_ll and
					// mod_btn itself rather than relying on the previous row's state.
					if (item.type == 1) {
						safe_ll.setVisibility(View.GONE);
						mod_btn.setVisibility(View.GONE);
						holder.setTextView(R.id.type_tv, "智慧救援卫士服务");
						holder.setTextView(R.id.bind_time_tv, getString(R.string.insurance_bind_time, Global.getYMD(item.bindtime)));
						holder.setTextView(R.id.start_time_tv, getString(R.string.insurance_begin_time, Global.getYMD(item.begintime)));
						holder.setTextView(R.id.end_time_tv, getString(R.string.insurance_end_time, Global.getYMD(item.endtime)));
					} else if (item.type == 2) {
						safe_ll.setVisibility(View.GONE);
						mod_btn.setVisibility(View.VISIBLE);
						mod_btn.setText(R.string.mod_insurance_services_cycle);
						holder.setTextView(R.id.type_tv, "保养服务");
						holder.setTextView(R.id.bind_time_tv, getString(R.string.insurance_bind_time, Global.getYMD(item.lastremindtime)));
						// Kilometres left until maintenance. For example, a cycle of "5000" and a
						// driven distance of "4850.5" give 149.5; parseInt throws
						// NumberFormatException if maintainmileage is not a whole number.
						final double expireValue = Integer.parseInt(item.maintainmileage) - Double.parseDouble(item.drivemileage);
						holder.setTextView(R.id.start_time_tv, getString(R.string.expire_km, ContextUtil.getXiaoshu2String(expireValue)));
						holder.getView(R.id.end_time_tv).setVisibility(View.GONE);
						mod_btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								int select = 0;
								String[] cycles = getResources().getStringArray(R.array.maintenance_cycle);
								// Builds the current cycle's label, such as "5000Km", to preselect
								// the matching entry. If nothing matches, the first entry stays
								// selected; if several match, the last one wins.
								String curValue = item.maintainmileage + "Km";
								for (int i = 0; i < cycles.length; i++) {
									if (curValue.equalsIgnoreCase(cycles[i])) {
										select = i;
									}
								}
								DialogUtil.showUpdateByfwDialog(select, RemindAssistantActivity.this, new DialogUtil.EditTextDialogClickListener() {

									@Override
									public void onPositiveClick(Dialog dialog, String result) {
										dialog.dismiss();
										if (!TextUtils.isEmpty(result)) {
											// Drops the last two characters of the chosen label,
											// so a choice such as 5000Km is sent as 5000.
											updateCarMaintain(item.id, result.substring(0, result.length() - 2));
										}
									}

									@Override
									public void onNegativeClick(Dialog dialog) {
										dialog.dismiss();
									}
								});

							}
						});
					} else if (item.type == 3) {
						safe_ll.setVisibility(View.VISIBLE);
						mod_btn.setVisibility(View.VISIBLE);
						mod_btn.setText(R.string.mod_insurance_services);
						holder.setTextView(R.id.type_tv, "保险服务");
						holder.setTextView(R.id.bind_time_tv, getString(R.string.insurance_buy_time, Global.getYMD(item.effectivedate1)));
						holder.setTextView(R.id.start_time_tv, getString(R.string.insurance_end_time, Global.getYMD(item.duedate1)));
						// Days left until the insurance due date, computed by getExpireDay; a past
						// or unparsable date shows 0.
						holder.setTextView(R.id.end_time_tv, getString(R.string.expire_day, getExpireDay(item.duedate1)));
						holder.setTextView(R.id.enforce_safe_cp_tv, getString(R.string.insurance_cmp, item.companyname1));
						holder.setTextView(R.id.busi_safe_cp_tv, getString(R.string.insurance_cmp, item.companyname2));
						mod_btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								DialogUtil.showUpdateISDialog(item.companyname1, item.companyname2, item.effectivedate1, RemindAssistantActivity.this, companyInsuranceList,
										new DialogUtil.ISDialogClickListener() {

											@Override
											public void onPositiveClick(Dialog dialog, String sybxCompanyID, String clqzbxCompanyID, String date) {
												dialog.dismiss();
												// The listener's two company ids go out in swapped
												// order, clqzbxCompanyID first and sybxCompanyID
												// second, matching companytypeid1 and companytypeid2
												// of updateInsurace.
												updateInsurace(clqzbxCompanyID, sybxCompanyID, item.partnerid, date);
											}
										});
							}
						});
					}
				}
			};
			mListView.setAdapter(mAdpater);
		} else {
			mAdpater.notifyDataSetChanged();
		}
	}

	/**
	 * Reminder query: keeps at most one entry per type, orders them and shows the list, or shows
	 * the no-data view when nothing usable comes back.
	 */
	private void initData(final boolean isJumpToAdd) {
		queryMsgHelper = new RequestAndResend(UserBean.getInstance().userid) {

			@Override
			public void toServer(Object obj) {
				NetWorkManager.getInstance().queryMsgHelper(new RequestCallback() {

					@Override
					public void onSuccess(Object object) {
						// Clears the resend count after any successful reply, even one the parser
						// rejects.
						queryMsgHelper.resetCount();
						RemindAssistantBean safeB3;
						RemindAssistantBean maintainB2;
						RemindAssistantBean rescueB1;
						boolean hasTrafficInSurace;
						if (object instanceof String) {
							MsgHlperListBean bean = ParserUtils.getMsgHelperBean((String) object);
							if (bean != null && bean.getBaseBean() != null && bean.getBaseBean().getRetCode() == 0) {
								if (bean.getList() != null) {
									List<RemindAssistantBean> list = bean.getList();
									hasTrafficInSurace = false;
									rescueB1 = null;
									maintainB2 = null;
									safeB3 = null;
									// When the reply holds several entries of the same type, the
									// last one replaces the earlier ones.
									for (RemindAssistantBean b : list) {
										if (b.type == 3) {
											hasTrafficInSurace = true;
											safeB3 = b;
										} else if (b.type == 2) {
											maintainB2 = b;
										} else if (b.type == 1) {
											rescueB1 = b;
										}
									}
									if (rescueB1 != null || maintainB2 != null || safeB3 != null) {
										showViews(true);
										mList.clear();
										// Final order: maintenance first if it is close, then
										// rescue and insurance by days left, then maintenance if
										// it is still far off.
										if (maintainB2 != null) {
											// maintenance due within 150 km goes to the top
											if (Integer.parseInt(maintainB2.maintainmileage) - Double.parseDouble(maintainB2.drivemileage) <= 150) {
												mList.add(maintainB2);
												compareRemindAssistantBean(rescueB1, safeB3);
											} else {
												compareRemindAssistantBean(rescueB1, safeB3);
												mList.add(maintainB2);
											}
										} else {
											compareRemindAssistantBean(rescueB1, safeB3);
										}
										initAdapter();
									} else {
										showViews(false);
									}
									// An insurance entry hides the add button.
									if (hasTrafficInSurace) {
										add_btn.setVisibility(View.GONE);
									}
									// Opens the add page only when the list came back non-null, so
									// an empty reply does not open it.
									if (isJumpToAdd) {
										jumpToAddPage();
									}
								} else {
									showViews(false);
								}
								hasRequest = true;
							} else {
								showViews(false);
							}
						}
						// Closes the progress dialog opened by queryAllCompanyInsuranceType,
						// whether or not the reply parsed.
						DialogUtil.closeProgress();
					}

					@Override
					public void onFail(ServerError error) {
						DialogUtil.closeProgress();
						// Leaves retrying to RequestAndResend and shows the no-data view
						// meanwhile.
						queryMsgHelper.resentToServer();
						showViews(false);
					}

				});
			}
		};
	}

	/**
	 * Appends the rescue entry and the insurance entry to mList, with fewer days left first.
	 * Example: rescue ends in 10 days and insurance in 40, so rescue comes first. On a tie,
	 * including both already expired at 0, insurance comes first. A null argument is skipped.
	 */
	private void compareRemindAssistantBean(RemindAssistantBean b1, RemindAssistantBean b3) {
		if (b1 != null && b3 != null) {
			int d1 = getExpireDay(b1.endtime);
			int d3 = getExpireDay(b3.duedate1);
			if (d1 < d3) {
				mList.add(b1);
				mList.add(b3);
			} else {
				mList.add(b3);
				mList.add(b1);
			}
		} else {
			if (b1 != null) {
				mList.add(b1);
			}
			if (b3 != null) {
				mList.add(b3);
			}
		}
	}

	/**
	 * Sends new insurance companies and effective date for the given partner id, and reloads the
	 * reminders when retCode is "0".
	 */
	private void updateInsurace(final String companytypeid1, final String companytypeid2, final int partnerid, final String effectivedate) {
		updateInsurace = new RequestAndResend(UserBean.getInstance().userid) {

			@Override
			public void toServer(Object obj) {
				NetWorkManager.getInstance().updateInsurace(companytypeid1, companytypeid2, effectivedate, String.valueOf(partnerid), new RequestCallback() {

					@Override
					public void onSuccess(Object object) {
						updateInsurace.resetCount();
						if (object != null) {
							try {
								JSONObject json = new JSONObject((String) object);
								// optString also turns a numeric retCode into text, so both 0 and
								// "0" in the reply match.
								String retCode = json.optString("retCode");
								if ("0".equals(retCode)) {// 修改成功
									initData(false);
								}
							} catch (JSONException e) {
								// A malformed reply only leaves the list as it was; the progress
								// dialog is still closed below.
								e.printStackTrace();
							}
						}
						DialogUtil.closeProgress();
					}

					@Override
					public void onFail(ServerError error) {
						DialogUtil.closeProgress();
						updateInsurace.resentToServer();
					}
				});
			}
		};
	}

	/**
	 * Opens the progress dialog that the reminder query closes later, since a successful company
	 * query leads straight into initData.
	 */
	private void queryAllCompanyInsuranceType(final boolean isJumpToAdd) {
		DialogUtil.showProgress(this, "正在获取保险信息");
		queryAllCompanyInsuranceType = new RequestAndResend(UserBean.getInstance().userid) {

			@Override
			public void toServer(Object obj) {
				NetWorkManager.getInstance().queryAllCompanyInsuranceType(new RequestCallback() {

					@Override
					public void onSuccess(Object object) {
						queryAllCompanyInsuranceType.resetCount();
						if (object instanceof String) {
							CompanyInsuranceListBean bean = ParserUtils.getCompanyInsuranceListBean((String) object);
							if (bean != null && bean.getBaseBean() != null && bean.getBaseBean().getRetCode() == 0) {
								companyInsuranceList = bean.getList();
								// Carries isJumpToAdd through so the add page opens only after
								// both lists have loaded.
								initData(isJumpToAdd);
							} else {
								queryAllCompanyInsuranceTypeFail();
							}
						} else {
							queryAllCompanyInsuranceTypeFail();
						}
					}

					@Override
					public void onFail(ServerError error) {
						DialogUtil.closeProgress();
						queryAllCompanyInsuranceType.resentToServer();
						showViews(false);
					}
				});
			}
		};
	}

	/**
	 * Sends the new maintenance mileage for the entry id and reloads the reminders when retCode is
	 * "0".
	 */
	private void updateCarMaintain(final int id, final String maintainMileage) {
		DialogUtil.showProgress(this, R.string.loadding_modify_carMaintain);
		updateCarMaintain = new RequestAndResend(UserBean.getInstance().userid) {

			@Override
			public void toServer(Object obj) {
				NetWorkManager.getInstance().updateCarMaintain(String.valueOf(id), maintainMileage, new RequestCallback() {

					@Override
					public void onSuccess(Object object) {
						updateCarMaintain.resetCount();
						if (object != null) {
							try {
								JSONObject json = new JSONObject((String) object);
								String retCode = json.optString("retCode");
								if ("0".equals(retCode)) {// 修改成功
									initData(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						DialogUtil.closeProgress();
					}

					@Override
					public void onFail(ServerError error) {
						DialogUtil.closeProgress();
						updateCarMaintain.resentToServer();
					}

				});
			}
		};
	}

	private void queryAllCompanyInsuranceTypeFail() {
		DialogUtil.closeProgress();
		showViews(false);
		ToastUtils.showShort(getApplicationContext(), R.string.fail_getinsurance);
	}

	/**
	 * Whole days from now until the start of endDate, rounded up. Example: now is noon and endDate
	 * is the next calendar day, so 12 hours divide to 0 days and the result is 1. Returns 0 once
	 * that midnight has passed or when the date cannot be parsed.
	 */
	private int getExpireDay(String endDate) {
		long curTimes = System.currentTimeMillis();
		// Parsed in the default time zone, so the end time is local midnight at the start of that
		// day.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			long endTimes = format.parse(endDate).getTime();
			if (curTimes <= endTimes) {
				return (int) ((endTimes - curTimes) / (1000 * 60 * 60 * 24) + 1);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Switches between the list and the no-data text; exactly one of them is visible after each
	 * call.
	 */
	private void showViews(boolean hasData) {
		if (hasData) {
			mListView.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the reminders whenever the add page returns, whatever its result code.
		if (requestCode == 1) {
			initData(false);
		}
	}

}
