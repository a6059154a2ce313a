/*
 * Shows either the about text or the user agreement on one screen, chosen by a boolean intent
 * extra.
 */
package com.fenvonix.muzu.technician.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.constant.Constant;

/**
 * 关于我们 / 用户协议
 *
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setLeftNaviImageView(View.VISIBLE, 0, null);
        TextView contentTv = (TextView) findViewById(R.id.about_tv_content);
        // A missing extra defaults to false, so the agreement is shown unless the caller sets
        // IS_ABOUT to true.
        if (getIntent().getBooleanExtra(Constant.IS_ABOUT, false)) {
            setNaviTitle("关于我们");
            // Stays empty if the package lookup fails, so the about text still renders, with a
            // blank version.
            String versionName = "";
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The about string is formatted with the app name and the version name, e.g. "沐足技师
            // 1.0".
            contentTv.setText(getString(R.string.about, getString(R.string.app_name), versionName));
        } else {
            setNaviTitle("用户协议");
            contentTv.setText(R.string.agreement);
        }
    }
}
