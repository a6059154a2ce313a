/*
 * Lists the technician's account transactions fetched from the server. onCreate creates an empty
 * list, binds the ListView to an inner adapter, then requests the records. On success the list
 * field is replaced and the adapter notified. The adapter reads the field on every call, so
 * swapping the reference is enough to refresh the rows. A progress dialog covers the request and
 * is closed on both success and failure.
 */
package com.fenvonix.muzu.technician.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.domain.AmountInfo;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.http.HttpUtil;
import com.fenvonix.muzu.technician.util.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 余额明细
 *
 */
public class BalanceDetailActivity extends BaseActivity {
    /**
     * Read directly by the adapter; it is replaced, not changed in place, when data arrives.
     */
    private ArrayList<AmountInfo> mBalanceDetailData;
    private ListView mListView;
    private BalanceDetailAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_detail);

        mBalanceDetailData = new ArrayList<AmountInfo>();

        initView();
        requestData();
    }

    /**
     * Does nothing when no user ID or auth token is stored, so the list stays empty.
     */
    private void requestData(){
        if(isLogin()){
            RequestParams params = new RequestParams();
            params.add("userid", getUserID());
            params.add("authn",getLoginAuth());
            startProgressDialog();
            HttpUtil.post(HttpUrl.GET_AMOUNT_DETAIL_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    // Closed before parsing, so an exception while parsing can't leave the dialog
                    // showing.
                    stopProgressDialog();

                    try{
                        CommonJson<ArrayList<AmountInfo>> commonJson = JsonUtils.parseJson2Obj(s,
                                new TypeToken<CommonJson<ArrayList<AmountInfo>>>(){});
                        if(commonJson != null){
                            // Status 2000 with non-null data counts as success. Otherwise the
                            // server's message is toasted and the old list is kept.
                            if(2000 == commonJson.status.intValue() && commonJson.data != null){
                                mBalanceDetailData = commonJson.data;
                                mAdapter.notifyDataSetChanged();
                            }else{
                                showToast(commonJson.message);
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    super.onFailure(throwable, s);
                    // Failure must close the dialog too, because touching outside it does not
                    // dismiss it.
                    stopProgressDialog();
                    showToast("请求失败！");
                }
            });

        }
    }
    private void initView(){
        setNaviTitle("余额明细");
        setLeftNaviImageView(View.VISIBLE, 0, null);

        mListView = (ListView) findViewById(R.id.balance_detail_listview);
        mAdapter = new BalanceDetailAdapter();
        mListView.setAdapter(mAdapter);
        // Item clicks are accepted and ignored.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }

    class BalanceDetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView can be bound before any data exists.
            return mBalanceDetailData == null ? 0 : mBalanceDetailData.size();
        }

        @Override
        public Object getItem(int position) {
            return mBalanceDetailData == null ? null : mBalanceDetailData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mBalanceDetailData == null ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their ViewHolder as a tag, so findViewById runs only when a row
            // is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.balance_detail_list_item, null);
                holder.orderIDTv = (TextView) convertView.findViewById(R.id.balancedetail_listitem_tv_id);
                holder.orderTimeTv = (TextView) convertView.findViewById(R.id.balancedetail_listitem_date);
                holder.orderAmountTv= (TextView) convertView.findViewById(R.id.balancedetail_listitem_tv_amount);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position comes from getCount, so it is within the list's size.
            AmountInfo amountInfo = mBalanceDetailData.get(position);
            holder.orderIDTv.setText("订单号："+amountInfo.rm_num);
            holder.orderTimeTv.setText(amountInfo.rm_date);
            // Type 0 is a recharge and type 1 a spending. For example, type 0 with money 50 shows
            // 充值：50.
            if(amountInfo.type.intValue() == 0){
                holder.orderAmountTv.setText("充值："+amountInfo.money);
            }else if(amountInfo.type.intValue() == 1){
                holder.orderAmountTv.setText("消费："+amountInfo.money);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView orderIDTv;
            public TextView orderTimeTv;
            public TextView orderAmountTv;
        }
    }
}
