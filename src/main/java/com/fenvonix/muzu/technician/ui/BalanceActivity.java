/*
 * Shows the technician's balance from the user info cached in the app, and links to the
 * transaction detail and recharge screens. initView builds the navigation bar and a placeholder
 * amount. setData then overwrites the placeholder when cached user info exists; no request is made
 * here.
 */
package com.fenvonix.muzu.technician.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.application.MuzuApp;
import com.fenvonix.muzu.technician.domain.UserInfo;

/**
 * 余额
 *
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener {
    private TextView mBalanceTv;
    private LinearLayout mDetailLl;
    private Button mChargeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        initView();
        setData();
    }

    private void initView() {
        setNaviTitle("余额");
        // A null listener makes the left icon finish the activity, so it acts as a back button.
        setLeftNaviImageView(View.VISIBLE, 0, null);
        setRightNaviImageView(View.GONE, 0, null);

        mBalanceTv = (TextView) findViewById(R.id.balance_tv_balance);
        mDetailLl = (LinearLayout) findViewById(R.id.balance_ll_detail);
        mChargeBtn = (Button) findViewById(R.id.balance_btn_charge);

        // The placeholder "--" stays visible when no user info is cached.
        mBalanceTv.setText(Html.fromHtml("余额    <font color='#FDCA00'>" + "￥" + "--" + "</font>"));
        mDetailLl.setOnClickListener(this);
        mChargeBtn.setOnClickListener(this);
    }

    private void setData(){
        UserInfo userInfo = MuzuApp.getInstance().getUserInfo();
        // Reads only the cached UserInfo, so the amount is whatever was last stored. For example,
        // a deposit of 120 renders as ￥120 in yellow after the label.
        if(userInfo != null)
            mBalanceTv.setText(Html.fromHtml("余额    <font color='#FDCA00'>" + "￥" + userInfo.deposit + "</font>"));
    }

    @Override
    public void onClick(View v) {
        // Routes by view id, because the activity is the single listener for both the detail row
        // and the charge button.
        switch (v.getId()) {
            case R.id.balance_ll_detail:
                toActivity(BalanceDetailActivity.class);
                break;

            case R.id.balance_btn_charge:
                toActivity(ChargeActivity.class);
                break;

            default:
                break;
        }
    }
}
