/*
 * Runs a two-tab sign-up screen over views found by id in the host's root view. The phone tab
 * first requests a six-digit code. The form generates the code locally and stores it with the
 * phone number only after the server reports it sent; signing up then compares the typed code and
 * number with that pair. Both tabs validate on the main thread, then register and log in on one
 * worker thread, handing messages and the final done call back through mHandler. The host must
 * cancel valTimer when its screen goes away.
 */
package com.valnenix.ebook.user;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册表单，RegActivity（ebook_reg）和 MyDialogReg（dialog_for_reg）共用，两个布局的控件 id 相同：
 * 手机注册（验证码由本机生成，经 sendMessageValCode 发短信，在本机核对）或邮箱注册。
 * 注册成功后直接登录，再调用 done（主线程）；返回键调用 back。
 */
abstract class RegForm {
	private Context context;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created with the form inside the host's onCreate, so its posts run on the main thread.
	 */
	private Handler mHandler = new Handler();
	// 已发送的验证码和接收它的手机号
	private String valCode = null;
	/**
	 * Both stay null until a send returns Res 0, and a later successful send replaces them.
	 */
	private String valPhone = null;
	/**
	 * Package-visible so the hosts can cancel the countdown when they are torn down.
	 */
	ValCodeTimer valTimer;
	/**
	 * Kept as a field because login uses its window token to hide the keyboard.
	 */
	private EditText editnum;

	/** 登录成功后关闭所在的界面 */
	abstract void done(String userName);

	/** 返回：关闭所在的界面 */
	abstract void back();

