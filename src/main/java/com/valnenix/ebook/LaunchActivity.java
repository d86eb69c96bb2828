/*
 * On the main thread it records whether the device is a pad and whether a network is up. A worker
 * thread then loads banners, registers the device and logs in with the saved account, filling the
 * shared Data singleton. Only after that work ends or fails does it post to the main thread, which
 * opens the next screen with the launch intent's extras and finishes.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valnenix.config.Define;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：判断网络和设备，加载横幅，登记设备，用保存的账号登录，然后首次运行进入引导页，否则进入主界面。
 * 服务器连不上时按离线模式进入。
 */
public class LaunchActivity extends Activity {
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);

		// 最小宽度 600dp 以上为平板
		Define.isPad = getResources().getConfiguration().smallestScreenWidthDp >= 600;
		// The image loader is a process-wide singleton that later screens use, so it is
		// initialised only when it is not yet set up.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// getConnectedType returns -1 when there is no usable active network, so any connected
		// network type counts as available.
		Data.getInstance().isNetAvailable = getConnectedType(this) != -1;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a network every server call is skipped and the code goes straight to the
				// navigation post.
				if (Data.getInstance().isNetAvailable) {
					try {
						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						String DeviceId = tm.getDeviceId();// 获取智能设备唯一编号

						JSONObject jsobj = BookDataService.getBanner(Define.PLATFORM);
						if (jsobj.getInt("Res") == 0) {
							Data.getInstance().listBanner.clear();
							JSONArray jsonArray = jsobj.getJSONArray("Array");
							// Only indices 0 to 4 are kept; e.g. seven banners from the server
							// give five entries. The list is cleared only when Res is 0, so a
							// refused call leaves the earlier banners in place.
							for (int i = 0; i < jsonArray.length() && i < 5; i++) {// 避免banner 大于5
								Data.getInstance().listBanner.add(JsonUtils.parseJson(jsonArray.getJSONObject(i)));
							}
						}
						// Runs whatever Res the banner call returned. A NetConnectionException
						// from getBanner skips this call and the login.
						BookDataService.initdevice(DeviceId);

						String username = SharedPreferencesUtils.getString(LaunchActivity.this, "userName", "");
						String userpass = SharedPreferencesUtils.getString(LaunchActivity.this, "userPass", "");
						// An empty saved name means there is no saved account, so the app starts
						// logged out.
						if (!username.equals("")) {
							jsobj = BookDataService.login(username, userpass, Define.isPad ? 1 : 0, DeviceId);
							if (jsobj.getInt("Res") == 0) {
								Map MemberInfo = JsonUtils.parseJson(jsobj.getJSONObject("MemberInfo"));
								Data.getInstance().isLogin = true;
								Data.getInstance().MemberKey = new Integer(MemberInfo.get("MemberKey").toString());
								Data.getInstance().VipType = new Integer(MemberInfo.get("Type").toString());
							}
						}
					} catch (NetConnectionException e) {
						// 服务器连不上：离线模式
						Data.getInstance().isNetAvailable = false;
						e.printStackTrace();
					} catch (JSONException e) {
						// A parse error leaves isNetAvailable unchanged; only a connection failure
						// switches to offline mode.
						e.printStackTrace();
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// isGuide "1" marks the guide as already seen. Any other value, including
						// a missing one, shows the guide first.
						Class next = "1".equals(SharedPreferencesUtils.getString(LaunchActivity.this, "isGuide", ""))
								? MainFrameActivity.class : GuideActivity.class;
						// putExtras copies the launch intent's extras on to the next screen.
						startActivity(new Intent(LaunchActivity.this, next).putExtras(getIntent()));
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * Returns the ConnectivityManager type of the active network, or -1 when none is active or it
	 * is not available.
	 */
	public int getConnectedType(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
			return mNetworkInfo.getType();
		}
		return -1;
	}
}
