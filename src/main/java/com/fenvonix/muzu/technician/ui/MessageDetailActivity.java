/*
 * Shows one message's full text, taken from the messageContent intent extra passed by the screen
 * that opens it.
 */
package com.fenvonix.muzu.technician.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvonix.muzu.technician.R;

/**
 * 消息详情
 *
 */
public class MessageDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        setNaviTitle("消息详情");
        setLeftNaviImageView(View.VISIBLE, 0, null);
        ((TextView) findViewById(R.id.message_detail_tv_content))
                .setText(getIntent().getStringExtra("messageContent"));
    }
}
