/*
 * Shows the details of an order the technician has grabbed, and lets them call the customer or
 * move on to filing the order. The host MainActivity supplies everything. onStart first takes the
 * activity's cached OrderInfo, and only when that is null asks the server for the order by the
 * activity's stored order ID. A fetched order is cached back into the activity, so later starts
 * skip the request. setData copies mOrderInfo into the text views that initView looked up, so
 * initView must have run before setData or initData is called.
 */
package com.fenvonix.muzu.technician.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.constant.Constant;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.domain.OrderInfo;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.http.HttpUtil;
import com.fenvonix.muzu.technician.ui.MainActivity;
import com.fenvonix.muzu.technician.ui.MapActivity;
import com.fenvonix.muzu.technician.util.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 抢单成功界面
 *
 */
public class OrderResultFragment extends Fragment {
    /**
     * Kept across view recreation, so the layout and its listeners are built once and then reused.
     */
    private View mRootView;
    /**
     * Host activity, cast again on each onCreateView. Navigation, login data, the order cache and
     * toasts all go through it.
     */
    private MainActivity mainActivity;

    private Button mSubmitBtn;
    private TextView mFailTv;

    private TextView mId;
    private TextView mTime;
    private TextView mName;
    private TextView mAddress;
    private TextView mPhone;
    private TextView mPriceTv;
    private LinearLayout mPhoneLl;

    /**
     * The order currently shown. It is null until onStart or a successful request fills it, and
     * the click handlers check it before use.
     */
    private OrderInfo mOrderInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();

        // A root left over from an earlier onCreateView is still attached to the old container. A
        // view can have only one parent, so it is detached before being returned again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_order_result, container, false);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }

        return mRootView;
    }

    /**
     * Blanks the same six text views that setData fills, so details of a previous order don't stay
     * visible.
     */
    public void initData(){
        mId.setText("");
        mTime.setText("");
        mName.setText("");
        mAddress.setText("");
        mPhone.setText("");
        mPriceTv.setText("");
    }

    /**
     * Does nothing while mOrderInfo is null, leaving the views as they were.
     */
    public void setData(){
        if(mOrderInfo != null){
            mId.setText(mOrderInfo.orderno);
            mTime.setText(mOrderInfo.starttime);

            // Falls back to the customer's mobile number when the agent name is null or empty.
            if(!TextUtils.isEmpty(mOrderInfo.agentername)){
                mName.setText(mOrderInfo.agentername);
            }else{
                mName.setText(mOrderInfo.customerMobile);
            }

            mAddress.setText(mOrderInfo.origin);
            mPhone.setText(mOrderInfo.customerMobile);
            // Prefixes the yuan sign and two spaces, so an ordercost of 88 is shown as "￥  88".
            mPriceTv.setText("￥  "+mOrderInfo.ordercost);
        }

    }

    private void initView() {
        // An empty title makes setNaviTitle hide the text title and show the image title instead.
        mainActivity.setNaviTitle(mRootView, "");
        // Visibility 0 is View.VISIBLE. The left icon opens the sliding side pane and the right
        // icon opens the map screen.
        mainActivity.setNaviImageView(mRootView, false, 0, R.drawable.nav_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.getSlidingPaneLayout().openPane();
            }
        });
        mainActivity.setNaviImageView(mRootView, true, 0, R.drawable.nav_site, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.toActivity(MapActivity.class);
            }
        });

        mSubmitBtn = (Button) mRootView.findViewById(R.id.order_result_btn_submit);
        mFailTv = (TextView) mRootView.findViewById(R.id.order_result_tv_fail);

        mId = (TextView) mRootView.findViewById(R.id.orderresult_tv_id);
        mTime = (TextView) mRootView.findViewById(R.id.orderresult_tv_time);
        mName = (TextView) mRootView.findViewById(R.id.orderresult_tv_name);
        mAddress = (TextView) mRootView.findViewById(R.id.orderresult_tv_address);
        mPhone = (TextView) mRootView.findViewById(R.id.orderresult_tv_phone);
        mPriceTv = (TextView) mRootView.findViewById(R.id.orderresult_tv_price);
        mPhoneLl = (LinearLayout) mRootView.findViewById(R.id.orderresult_ll_phone);

        // Submitting only asks for confirmation and then switches the host to the payment
        // fragment; no request is sent from here.
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mainActivity)
                        .setMessage("您确定要报单吗？")
                        .setPositiveButton("报单", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                mainActivity.switchFragment(Constant.FRAGMENT_ORDER_PAYMENT);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        mPhoneLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call is
                // placed from here. Nothing happens when there is no order or no mobile number.
                if(mOrderInfo != null && !TextUtils.isEmpty(mOrderInfo.customerMobile)){
                    Intent service = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mOrderInfo.customerMobile));
                    service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(service);
                }
            }
        });

        // The empty listener makes the root clickable, so taps on blank areas are consumed here
        // instead of reaching views underneath.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment refreshes the views from the
        // activity's current order.
        OrderInfo orderInfo =  mainActivity.getOrderInfo();
        if(orderInfo != null){
            mOrderInfo = orderInfo;
            setData();
        }else{
            // With no cached order and no order ID, the views keep whatever they showed before.
            String orderID = mainActivity.getOrderID();
            if(!TextUtils.isEmpty(orderID))
                getOrderInfo(orderID);
        }

    }

    /**
     * Returns without a request when the ID is empty, or when no user ID and auth token are
     * stored, since the request sends both.
     */
    public void getOrderInfo(String orderID){
        if(TextUtils.isEmpty(orderID))
            return;

        if(!mainActivity.isLogin())
            return;

        try {
            RequestParams params = new RequestParams();
            params.add("userid",mainActivity.getUserID());
            params.add("authn",mainActivity.getLoginAuth());
            params.add("orderid",orderID);

            HttpUtil.post(HttpUrl.GET_ORDERINFO_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    try{
                        // The server wraps the order in a CommonJson envelope. Status 2000 with
                        // non-null data is the only success case.
                        CommonJson<OrderInfo> commonJson = JsonUtils.parseJson2Obj(s, new TypeToken<CommonJson<OrderInfo>>(){});
                        if(commonJson != null){
                            if(2000 == commonJson.status.intValue() && commonJson.data != null){

                                mOrderInfo = commonJson.data;
                                // Caching the order in the activity lets the next onStart show it
                                // without another request.
                                mainActivity.setOrderInfo(mOrderInfo);
                                setData();
                            }else{
                                // Any other status shows the server's message; showToast ignores
                                // an empty one.
                                mainActivity.showToast(commonJson.message);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    super.onFailure(throwable, s);
                    // Network or HTTP failures only show a generic toast and leave the views
                    // unchanged.
                    mainActivity.showToast("请求失败！");
                }
            });
        }catch(Exception e){

        }
    }
}
