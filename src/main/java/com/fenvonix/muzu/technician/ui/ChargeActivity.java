/*
 * Recharge screen. It reads an amount and asks the server for a recharge order number. It then
 * hands that order and the same amount to the payment service and shows whether payment finished.
 * The empty-amount check runs before isLogin, so an empty field always gets the toast first.
 */
package com.fenvonix.muzu.technician.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.domain.OrderAmount;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.http.HttpUtil;
import com.loopj.android.http.RequestParams;

import payment.PaymentService;

/**
 * 充值：生成充值订单，交给支付服务
 *
 */
public class ChargeActivity extends BaseActivity {
    private EditText mAmountEt;
    private TextView mResultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        setNaviTitle("充值");
        setLeftNaviImageView(View.VISIBLE, 0, null);
        mAmountEt = (EditText) findViewById(R.id.charge_et_amount);
        mResultTv = (TextView) findViewById(R.id.charge_tv_result);
        findViewById(R.id.charge_btn_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charge();
            }
        });
    }

    private void charge() {
        // Only emptiness is checked. The trimmed text is sent unchanged, and it is final because
        // the success callback reuses it for payment.
        final String amount = mAmountEt.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            showToast("请输入充值金额");
            return;
        }
        if (!isLogin())
            return;
        RequestParams params = new RequestParams();
        params.add("userid", getUserID());
        params.add("authn", getLoginAuth());
        params.put("money", amount);
        // Two steps in sequence: this request creates the order, and payment starts only inside
        // its success callback.
        HttpUtil.post(HttpUrl.GET_ORDERID_URL, params,
                new ToastResultHandler<OrderAmount>(new TypeToken<CommonJson<OrderAmount>>() {
                }) {
                    @Override
                    public void onJsonParseSuccess(OrderAmount orderAmount) {
                        // The boolean from pay picks the result text. For example, false with
                        // order R00000001 gives "支付未完成，订单号：R00000001".
                        boolean paid = PaymentService.pay(mContext, orderAmount.orderNum, amount,
                                HttpUrl.CHARGE_BACK_URL);
                        mResultTv.setText((paid ? "支付成功" : "支付未完成") + "，订单号：" + orderAmount.orderNum);
                    }
                });
    }
}
