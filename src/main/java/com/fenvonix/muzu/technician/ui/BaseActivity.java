/*
 * Shared base for the app's activities. It registers each instance in ActivityStack on creation,
 * and provides toasts, screen navigation, the common title bar, stored login and push identifiers,
 * and a modal progress dialog. The navigation setters take an optional root view, so a fragment
 * can apply them to its own inflated layout; with null they search the activity's content.
 * ToastResultHandler ties ResultHandler to showToast, so requests made from an activity report
 * errors without extra code.
 */
package com.fenvonix.muzu.technician.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.constant.Constant;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.http.ResultHandler;
import com.fenvonix.muzu.technician.util.ActivityStack;
import com.fenvonix.muzu.technician.util.SPUtil;

import java.util.Set;

/**
 * Activity基类，负责Toast封装等；
 *
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Set at construction to the activity itself, so subclasses and inner adapters can use it as a
     * Context.
     */
    protected Context mContext = this;
    private Toast mToast;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
    }

    /**
     * 提示框。
     *
     * @param text 提示内容
     */
    public void showToast(String text) {
        // Null or empty text is ignored. A single Toast is reused, so a new message replaces the
        // one showing instead of queuing behind it.
        if (!TextUtils.isEmpty(text)) {
            if (mToast == null) {
                mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(text);
            }
            mToast.show();
        }
    }

    public void toActivity(Class<?> cls) {
        Intent intent = new Intent(mContext, cls);
        startActivity(intent);
    }

    public void setNaviTitle(String titleText) {
        setNaviTitle(null, titleText);
    }

    /**
     * Both title views are looked up and toggled. Non-empty text shows the text view and hides the
     * image; empty or null text does the reverse.
     */
    public void setNaviTitle(View rootView, String titleText) {
        View titleTv, titleIv;
        if (rootView == null) {
            titleTv = findViewById(R.id.navi_tv_title);
            titleIv = findViewById(R.id.navi_iv_title);
        } else {
            titleTv = rootView.findViewById(R.id.navi_tv_title);
            titleIv = rootView.findViewById(R.id.navi_iv_title);
        }

        if (!TextUtils.isEmpty(titleText)) {
            ((TextView) titleTv).setText(titleText);
            titleTv.setVisibility(View.VISIBLE);
            titleIv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.GONE);
            titleIv.setVisibility(View.VISIBLE);
        }
    }

    public void setRightNaviImageView(int visibility, int resId, View.OnClickListener onClickListener) {
        setNaviImageView(null, true, visibility, resId, onClickListener);
    }

    public void setLeftNaviImageView(int visibility, int resId, View.OnClickListener onClickListener) {
        setNaviImageView(null, false, visibility, resId, onClickListener);
    }

    /**
     * When right is true, navi_iv_right is used instead of navi_iv_left. A view that isn't found
     * is skipped.
     */
    public void setNaviImageView(View rootView, boolean right, int visibility, int resId, View.OnClickListener onClickListener) {
        int id = R.id.navi_iv_left;
        if (right)
            id = R.id.navi_iv_right;
        View view;
        if (rootView == null)
            view = findViewById(id);
        else
            view = rootView.findViewById(id);

        if (view != null) {
            ImageView iv = (ImageView) view;
            iv.setVisibility(visibility);
            // A resId of 0 keeps the image set in the layout.
            if (resId != 0)
                iv.setImageResource(resId);

            // Without a listener the icon closes the current activity, so it acts as a back
            // button.
            if (onClickListener == null) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                iv.setOnClickListener(onClickListener);
            }
        }
    }

    public void setNaviRightText(String text, View.OnClickListener onClickListener) {
        setNaviRightText(null, text, onClickListener);
    }

    public void setNaviRightText(View rootView, String text, View.OnClickListener onClickListener) {
        View view;
        if (rootView == null)
            view = findViewById(R.id.navi_tv_right);
        else
            view = rootView.findViewById(R.id.navi_tv_right);

        if (view != null) {
            TextView tv = (TextView) view;
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);

            // A null listener leaves any listener set earlier in place.
            if (onClickListener != null)
                tv.setOnClickListener(onClickListener);
        }
    }

    public boolean isLogin() {
        // Logged in means both the stored user ID and the stored auth token are non-empty; each
        // read falls back to an empty string.
        return !TextUtils.isEmpty(getUserID()) && !TextUtils.isEmpty(getLoginAuth());
    }

    public String getLoginAuth() {
        return (String) SPUtil.getData(mContext, Constant.SP_LOGIN_AUTH, "");
    }

    public String getUserID() {
        return (String) SPUtil.getData(mContext, Constant.SP_LOGIN_USER_ID, "");
    }

    public String getPushID() {
        // Prefers the live push registration ID, storing it and setting it as the push alias. When
        // none is available yet, the last stored ID is returned, which may be empty.
        String pushID = JPushInterface.getRegistrationID(mContext);
        if (TextUtils.isEmpty(pushID)) {
            pushID = (String) SPUtil.getData(mContext, Constant.SP_PUSH_ID, "");
        } else {
            SPUtil.saveData(mContext, Constant.SP_PUSH_ID, pushID);
            JPushInterface.setAlias(mContext,pushID,new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {

                }
            });

        }
        return pushID;
    }

    public void startProgressDialog() {
        // Created once and reused. Touching outside does not dismiss it, so callers must call
        // stopProgressDialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("请求中，请稍后...");
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        mProgressDialog.show();
    }

    public void stopProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 请求结果处理：失败时提示服务端的消息或请求失败
     */
    public class ToastResultHandler<T> extends ResultHandler<T> {
        /**
         * As an inner class it can call the enclosing activity's showToast. It handles failures
         * only, so callers still override onJsonParseSuccess.
         */
        public ToastResultHandler(TypeToken<CommonJson<T>> typeToken) {
            super(typeToken);
        }

        @Override
        public void onJsonParseFail(String message) {
            showToast(message);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            showToast("请求失败！");
        }
    }
}
