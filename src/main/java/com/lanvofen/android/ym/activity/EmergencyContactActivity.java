/*
 * Lists the user's emergency contacts and lets them add, edit or delete them, allowing at most
 * three. Each server call is wrapped in a RequestAndResend whose toServer issues the
 * NetWorkManager request, calls resetCount on success and resentToServer on failure. Add, edit and
 * delete each show a progress dialog and, when the reply's retCode is "0", call
 * queryEmergencyContactList again. That query replaces mList, rebuilds the adapter and switches
 * between the list and the no-data text.
 */
package com.lanvofen.android.ym.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.adapter.CommonAdapter;
import com.lanvofen.android.ym.adapter.ViewHolder;
import com.lanvofen.android.ym.entity.EmergencyContact;
import com.lanvofen.android.ym.entity.EmergencyContactListBean;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.Global;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.quavator.BaseActivity;
import com.lanvofen.tool.ToastUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 紧急联系人设置
 */
public class EmergencyContactActivity extends BaseActivity {

    private ListView mListView;

    /**
     * Backing list for the adapter; it is cleared and refilled on each successful query, and its
     * size enforces the three-contact limit.
     */
    private List<EmergencyContact> mList = new ArrayList<>();

    /**
     * Each holder is reassigned on every call of its kind so the callbacks inside reset or resend
     * the latest request.
     */
    private RequestAndResend queryEmergencyContactList;
    private RequestAndResend updateEmergencyContact;
    private RequestAndResend saveEmergencyContact;
    private RequestAndResend delEmergencyContact;
    CommonAdapter mAdapter;
    /**
     * Relationship labels from R.array.rp; a contact's relationship code is a 1-based index into
     * this array.
     */
    private String[] relationshipArr;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact);
        initTitleBar(R.string.emergency_contact);
        mListView = (ListView) findViewById(R.id.mListView);
        relationshipArr = getResources().getStringArray(R.array.rp);
        tvNoData = (TextView) findViewById(R.id.no_data_tv);
        // Loads contacts as soon as the views are bound; the adapter is created only after the
        // first successful reply.
        queryEmergencyContactList();
        findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding requires a bound device; otherwise only a toast is shown.
                if (Global.isBindDevice()) {
                    // The limit of three is checked against the list from the last successful
                    // query, not against adds that are still pending.
                    if (mList.size() >= 3) {
                        ToastUtils.show(EmergencyContactActivity.this, R.string.over_max);
                    } else {
                        // An empty name and phone with relationship index 0 open a blank add
                        // dialog.
                        DialogUtil.showECDialog("", "", 0, EmergencyContactActivity.this,
                                R.string.add_emergency_contact, new DialogUtil.OnResultListener() {
                                    @Override
                                    public void onResult(EmergencyContact bean) {
                                        saveEmergencyContact(bean.name, bean.phone, bean.relationship);
                                    }
                                });
                    }
                } else {
                    ToastUtils.show(EmergencyContactActivity.this.getApplicationContext(), R.string.please_bind_device);
                }
            }
        });
    }

    /**
     * A new adapter is built over mList on each successful query instead of refreshing the old
     * one.
     */
    private void initAdapter() {
        mListView.setAdapter(mAdapter = new CommonAdapter<EmergencyContact>(EmergencyContactActivity.this, mList,
                R.layout.item_emergency_contact) {
            @Override
            public void convert(final ViewHolder holder, final EmergencyContact item,
                    final int position) {
                Resources r = EmergencyContactActivity.this.getResources();
                TextView tvNumber = (TextView) holder.getView(R.id.contact_name);
                // Shows a 1-based ordinal from getBigNumber; positions past the third reuse the
                // third label.
                tvNumber.setText(r.getString(R.string.emergency_contact_number, getBigNumber(position + 1)));
                TextView tvName = (TextView) holder.getView(R.id.name);
                tvName.setText(r.getString(R.string.ec_name, item.name));
                TextView tvPhone = (TextView) holder.getView(R.id.phone);
                tvPhone.setText(r.getString(R.string.ec_phone, item.phone));
                TextView tvRelationship = (TextView) holder.getView(R.id.relationship);
                // Codes are 1-based: "2" becomes index 1. A code of "0", or one above the array
                // size, falls out of range, so no relationship text is set and the editor opens at
                // index 0. An unparseable code keeps 0 and shows the first label.
                int selectedId = 0;
                try {
                    selectedId = Integer.parseInt(item.relationship);
                    selectedId -= 1;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (selectedId < relationshipArr.length && selectedId >= 0) {
                    tvRelationship.setText(r.getString(R.string.ec_relationship, relationshipArr[selectedId]));
                } else {
                    selectedId = 0;
                }
                // The final copy lets the click listener pass the resolved index to the dialog as
                // its initial selection.
                final int id = selectedId;
                holder.getView(R.id.rl_ec_editor).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.showECDialog(item.name, item.phone, id, EmergencyContactActivity.this,
                                R.string.edit_emergency_contact, new DialogUtil.OnResultListener() {
                                    @Override
                                    public void onResult(EmergencyContact bean) {
                                        // Edits keep the contact's server id; the dialog supplies
                                        // the new name, phone and relationship.
                                        updateEmergencyContactList(String.valueOf(item.id), bean.name, bean.phone,
                                                bean.relationship);
                                    }
                                });
                    }
                });
                holder.getView(R.id.del_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        delEmergencyContact(String.valueOf(item.id));
                    }
                });
            }
        });
    }

    /**
     * Maps 1 and 2 to their own numerals; 3 and any other number give the numeral for three.
     */
    private String getBigNumber(int number) {
        String result = "";
        switch(number) {
        case 1 :
            result = "一";
            break;
        case 2 :
            result = "二";
            break;
        case 3:
            result = "三";
            break;
            default :
                result = "三";
            break;
        }
        return result;
    }

    private void queryEmergencyContactList() {
        DialogUtil.showProgress(this, R.string.loadding_getemergency_contact);
        queryEmergencyContactList = new RequestAndResend(UserBean.getInstance().userid) {
            @Override
            public void toServer(Object info) {
                NetWorkManager.getInstance().queryEmergencyContactList(new RequestCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // The count is reset on any success reply, before the body is parsed.
                        queryEmergencyContactList.resetCount();
                        if (object instanceof String) {
                            EmergencyContactListBean bean = ParserUtils.getEmergencyContactListBean((String) object);
                            // If parsing fails or retCode is non-zero, mList, the adapter and the
                            // visible views stay as they were; only the progress dialog is closed.
                            if (bean != null && bean.getBaseBean() != null && bean.getBaseBean().getRetCode() == 0) {
                                // Clearing before refilling stops repeated queries from
                                // duplicating contacts; a null list from the server still empties
                                // mList and shows the no-data text.
                                mList.clear();
                                ArrayList<EmergencyContact> resultList = bean.getList();
                                if (resultList != null) {
                                    mList.addAll(bean.getList());
                                    if (resultList.size() > 0) {
                                        showViews(true);
                                    } else {
                                        showViews(false);
                                    }
                                } else {
                                    showViews(false);
                                }
                                initAdapter();
                            }
                        } else {
                            // A non-string reply shows the no-data text but leaves mList as it
                            // was.
                            showViews(false);
                        }
                        DialogUtil.closeProgress();
                    }

                    @Override
                    public void onFail(ServerError error) {
                        // On failure the no-data text replaces the list, even if older contacts
                        // are still held in mList.
                        DialogUtil.closeProgress();
                        queryEmergencyContactList.resentToServer();
                        showViews(false);
                    }
                });
            }
        };

    }

    private void updateEmergencyContactList(final String id, final String name, final String phone,
            final String relationship) {
        // The progress dialog closes on the first reply, whether it succeeds or fails; a retCode
        // of "0" reloads the whole list.
        DialogUtil.showProgress(this, R.string.loadding_updateemergency_contact);
        updateEmergencyContact = new RequestAndResend(UserBean.getInstance().userid) {
            @Override
            public void toServer(Object info) {
                NetWorkManager.getInstance().updateEmergencyContact(id, name, phone, relationship,
                        new RequestCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                updateEmergencyContact.resetCount();
                                DialogUtil.closeProgress();
                                if (object != null) {
                                    try {
                                        JSONObject o = new JSONObject((String) object);
                                        // optString returns an empty string when retCode is
                                        // missing, so such a reply counts as failure and only the
                                        // dialog is closed.
                                        String code = o.optString("retCode");
                                        if ("0".equals(code)) {
                                            queryEmergencyContactList();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFail(ServerError error) {
                                DialogUtil.closeProgress();
                                updateEmergencyContact.resentToServer();
                            }
                        });
            }
        };

    }

    /**
     * No id is sent with a new contact; later edits and deletes use the id that the reload brings
     * back in each EmergencyContact.
     */
    private void saveEmergencyContact(final String name, final String phone, final String relationship) {
        DialogUtil.showProgress(this, R.string.loadding_saveemergency_contact);
        saveEmergencyContact = new RequestAndResend(UserBean.getInstance().userid) {
            @Override
            public void toServer(Object info) {
                NetWorkManager.getInstance().saveEmergencyContact(name, phone, relationship, new RequestCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        saveEmergencyContact.resetCount();
                        DialogUtil.closeProgress();
                        if (object != null) {
                            try {
                                JSONObject o = new JSONObject((String) object);
                                String code = o.optString("retCode");
                                if ("0".equals(code)) {
                                    queryEmergencyContactList();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {
                        DialogUtil.closeProgress();
                        saveEmergencyContact.resentToServer();
                    }
                });
            }
        };

    }

    private void delEmergencyContact(final String id) {
        // Deletion reuses the save progress message.
        DialogUtil.showProgress(this, R.string.loadding_saveemergency_contact);
        delEmergencyContact = new RequestAndResend(UserBean.getInstance().userid) {
            @Override
            public void toServer(Object info) {
                // Deletion starts as soon as the row's delete button is tapped, with no
                // confirmation; the row stays on screen until the reload that follows retCode "0".
                NetWorkManager.getInstance().delEmergencyContact(id, new RequestCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        delEmergencyContact.resetCount();
                        DialogUtil.closeProgress();
                        if (object != null) {
                            try {
                                JSONObject o = new JSONObject((String) object);
                                String code = o.optString("retCode");
                                if ("0".equals(code)) {
                                    queryEmergencyContactList();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {
                        DialogUtil.closeProgress();
                        delEmergencyContact.resentToServer();
                    }
                });
            }
        };

    }

    /**
     * true shows the list and hides the no-data text; false does the reverse.
     */
    private void showViews(boolean flag) {
        if (flag) {
            mListView.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }
}
