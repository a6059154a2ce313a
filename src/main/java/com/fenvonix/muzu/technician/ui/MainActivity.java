/*
 * Runs the main screen as a SlidingPaneLayout with a menu fragment on the left and a swappable
 * order fragment on the right. On creation it fetches the user's profile and may warn about a low
 * deposit. It then asks for an unfinished order and, if one exists, resumes work by switching to
 * the result fragment. A broadcast receiver hands incoming push orders to OrderFragment and
 * reloads the profile on request. The current order, push payload, order id and working flag live
 * here and are read and reset by the fragments through the public getters, setters and init().
 */
package com.fenvonix.muzu.technician.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.Manifest;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.application.MuzuApp;
import com.fenvonix.muzu.technician.constant.Constant;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.domain.OrderInfo;
import com.fenvonix.muzu.technician.domain.PushInfo;
import com.fenvonix.muzu.technician.domain.UserInfo;
import com.fenvonix.muzu.technician.fragment.MenuFragment;
import com.fenvonix.muzu.technician.fragment.OrderFragment;
import com.fenvonix.muzu.technician.fragment.OrderPaymentFragment;
import com.fenvonix.muzu.technician.fragment.OrderResultFragment;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.http.HttpUtil;
import com.fenvonix.muzu.technician.util.ActivityStack;
import com.fenvonix.muzu.technician.util.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MainActivity extends BaseActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy, so push and reload broadcasts reach
     * this activity only while it exists.
     */
    private MessageReceiver mMessageReceiver;

    private MenuFragment mMenuFragment;
    private OrderFragment mOrderFragment;
    private FragmentManager mFragmentManager;
    private SlidingPaneLayout mSlidingPaneLayout;

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * after the pane is open always shows the toast rather than exiting.
     */
    private long mExitTime;
    private OrderInfo mOrderInfo;
    private boolean mIsWork;
    /**
     * Name of the fragment now in the right pane. The receiver checks it so a push is applied only
     * while OrderFragment is showing.
     */
    private String mCurrentFragmentName = Constant.FRAGMENT_ORDER;
    private OrderResultFragment mOrderResultFragment;
    private OrderPaymentFragment mOrderPaymentFragment;
    /**
     * Set only from a received push and cleared by init(), so it is null until a push order
     * arrives.
     */
    private String mOrderID;

    private PushInfo mPushInfo;

    public PushInfo getPushInfo() {
        return mPushInfo;
    }

    public OrderInfo getOrderInfo() {
        return mOrderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.mOrderInfo = orderInfo;
    }

    public boolean isWork() {
        return mIsWork;
    }

    public void setWork(boolean isWork) {
        this.mIsWork = isWork;
    }

    /**
     * Clears all per-order state once an order cycle is over. The result fragment is reset only if
     * it was ever created, since switchFragment creates it lazily.
     */
    public void init() {
        mOrderID = null;
        mOrderInfo = null;
        mPushInfo = null;
        if (mOrderResultFragment != null) {
            mOrderResultFragment.initData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // The receiver is registered before the login check, so it is in place even when
        // LoginActivity is opened next.
        registerMessageReceiver();

        if (!isLogin()) {
            toActivity(LoginActivity.class);
        }

        // Called whether or not the login check above passed. requestUserInfo itself does nothing
        // when not logged in.
        requestUserInfo();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority puts this receiver early in ordered delivery of these actions.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(Constant.PUSH_MAIN_ACTION);
        filter.addAction(Constant.RELOAD_USERINFO_ACTION);
        // The permission argument limits delivery to senders that hold the JPush message
        // permission.
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    /**
     * Loads the driver profile, stores it application-wide, refreshes the menu, then chains to
     * getUnfinishedOrder with the same data. If the parse result is null nothing happens. A status
     * other than 2000, or no data, shows the server's message instead.
     */
    private void requestUserInfo() {
        if (isLogin()) {
            RequestParams params = new RequestParams();
            params.add("userid", getUserID());
            params.add("authn", getLoginAuth());
            HttpUtil.post(HttpUrl.GET_DRIVER_URL,
                    params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            try {
                                @SuppressWarnings("unchecked")
                                CommonJson<UserInfo> commonJson = JsonUtils.parseJson2Obj(
                                        content, new TypeToken<CommonJson<UserInfo>>() {
                                        });
                                if (commonJson != null) {
                                    // 2000 is the success status this code checks for in every
                                    // response.
                                    if (2000 == commonJson.status
                                            && commonJson.data != null) {
                                        // Stored before the menu refresh so MenuFragment.setData
                                        // reads the new profile.
                                        MuzuApp.getInstance().setUserInfo(commonJson.data);
                                        if (mMenuFragment != null) {
                                            mMenuFragment.setData();
                                        }
                                        // Null deposits are skipped. A deposit of, say, 80 is
                                        // below 100, so the prompt appears with a button that
                                        // opens ChargeActivity.
                                        if (commonJson.data.deposit != null
                                                && commonJson.data.deposit < 100) {
                                            new AlertDialog.Builder(mContext)
                                                    .setTitle("请充值")
                                                    .setMessage("余额不足，无法接单")
                                                    .setPositiveButton("充值",
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {
                                                                    dialog.dismiss();
                                                                    toActivity(ChargeActivity.class);
                                                                }
                                                            })
                                                    .setNegativeButton("取消",
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            }).create().show();
                                        }
                                        // Runs even when the low-deposit dialog is shown, so an
                                        // unfinished order is still resumed behind it.
                                        getUnfinishedOrder(commonJson.data);
                                    } else {
                                        showToast(commonJson.message);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            showToast("加载用户信息失败！");
                        }
                    });
        }
    }

    /**
     * Needs a non-empty drivertel from the profile, otherwise no request is made. With a returned
     * order it restarts location updates, marks the driver as working, keeps the order and shows
     * the result fragment. With no order the right pane stays as it is. A request failure is
     * ignored silently.
     */
    public void getUnfinishedOrder(UserInfo data) {
        if (isLogin()) {
            if (data != null && !TextUtils.isEmpty(data.drivertel)) {
                RequestParams params = new RequestParams();
                params.add("userid", getUserID());
                params.add("authn", getLoginAuth());
                params.add("drivertel", data.drivertel);
                HttpUtil.post(
                        HttpUrl.GET_UNFINISHED_ORDER_URL,
                        params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                try {
                                    @SuppressWarnings("unchecked")
                                    CommonJson<OrderInfo> commonJson = JsonUtils.parseJson2Obj(
                                            content, new TypeToken<CommonJson<OrderInfo>>() {
                                            });
                                    if (commonJson != null) {
                                        if (2000 == commonJson.status
                                                && commonJson.data != null) {
                                            // resume work
                                            MuzuApp.getInstance().startLoaction();
                                            setWork(true);
                                            // Set before switching so the result fragment can read
                                            // the order through getOrderInfo.
                                            mOrderInfo = commonJson.data;
                                            switchFragment(Constant.FRAGMENT_ORDER_RESULT);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                            }
                        });
            }
        }
    }

    public String getOrderID() {
        return mOrderID;
    }

    /**
     * Puts the menu in the left frame and a fresh OrderFragment in the right frame in a single
     * transaction.
     */
    private void initView() {
        mFragmentManager = getSupportFragmentManager();
        mMenuFragment = new MenuFragment();
        mOrderFragment = new OrderFragment();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_leftfl, mMenuFragment);
        fragmentTransaction.replace(R.id.main_rightfl, mOrderFragment);
        fragmentTransaction.commit();

        mSlidingPaneLayout = (SlidingPaneLayout) findViewById(R.id.main_slidingpanellayout);
        // A transparent fade colour keeps the content panel from being dimmed while the menu pane
        // slides open.
        mSlidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);
        mSlidingPaneLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {

            }
        });
    }

    public SlidingPaneLayout getSlidingPaneLayout() {
        return mSlidingPaneLayout;
    }

    /**
     * Each right-pane fragment is created on first use and reused after that. OrderFragment is
     * re-initialised every time it is shown. A name that matches no branch still updates
     * mCurrentFragmentName but commits an empty transaction.
     */
    public void switchFragment(String fragmentName) {
        this.mCurrentFragmentName = fragmentName;
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (Constant.FRAGMENT_ORDER_RESULT.equals(fragmentName)) {
            if (mOrderResultFragment == null) {
                mOrderResultFragment = new OrderResultFragment();
            }
            fragmentTransaction.replace(R.id.main_rightfl, mOrderResultFragment);
        } else if (Constant.FRAGMENT_ORDER_PAYMENT.equals(fragmentName)) {
            if (mOrderPaymentFragment == null) {
                mOrderPaymentFragment = new OrderPaymentFragment();
            }
            fragmentTransaction.replace(R.id.main_rightfl, mOrderPaymentFragment);
        } else if (Constant.FRAGMENT_ORDER.equals(fragmentName)) {
            if (mOrderFragment == null) {
                mOrderFragment = new OrderFragment();
            }
            mOrderFragment.init();
            fragmentTransaction.replace(R.id.main_rightfl, mOrderFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the activity lifecycle to JPush; paired with onPause below.
        JPushInterface.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(mContext);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // PUSH_CONTENT carries the JSON payload, and PUSH_MESSAGE carries the text passed
            // along to the order fragment.
            if (Constant.PUSH_MAIN_ACTION.equals(intent.getAction())) {
                String pushString = intent.getStringExtra(Constant.PUSH_CONTENT);
                String pushMessage = intent.getStringExtra(Constant.PUSH_MESSAGE);
                if (!TextUtils.isEmpty(pushString)) {
                    try {
                        PushInfo pushInfo = JsonUtils.parseJson2Obj(pushString, PushInfo.class);
                        // A push without an order id is dropped.
                        if (pushInfo != null && !TextUtils.isEmpty(pushInfo.orderid)) {
                            if (Constant.FRAGMENT_ORDER.equals(mCurrentFragmentName)
                                    && mOrderFragment != null) {
                                // A push that arrives while the driver is off work is dropped. So
                                // is one that arrives while the result or payment fragment is
                                // showing.
                                if (!mIsWork)
                                    return;
                                // Closes the menu pane so the incoming order is visible, then
                                // records it for later reads through getPushInfo and getOrderID.
                                mSlidingPaneLayout.closePane();
                                mPushInfo = pushInfo;
                                mOrderID = pushInfo.orderid;
                                mOrderFragment.setOrderInfo(pushInfo, pushMessage);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (Constant.RELOAD_USERINFO_ACTION.equals(intent.getAction())) {
                // The order fragment is reset before the profile is reloaded. The reload may then
                // resume an unfinished order through getUnfinishedOrder.
                if (mOrderFragment != null) {
                    mOrderFragment.init();
                }
                requestUserInfo();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While working, the back key is always consumed and only shows a prompt. Neither button
        // leaves the screen.
        if (mIsWork && keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(mContext).setMessage("请先下班再退出！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When not working, the first back press opens the menu pane. Only with the pane open
            // does the double-press exit apply.
            if (!mSlidingPaneLayout.isOpen()) {
                mSlidingPaneLayout.openPane();
                return true;
            }
            // Presses more than 2000 ms apart only show the toast and restart the timer. For
            // example, presses at 10000 ms and 11500 ms are 1500 apart, so the second one exits.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
                return true;
            } else {
                // Stops location updates before finishing every activity on the stack.
                MuzuApp.getInstance().stopLoaction();
                ActivityStack.getInstance().finishProgram();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before registerMessageReceiver has run.
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }
}
