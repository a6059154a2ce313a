/*
 * Side-menu fragment that shows the driver profile held by MuzuApp and a five-row list that opens
 * the balance, orders, messages, share and more screens. The root view is inflated once and kept,
 * so later onCreateView calls detach it from its old parent and return it again. initData builds
 * the rows before initView wraps them in the adapter. setData fills in the profile and balance on
 * every onStart and does nothing while no profile is loaded.
 */
package com.fenvonix.muzu.technician.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.application.MuzuApp;
import com.fenvonix.muzu.technician.domain.UserInfo;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.ui.BalanceActivity;
import com.fenvonix.muzu.technician.ui.EditInfoActivity;
import com.fenvonix.muzu.technician.ui.MainActivity;
import com.fenvonix.muzu.technician.ui.MessageActivity;
import com.fenvonix.muzu.technician.ui.MoreActivity;
import com.fenvonix.muzu.technician.ui.MyOrdersActivity;
import com.fenvonix.muzu.technician.ui.ShareActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuFragment extends Fragment implements View.OnClickListener{

    /**
     * Kept across view recreation so that the widgets and adapter are built only once.
     */
    private View mMenuView;
    private TextView mPraise, mServerTv, mUsername;
    private ImageView mPicIv;
    private ListView mListView;
    private LinearLayout starLl;
    private SimpleAdapter mAdapter;
    /**
     * Each row map uses the keys icon, label and reminder; only row 0, the balance row, is given a
     * reminder.
     */
    private ArrayList<HashMap<String, Object>> mMyInfoData;
    private LinearLayout mEditLl;
    private MainActivity mainActivity;
    private UserInfo mUserInfo;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be MainActivity, or this cast throws ClassCastException.
        mainActivity=(MainActivity) getActivity();
        if(mMenuView == null){
            mMenuView=inflater.inflate(R.layout.leftmenu_myinfo, container, false);
            // initData has to run first because initView builds the adapter over mMyInfoData.
            initData();
            initView();
        }else{
            // 复用已创建的视图前先从旧的父容器中移除
            ViewGroup parent = (ViewGroup) mMenuView.getParent();  
            // A view can have only one parent, so adding it to the new container while it is still
            // attached would throw IllegalStateException.
            if (parent != null) {
                parent.removeView(mMenuView);   
            }
        }
        
        return mMenuView;
    }
    
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Runs on every start so that profile changes made while the fragment was stopped are
    	// shown.
    	setData();
    }
    
    public void setData() {
    	mUserInfo = MuzuApp.getInstance().getUserInfo();
    	// Before a profile is loaded, the widgets keep whatever the layout gave them.
    	if (mUserInfo == null) {
			return;
		}
    	 // A driversex value of 1 appends 先生; any other value, including 0, appends 女士.
    	 if(mUserInfo.driversex==1){
 	        mUsername.setText(mUserInfo.drivername+"先生");
    	 }else{
    		 mUsername.setText(mUserInfo.drivername+"女士");
    	 }
         setStar(mUserInfo.score);
         // Html.fromHtml draws the count in the colour #FDCA00 after the label.
         mPraise.setText(Html.fromHtml("好评  <font color='#FDCA00'>"+mUserInfo.commentCount+"</font>"));
         mServerTv.setText(Html.fromHtml("服务次数  <font color='#FDCA00'>"+mUserInfo.times+"</font>"));
         // A new BitmapUtils is made on each call and shows user_default both while loading and on
         // failure.
         BitmapUtils bitmapUtils=new BitmapUtils(mainActivity);
         bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_default);
         bitmapUtils.configDefaultLoadingImage(R.drawable.user_default);
         // The portrait URL is the server base plus "/" plus the stored path.
         bitmapUtils.display(mPicIv,HttpUrl.URL+"/"+mUserInfo.portraiturl);
         // The balance shows as "￥" plus the deposit, so 12.5 gives "￥12.5", and a null deposit
         // prints "null".
         mMyInfoData.get(0).put("reminder", "￥"+mUserInfo.deposit);
         mAdapter.notifyDataSetChanged();
    }
    
    private void setStar(double num) {
		// Any fractional part rounds up to a half star: 3.5 or 3.2 gives four images with the last
		// one half, 4.0 gives four full stars, and 0 gives none.
		boolean isHasHalfStar = num % 1 != 0;
    	int starNum = isHasHalfStar ? (int)num + 1 : (int)num;
    	// Old stars are cleared so that repeated setData calls do not stack them up.
    	starLl.removeAllViews();
    	for (int i = 0; i < starNum; i++) {
			ImageView img = new ImageView(mainActivity);
			if (isHasHalfStar && i == starNum - 1) {
				img.setImageResource(R.drawable.star_half);
			}else {
				img.setImageResource(R.drawable.star);
			}
			starLl.addView(img);
		}
    }

    private void initData(){
        // The order of the rows added here must match the positions handled in the item-click
        // switch.
        mMyInfoData=new ArrayList<HashMap<String,Object>>();
        
        HashMap<String, Object> balance_map=new HashMap<String, Object>();
        balance_map.put("icon", R.drawable.icon_balance);
        balance_map.put("label", "余额");
        mMyInfoData.add(balance_map);
        
        HashMap<String, Object> myorder_map=new HashMap<String, Object>();
        myorder_map.put("icon", R.drawable.icon_myorder);
        myorder_map.put("label", "我的订单");
        mMyInfoData.add(myorder_map);
        
        HashMap<String, Object> message_map=new HashMap<String, Object>();
        message_map.put("icon", R.drawable.icon_message);
        message_map.put("label", "消息");
        mMyInfoData.add(message_map);
        
        HashMap<String, Object> share_map=new HashMap<String, Object>();
        share_map.put("icon", R.drawable.icon_share);
        share_map.put("label", "邀请好友");
        mMyInfoData.add(share_map);
        
        HashMap<String, Object> more_map=new HashMap<String, Object>();
        more_map.put("icon", R.drawable.icon_more);
        more_map.put("label", "更多");
        mMyInfoData.add(more_map);
    }

    private void initView(){
        mPicIv=(ImageView) mMenuView.findViewById(R.id.myinfo_iv_pic);
        mEditLl = (LinearLayout) mMenuView.findViewById(R.id.myinfo_ll_user);
        starLl=(LinearLayout) mMenuView.findViewById(R.id.myinfo_ll_start);
        mListView=(ListView) mMenuView.findViewById(R.id.myinfo_listview);
        mPraise=(TextView) mMenuView.findViewById(R.id.myinfo_tv_praise);
        mServerTv=(TextView) mMenuView.findViewById(R.id.myinfo_tv_serve);
        mUsername=(TextView) mMenuView.findViewById(R.id.myinfo_tv_username);
        mEditLl.setOnClickListener(this);
        // The from keys map to the view IDs by position; SimpleAdapter shows an empty text for
        // rows that have no reminder key.
        mAdapter=new SimpleAdapter(mainActivity, mMyInfoData, R.layout.myinfo_list_item, new String[]{"icon","label","reminder",},new int[]{R.id.myinfo_listitem_iv_icon,R.id.myinfo_listitem_tv_label,R.id.myinfo_listitem_tv_reminder,});
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Class<? extends Activity> targetClass=null;
                // Positions 0 to 4 follow the row order from initData; any other position opens
                // nothing.
                switch (position) {
                case 0:
                    targetClass=BalanceActivity.class;
                    break;
                case 1:
                    targetClass=MyOrdersActivity.class;
                    break;
                case 2:
                    targetClass=MessageActivity.class;
                    break;
                case 3:
                    targetClass=ShareActivity.class;
                    break;
                case 4:
                    targetClass=MoreActivity.class;
                    break;

                default:
                    break;
                }
                
                if (targetClass!=null) {
                    Intent intent=new Intent(mainActivity, targetClass);
                    startActivity(intent);
                }
            }
        });
        
    }
    
    @Override
	public void onClick(View v) {
    	switch (v.getId()) {
		// Tapping the user header opens the profile edit screen.
		case R.id.myinfo_ll_user:
			Intent intent=new Intent(mainActivity, EditInfoActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
