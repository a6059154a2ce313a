/*
 * Lists the technician's orders. onCreate binds a SimpleAdapter to mOrderData, then posts the
 * session to the order list URL. Each MyOrderItem in the reply becomes one display map, the old
 * rows are replaced, and the adapter is told to redraw.
 */
package com.fenvonix.muzu.technician.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.domain.MyOrderItem;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.http.HttpUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的订单
 *
 */
public class MyOrdersActivity extends BaseActivity {
    /**
     * Backing list shared with the adapter. It is changed in place, never reassigned, because the
     * adapter keeps the reference it was given.
     */
    private ArrayList<HashMap<String, Object>> mOrderData = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        setNaviTitle("我的订单");
        setLeftNaviImageView(View.VISIBLE, 0, null);
        // The key array and the view id array pair by position: "number" fills
        // my_orders_tv_number, "time" fills my_orders_tv_time, and so on.
        mAdapter = new SimpleAdapter(mContext, mOrderData, R.layout.my_orders_list_item,
                new String[] {"number", "time", "people", "cost", "status"},
                new int[] {R.id.my_orders_tv_number, R.id.my_orders_tv_time, R.id.my_orders_tv_people,
                        R.id.my_orders_tv_cost, R.id.my_orders_tv_status});
        ((ListView) findViewById(R.id.my_orders_listview)).setAdapter(mAdapter);
        requestData();
    }

    private void requestData() {
        // When not logged in, no request is made and the list stays empty.
        if (!isLogin())
            return;
        RequestParams params = new RequestParams();
        params.add("userid", getUserID());
        params.add("authn", getLoginAuth());
        HttpUtil.post(HttpUrl.ORDER_LISTINFO_POST_URL, params,
                new ToastResultHandler<ArrayList<MyOrderItem>>(new TypeToken<CommonJson<ArrayList<MyOrderItem>>>() {
                }) {
                    @Override
                    public void onJsonParseSuccess(ArrayList<MyOrderItem> items) {
                        // Clearing first makes a repeated reply replace the rows instead of
                        // appending to them.
                        mOrderData.clear();
                        for (MyOrderItem item : items) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("number", "订单号：" + item.orderid);
                            map.put("time", item.firsttime);
                            map.put("people", item.pepoleNum + "人");
                            map.put("cost", "￥" + item.ordercost);
                            // Status 2 shows as 已完成 and any other value as 进行中. For example, an
                            // order with status 2, one person and cost 65 shows 已完成, 1人 and ￥65.
                            map.put("status", item.status == 2 ? "已完成" : "进行中");
                            mOrderData.add(map);
                        }
                        // Needed because the maps were added behind the adapter's back.
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }
}
