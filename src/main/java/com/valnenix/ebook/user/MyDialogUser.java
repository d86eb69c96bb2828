/*
 * Shows a login dialog that signs a member in either with a typed user name and password or
 * through a QQ, Renren or Sina Weibo account authorized by ShareSDK. Both paths call
 * BookDataService on a new thread while progressDlgEx is shown, then read the numeric Res code of
 * the JSON reply. On success they set the login flag and MemberKey on the Data singleton, save
 * details in SharedPreferences, and post to mHandler to close the dialog and call the DialogResult
 * given to setDialogResult. Registration and password recovery open their own dialogs from here,
 * and fitScreen sizes this dialog and is shared with them.
 */
package com.valnenix.ebook.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.R;
import com.valnenix.ebook.bookhome.CoursePicPopupWindow;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDialogUser extends Dialog implements Handler.Callback, View.OnClickListener {

	private static final String TAG = "LoginActivity";
	/**
	 * Message codes for handleMessage; only MSG_LOGIN has its own case there, and the others fall
	 * to default.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	List GradeList;
	List GradePadList;
	List SubBookList;

	/**
	 * Receives the login result. While it is null, a successful login still closes the dialog but
	 * reports to nobody.
	 */
	private DialogResult mDialogResult = null;
	/**
	 * Created without a looper argument, so it is bound to the thread that constructs the dialog.
	 * Background login threads post UI work and popups through it.
	 */
	private Handler mHandler = new Handler();
	private boolean IsAllContent = false;
	private String img = "";
	private String price;
	private String AndroidPhoneUrl;
	private int HasIAndroidPad;
	private int HasAndroidPhone;
	private int bookkey;
	private String author;
	private String name;
	private int MemberKey;
	public boolean IsBuy = false;
	/**
	 * Device identifier read from TelephonyManager just before each login request and sent with
	 * it.
	 */
	private String DeviceId;
	private String source = null;

	ImageView imgBuy;
	private int BuyState;
	ImageView imgcollection;// 收藏按钮
	private int isCollect;// 判断是否是收藏
	TextView tvTrueOrFalse;
	TextView ivDiscount;
	private int type;
	TextView ivsize;
	TextView ivsizePad;
	TextView tvBuy;
	// 购物车
	TextView tvbuyCar;
	// 收藏
	TextView tvcollection;
	ImageView ivHotread;
	ImageView ivHotreadPad;

	// 图书名称
	TextView ivName;
	TextView ivNamePad;
	// 作者
	TextView ivAuthor;
	TextView ivAuthorPad;
	TextView ivPrice;
	CoursePicPopupWindow menuWindow; // 自定义弹出菜单

	private ProgressDialogEx progressDlgEx;

	TextView ivIntroduction;
	TextView ivNameSum;
	LayoutInflater factory;
	// 包含评论的图书布局
	LinearLayout layoutComment;
	TextView tvComment;

	Context context;

	public MyDialogUser(Context context) {
		super(context);
		this.context = context;
	}

	public MyDialogUser(Context context, int theme) {
		super(context, theme);
		this.context = context;

		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);

		factory = LayoutInflater.from(context);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_for_login);

		/* 按屏幕方向设置对话框大小 */
		fitScreen(context, (LinearLayout) findViewById(R.id.StyleState));

		// Casts the context to Activity, so the dialog must be created with an Activity. The
		// source extra comes from that activity's launching intent.
		source = ((Activity) context).getIntent().getStringExtra("source");

		// ShareSDK is initialized here, before any platform button can be tapped, since authorize
		// builds Platform objects from this context.
		ShareSDK.initSDK(context);
		// Rebuilt here so that a dialog made with the one-argument constructor, which never sets
		// progressDlgEx, also has one before a login thread calls it.
		progressDlgEx = new ProgressDialogEx(context, mHandler);

		View tvReg = findViewById(R.id.tvReg);
		tvReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDialogReg dialog = new MyDialogReg(context,
						R.style.MyDialog);
				// 注册成功即已登录：登录框也关闭，通知调用者
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						// The isShowing check keeps this dialog from being dismissed and reported
						// a second time. The reported value is the stored userName preference, or
						// an empty string if there is none.
						if (Data.getInstance().isLogin && isShowing()) {
							dismiss();
							if (mDialogResult != null) {
								mDialogResult.OnResult(0, 0, SharedPreferencesUtils.getString(context, "userName", ""));
							}
						}
					}
				});
				dialog.show();
			}
		});

		View btnLogin = findViewById(R.id.btnLogin);
		final EditText etusername = (EditText) findViewById(R.id.etusername);
		final EditText etuserpwd = (EditText) findViewById(R.id.etuserpwd);
		final LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);

		// 密码找回按钮
		final LinearLayout MiMaZH = (LinearLayout) findViewById(R.id.MiMaZH);

		findViewById(R.id.LoginQQ).setOnClickListener(this);
		findViewById(R.id.LoginRenRen).setOnClickListener(this);
		findViewById(R.id.LoginXLWB).setOnClickListener(this);

		// 密码找回
		MiMaZH.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDialogRePassW dialog = new MyDialogRePassW(context,
						R.style.MyDialog);
				dialog.show();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtil.hideInputWindows(context, etusername.getWindowToken());
				dismiss();
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(context.TELEPHONY_SERVICE);
				// Read on the click thread, before the worker thread starts, and sent to the
				// server as the device code.
				DeviceId = tm.getDeviceId();

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The network call runs off the calling thread. The progress helper
							// and the popups are given mHandler so they can reach the UI from
							// here.
							progressDlgEx.simpleModeShowHandleThread();

							int num = 0;
							// Device type sent to the server: 1 on a pad build, 0 otherwise.
							if (Define.isPad) {
								num = 1;
							}

							JSONObject jsobj = BookDataService.login(etusername
									.getText().toString(), etuserpwd.getText()
									.toString(), num, DeviceId);
							int res = jsobj.getInt("Res");
							// Res 0 means success, while codes 1, 2 and 3 map to wrong
							// credentials, the device-binding limit and a login on another device.
							// Any other code shows nothing and only closes the progress dialog in
							// finally.
							if (res == 0) {
								DialogUtils.showPopMsgInHandleThread(context,
										mHandler, "登陆成功");
								// The typed name and password are saved under userName and
								// userPass. userName is the same key the registration path
								// reports.
								SharedPreferencesUtils.put(context, "userName",
										etusername.getText().toString());
								SharedPreferencesUtils.put(context, "userPass",
										etuserpwd.getText().toString());

								SystemUtil.hideInputWindows(context,
										etusername.getWindowToken());
								Data.getInstance().isLogin = true;

								JSONObject objMemberInfo = jsobj
										.getJSONObject("MemberInfo");
								final Map MemberInfo = JsonUtils
										.parseJson(objMemberInfo);

								// Member key parsing, setResult and dismiss run on mHandler's
								// thread, after isLogin is already true. The host activity gets
								// result code 1, and the callback gets the Name field of
								// MemberInfo rather than the typed user name.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										String MemberKey = MemberInfo.get(
												"MemberKey").toString();
										Data.getInstance().MemberKey = new Integer(
												MemberKey);

										Intent intent = new Intent();
										intent.putExtra("Name", "4pao");
										((Activity) context)
												.setResult(1, intent);

										dismiss();

										if (mDialogResult != null) {
											mDialogResult.OnResult(0, 0, MemberInfo.get("Name").toString());
										}
									}
								});
							}
							if (res == 1) {
								DialogUtils.showPopMsgInHandleThread(context,
										mHandler, "用户名或密码错误");
								return;
							}
							if (res == 2) {
								DialogUtils.showPopMsgInHandleThread(context,
										mHandler, "账号设备绑定数量已达上限");
								return;
							}
							if (res == 3) {
								DialogUtils.showPopMsgInHandleThread(context,
										mHandler, "该账号已在其他设备登录，本次登录失败");
								return;
							}
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(context,
									mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(context,
									mHandler, Text.ParseFault);
							e.printStackTrace();
						} finally {
							// Sits in finally, so closeHandleThread is called on every exit,
							// including the early returns for codes 1 to 3 and both exception
							// paths.
							progressDlgEx.closeHandleThread();

						}
					}
				}).start();
			}
		});
	}

	// 登陆结果回调接口
	public interface DialogResult {
		// type = 0:登陆成功
		void OnResult(int type, int code, String value);
	}

	/* 按屏幕方向设置对话框大小（MyDialogReg、MyDialogRePassW 也用） */
	static void fitScreen(Context context, LinearLayout StyleState) {
		// Landscape takes 3/5 of the width and portrait 2/3, and both take 4/5 of the height. For
		// a 1920x1080 landscape screen that gives 1152 by 864, and for 1080x1920 portrait it gives
		// 720 by 1536. A square screen matches neither branch and keeps the layout's own size.
		// Integer division rounds down.
		int height = SystemUtil.getScreenHeight(context);
		int width = SystemUtil.getScreenWidth(context);
		if (width > height) {
			StyleState.getLayoutParams().width = width * 3 / 5;
			StyleState.getLayoutParams().height = height * 4 / 5;
		}
		if (width < height) {
			StyleState.getLayoutParams().width = width * 2 / 3;
			StyleState.getLayoutParams().height = height * 4 / 5;
		}
	}

	/**
	 * 注册返回监听
	 * 
	 * @param mDialogResult 登陆结果回调
	 */
	public void setDialogResult(DialogResult mDialogResult) {
		// Replaces any earlier receiver; passing null stops the reporting.
		this.mDialogResult = mDialogResult;
	}

	@Override
	public void onClick(View v) {
		// Each of the three social buttons builds a fresh ShareSDK Platform bound to this context.
		// It also passes a key string, which platformlogin sends to the server as the platform
		// name and stores as LoginWay.
		Platform plat = null;
		switch (v.getId()) {
		case R.id.LoginQQ:
			Log.i(TAG, "onClick执行了");
			plat = new QQ(context);
			authorize(plat, "QQ");
			break;
		case R.id.LoginRenRen:
			plat = new Renren(context);
			authorize(plat, "Renren");
			break;
		case R.id.LoginXLWB:
			plat = new SinaWeibo(context);
			authorize(plat, "SinaWeibo");
			break;
		default:
			break;
		}

	}

	private void authorize(Platform plat, final String key) {
		Log.i(TAG, "authorize执行了");
		if (plat == null) {
			return;
		}
		// A platform that already holds a valid authorization and a user ID skips the
		// authorization round trip. It logs in to the book server at once with the cached ID and
		// name.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			String name = plat.getDb().getUserName();
			// A missing user name is sent as an empty string rather than null.
			if (name == null) {
				name = "";
			}
			plat.getDb().getUserIcon();

			if (userId != null) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(context.TELEPHONY_SERVICE);
				DeviceId = tm.getDeviceId();
				platformlogin(key, userId, name, 0, DeviceId);
				return;
			}
		}
		// Otherwise a listener is attached, SSO is turned off, and showUser(null) asks the
		// platform for the current user's profile. The profile's completion arrives in onComplete.
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				arg2.printStackTrace();
				// Errors and cancellations only show a popup; the login dialog stays open so
				// another method can be tried.
				DialogUtils.showPopMsgInHandleThread(context, mHandler, context.getString(R.string.auth_error));
			}

			@Override
			public void onComplete(final Platform platform, final int action,
					HashMap<String, Object> arg2) {
				// 8: 获取用户信息完成
				if (action == 8) {
					String userId = platform.getDb().getUserId();
					String name = platform.getDb().getUserName();
					if (name == null) {
						name = "";
					}
					platform.getDb().getUserIcon();

					// Passes the DeviceId field, which platformlogin overwrites with a fresh
					// TelephonyManager read before the request is sent.
					platformlogin(key, userId, name, 0, DeviceId);

				}

				System.out.println(arg2);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler, context.getString(R.string.auth_cancel));
			}
		});
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Only MSG_LOGIN shows anything, an alert about registering after authorization. Returning
		// false lets the message go on to normal handling.
		switch (msg.what) {
		case MSG_LOGIN: {
			context.getString(R.string.logining, msg.obj);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.if_register_needed);
			builder.setMessage(R.string.after_auth);
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();
		}
			break;
		default:
			break;
		}
		return false;

	}

	private void platformlogin(final String platform, final String uid,
			final String name, int DevicePlatform, String DeviceCode) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(context.TELEPHONY_SERVICE);
		// The device ID is read again here on the calling thread, and this value goes into the
		// request.
		DeviceId = tm.getDeviceId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BookDataService.platformlogin(platform,
							uid, name, DeviceId);
					int res = jsobj.getInt("Res");
					// Only Res values 0, 2 and 3 are acted on. Any other value closes the progress
					// dialog without a message.
					if (res == 0) {

						Data.getInstance().isLogin = true;
						Data.getInstance().LoginWay = platform;

						JSONObject objMemberInfo = jsobj
								.getJSONObject("MemberInfo");
						final Map MemberInfo = JsonUtils.parseJson(objMemberInfo);

						Data.getInstance().isLogin = true;
						Data.getInstance().LoginWay = platform;

						SharedPreferencesUtils.put(context, "platform", platform);
						SharedPreferencesUtils.put(context, "uid", uid);
						SharedPreferencesUtils.put(context, "name", name);

						// MemberKey and Type must be numeric strings. They set Data.MemberKey and
						// the VIP level before the dialog closes.
						String MemberKey = MemberInfo.get("MemberKey")
								.toString();
						Data.getInstance().MemberKey = new Integer(MemberKey);

						int Type = new Integer(MemberInfo.get("Type").toString());
						Data.getInstance().VipType = Type;
						// Unlike the password path, the callback here receives the platform user
						// name that was passed in, and no activity result is set.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// 回调在主线程中执行（调用者会更新界面）
								if (mDialogResult != null) {
									mDialogResult.OnResult(0, 0, name);
								}

								dismiss();
							}
						});
					}
					if (res == 2) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"账号设备绑定数量已达上限");
						return;
					}
					if (res == 3) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"该账号已在其他设备登录，本次登录失败");
						return;
					}

				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler,
							Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler,
							Text.ParseFault);
					e.printStackTrace();
				} finally {
					// Called on every exit from the worker: success, error codes or exceptions.
					progressDlgEx.closeHandleThread();

				}
			}
		}).start();
	}
}
