package com.lanvofen.android.ym.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.quavator.BaseActivity;
import com.lanvofen.android.ym.utils.ToastUtils;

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
                if (TextUtils.isEmpty(mContentEt.getText().toString().trim())) {
                    ToastUtils.showShort(mContext, R.string.feedback_empty);
                    return;
                }
                ToastUtils.showShort(mContext, R.string.feedback_thanks);
                finish();
            }
        });
    }
}