	RegForm(Context context, View root) {
		this.context = context;
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		// Every id below must exist in the root view, since the listeners are set without null
		// checks.
		final TextView ZhuCe = (TextView) root.findViewById(R.id.ZhuCe);
		final TextView ZhuCeEm = (TextView) root.findViewById(R.id.ZhuCeEm);
		final LinearLayout MBreg = (LinearLayout) root.findViewById(R.id.MBreg);
		final LinearLayout EmailReg = (LinearLayout) root.findViewById(R.id.EmailReg);
		editnum = (EditText) root.findViewById(R.id.editnum);
		final EditText editYz = (EditText) root.findViewById(R.id.editYz);
		final EditText editname = (EditText) root.findViewById(R.id.editname);
		final EditText editpass = (EditText) root.findViewById(R.id.editpass);
		final EditText editpassagin = (EditText) root.findViewById(R.id.editpassagin);
		LinearLayout YanZhM = (LinearLayout) root.findViewById(R.id.YanZhM);
		TextView tvYanZhM = (TextView) root.findViewById(R.id.tvYanZhM);
		TextView btnreg = (TextView) root.findViewById(R.id.btnreg);
		final EditText editEmail = (EditText) root.findViewById(R.id.editEmail);
		final EditText editEpass = (EditText) root.findViewById(R.id.editEpass);
		final EditText editEpassagin = (EditText) root.findViewById(R.id.editEpassagin);
		TextView btnEreg = (TextView) root.findViewById(R.id.btnEreg);
		LinearLayout btnBack = (LinearLayout) root.findViewById(R.id.btnBack);
		// The countdown text replaces the get-code label while it runs.
		valTimer = new ValCodeTimer(mHandler, tvYanZhM);

		// The phone tab starts selected.
		selectTab(ZhuCe, ZhuCeEm, MBreg, EmailReg);
		ZhuCe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(ZhuCe, ZhuCeEm, MBreg, EmailReg);
			}
		});
		ZhuCeEm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Arguments swapped: the email tab and panel become the selected pair.
				selectTab(ZhuCeEm, ZhuCe, EmailReg, MBreg);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtil.hideInputWindows(context, editnum.getWindowToken());
				back();
			}
		});

		// 获取验证码
		YanZhM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captured at click time, so the stored number is the one the code went to even if
				// the field changes later.
				final String phone = editnum.getText().toString().trim();
				if (phone.equals("")) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入手机号");
				} else if (!isPhone(phone)) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入正确的手机号");
				} else {
					// nextInt(900000) returns 0 to 899999, so the code runs from 100000 to 999999
					// and always has six digits.
					final String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
					valTimer.send(context, progressDlgEx, new ValCodeTimer.Request() {
						public JSONObject send() throws NetConnectionException, JSONException {
							JSONObject result = BookDataService.sendMessageValCode(phone, code);
							if (result.getInt("Res") == 0) {
								// Stored on the main thread, where the sign-up click reads these
								// fields.
								mHandler.post(new Runnable() {
									public void run() {
										valPhone = phone;
										valCode = code;
									}
								});
							}
							// ValCodeTimer reads Res from this result to pick its message and
							// start the countdown.
							return result;
						}
					});
				}
			}
		});

		// 手机注册
		btnreg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = editnum.getText().toString().trim();
				final String name = editname.getText().toString().trim();
				final String pass = editpass.getText().toString().trim();
				String passAgin = editpassagin.getText().toString().trim();
				String code = editYz.getText().toString().trim();
				// Checks run in order and only the first failure is shown.
				if (phone.equals("")) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入手机号");
				} else if (!isPhone(phone)) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入正确的手机号");
				} else if (name.equals("")) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入用户名");
				} else if (pass.equals("")) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入密码");
				} else if (!passAgin.equals(pass)) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "两次密码输入不一致");
				} else if (code.equals("")) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入验证码");
				} else if (!code.equals(valCode) || !phone.equals(valPhone)) {
					// 验证码只对接收它的手机号有效
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "验证码错误");
				} else {
					register(name, pass, phone, null);
				}
			}
		});

		// 邮箱注册：用户名即邮箱
		btnEreg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String email = editEmail.getText().toString().trim();
				final String pass = editEpass.getText().toString().trim();
				String passAgin = editEpassagin.getText().toString().trim();
				if (email.equals("")) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入邮箱");
				} else if (!isEmail(email)) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入正确的邮箱");
				} else if (pass.equals("")) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入密码");
				} else if (!passAgin.equals(pass)) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "两次密码输入不一致");
				} else {
					register(email, pass, null, email);
				}
			}
		});
	}

	/**
	 * 注册（工作线程）：email 为 null 时手机注册，否则邮箱注册（用户名即邮箱）；成功后登录
	 */
	private void register(final String name, final String pass, final String phone, final String email) {
		// Network calls run on a new thread, so the click handler returns at once.
		new Thread(new Runnable() {
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject result = email == null ? BookDataService.regMember(name, pass, phone)
							: BookDataService.regMemberByMail(email, name, pass);
					// Values other than 0 to 3 show no message.
					int res = result.getInt("Res");
					if (res == 0) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "注册成功");
						// Runs on this same worker thread, so the progress dialog stays up until
						// login ends and its exceptions reach the catches below.
						login(name, pass);
					}
					if (res == 1) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "用户名已存在");
					}
					if (res == 2) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, email == null ? "该手机号已注册" : "该邮箱已注册");
					}
					if (res == 3) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "请填写完整的注册信息");
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					// Closes the progress dialog on every path, including exceptions.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	/**
	 * 注册成功后登录（工作线程中调用），同 LoginActivity：保存用户名密码，记下 MemberKey，再 done
	 */
	private void login(final String userName, String userPass) throws NetConnectionException, JSONException {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission.
		String DeviceId = tm.getDeviceId();//获取设备号
		// 1 on tablets and 0 otherwise, sent as the login call's third argument.
		int num = 0;
		if (Define.isPad)
			num = 1;
		JSONObject jsobj = BookDataService.login(userName, userPass, num, DeviceId);
		int res = jsobj.getInt("Res");
		if (res == 0) {
			// Parsed on the worker; the posted runnable reads MemberKey and Type from this map.
			final Map MemberInfo = JsonUtils.parseJson(jsobj.getJSONObject("MemberInfo"));
			SharedPreferencesUtils.put(context, "userName", userName);
			SharedPreferencesUtils.put(context, "userPass", userPass);
			SystemUtil.hideInputWindows(context, editnum.getWindowToken());
			// isLogin is set here on the worker thread, while MemberKey and VipType are set on the
			// main thread just before done.
			Data.getInstance().isLogin = true;
			mHandler.post(new Runnable() {
				public void run() {
					// Each value is read as text and parsed, so a non-integer throws
					// NumberFormatException on the main thread.
					Data.getInstance().MemberKey = new Integer(MemberInfo.get("MemberKey").toString());
					Data.getInstance().VipType = new Integer(MemberInfo.get("Type").toString());
					done(userName);
				}
			});
		}
		// As in register, other Res values show no message.
		if (res == 1) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "用户名或密码错误");
		}
		if (res == 2) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "账号设备绑定数量已达上限");
		}
		if (res == 3) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "该账号已在其他设备登录，本次登录失败");
		}
	}

	/* 切换选项卡：选中的标签红字白底，显示对应的面板 */
	private void selectTab(TextView tabOn, TextView tabOff, View panelOn, View panelOff) {
		tabOn.setTextColor(0xFFA91C23);
		tabOn.setBackgroundColor(0xFFFFFFFF);
		tabOff.setTextColor(0xFF666666);
		tabOff.setBackgroundColor(0xFFE6E6E6);
		panelOn.setVisibility(View.VISIBLE);
		panelOff.setVisibility(View.GONE);
	}

	/* 11 位数字的手机号 */
	static boolean isPhone(String s) {
		// matches needs the whole string: 13800138000 passes, while +8613800138000 or a 10-digit
		// number fails.
		return Pattern.compile("[0-9]{11}").matcher(s).matches();
	}

	/* 邮箱格式，同 RetrievePassword */
	static boolean isEmail(String s) {
		final String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		return Pattern.compile(emailRegex).matcher(s).matches();
	}

}
