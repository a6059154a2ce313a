/*
 * Edits the name, sex and portrait. Saving takes one or two requests: a newly picked image is
 * uploaded first and the returned path becomes portraiturl, otherwise the cached UserInfo's
 * portrait URL is reused. The profile update then broadcasts RELOAD_USERINFO_ACTION and closes the
 * screen. mPicUri links the picker result in onActivityResult to save.
 */
package com.fenvonix.muzu.technician.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.application.MuzuApp;
import com.fenvonix.muzu.technician.constant.Constant;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.domain.UserInfo;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.http.HttpUtil;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 编辑个人资料：头像、姓名、性别
 *
 */
public class EditInfoActivity extends BaseActivity {
    /**
     * Request code matched against the picker result in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;
    private ImageView mPicIv;
    private EditText mNameEt;
    private RadioButton mMaleRb;
    /**
     * Set only after the picked image opens without an IOException; null means the current
     * portrait is kept.
     */
    private Uri mPicUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        setNaviTitle("编辑资料");
        setLeftNaviImageView(View.VISIBLE, 0, null);
        setNaviRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mPicIv = (ImageView) findViewById(R.id.edit_iv_pic);
        mNameEt = (EditText) findViewById(R.id.edit_et_name);
        mMaleRb = (RadioButton) findViewById(R.id.edit_rb_male);
        mPicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        // With no cached user, the fields stay blank and neither radio button is checked.
        UserInfo userInfo = MuzuApp.getInstance().getUserInfo();
        if (userInfo != null) {
            mNameEt.setText(userInfo.drivername);
            // Any driversex other than 1, e.g. 0, checks female instead.
            mMaleRb.setChecked(userInfo.driversex == 1);
            ((RadioButton) findViewById(R.id.edit_rb_female)).setChecked(userInfo.driversex != 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The stream is opened here only for the preview and closed by try-with-resources;
            // save reopens the URI for upload.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                mPicIv.setImageBitmap(BitmapFactory.decodeStream(in));
                mPicUri = data.getData();
            } catch (IOException e) {
                showToast("头像读取失败");
            }
        }
    }

    private void save() {
        // The name is required; sex always has a value and the portrait is optional.
        if (TextUtils.isEmpty(mNameEt.getText().toString().trim())) {
            showToast("请输入姓名");
            return;
        }
        if (mPicUri == null) {
            UserInfo userInfo = MuzuApp.getInstance().getUserInfo();
            // An empty string is sent when no user info is cached.
            updateInfo(userInfo == null ? "" : userInfo.portraiturl);
            return;
        }
        RequestParams params = new RequestParams();
        try {
            // The upload always uses the file name portrait.png, whatever image type was picked.
            params.put("file", getContentResolver().openInputStream(mPicUri), "portrait.png");
        } catch (FileNotFoundException e) {
            showToast("头像读取失败");
            return;
        }
        // Chains to updateInfo with the path the server returns, e.g. upload/1.png.
        HttpUtil.post(HttpUrl.UPLOAD_URL, params, new SaveHandler() {
            @Override
            public void onJsonParseSuccess(String path) {
                updateInfo(path);
            }
        });
    }

    private void updateInfo(String portraitUrl) {
        RequestParams params = new RequestParams();
        params.add("userid", getUserID());
        params.add("authn", getLoginAuth());
        params.put("drivername", mNameEt.getText().toString().trim());
        // Sex is sent as 1 for male and 0 otherwise, matching how onCreate reads driversex.
        params.put("driversex", mMaleRb.isChecked() ? "1" : "0");
        params.put("portraiturl", portraitUrl);
        HttpUtil.post(HttpUrl.UPDATE_USERINFO_POST_URL, params, new SaveHandler() {
            @Override
            public void onJsonParseSuccess(String s) {
                // Broadcast before finish so listening screens refresh the shown profile.
                sendBroadcast(new Intent(Constant.RELOAD_USERINFO_ACTION));
                showToast("保存成功");
                finish();
            }
        });
    }

    /**
     * Handler type shared by both save requests, whose payload is a plain string.
     */
    private class SaveHandler extends ToastResultHandler<String> {
        SaveHandler() {
            super(new TypeToken<CommonJson<String>>() {
            });
        }
    }
}
