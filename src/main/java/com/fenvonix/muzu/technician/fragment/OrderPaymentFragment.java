/*
 * Lets the technician choose a price or cash for the current order and report it as finished. The
 * radio group records the choice in mPayType and mOrdercost. onStart labels each option with the
 * order's driver count. Submit posts the order id, price and pay type. On status 2000 it
 * broadcasts a user-info reload, resets the activity and this fragment, and returns to the order
 * fragment.
 */
package com.fenvonix.muzu.technician.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.application.MuzuApp;
import com.fenvonix.muzu.technician.constant.Constant;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.domain.OrderInfo;
import com.fenvonix.muzu.technician.domain.UserInfo;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.http.HttpUtil;
import com.fenvonix.muzu.technician.ui.MainActivity;
import com.fenvonix.muzu.technician.ui.MapActivity;
import com.fenvonix.muzu.technician.util.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class OrderPaymentFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private MainActivity mainActivity;
	private View mRootView;
	private Button mSubmitBtn;
	private RadioGroup mRadioGroup;
	private RadioButton mRb65;
	private RadioButton mRb55;
	private RadioButton mRb45;
	private RadioButton mRbCash;
	/**
	 * The defaults equal the values set for payfragment_rb_65. Priced options use payType 1; cash
	 * uses payType 2 with price 0.
	 */
	private int mPayType = 1, mOrdercost = 65;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity = (MainActivity)getActivity();
		// The root view is inflated once; on reuse it is detached from its old parent before being
		// returned.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_order_payment, container, false);
			initView();
		}
		else {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		return mRootView;
	}
	
	private void initView() {
		mainActivity.setNaviTitle(mRootView, "");
		mainActivity.setNaviImageView(mRootView, false, 0, R.drawable.nav_user, this);
		mainActivity.setNaviImageView(mRootView, true, 0, R.drawable.nav_site, this);
		
		mSubmitBtn = (Button)mRootView.findViewById(R.id.orderpayment_btn_submit);
		mRadioGroup = (RadioGroup)mRootView.findViewById(R.id.orderpayment_radiogroup);
		mRb65 = (RadioButton)mRootView.findViewById(R.id.payfragment_rb_65);
		mRb55 = (RadioButton)mRootView.findViewById(R.id.payfragment_rb_55);
		mRb45 = (RadioButton)mRootView.findViewById(R.id.payfragment_rb_45);
		mRbCash = (RadioButton)mRootView.findViewById(R.id.payfragment_rb_cash);
		
		mRadioGroup.setOnCheckedChangeListener(this);
		mSubmitBtn.setOnClickListener(this);
		// Making the root clickable consumes taps on empty areas of the form.
		mRootView.setOnClickListener(this);
	}
	
	/**
	 * Re-checking the 65 option leaves mPayType 1 and mOrdercost 65: either onCheckedChanged
	 * fires, or the option was already checked with those values. The labels lose their driver
	 * counts.
	 */
	public void init() {
		mRb65.setChecked(true);
		mRb65.setText("65元");
		mRb55.setText("55元");
		mRb45.setText("45元");
		mRbCash.setText("现金");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		OrderInfo orderInfo = mainActivity.getOrderInfo();
		// Counts are appended only when drivercount is present; otherwise the previous labels
		// stay.
		if (orderInfo != null && !TextUtils.isEmpty(orderInfo.drivercount)) {
			mRb65.setText("65元        " + orderInfo.drivercount + "人");
			mRb55.setText("55元        " + orderInfo.drivercount + "人");
			mRb45.setText("45元        " + orderInfo.drivercount + "人");
			mRbCash.setText("现金        " + orderInfo.drivercount + "人");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_iv_left:
			mainActivity.getSlidingPaneLayout().openPane();
			break;
		case R.id.navi_iv_right:
			mainActivity.toActivity(MapActivity.class);
			break;
		case R.id.orderpayment_btn_submit:
			postOrder();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.payfragment_rb_65:
			mPayType = 1;
			mOrdercost = 65;
			break;
		case R.id.payfragment_rb_55:
			mPayType = 1;
			mOrdercost = 55;
			break;
		case R.id.payfragment_rb_45:
			mPayType = 1;
			mOrdercost = 45;
			break;
		case R.id.payfragment_rb_cash:
			mPayType = 2;
			mOrdercost = 0;
			break;
		default:
			break;
		}
	}

	/*
	 * 完成订单
	 */
	private void postOrder() {
		OrderInfo orderInfo = mainActivity.getOrderInfo();
		UserInfo userInfo = MuzuApp.getInstance().getUserInfo();
		// Missing required order or user data ends the submit silently. agenterid is not checked.
		if (!mainActivity.isLogin() || orderInfo == null || TextUtils.isEmpty(orderInfo.customerMobile) 
				|| TextUtils.isEmpty(orderInfo.orderno) || TextUtils.isEmpty(orderInfo.drivercount)
				|| userInfo == null || TextUtils.isEmpty(userInfo.drivertel) || TextUtils.isEmpty(orderInfo.id)) {
			return;
		}
		
		RequestParams params = new RequestParams();
		params.add("userid", mainActivity.getUserID());
		params.add("authn", mainActivity.getLoginAuth());
		params.put("orderid", orderInfo.id);
		params.put("agenterid", orderInfo.agenterid);
		// Price and pay type go as strings, so cash sends price "0" and payType "2".
		params.put("price", mOrdercost + "");
		params.put("driverTel", userInfo.drivertel);
		params.put("pepolenum", orderInfo.drivercount);
		params.put("payType", mPayType + "");
		
		mainActivity.startProgressDialog();
		String url = HttpUrl.POST_ORDER_URL;
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				mainActivity.stopProgressDialog();
				try {
					CommonJson<String> commonJson = JsonUtils.parseJson2Obj(content, new TypeToken<CommonJson<String>>(){});
					if (commonJson != null) {
						// Steps on success: broadcast, reset the activity, reset this form, then
						// switch fragments.
						if (2000 == commonJson.status) {//成功
							mainActivity.showToast("报单成功！");
							Intent intent = new Intent(Constant.RELOAD_USERINFO_ACTION);
							mainActivity.sendBroadcast(intent);
							mainActivity.init();
							init();
							mainActivity.switchFragment(Constant.FRAGMENT_ORDER);
						}
						else {
							// Any other status shows the server message and keeps this fragment
							// and its selection.
							mainActivity.showToast(commonJson.message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				mainActivity.stopProgressDialog();
				mainActivity.showToast("请求失败");
				super.onFailure(error, content);
			}
		});
	}
}
