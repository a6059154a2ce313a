/*
 * Builds the "more" settings screen: a fixed four-row list, plus a logout button. The rows lead to
 * feedback, two AboutActivity variants and an update check. initData must run before initView
 * because the SimpleAdapter is built over the row maps it creates. The update check compares the
 * installed version code with the server's newEdition, and offers to open the returned download
 * URL in a viewer when the installed version is lower.
 */
package com.fenvonix.muzu.technician.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.constant.Constant;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.domain.Update;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.http.HttpUtil;
import com.fenvonix.muzu.technician.util.JsonUtils;
import com.fenvonix.muzu.technician.util.SPUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreActivity extends BaseActivity {

    private ListView mListView;
    /**
     * One map per row, keyed by the same "icon", "label" and "reminder" names that the
     * SimpleAdapter binds to the row views.
     */
    private ArrayList<HashMap<String, Object>> mMyInfoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initData();
        initView();
    }

    private void initView() {
        setNaviTitle("更多");
        setLeftNaviImageView(0, 0, null);
        mListView = (ListView) findViewById(R.id.more_listview);
        // Column i of the key array is bound to view id i of the id array: icon to the image view,
        // label and reminder to the two text views.
        SimpleAdapter adapter = new SimpleAdapter(mContext, mMyInfoData,
                R.layout.myinfo_list_item, new String[] {
                        "icon", "label", "reminder"
                }, new int[] {
                        R.id.myinfo_listitem_iv_icon,
                        R.id.myinfo_listitem_tv_label, R.id.myinfo_listitem_tv_reminder
                });
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Positions follow the order in which initData adds the rows, so reordering rows
                // there changes what each tap does.
                switch (position) {
                    case 0:
                        toActivity(FeedbackActivity.class);
                        break;
                    case 1:
                        // The second row opens AboutActivity without the IS_ABOUT extra. The third
                        // row below opens the same activity with IS_ABOUT set to true.
                        toActivity(AboutActivity.class);
                        break;
                    case 2:
                        Intent intent = new Intent(mContext, AboutActivity.class);
                        intent.putExtra(Constant.IS_ABOUT, true);
                        startActivity(intent);
                        break;
                    case 3:
                        checkUpdate();
                        break;
                }
            }
        });
        findViewById(R.id.more_btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout overwrites the stored auth token and user id with empty strings, then
                // opens LoginActivity and closes this screen.
                SPUtil.saveData(mContext, Constant.SP_LOGIN_AUTH, "");
                SPUtil.saveData(mContext, Constant.SP_LOGIN_USER_ID, "");
                toActivity(LoginActivity.class);
                finish();
            }
        });
    }

    /**
     * Sends an empty request, with no login needed. The prompt only appears when the status is
     * 2000 and newEdition is present and higher than the installed code. For example, installed 5
     * against newEdition 6 prompts, while 6 against 6 toasts that the app is current.
     */
    private void checkUpdate() {
        RequestParams params = new RequestParams();
        HttpUtil.post(HttpUrl.CHECK_UPDATE_URL,
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            @SuppressWarnings("unchecked")
                            CommonJson<Update> commonJson = JsonUtils.parseJson2Obj(content,
                                    new TypeToken<CommonJson<Update>>() {
                                    });
                            if (commonJson != null) {
                                if (2000 == commonJson.status
                                        && commonJson.data != null
                                        && commonJson.data.newEdition != null) {
                                    int versionCode = getVersionCode(mContext);
                                    if (versionCode < commonJson.data.newEdition) {

                                        // Captured as a final local so the dialog's click listener
                                        // can use it after this callback returns.
                                        final String url = commonJson.data.url;

                                        new AlertDialog.Builder(mContext)
                                                .setTitle("请更新")
                                                .setMessage("有新版本了，请更新最新版本！")
                                                .setPositiveButton("更新",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                                // An empty or null URL shows an error toast instead
                                                                // of starting an ACTION_VIEW intent.
                                                                if (TextUtils.isEmpty(url)) {
                                                                    showToast("更新地址有误");
                                                                } else {
                                                                    Intent intent = new Intent(
                                                                            Intent.ACTION_VIEW,
                                                                            Uri.parse(url));
                                                                    startActivity(intent);
                                                                }

                                                            }
                                                        })
                                                .setNegativeButton("取消",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }).create().show();

                                    } else {
                                        showToast("已是最新版本");
                                    }
                                } else {
                                    // Reached on a non-2000 status, or when data or newEdition is
                                    // missing; the server's message is shown.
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
                        showToast("请求失败！");
                    }
                });
    }

    /**
     * 获取版本号
     * 
     * @param context 上下文
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        // Defaults to 1 when the package lookup throws NameNotFoundException.
        int currentVersion = 1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersion = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return currentVersion;
    }

    /**
     * Builds the four rows in display order. Only the first row sets "reminder", to an empty
     * string.
     */
    private void initData() {
        mMyInfoData = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("icon", R.drawable.feedbook);
        map.put("label", "意见反馈");
        map.put("reminder", "");
        mMyInfoData.add(map);

        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("icon", R.drawable.protocol);
        map1.put("label", "用户协议");
        mMyInfoData.add(map1);

        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("icon", R.drawable.about);
        map2.put("label", "关于我们");
        mMyInfoData.add(map2);

        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("icon", R.drawable.update_check);
        map3.put("label", "版本检测");
        mMyInfoData.add(map3);
    }
}
