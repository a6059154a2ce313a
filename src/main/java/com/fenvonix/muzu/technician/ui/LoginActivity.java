/*
 * Login screen. It posts the phone number and password. On success it stores the returned user id
 * and auth token through SPUtil under SP_LOGIN_USER_ID and SP_LOGIN_AUTH, broadcasts
 * RELOAD_USERINFO_ACTION and closes.
 */
package com.fenvonix.muzu.technician.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.constant.Constant;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.domain.LoginAuth;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.http.HttpUtil;
import com.fenvonix.muzu.technician.util.SPUtil;
import com.loopj.android.http.RequestParams;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity {
    private EditText mPhoneEt;
    private EditText mPasswordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setNaviTitle("登录");
        setLeftNaviImageView(View.VISIBLE, 0, null);
        mPhoneEt = (EditText) findViewById(R.id.login_et_phone);
        mPasswordEt = (EditText) findViewById(R.id.login_et_password);
        findViewById(R.id.login_btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The phone number is trimmed but the password is not, so spaces in a password are kept.
        String phone = mPhoneEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString();
        // Both fields are required; either one empty stops the request with one shared toast.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            showToast("请输入手机号和密码");
            return;
        }
        RequestParams params = new RequestParams();
        // Unlike the other requests, no userid or authn is sent, since this call is what yields
        // them.
        params.put("drivertel", phone);
        params.put("password", password);
        HttpUtil.post(HttpUrl.LOGIN_POST_URL, params,
                new ToastResultHandler<LoginAuth>(new TypeToken<CommonJson<LoginAuth>>() {
                }) {
                    @Override
                    public void onJsonParseSuccess(LoginAuth loginAuth) {
                        // saveData writes with commit, so both values are stored before the
                        // broadcast and finish.
                        SPUtil.saveData(mContext, Constant.SP_LOGIN_USER_ID, loginAuth.userId);
                        SPUtil.saveData(mContext, Constant.SP_LOGIN_AUTH, loginAuth.authn);
                        // Sent after saving, so receivers reading the preferences see the new
                        // login.
                        sendBroadcast(new Intent(Constant.RELOAD_USERINFO_ACTION));
                        finish();
                    }
                });
    }
}
