/*
 * Shows a text box and a submit button. Submit trims the input and rejects empty text with a
 * toast; otherwise it posts the text through NetWorkManager behind a progress dialog. The reply is
 * parsed into a ServerBaseBean, and only a return code of 0 counts as saved. Every other outcome,
 * including a failed request, leaves the screen open with the text still in place.
 */
package com.lanvofen.android.ym.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.quavator.BaseActivity;
import com.lanvofen.android.ym.entity.ServerBaseBean;
import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.ParserUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

/**
 * 意见反馈：输入内容后提交
 */
public class FeedbackActivity extends BaseActivity {

    private EditText mContentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTitleBar(R.string.feedback);
        mContentEt = (EditText) findViewById(R.id.feedback_et);
        findViewById(R.id.feedback_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming comes first, so input of only spaces such as "   " counts as empty and
                // no request is sent.
                String content = mContentEt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(mContext, R.string.feedback_empty);
                    return;
                }
                sendFeedback(content);
            }
        });
    }

    /** Thanks and closes once the server keeps the text; otherwise the text stays on the screen. */
    private void sendFeedback(String content) {
        DialogUtil.showProgress(this, R.string.loading);
        NetWorkManager.getInstance().sendFeedback(content, new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                // The dialog is closed first in both callbacks, so it goes away whether the
                // request succeeds or fails.
                DialogUtil.closeProgress();
                // When ParserUtils returns null, the reply is handled as a failure, the same as a
                // non-zero return code such as 1.
                ServerBaseBean bean = ParserUtils.getServerBaseBean((String) object);
                if (bean != null && bean.getRetCode() == 0) {
                    ToastUtils.showShort(mContext, R.string.feedback_thanks);
                    finish();
                } else {
                    ToastUtils.showShort(mContext, R.string.send_fail);
                }
            }

            @Override
            public void onFail(ServerError error) {
                DialogUtil.closeProgress();
                ToastUtils.showShort(mContext, R.string.send_fail);
            }
        });
    }
}
