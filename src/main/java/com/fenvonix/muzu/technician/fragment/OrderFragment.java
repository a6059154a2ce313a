/*
 * Shows the order pushed to the technician and drives the on-duty, off-duty and claim-order flow
 * against the server. setOrderInfo fills the order panel from a push message and enables the seize
 * button. A seize click checks the user's deposit, then postOrder sends the claim and, on status
 * 2000, switches to the result fragment. requestIsWork posts the job status and, on success,
 * starts or stops location tracking and push delivery and changes which buttons are live. init
 * resets the panel to the on-duty, no-order state.
 */
package com.fenvonix.muzu.technician.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.application.MuzuApp;
import com.fenvonix.muzu.technician.constant.Constant;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.domain.PushInfo;
import com.fenvonix.muzu.technician.domain.UserInfo;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.http.HttpUtil;
import com.fenvonix.muzu.technician.ui.ChargeActivity;
import com.fenvonix.muzu.technician.ui.MainActivity;
import com.fenvonix.muzu.technician.ui.MapActivity;
import com.fenvonix.muzu.technician.util.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

public class OrderFragment extends Fragment implements View.OnClickListener {
	private View mRootView;
	private TextView mOrderTv;
	private TextView mAddressTv;
	private TextView mPeopleNumTv;
	private TextView mDistanceTv;
	private Button mSeizeBtn;
	private Button mWorkBtn;
	private Button mAfterWorkBtn;
	private MainActivity mainActivity;
	private TextView mNoOrderTv;
	private RelativeLayout mNewOrderRl;
	/**
	 * Id of the order last accepted by setOrderInfo, sent by postOrder when the seize button is
	 * clicked.
	 */
	private String mOrderID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity = (MainActivity)getActivity();
		// The root view is inflated once and reused. On later calls it is first detached from its
		// old parent, because a view with a parent cannot be added again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_order, container, false);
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
		// This fragment is passed as the listener; onClick's navi_iv_left and navi_iv_right cases
		// open the sliding pane and the map.
		mainActivity.setNaviImageView(mRootView, false, 0, R.drawable.nav_user, this);
		mainActivity.setNaviImageView(mRootView, true, 0, R.drawable.nav_site, this);
		
		mOrderTv = (TextView)mRootView.findViewById(R.id.order_tv_title);
		mAddressTv = (TextView)mRootView.findViewById(R.id.order_tv_address);
		mNoOrderTv = (TextView)mRootView.findViewById(R.id.order_tv_noorder);
		mPeopleNumTv = (TextView)mRootView.findViewById(R.id.order_tv_num);
		mDistanceTv = (TextView)mRootView.findViewById(R.id.order_tv_distance);
		mSeizeBtn = (Button)mRootView.findViewById(R.id.order_btn_seize);
		mAfterWorkBtn = (Button)mRootView.findViewById(R.id.order_btn_afterwork);
		mWorkBtn = (Button)mRootView.findViewById(R.id.order_btn_work);
		mNewOrderRl = (RelativeLayout)mRootView.findViewById(R.id.order_rl_neworder);
		
