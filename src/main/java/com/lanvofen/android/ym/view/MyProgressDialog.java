/*
 * Dialog that shows the dialog_my_progress layout with a message line. createDialog builds it with
 * the Dialog_Style theme and attaches the given dismiss listener. setMessage writes into the
 * layout's message TextView. Touches outside the dialog do not cancel it.
 */
package com.lanvofen.android.ym.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;

/**
 * 加载进度对话框：转圈 + 一行提示文字
 */
public class MyProgressDialog extends Dialog {

    private TextView mMessageTv;

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_my_progress);
        // Looked up once after setContentView, and setMessage writes to this view.
        mMessageTv = (TextView) findViewById(R.id.progress_message_tv);
        setCanceledOnTouchOutside(false);
    }

    public static MyProgressDialog createDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
        MyProgressDialog dialog = new MyProgressDialog(context, R.style.Dialog_Style);
        dialog.setOnDismissListener(onDismissListener);
        return dialog;
    }

    public void setMessage(CharSequence message) {
        mMessageTv.setText(message);
    }
}
