package com.valnenix.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.valnenix.config.Text;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.wxapi.WXPayActivity;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for paying for courses: one course (extra "type" 1 with "bookKey") or the cart ("type"
 * 2 with "BookList", keys joined by ","), at "PayPrice". It requests a bill, opens the chosen
 * payment screen and passes 9000 (paid) or 153 (cart paid and saved) back to the caller. A
 * cancelled payment leaves the screen open.
 */
public class WeChatBuy extends Activity {
	/**
	 * Set to this instance in onCreate so WXPayEntryActivity can reach the live screen; it keeps
	 * the last created instance.
	 */
	public static WeChatBuy mWeChatBuy = null;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created on the main thread in the activity, so posted work runs on the main thread.
	 */
	public Handler mHandler = new Handler();
	/**
	 * IsWechatBuy and IsAliPay are 0/1 flags, and the click handlers keep at most one of them at
	 * 1.
	 */
	private int IsWechatBuy = 0;
	private int IsAliPay = 0;
	// 1 单本课程，2 购物车
	private int type = 1;
	private int PayPrice = 0;
	private String Name;
	private String BookList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_buy);
		mWeChatBuy = this;
		this.progressDlgEx = new ProgressDialogEx(this, mHandler);
		Intent intent = getIntent();
		// Without the extra, type defaults to 1, a single course.
		type = intent.getIntExtra("type", 1);
		PayPrice = intent.getIntExtra("PayPrice", 0);
		Name = intent.getStringExtra("Name");
		if (type == 2) {
			BookList = intent.getStringExtra("BookList");
		} else {
			// A missing bookKey gives BookList "0".
			BookList = "" + intent.getIntExtra("bookKey", 0);
		}

		LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);
		TextView tvName = (TextView) findViewById(R.id.tvName);
		TextView BookSum = (TextView) findViewById(R.id.BookSum);
		TextView BookPrice = (TextView) findViewById(R.id.BookPrice);
		final ImageView WechatBuy = (ImageView) findViewById(R.id.WechatBuy);
		final ImageView AliPay = (ImageView) findViewById(R.id.AliPay);
		TextView MakeSure = (TextView) findViewById(R.id.MakeSure);
		tvName.setText(Name);
		// Counts the keys by commas: "12,34" gives 2 and a single key gives 1.
		BookSum.setText("共" + BookList.split(",").length + "门课程");
		// PayPrice is an int, so it is shown without decimals.
		BookPrice.setText("￥" + PayPrice);

		// Tapping the selected method clears it; picking one clears the other.
		WechatBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (IsWechatBuy == 0) {
					WechatBuy.setImageResource(R.drawable.vv);
					IsWechatBuy = 1;
					if (IsAliPay == 1) {
						AliPay.setImageResource(R.drawable.v);
						IsAliPay = 0;
					}
				} else {
					WechatBuy.setImageResource(R.drawable.v);
					IsWechatBuy = 0;
				}
			}
		});

		AliPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (IsAliPay == 0) {
					AliPay.setImageResource(R.drawable.vv);
					IsAliPay = 1;
					if (IsWechatBuy == 1) {
						WechatBuy.setImageResource(R.drawable.v);
						IsWechatBuy = 0;
					}
				} else {
					AliPay.setImageResource(R.drawable.v);
					IsAliPay = 0;
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		MakeSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both flags at 0 means no method is chosen, so no bill is requested.
				if (IsAliPay == 0 && IsWechatBuy == 0) {
					DialogUtils.showPopMsgInHandleThread(WeChatBuy.this, mHandler, "请选择支付方式");
					return;
				}
				// PayType 0 is Alipay and 1 is WeChat, as for the membership bill.
				final int PayType = IsWechatBuy == 1 ? 1 : 0;
				new Thread(new Runnable() {
					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();
							// 得到订单号
							JSONObject jsobj = BookDataService.iospay(PayPrice, BookList, "", "", "0", PayType);
							int res = jsobj.getInt("Res");
							// Any Res other than 0 ends without a message. The finally block still
							// closes the progress dialog.
							if (res == 0) {
								final String BillNo = jsobj.getString("BillNo");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(WeChatBuy.this,
												PayType == 1 ? WXPayActivity.class : PayDemoActivity.class);
										intent.putExtra("No", BillNo);
										intent.putExtra("PayPrice", PayPrice);
										intent.putExtra("Name", Name);
										// 0 按订单（单本），1 购物车
										intent.putExtra("type", type == 2 ? 1 : 0);
										// The payment screen answers with request 119.
										// onActivityResult below acts only on 9000 and 153.
										startActivityForResult(intent, 119);
									}
								});
							}
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(WeChatBuy.this, mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(WeChatBuy.this, mHandler, Text.ParseFault);
							e.printStackTrace();
						} finally {
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}
		});
	}

	/**
	 * 9000: paid (Alipay, or WeChat for one course after paycomplete); 153: the cart was paid
	 * with WeChat and its courses saved. Also called by WXPayEntryActivity from a worker thread,
	 * so the result is set on the main thread. Any other result leaves the user here.
	 */
	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent data) {
		// Any other code leaves this screen open, so the user can pick a method again.
		if (resultCode == 9000 || resultCode == 153) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (resultCode == 153) {
						// Only 153 gets a message here. On 9000 the caller shows its own message.
						DialogUtils.showPopMsgInHandleThread(WeChatBuy.this, mHandler, "购买成功");
					}
					// The same code is passed on, so the caller can tell the 9000 path from the
					// 153 path.
					setResult(resultCode, new Intent());
					finish();
				}
			});
		}
	}
}