		// Only the work button is wired here. The seize button gets its listener in setOrderInfo,
		// and the off-work button gets its listener in init.
		mWorkBtn.setOnClickListener(this);
		// An empty listener makes the root clickable, so taps on empty areas are consumed here
		// rather than passing to views underneath.
		mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
	}
	
	@Override
	public void onStart() {
		// The push id label is refreshed from the activity on every start, not only on first
		// inflation.
		TextView tv = (TextView)mRootView.findViewById(R.id.push_id);
		tv.setText(mainActivity.getPushID());
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_btn_seize:
			UserInfo userInfo = MuzuApp.getInstance().getUserInfo();
			// A deposit below 100 (e.g. 99) shows a top-up dialog instead of claiming. A null
			// userInfo skips this check, but postOrder then returns early on the null user.
			if (userInfo != null && userInfo.deposit < 100) {
				new AlertDialog.Builder(mainActivity)
				.setTitle("请充值")
				.setMessage("余额不足，无法接单")
				.setPositiveButton("充值", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mainActivity.toActivity(ChargeActivity.class);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
				}).create().show();
			}
			else {
				// The seize listener is set only in setOrderInfo, after mOrderID has been assigned
				// a non-empty id.
				postOrder(mOrderID);
			}
			break;
		case R.id.order_btn_afterwork://下班
			requestIsWork(0);
			break;
		case R.id.order_btn_work://上班
			requestIsWork(1);
			break;
		case R.id.navi_iv_left:
			mainActivity.getSlidingPaneLayout().openPane();
			break;
		case R.id.navi_iv_right:
			mainActivity.toActivity(MapActivity.class);
			break;
		default:
			break;
		}
	}
	
	public void setOrderInfo(PushInfo pushInfo, String address) {
		// Incomplete pushes are ignored and leave the panel unchanged.
		if (TextUtils.isEmpty(pushInfo.orderid) || TextUtils.isEmpty(address) || pushInfo.pepolenum == null) {
			return;
		}
		
		mOrderID = pushInfo.orderid;
		mAddressTv.setText(address);
		mPeopleNumTv.setText(pushInfo.pepolenum + "人");
		mNoOrderTv.setVisibility(View.GONE);
		mNewOrderRl.setVisibility(View.VISIBLE);
		
		// Clearing the distance first keeps an earlier order's distance from showing when location
		// or coordinates are missing.
		mDistanceTv.setText("");
		BDLocation location = MuzuApp.getInstance().getLocation();
		// A latitude or longitude of exactly 0 is treated as no coordinates, so no distance is
		// shown.
		if (location != null && pushInfo.latitude.doubleValue() != 0 && pushInfo.longitude.doubleValue() != 0) {
			// Arguments go longitude first, then latitude, matching getDistance's parameter order.
			String distanceStr = getDistance(location.getLongitude(), location.getLatitude(), pushInfo.longitude, pushInfo.latitude);
			mDistanceTv.setText("距离" + distanceStr + "km");
		}
		
		mSeizeBtn.setBackgroundResource(R.drawable.bg_circle);
		// While an order is offered, the work button is disabled and the seize button is enabled.
		mWorkBtn.setClickable(false);
		mSeizeBtn.setClickable(true);
		mSeizeBtn.setOnClickListener(this);
	}
	
	/**
	 * 计算两点之间的距离
	 * @param f1 第一点经度
	 * @param w1 第一点纬度
	 * @param f2 第二点经度
	 * @param w2 第二点纬度
	 * @return 距离（千米），保留两位小数
	 */
	public String getDistance(double f1, double w1, double f2, double w2) {
        // Haversine distance on a sphere of radius 6378137 m. Example: (0°,0°) to (1°,0°) gives a
        // = 0 and b ≈ 0.017453, so sin(b/2) ≈ 0.0087265 and d ≈ 2·6378137·0.0087266 ≈ 111319 m,
        // returned as "111.32".
        double EARTH_RADIUS = 6378137.0;
		double a, b, d, sa2, sb2;
        double lat1 = Math.PI * w1 / 180.0;
        double lat2 = Math.PI * w2 / 180.0;
        a = lat1 - lat2;
        b = (f1 - f2) * Math.PI / 180.0;
        sa2 = Math.sin(a / 2.0);
        sb2 = Math.sin(b / 2.0);
        d = 2 * EARTH_RADIUS * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2) * sb2 * sb2));
        // "#0.00" keeps a leading zero and two decimals, so 0.5 km becomes "0.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(d / 1000.0);
	}
	
	/*
	 * 司机接单
	 */
	private void postOrder(String orderID) {
		final UserInfo userInfo = MuzuApp.getInstance().getUserInfo();
		PushInfo pushInfo = mainActivity.getPushInfo();
		if (!mainActivity.isLogin() || userInfo == null || TextUtils.isEmpty(userInfo.drivertel) 
				|| pushInfo == null || TextUtils.isEmpty(pushInfo.useMeid)) {
			// The guard returns before the progress dialog starts, so nothing needs undoing.
			return;
		}
		
		RequestParams params = new RequestParams();
		params.add("userid", mainActivity.getUserID());
		params.add("authn", mainActivity.getLoginAuth());
		params.put("drivertel", userInfo.drivertel);
		params.put("orderid", orderID);
		params.put("meid", pushInfo.useMeid);
		
		// The dialog is stopped in both onSuccess and onFailure, so every completed request
		// dismisses it.
		mainActivity.startProgressDialog();
		String url = HttpUrl.GET_ORDER_URL;
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				mainActivity.stopProgressDialog();
				// A parse exception is only printed; the dialog is already stopped and the panel
				// stays as it was.
				try {
					CommonJson<String> commonJson = JsonUtils.parseJson2Obj(content, new TypeToken<CommonJson<String>>(){});
					if (commonJson != null) {
						// Status 2000 means the claim was accepted. Any other status resets the
						// panel.
						if (2000 == commonJson.status) {
							mainActivity.switchFragment(Constant.FRAGMENT_ORDER_RESULT);
						}
						else {
							init();
							// This must run after init, because init writes the default "暂无订单"
							// text that the server message replaces.
							mNoOrderTv.setText(commonJson.message);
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
	
	/**
	 * isWork 1 means on duty and 0 means off duty, sent as jobstatus "1" or "0". Other values are
	 * posted but change nothing on success. A failed request also leaves the UI unchanged.
	 */
	public void requestIsWork(final int isWork) {
		if (!mainActivity.isLogin()) {
			return;
		}
		
		RequestParams params = new RequestParams();
		params.add("userid", mainActivity.getUserID());
		params.add("authn", mainActivity.getLoginAuth());
		params.put("jobstatus", isWork + "");
		
		String url = HttpUrl.WORK_POST_URL;
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					CommonJson<String> commonJson = JsonUtils.parseJson2Obj(content, new TypeToken<CommonJson<String>>(){});
					if (commonJson != null && 2000 == commonJson.status) {
						if (1 == isWork) {//上班
							MuzuApp.getInstance().startLoaction();
							// init greys the work and seize buttons and makes the off-work button
							// live.
							init();
							mainActivity.setWork(true);
							JPushInterface.resumePush(mainActivity);
						}
						else if (0 == isWork) {//下班
							MuzuApp.getInstance().stopLoaction();
							// Off duty, only the work button stays live. Seize and off-work are
							// greyed and made unclickable, and the order panel is hidden.
							mWorkBtn.setBackgroundResource(R.drawable.bg_circle);
							mAfterWorkBtn.setBackgroundResource(R.drawable.bg_gray_circle);
							mSeizeBtn.setBackgroundResource(R.drawable.bg_gray_circle);
							mAfterWorkBtn.setClickable(false);
							mSeizeBtn.setClickable(false);
							mWorkBtn.setOnClickListener(OrderFragment.this);
							mNewOrderRl.setVisibility(View.GONE);
							mNoOrderTv.setText("请先上班才能开始接单！");
							mNoOrderTv.setVisibility(View.VISIBLE);
							mainActivity.setWork(false);
							// Stopping push delivery means no new orders arrive while off duty;
							// the on-duty branch resumes it.
							JPushInterface.stopPush(mainActivity);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Resets to on duty with no order: the off-work button is enabled, seize is disabled, and the
	 * order panel is hidden. It runs after going on duty, after a rejected claim, and from outside
	 * the class.
	 */
	public void init() {
		mWorkBtn.setBackgroundResource(R.drawable.bg_gray_circle);
		mSeizeBtn.setBackgroundResource(R.drawable.bg_gray_circle);
		mAfterWorkBtn.setBackgroundResource(R.drawable.bg_circle);
		mAfterWorkBtn.setOnClickListener(OrderFragment.this);
		mNoOrderTv.setText("暂无订单");
		mNoOrderTv.setVisibility(View.VISIBLE);
		mNewOrderRl.setVisibility(View.GONE);
		mSeizeBtn.setClickable(false);
	}
}
