/*
 * Login screen that signs the user in either with a typed account and password or through QQ, Sina
 * Weibo or WeChat via ShareSDK. Each path reads the device ID on the UI thread, then calls
 * BookDataService on a worker thread and maps the server's "Res" code to a popup message. On
 * success it marks the Data singleton as logged in, stores the member key and VIP type there,
 * saves the login details in SharedPreferences, and finishes on the UI thread. The result code is
 * 1 for password login, 2 for platform login and 0 for Back. A result of 1 from a child screen is
 * passed on to the caller. ShareSDK is started in onCreate and stopped in onDestroy.
 */
package com.valnenix.ebook.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements Callback, OnClickListener {
	/**
	 * Message codes for handleMessage, which receives them through ShareSDK's UIHandler with this
	 * activity as the callback; authorize sends USERID_FOUND, AUTH_ERROR and AUTH_CANCEL.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Shown and closed from the worker threads, using mHandler to reach the UI thread.
	 */
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the login
	 * threads run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private String source = null;
	/**
	 * Refreshed from TelephonyManager before each server login and read by the worker thread that
	 * sends it.
	 */
	private String DeviceId;
	private static final String TAG = "LoginActivity";

	
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.source = this.getIntent().getStringExtra("source");
		setContentView(R.layout.ebooklogin);
		// Must run before onClick builds any Platform object.
		ShareSDK.initSDK(this); 
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		View tvReg = findViewById(R.id.tvReg);
		tvReg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Request code 0 is shared with password retrieval; onActivityResult looks only at
				// the result code.
				LoginActivity.this.startActivityForResult(new Intent(LoginActivity.this, RegActivity.class), 0);
			}
		});

		final View btnLogin = findViewById(R.id.btnLogin);
		final EditText etusername = (EditText) findViewById(R.id.etusername);
		final EditText etuserpwd = (EditText) findViewById(R.id.etuserpwd);
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);
		LinearLayout MiMaZH = (LinearLayout)findViewById(R.id.MiMaZH);
		
		findViewById(R.id.LoginQQ).setOnClickListener(this);
		findViewById(R.id.LoginWeChat).setOnClickListener(this);
		findViewById(R.id.LoginXLWB).setOnClickListener(this);
		MiMaZH.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginActivity.this.startActivityForResult(new Intent(LoginActivity.this, RetrievePassword.class), 0);
			}
		});
		
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SystemUtil.hideInputWindows(LoginActivity.this, etusername.getWindowToken());
				// Result 0 tells the caller that no login took place.
				LoginActivity.this.setResult(0);
				LoginActivity.this.finish();
			}
		});
		btnLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Read on the UI thread before the worker starts, so the thread sends the current
				// value.
				DeviceId = tm.getDeviceId();//获取设备号
				new Thread(new Runnable() {
					public void run() {
						try {
							// The dialog is closed in the finally block, so it is dismissed on
							// every path, including the early returns and caught exceptions.
							progressDlgEx.simpleModeShowHandleThread();
							int num = 0;
							// Device type sent to the server: 1 when Define.isPad is set,
							// otherwise 0.
							if (Define.isPad)
								num = 1;
							
							JSONObject jsobj = BookDataService.login(etusername.getText().toString(), 
									etuserpwd.getText().toString(),num,DeviceId);
							// Res 0 means success, 1 bad credentials, 2 too many bound devices, 3
							// signed in elsewhere; any other value only closes the progress
							// dialog.
							int res = jsobj.getInt("Res");
							if(res == 0)
							{
								
								DialogUtils.showPopMsgInHandleThread(LoginActivity.this, mHandler, "登陆成功");
								// Kept under the keys "userName" and "userPass".
								SharedPreferencesUtils.put(LoginActivity.this, "userName", etusername.getText().toString());
								SharedPreferencesUtils.put(LoginActivity.this, "userPass", etuserpwd.getText().toString());
								
								SystemUtil.hideInputWindows(LoginActivity.this, etusername.getWindowToken());
								Data.getInstance().isLogin = true;
								JSONObject objMemberInfo = jsobj.getJSONObject("MemberInfo");
								
								// MemberKey and Type must both be present as numeric text, for
								// example "42" becomes MemberKey 42. A missing key or non-numeric
								// value throws inside the posted runnable.
								final Map MemberInfo =  JsonUtils.parseJson(objMemberInfo);
								
								// setResult and finish are posted so they run on the UI thread
								// after the member data is stored.
								mHandler.post(new Runnable() {
									public void run() {
										String MemberKey = MemberInfo.get("MemberKey").toString();
										int Type = new Integer(MemberInfo.get("Type").toString());

										Data.getInstance().MemberKey = new Integer( MemberKey);
										Data.getInstance().VipType = Type;
										Intent  intent = new Intent();
									   	intent.putExtra("Name","Seven");    
							            // Result code 1 marks a password login; the platform path
							            // returns 2 with the user's name instead.
							            setResult(1, intent);
										LoginActivity.this.finish();	
									
									}
								});
								
								
								
							}
							if(res == 1)
							{
								DialogUtils.showPopMsgInHandleThread(LoginActivity.this, mHandler, "用户名或密码错误");
								return;
							}
							if(res == 2)
							{
								DialogUtils.showPopMsgInHandleThread(LoginActivity.this, mHandler, "账号设备绑定数量已达上限");
								return;
							}
							if(res == 3)
							{
								DialogUtils.showPopMsgInHandleThread(LoginActivity.this, mHandler, "该账号已在其他设备登录，本次登录失败");
								return;
							}
							
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(LoginActivity.this, mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(LoginActivity.this, mHandler, Text.ParseFault);
							e.printStackTrace();
						} finally {
							progressDlgEx.closeHandleThread();
						}
					}

				}).start();
			}
		});
		
		
	}


	@Override
	public void onClick(View v) {
		// Handles the three platform buttons registered in onCreate; each builds its ShareSDK
		// Platform and hands it to authorize with the label the server receives.
		switch (v.getId()) {
		case R.id.LoginQQ:
				Log.i(TAG, "onClick执行了");
				Platform qq=new QQ(this);
				authorize(qq,"QQ");
			break;
		case R.id.LoginXLWB:
			Platform sinaWeibo = new SinaWeibo(this);
			authorize(sinaWeibo,"SinaWeibo");
		break;
		
		case R.id.LoginWeChat:
			IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			// WeChat login needs an installed client that supports the API; otherwise a message is
			// shown and no authorization starts.
			boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled() && api.isWXAppSupportAPI();
			if (!sIsWXAppInstalledAndSupported) {
				DialogUtils.showPopMsgInHandleThread(LoginActivity.this, mHandler, "微信客户端未安装");
				return ;
			}
			Platform wechat = new Wechat(this);
			authorize(wechat,"WeChat");
			break;
		default:
			break;
		}
	}
	/**
	 * A platform that already holds a valid session with a user ID logs in to the server at once.
	 * Otherwise a listener is attached and showUser(null) asks the platform for the current user,
	 * and the server login continues in onComplete.
	 */
	private void authorize(Platform plat,final  String key) {
		Log.i(TAG, "authorize执行了");
		if (plat == null) {
			return;
		}
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			String userName = plat.getDb().getUserName();
			// A missing name becomes an empty string, so the server and preferences never receive
			// null.
			if (userName == null) {
				userName = "";
			}
			plat.getDb().getUserIcon();
			if (userId != null) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				DeviceId = tm.getDeviceId();//获取设备号
				platformlogin(key,userId,userName,0,DeviceId);
				return;
			}
		}
		plat.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				arg2.printStackTrace();
				UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, LoginActivity.this);
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// Only the user-info action starts a server login; other actions just print the
				// returned map.
				if (action == Platform.ACTION_USER_INFOR) {
					String userId = platform.getDb().getUserId();
					String userName = platform.getDb().getUserName();
					if (userName == null) {
						userName = "";
					}
					
					platform.getDb().getUserIcon();
					// DeviceId may be stale here, but platformlogin reads it again before sending.
					platformlogin(key,userId, userName, 0, DeviceId);
				}
				System.out.println(res);
			}
			@Override
			public void onCancel(Platform arg0, int arg1) {
				UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, LoginActivity.this);
			}
			
			
		});
		plat.SSOSetting(true);
		plat.showUser(null);
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
		}
		break;
		case MSG_LOGIN: {
			// msg.obj is formatted into the "logining" text as the platform label.
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

			DialogInterface.OnClickListener l = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.if_register_needed);
			builder.setMessage(R.string.after_auth);
			builder.setPositiveButton(R.string.ok, l);
			builder.create().show();
		}
		break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
		}
		break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
		}
		break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
		}
		break;
		}
		return false;
	}
	/**
	 * Mirrors the password login but calls BookDataService.platformlogin with the platform label,
	 * user ID, name and freshly read device ID. On success it saves "platform", "uid" and "name"
	 * and returns result code 2 with the name.
	 */
	private void platformlogin(final String platform,final String uid,final String name,int DevicePlatform,String DeviceCode) {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		DeviceId = tm.getDeviceId();//获取设备号
		
		new Thread(new Runnable() {
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();	
					JSONObject jsobj = BookDataService.platformlogin(platform,uid,name,DeviceId);
					int res = jsobj.getInt("Res");
					if(res == 0)
					{
						// Unlike the password path, Data is updated on the worker thread; only
						// setResult and finish are posted to the UI thread.
						Data.getInstance().isLogin = true;
						Data.getInstance().LoginWay = platform;
						SharedPreferencesUtils.put(LoginActivity.this, "platform", platform);
						SharedPreferencesUtils.put(LoginActivity.this, "uid", uid);
						SharedPreferencesUtils.put(LoginActivity.this, "name", name);
												
						JSONObject objMemberInfo = jsobj.getJSONObject("MemberInfo");
						final Map MemberInfo =  JsonUtils.parseJson(objMemberInfo);
						
						// Same rule as the password path: MemberKey and Type must be numeric text,
						// and a failure here throws before the result is posted.
						String MemberKey = MemberInfo.get("MemberKey").toString();
						
						Data.getInstance().MemberKey = new Integer( MemberKey);
						
						int Type = new Integer(MemberInfo.get("Type").toString());
						Data.getInstance().VipType = Type;
						mHandler.post(new Runnable() {
							public void run() {
								Intent  intent = new Intent();
							   	intent.putExtra("Name",name);    
					            setResult(2, intent);
						
								LoginActivity.this.finish();
							}
						});
						
					}
					// Only Res 0, 2 and 3 are handled; any other value closes the dialog with no
					// message.
					if(res == 2)
					{
						DialogUtils.showPopMsgInHandleThread(LoginActivity.this, mHandler, "账号设备绑定数量已达上限");
						return;
					}
					if(res == 3)
					{
						DialogUtils.showPopMsgInHandleThread(LoginActivity.this, mHandler, "该账号已在其他设备登录，本次登录失败");
						return;
					}
					
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(LoginActivity.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(LoginActivity.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}

		}).start();
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// JPush is notified on every resume and pause, keeping the two calls paired with the
		// activity lifecycle.
		JPushInterface.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is passed on. For example, a successful registration closes this
		// screen too and returns the registration data to the caller; any other result leaves the
		// login screen open.
		if (resultCode == 1) {// RegActivity: 注册成功并已登录
			setResult(1, data);
			finish();
		}
	}


}
