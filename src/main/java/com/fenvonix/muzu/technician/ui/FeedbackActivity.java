/*
 * Feedback form. It trims the text and refuses empty input with a toast. Otherwise it posts the
 * text with the user id and auth token and closes the screen once the success callback runs.
 */
package com.fenvonix.muzu.technician.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.http.HttpUtil;
import com.loopj.android.http.RequestParams;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity {
    private EditText mContentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setNaviTitle("意见反馈");
        setLeftNaviImageView(View.VISIBLE, 0, null);
        mContentEt = (EditText) findViewById(R.id.feedback_et_content);
        findViewById(R.id.feedback_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Whitespace-only input trims to empty and is refused like blank input.
        String content = mContentEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入反馈内容");
            return;
        }
        RequestParams params = new RequestParams();
        params.add("userid", getUserID());
        params.add("authn", getLoginAuth());
        params.put("content", content);
        // No request is sent for empty text, so the toast appears without any network call.
        HttpUtil.post(HttpUrl.FEEDBACK_URL, params,
                new ToastResultHandler<String>(new TypeToken<CommonJson<String>>() {
                }) {
                    @Override
                    public void onJsonParseSuccess(String s) {
                        // finish is reached only through onJsonParseSuccess, so the typed text
                        // stays in place if that callback never runs.
                        showToast("提交成功，感谢您的反馈！");
                        finish();
                    }
                });
    }
}
