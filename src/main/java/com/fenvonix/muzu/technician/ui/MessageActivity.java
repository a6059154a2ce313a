/*
 * Shows a list of the user's messages fetched from the server, and opens MessageDetailActivity
 * with a message's content when its row is tapped. The request starts in onCreate with a progress
 * dialog. The response fills the list that initView set up, and the adapter then redraws from that
 * same list.
 */
package com.fenvonix.muzu.technician.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.domain.Message;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.http.HttpUtil;
import com.fenvonix.muzu.technician.util.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Backing list shared by the adapter and the click listener. It is created once in initView,
     * and its contents are replaced rather than the list itself.
     */
    private ArrayList<Message> mMessageData;
    private MessageAdapter mMessageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // The request is sent before initView, but the loopj handler delivers its callback on the
        // main thread after onCreate returns. By then the list and adapter exist.
        requestData();
        initView();
    }

    /**
     * Does nothing when not logged in, and then no progress dialog is shown. Both success and
     * failure close the dialog.
     */
    private void requestData() {
        if (isLogin()) {
            RequestParams params = new RequestParams();
            params.add("userid", getUserID());
            params.add("authn", getLoginAuth());
            startProgressDialog();
            HttpUtil.post(
                    HttpUrl.GET_MESSAGE_URL,
                    params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            stopProgressDialog();
                            try {
                                @SuppressWarnings("unchecked")
                                CommonJson<ArrayList<Message>> commonJson = JsonUtils.parseJson2Obj(
                                        content,
                                        new TypeToken<CommonJson<ArrayList<Message>>>() {
                                        });
                                if (commonJson != null) {
                                    if (2000 == commonJson.status
                                            && commonJson.data != null && !commonJson.data.isEmpty()) {
                                        // Cleared and refilled in place, so the adapter keeps the
                                        // same list reference before notifyDataSetChanged.
                                        mMessageData.clear();
                                        mMessageData.addAll(commonJson.data);
                                        mMessageAdapter.notifyDataSetChanged();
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
                            stopProgressDialog();
                            showToast("请求失败！");
                        }
                    });
        }
    }

    private void initView() {
        setNaviTitle("消息");
        setLeftNaviImageView(0, 0, null);
        mMessageData = new ArrayList<Message>();
        mListView = (ListView) findViewById(R.id.message_listview);
        mMessageAdapter = new MessageAdapter();
        mListView.setAdapter(mMessageAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MessageDetailActivity.class);
                // Only the content text is passed on. The position indexes mMessageData directly
                // because the adapter maps positions one to one.
                intent.putExtra("messageContent", mMessageData.get(position).content);
                startActivity(intent);
            }
        });
    }

    /**
     * Maps each position straight to mMessageData, so getCount and getItem track the list as it is
     * refilled.
     */
    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessageData.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessageData.get(position);
        }

        @Override
        public long getItemId(int id) {
            // The parameter is the row position, so the id of each item is simply its position.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            // A new row view is inflated only when none is recycled. Its text views are found once
            // and cached in a ViewHolder tag, so recycled rows skip findViewById.
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.message_list_item, null);

                viewholder.dateTv = (TextView) convertView
                        .findViewById(R.id.message_listitem_date);
                viewholder.contentTv = (TextView) convertView
                        .findViewById(R.id.message_listitem_content);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            // Text is rebound on every call because a recycled view still holds the previous row's
            // values.
            Message message = mMessageData.get(position);
            viewholder.dateTv.setText(message.ptime);
            viewholder.contentTv.setText(message.content);

            return convertView;
        }

        class ViewHolder {
            public TextView dateTv;
            public TextView contentTv;
        }

    }
}
