/*
 * Application subclass that keeps a static reference to itself, starts the Baidu map SDK and
 * JPush, and records the push registration ID in shared preferences. After startLoaction is
 * called, a location client delivers periodic fixes to the inner listener. The listener stores
 * each fix and posts its coordinates to the server, but only while a login is stored. The login
 * state is read each time from the user ID and auth code in preferences.
 */
package com.fenvonix.muzu.technician.application;

import android.app.Application;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.constant.Constant;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.domain.UserInfo;
import com.fenvonix.muzu.technician.http.HttpUrl;
import com.fenvonix.muzu.technician.http.HttpUtil;
import com.fenvonix.muzu.technician.util.JsonUtils;
import com.fenvonix.muzu.technician.util.SPUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Set;

public class MuzuApp extends Application{
	
	/**
	 * Set in onCreate, so getInstance returns null if it is called before the application has been
	 * created.
	 */
	private static MuzuApp mMuzuApp;
	private LocationClient mLocClient;
	private BDLocation mLocation;
	private UserInfo mUserInfo;
	/**
	 * Created once, so every client built by startLoaction registers the same listener.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	
	
	public static MuzuApp getInstance() {
		return mMuzuApp;
	}
	
	public BDLocation getLocation() {
		return mLocation;
	}


	public void setLocation(BDLocation location) {
		this.mLocation = location;
	}
	
	public UserInfo getUserInfo() {
		return mUserInfo;
	}


	public void setUserInfo(UserInfo userInfo) {
		this.mUserInfo = userInfo;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before savePushID, which passes mMuzuApp as its context.
		mMuzuApp = this;
		SDKInitializer.initialize(getApplicationContext());
		// 设置了此方法后，可以通过控制台输出推送日志！
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		savePushID();
	}
	
	/**
	 * 保存PushToken
	 */
	private void savePushID() {
		// The registration ID may be empty at startup; then nothing is saved or aliased, and this
		// method is not called again.
		String pushID = JPushInterface.getRegistrationID(mMuzuApp);
		if (!TextUtils.isEmpty(pushID)) {
			SPUtil.saveData(mMuzuApp, Constant.SP_PUSH_ID, pushID);
			// The alias is the registration ID itself; the callback ignores the result code.
			JPushInterface.setAlias(mMuzuApp, pushID, new TagAliasCallback() {
				@Override
				public void gotResult(int responseCode, String alias, Set<String> tags) {
				}
			});
		}
	}

	

	public void startLoaction() {
		// Stops any earlier client first so that repeated calls do not leave it running.
		stopLoaction();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 1000 * 60 * 10 = 600000 ms, so a fix is requested every ten minutes.
		option.setScanSpan(1000 * 60 * 10);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	public void stopLoaction() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}
	
	private void uploadLoactionRequest(BDLocation location) {
		// Without a stored login the upload is skipped, although the listener has already stored
		// the location.
		if (!isLogin())
			return;
		RequestParams params = new RequestParams();
		params.add("userid", getUserID());
		params.add("authn", getLoginAuth());
		params.put("longitude", String.valueOf(location.getLongitude()));
		params.put("latitude", String.valueOf(location.getLatitude()));
		System.out.println(location.getLongitude() + ":" + location.getLatitude());
		HttpUtil.post(HttpUrl.LOCATION_POST_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					CommonJson<String> result = JsonUtils.parseJson2Obj(content, new TypeToken<CommonJson<String>>() {
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 是否登录
	 */
	public boolean isLogin() {
		// Logged in only when both the user ID and the auth code are stored and non-empty.
		return !TextUtils.isEmpty(getUserID()) && !TextUtils.isEmpty(getLoginAuth());
	}
	
	/**
	 * 获取登录认证码
	 */
	public String getLoginAuth() {
		// Defaults to "" when nothing is stored, which makes isLogin false.
		return (String) SPUtil.getData(mMuzuApp, Constant.SP_LOGIN_AUTH, "");
	}
	
	/**
	 * 获取UserID
	 */
	public String getUserID() {
		return (String) SPUtil.getData(mMuzuApp, Constant.SP_LOGIN_USER_ID, "");
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are dropped; otherwise the fix is stored before it is uploaded.
			if (location == null)
				return;
			setLocation(location);
			uploadLoactionRequest(location);
		}
	}

}
