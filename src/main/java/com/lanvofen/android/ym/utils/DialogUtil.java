/*
 * Builds and shows the app's dialogs: a single shared progress dialog, message and confirm dialogs
 * built from one layout, a text-input dialog, and form dialogs for insurance companies,
 * maintenance cycle, emergency contacts and dates. Each builder inflates a layout, fills its
 * views, wraps it in a Holo Light AlertDialog, wires the buttons to one of the listener interfaces
 * at the end of the class, then shows it. With a null listener the buttons simply dismiss. When a
 * listener is given, the message, input, insurance and maintenance dialogs leave dismissing to it.
 * The progress dialog lives in static state, so showProgress calls should be paired with
 * closeProgress. The insurance dialog's date row opens showDataChoiceDialog, seeded from the date
 * text it currently shows.
 */
package com.lanvofen.android.ym.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.adapter.CommonAdapter;
import com.lanvofen.android.ym.adapter.ViewHolder;
import com.lanvofen.android.ym.entity.CompanyInsuranceBean;
import com.lanvofen.android.ym.entity.EmergencyContact;
import com.lanvofen.android.ym.view.ChooseDateDialog;
import com.lanvofen.android.ym.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class DialogUtil {
    /**
     * Shared by every showProgress overload. It is created once per Activity and then reused until
     * closeProgress() sets it back to null or another Activity shows progress.
     */
    private static MyProgressDialog mProgress;

    /**
     * Every showProgress overload funnels into the five-argument version with cancelable set to
     * true; the int overloads resolve the text through context.getString first.
     */
    public static void showProgress(Activity context, CharSequence message) {
        showProgress(context, message, true, null, null);
    }

    public static void showProgress(Activity context, CharSequence message, DialogInterface.OnDismissListener onDismissListener) {
        showProgress(context, message, true, null, onDismissListener);
    }

    public static void showProgress(Activity context, int resId, DialogInterface.OnDismissListener onDismissListener) {
        showProgress(context, context.getString(resId), true, null, onDismissListener);
    }

    public static void showProgress(Activity context, int resId) {
        showProgress(context, context.getString(resId), true, null, null);
    }

    public static void showProgress(Activity context, CharSequence message, DialogInterface.OnCancelListener listener, DialogInterface.OnDismissListener onDismissListener) {
        showProgress(context, message, true, listener, onDismissListener);
    }

    /**
     * If the Activity is finishing, the current progress dialog is closed instead of shown. The
     * dismiss listener is used only when a new dialog is created. When this Activity's one already
     * exists, that argument is ignored, but the message, the cancelable flag and the cancel
     * listener are reset on every call.
     */
    public static void showProgress(Activity context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener listener, DialogInterface.OnDismissListener onDismissListener) {
        // Closing here also removes a dialog left over from an earlier Activity, so a late call
        // from an Activity being torn down does not leave stale progress on screen.
        if (context.isFinishing()) closeProgress();
        else {
            // Reuse depends on getOwnerActivity, which is why setOwnerActivity is called right
            // after creation; without it every call would rebuild the dialog. The old dialog is
            // dismissed first, so mProgress only ever refers to one instance.
            if (mProgress == null || mProgress.getOwnerActivity() != context) {
                closeProgress();
                mProgress = MyProgressDialog.createDialog(context, onDismissListener);
                mProgress.setOwnerActivity(context);
            }
            mProgress.setMessage(message);
            mProgress.setCancelable(cancelable);
            // Passing null clears a cancel listener set by an earlier call on the reused dialog.
            mProgress.setOnCancelListener(listener);
            mProgress.show();
        }
    }

    public static void closeProgress() {

        // If dismiss throws, the exception is printed and mProgress is not set to null, because
        // the reset below is skipped; a later showProgress from another Activity will then try to
        // close it again.
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * No title, default button texts, no icon and centered text; only the message and listener
     * vary.
     */
    public static AlertDialog showMsgDialog(Activity context, String msg, DialogClickListener listener) {
        return showMsgDialog(context, null, msg, null, null, null, Gravity.CENTER, listener);
    }


    /**
     * The message comes from a string resource; the gravity is applied to the message TextView.
     */
    public static AlertDialog showMsgDialog(Activity context,  int resId, int gravity, DialogClickListener listener) {
        return showMsgDialog(context, null, context.getString(resId), null, null, null, gravity, listener);
    }

    public static AlertDialog showMsgDialog(Activity context, String title, int resId, int gravity, DialogClickListener listener) {
        return showMsgDialog(context, title, context.getString(resId), null, null, null, gravity, listener);
    }

    /**
     * 消息弹窗
     * @param context
     * @param title  弹窗标题
     * @param cont  弹窗内容
     * @param okTxt 确定按钮文字
     * @param cancelTxt 取消按钮文字
     * @param gravity 内容显示位置{@link Gravity}
     * @param listener 回调接口
     * @return
     */
    public static AlertDialog showMsgDialog(Activity context, String title, int cont, String okTxt, String cancelTxt, int gravity, DialogClickListener listener) {
        // Here cont is a string resource id, resolved before delegating; the icon is always null.
        return showMsgDialog(context, title, context.getString(cont), okTxt, cancelTxt, null, gravity, listener);
    }

    /**
     * 居中显示
     * @param context
     * @param msg
     * @param listener
     * @return
     */
    public static AlertDialog showMsgDialog(Activity context, Spanned msg, String btnConfirmText, Drawable btnConfirmLeftIcon, DialogClickListener listener) {
        // A Spanned message keeps its styling because the main builder passes it to setText
        // unchanged.
        return showMsgDialog(context, null, msg, btnConfirmText, null, btnConfirmLeftIcon, Gravity.CENTER, listener);
    }

    /**
     * 消息弹窗
     * @param context
     * @param title  弹窗标题
     * @param msg    弹窗内容
     * @param btnConfirmText  确定按钮文字
     * @param btnCancleText   取消按钮文字
     * @param listener 回调接口
     * @return
     */
    public static AlertDialog showMsgDialog(Activity context, String title, String msg, String btnConfirmText, String btnCancleText, DialogClickListener listener) {
        // Same as the full builder with no icon and centered text.
        return showMsgDialog(context, title, msg, btnConfirmText, btnCancleText, null, Gravity.CENTER, listener);
    }

    /**
     * 居中操作内容的对话框
     * @param context
     * @param title  弹窗标题
     * @param msg    弹窗内容
     * @param btnConfirmText  确定按钮文字
     * @param btnCancelText   取消按钮文字
     * @param leftIcon        确定按钮左边的小图标，为null时，则不显示
     * @param gravity         内容的对齐方式{@link Gravity}
     * @param listener        回调接口
     * @return
     */
    public static AlertDialog showMsgDialog(Activity context, String title, Object msg, String btnConfirmText, String btnCancelText,
                                             Drawable leftIcon, int gravity, DialogClickListener listener) {
        // Stays null when the Activity is finishing, so callers of any showMsgDialog overload can
        // get null back and must check it before using the dialog.
        AlertDialog alertDialog = null;
        if (!context.isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_message, null);
            // An empty or null title leaves the title row as the layout defines it.
            if (!TextUtils.isEmpty(title)) {
                LinearLayout titleLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_title_layout);
                titleLayout.setVisibility(View.VISIBLE);
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
                tvTitle.setText(title);
            }

            TextView tvMsg = (TextView) dialogView.findViewById(R.id.dialog_msg);
            tvMsg.setGravity(gravity);
            // Only String and Spanned are set; any other object, including null, leaves the
            // message view as inflated.
            if (msg instanceof String) {
                tvMsg.setText((String) msg);
            } else if (msg instanceof Spanned) {
                tvMsg.setText((Spanned) msg);
            }
            // The confirm text goes to confirm_tv, not to dialog_ok_btn, which is found only as a
            // plain View and used as the click target.
            final View btnConfirm = dialogView.findViewById(R.id.dialog_ok_btn);
            Button btnCancel = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
            final ImageView left_iv = (ImageView) dialogView.findViewById(R.id.left_iv);
            final TextView confirm_tv = (TextView) dialogView.findViewById(R.id.confirm_tv);
            // Empty or null button texts keep the layout's default labels.
            if (!TextUtils.isEmpty(btnConfirmText)) {
                confirm_tv.setText(btnConfirmText);
            }
            if (!TextUtils.isEmpty(btnCancelText)) {
                btnCancel.setText(btnCancelText);
            }
            // With an icon, confirm_tv gets fresh wrap_content params with a 10dp left margin
            // converted by DensityUtil.dip2px; these replace any layout params it was inflated
            // with.
            if (leftIcon != null) {
                left_iv.setVisibility(View.VISIBLE);
                left_iv.setImageDrawable(leftIcon);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
                confirm_tv.setLayoutParams(lp);
            } else {
                // INVISIBLE rather than GONE, so the icon's slot still takes space in the row.
                left_iv.setVisibility(View.INVISIBLE);
            }

            // The first back press (repeat count 0) is consumed and returns true. Together with
            // setCancelable(false), this means the dialog closes only through its buttons or the
            // listener.
            alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }).setCancelable(false).create();

            // A final copy is needed because alertDialog is assigned twice and so cannot be
            // captured by the anonymous click listeners.
            final AlertDialog dialog = alertDialog;

            // With a listener set, the dialog is not dismissed here; onPositiveClick or
            // onNegativeClick must call dismiss itself.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPositiveClick(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegativeClick(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            alertDialog.show();
        }
        return alertDialog;
    }

    /**
     * Accepts any Context and does not check isFinishing. The message is always plain text,
     * centering is left to the layout, and the button labels are never changed.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String msg, DialogClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_message, null);
        if (!TextUtils.isEmpty(title)) {
            LinearLayout titleLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_title_layout);
            titleLayout.setVisibility(View.VISIBLE);
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
            tvTitle.setText(title);
        }

        TextView tvMsg = (TextView) dialogView.findViewById(R.id.dialog_msg);
        tvMsg.setText(msg);
        final View btnConfirm = dialogView.findViewById(R.id.dialog_ok_btn);
        Button btnCancel = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);

        ImageView left_iv = (ImageView) dialogView.findViewById(R.id.left_iv);
        // The confirm icon is always hidden here, keeping its slot as in the main builder.
        left_iv.setVisibility(View.INVISIBLE);

        final AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }).setCancelable(false).create();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick(alertDialog);
                } else {
                    alertDialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick(alertDialog);
                } else {
                    alertDialog.dismiss();
                }
            }
        });

        // The window type has to be set before show(), because it is applied when the window is
        // added.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        alertDialog.show();

        return alertDialog;
    }


    /**
     * Returns nothing. When the Activity is finishing, it does nothing at all.
     */
    public static void showEditTextDialog(Activity context, String title, String message, final EditTextDialogClickListener listener) {
        if (!context.isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_item_input, null);
            if (!TextUtils.isEmpty(title)) {
                LinearLayout titleLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_title_layout);
                titleLayout.setVisibility(View.VISIBLE);
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
                tvTitle.setText(title);
            }

            final EditText etMsg = (EditText) dialogView.findViewById(R.id.dialog_et);
            etMsg.setText(message);
            // The cursor is placed after the preset text; a null message gives empty text and a
            // cursor at 0.
            etMsg.setSelection(etMsg.getText().length());
            Button btnConfirm = (Button) dialogView.findViewById(R.id.dialog_ok_btn);
            Button btnCancel = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);

            final AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }).setCancelable(false).create();

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        // The text is read at click time, so the listener receives whatever the
                        // user typed. The dialog stays open until the listener dismisses it.
                        listener.onPositiveClick(alertDialog, etMsg.getText().toString());
                    } else {
                        alertDialog.dismiss();
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegativeClick(alertDialog);
                    } else {
                        alertDialog.dismiss();
                    }
                }
            });

            alertDialog.show();
        }
    }

    /**
     * 物联服务
     *
     * @param clqzbxSelect
     * @param sybxSelect
     * @param context
     * @param listener
     */
    public static AlertDialog showUpdateISDialog(String clqzbxSelect, String sybxSelect, String time, final Activity context, ArrayList<CompanyInsuranceBean> companyInsuranceList, final ISDialogClickListener listener) {
        // Unlike showMsgDialog, this does not check isFinishing before inflating and showing.
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_i_service, null);
        final View btnConfirm = dialogView.findViewById(R.id.dialog_save_btn);

        final Spinner spSybx = (Spinner) dialogView.findViewById(R.id.sp_sybx);

        final Spinner spClqzbx = (Spinner) dialogView.findViewById(R.id.sp_clqzbx);
        // Both indices default to 0, so a name with no match selects the first entry of its
        // spinner.
        int sySelectId = 0;
        int clqzSelectId = 0;

        final ArrayList<CompanyInsuranceBean> sybxList = new ArrayList<>();
        final ArrayList<CompanyInsuranceBean> clqzbxList = new ArrayList<>();
        // Beans with typeid 1 fill the clqzbx spinner and typeid 2 the sybx spinner; other typeids
        // are dropped. An index is size minus 1 right after add, i.e. that bean's position.
        // Example: [A(1), B(2), C(1)] with clqzbxSelect "C" gives clqzbxList [A, C] and
        // clqzSelectId 1. With duplicate names the last match wins. Each companyname must be
        // non-null for equals to be called.
        for (CompanyInsuranceBean bean : companyInsuranceList) {
            if (bean.typeid == 1) {
                clqzbxList.add(bean);
                if (bean.companyname.equals(clqzbxSelect)) {
                    clqzSelectId = clqzbxList.size() - 1;
                }
            } else if (bean.typeid == 2) {
                sybxList.add(bean);
                if (bean.companyname.equals(sybxSelect)) {
                    sySelectId = sybxList.size() - 1;
                }
            }
        }
        // Each row shows only companyname; the id sent on save comes from the selected bean
        // itself.
        spSybx.setAdapter(new CommonAdapter<CompanyInsuranceBean>(context, sybxList, R.layout.spinner_textview_black) {
            @Override
            public void convert(ViewHolder holder, CompanyInsuranceBean item, int position) {
                holder.setTextView(R.id.spinner_tv, item.companyname);
            }

        });
        spSybx.setSelection(sySelectId);

        spClqzbx.setAdapter(new CommonAdapter<CompanyInsuranceBean>(context, clqzbxList, R.layout.spinner_textview_black) {
            @Override
            public void convert(ViewHolder holder, CompanyInsuranceBean item, int position) {
                holder.setTextView(R.id.spinner_tv, item.companyname);
            }
        });
        spClqzbx.setSelection(clqzSelectId);
        final TextView tvDate = (TextView) dialogView.findViewById(R.id.tv_date);
        tvDate.setText(time);
        // Opens the date picker seeded with the date currently shown, so reopening starts from the
        // last choice.
        dialogView.findViewById(R.id.ll_set_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String defaultTime = tvDate.getText().toString();
                // Defaults to today. Calendar.MONTH is zero-based, so the +1 gives months 1 to 12,
                // the same convention as the parsed text.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                // The text is used only if it splits on '-' into at least three parts; parts after
                // the third are ignored. A part that is not a plain integer makes parseInt throw
                // out of this click handler.
                if (!TextUtils.isEmpty(defaultTime) && defaultTime.contains("-")) {
                    String[] parts = defaultTime.split("-");
                    if (parts.length >= 3) {
                        year = Integer.parseInt(parts[0]);
                        month = Integer.parseInt(parts[1]);
                        day = Integer.parseInt(parts[2]);
                    }
                }
                // The chosen date string is written back into tvDate, which the save button reads.
                showDataChoiceDialog(context, new ChooseDateDialog.OnClickGetDateListener() {
                    @Override
                    public void onClick(final String date) {
                        tvDate.setText(date);
                    }
                }, year, month, day);
            }
        });


        // Marked cancelable, but the key listener still consumes the first back press.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }).setCancelable(true).create();


        // There is only a save button. Each spinner needs at least one item, because
        // getSelectedItem returns null for an empty adapter and the cast result is dereferenced.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives companytypeid values as strings, not the displayed
                    // names; note the sybx, qzbx argument order.
                    String qzbxCompanyID = String.valueOf(((CompanyInsuranceBean) spClqzbx.getSelectedItem()).companytypeid);
                    String sybxCompanyID = String.valueOf(((CompanyInsuranceBean) spSybx.getSelectedItem()).companytypeid);

                    listener.onPositiveClick(alertDialog, sybxCompanyID, qzbxCompanyID, tvDate.getText().toString());
                } else {
                    alertDialog.dismiss();
                }
            }
        });

        alertDialog.show();
        return alertDialog;
    }

    /**
     * 保养服务
     *
     * @param seletId
     * @param context
     * @param listener
     */
    public static AlertDialog showUpdateByfwDialog(int seletId, final Activity context, final EditTextDialogClickListener listener) {
        // seletId is a position in the maintenance_cycle string array. The listener gets the
        // selected string itself, not its position.
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_by_service, null);
        final View btnConfirm = dialogView.findViewById(R.id.dialog_save_btn);
        final Spinner spByzq = (Spinner) dialogView.findViewById(R.id.sp_byzq);
        String[] items = context.getResources().getStringArray(R.array.maintenance_cycle);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_textview_black, items);
        spByzq.setAdapter(adapter);
        spByzq.setSelection(seletId);
        final AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }).setCancelable(true).create();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick(alertDialog, (String) spByzq.getSelectedItem());
                } else {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
        return alertDialog;
    }

    /**
     * title is a string resource id, passed to setText(int). name and phone prefill the fields,
     * and selectId preselects the relationship spinner.
     */
    public static AlertDialog showECDialog(String name, String phone, int selectId, final Activity context, int title, final OnResultListener listener) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_emergency_contact, null);
        TextView titleTv = (TextView) dialogView.findViewById(R.id.dialog_title);
        titleTv.setText(title);
        View btnConfirm = dialogView.findViewById(R.id.dialog_confirm_btn);
        View btnCancel = dialogView.findViewById(R.id.dialog_cancel_btn);

        final EditText etName = (EditText) dialogView.findViewById(R.id.et_name);
        final EditText etPhone = (EditText) dialogView.findViewById(R.id.et_phone);
        etName.setText(name);
        etPhone.setText(phone);
        final Spinner sp_rp = (Spinner) dialogView.findViewById(R.id.sp_rp);
        String[] items = context.getResources().getStringArray(R.array.rp);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_textview_black, items);
        sp_rp.setAdapter(adapter);
        sp_rp.setSelection(selectId);
        final AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }).setCancelable(true).create();

        // Checks run in order: non-empty name, non-empty phone, then ValidationUtils.isMobileNO.
        // Any failure shows a toast and returns, keeping the dialog open. With no listener the
        // dialog is dismissed without validation.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {

                    EmergencyContact ec = new EmergencyContact();
                    ec.name = etName.getText().toString();
                    ec.phone = etPhone.getText().toString();
                    // Relationship is stored as a one-based position string, so the first entry of
                    // the rp array becomes "1".
                    ec.relationship = String.valueOf((sp_rp.getSelectedItemPosition() + 1));
                    if (TextUtils.isEmpty(ec.name)) {
                        ToastUtils.showShort(context, R.string.input_emergency_contact);
                        return;
                    }
                    if (TextUtils.isEmpty(ec.phone)) {
                        ToastUtils.showShort(context, R.string.input_emergency_phone);
                        return;
                    }
                    if (!ValidationUtils.isMobileNO(ec.phone)) {
                        ToastUtils.showShort(context, R.string.input_correct_phone);
                        return;
                    }
                    // The dialog is dismissed only after onResult returns, so the listener still
                    // sees it open.
                    listener.onResult(ec);

                }
                alertDialog.dismiss();
            }
        });
        // Cancel always just dismisses; the listener is never told.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        return alertDialog;

    }

    /**
     * 日期选择
     *
     * @param mContext
     * @param confirmListener
     */
    public static void showDataChoiceDialog(final Context mContext, final ChooseDateDialog.OnClickGetDateListener confirmListener, Integer year, Integer month, Integer day) {
        // The confirm wrapper dismisses the picker before forwarding the date, so confirmListener
        // runs with it closed; cancel only dismisses. month is expected one-based, as
        // showUpdateISDialog supplies it.
        final ChooseDateDialog dataDialog = new ChooseDateDialog(mContext, R.style.Dialog_Style);
        dataDialog.setTitle(mContext.getResources().getString(R.string.set_date));
        dataDialog.setGetDateButtonListener(mContext.getResources().getString(R.string.ok),
                new ChooseDateDialog.OnClickGetDateListener() {
                    @Override
                    public void onClick(String date) {
                        dataDialog.dismiss();
                        if (confirmListener != null)
                            confirmListener.onClick(date);

                    }

                });
        dataDialog.setCancelGetDateButtonListener(mContext.getResources().getString(R.string.cancel),
                new ChooseDateDialog.OnclickCancelDateListener() {
                    @Override
                    public void onClick() {
                        dataDialog.dismiss();
                    }
                });

        dataDialog.setCurrentYear(year);
        dataDialog.setCurrentMonth(month);
        dataDialog.setCurrentDay(day);
        dataDialog.show();
    }


    /**
     * Called from the insurance dialog's save button. The ids are companytypeid values as strings,
     * date is the text shown in tvDate, and the implementation must dismiss the dialog.
     */
    public interface ISDialogClickListener {
        void onPositiveClick(Dialog dialog, String sybxCompanyId, String qzbxCompanyId, String date);
    }

    /**
     * Implementations must dismiss the dialog themselves; the builders dismiss on their own only
     * when no listener is given.
     */
    public interface DialogClickListener {
        void onPositiveClick(Dialog dialog);

        void onNegativeClick(Dialog dialog);
    }

    /**
     * value is the EditText text in showEditTextDialog, or the selected maintenance-cycle string
     * in showUpdateByfwDialog; onNegativeClick is called only by showEditTextDialog.
     */
    public interface EditTextDialogClickListener {
        void onPositiveClick(Dialog dialog, String value);

        void onNegativeClick(Dialog dialog);
    }

    /**
     * Called only after the name, phone and mobile-number checks pass; the dialog is dismissed
     * right after.
     */
    public interface OnResultListener {
        void onResult(EmergencyContact contact);
    }
}
