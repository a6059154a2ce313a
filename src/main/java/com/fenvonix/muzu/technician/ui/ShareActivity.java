/*
 * Invite screen. The button sends the share_text string as plain text through the system chooser,
 * so the user picks which app shares it.
 */
package com.fenvonix.muzu.technician.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvonix.muzu.technician.R;

/**
 * 邀请好友
 *
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setNaviTitle("邀请好友");
        setLeftNaviImageView(View.VISIBLE, 0, null);
        findViewById(R.id.share_btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                // Wrapping the intent in a chooser shows the picker every time instead of going to
                // a default sharing app.
                startActivity(Intent.createChooser(intent, "邀请好友"));
            }
        });
    }
}
