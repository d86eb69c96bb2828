/*
 * Runs the membership purchase screen: it loads three plan prices on a background thread, lets the
 * user pick a plan and one payment method, then asks the server for a prepay bill and opens the
 * matching payment screen. Network calls run on worker threads, and every view change goes back
 * through mHandler on the main thread. The selection state lives in int fields that the click
 * listeners write and the confirm flow reads. A result code of 900 from the payment screen is
 * passed back to this screen's caller, and the screen then closes.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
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

public class VipOpenActivity extends Activity {
	/**
	 * Holds the most recently created instance; onCreate assigns it.
	 */
	public static VipOpenActivity mVipOpenActivity = null;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Chosen plan: 1, 2 or 3, set by the three plan rows. It defaults to 1, the same value the
	 * first row sets, and picks both the price and the "Name" extra.
	 */
	private int IsWay = 1;
	/**
	 * 1 when WeChat payment is selected, otherwise 0; the listeners keep it and IsAliPay from both
	 * being 1.
	 */
	private int IsWechatBuy = 0;
	private int IsAliPay = 0;
	public Handler mHandler = new Handler();
	/**
	 * Prices for plans 1 to 3; they stay 0 if the price request fails or returns a nonzero Res,
	 * and 0 is then the price sent to payment.
	 */
	private int member1 = 0;
	private int member2 = 0;
	private int member3 = 0;
	/**
	 * Member type from the server; 1, 2 or 3 switches the texts and payment name to the renewal
	 * wording.
	 */
	private int lacalMemberType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_open);
		mVipOpenActivity = this;
		this.progressDlgEx = new ProgressDialogEx(this, mHandler);
		LinearLayout OneMounth = (LinearLayout) this
				.findViewById(R.id.OneMounth);
		final ImageView IvOneMounth = (ImageView) this
				.findViewById(R.id.IVOneMounth);
		LinearLayout ThreeMounth = (LinearLayout) this
				.findViewById(R.id.ThreeMounth);
		final ImageView IvThreeMounth = (ImageView) this
				.findViewById(R.id.IvThreeMounth);
		LinearLayout OneYear = (LinearLayout) this.findViewById(R.id.OneYear);
		LinearLayout btnBack = (LinearLayout) this.findViewById(R.id.btnBack);
		final ImageView IvOneYear = (ImageView) this
				.findViewById(R.id.IvOneYear);
		final ImageView WechatBuy = (ImageView) this
				.findViewById(R.id.WechatBuy);
		final ImageView AliPay = (ImageView) this.findViewById(R.id.AliPay);
		final TextView VipBookPrice1 = (TextView) this.findViewById(R.id.VipBookPrice1);
		final TextView VipPriceYear = (TextView) this.findViewById (R.id.VipPriceYear);
		final TextView VipBookPrice3 = (TextView) this.findViewById(R.id.VipBookPrice3);
		final TextView MakeSure = (TextView) this.findViewById(R.id.MakeSure);
		final TextView BookTime1 = (TextView) this.findViewById(R.id.BookTime1);
		final TextView BookTime3 = (TextView) this.findViewById(R.id.BookTime3);
		final TextView BookTimeYear = (TextView) this.findViewById(R.id.BookTimeYear);
		// The price request is a blocking network call, so it runs off the main thread; the
		// finally block closes the progress dialog on every exit, including exceptions.
		new Thread(new Runnable() {
			public void run() {

				try {
					progressDlgEx.simpleModeShowHandleThread();
					// 得到会员价格的请求
					JSONObject jsobj = BookDataService.getmemberprice();
					int res = jsobj.getInt("Res");
					// Only Res 0 fills the prices; any other value leaves the defaults and shows
					// no message.
					if (res == 0) {
						member1 = jsobj.getInt("member1");
						member2 = jsobj.getInt("member2");
						member3 = jsobj.getInt("member3");
						lacalMemberType = jsobj.getInt("LocalMemberType");
						// mHandler was created on the main thread when the field was set, so this
						// post updates the views on the UI thread.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// member1 goes to VipBookPrice1, member2 to VipBookPrice3 and
								// member3 to VipPriceYear.
								VipBookPrice1.setText(""+member1+"");
								VipBookPrice3.setText(""+member2+"");
								VipPriceYear.setText(""+member3+"");

								if (lacalMemberType == 1
										|| lacalMemberType == 2
										|| lacalMemberType == 3) {
									BookTime1.setText("续费会员时间1个月");
									BookTime3.setText("续费会员时间3个月");
									BookTimeYear.setText("续费会员时间1年");
								}
							}

						});

					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(VipOpenActivity.this,
							mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(VipOpenActivity.this,
							mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();


		// Each plan row shows the vv image on its own check and v on the other two, then records
		// its plan number in IsWay.
		OneMounth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IvOneMounth.setImageResource(R.drawable.vv);
				IvThreeMounth.setImageResource(R.drawable.v);
				IvOneYear.setImageResource(R.drawable.v);
				IsWay = 1;
			}
		});

		ThreeMounth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IvOneMounth.setImageResource(R.drawable.v);
				IvThreeMounth.setImageResource(R.drawable.vv);
				IvOneYear.setImageResource(R.drawable.v);
				IsWay = 2;
			}
		});

		OneYear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IvOneMounth.setImageResource(R.drawable.v);
				IvThreeMounth.setImageResource(R.drawable.v);
				IvOneYear.setImageResource(R.drawable.vv);
				IsWay = 3;
			}
		});

		WechatBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping toggles WeChat; selecting it also clears Alipay, so both flags can be 0
				// but never both 1.
				if (IsWechatBuy == 0) {
					WechatBuy.setImageResource(R.drawable.vv);
					IsWechatBuy = 1;
					if (IsAliPay == 1) {
						AliPay.setImageResource(R.drawable.v);
						IsAliPay = 0;
					}
				} else if (IsWechatBuy == 1) {
					WechatBuy.setImageResource(R.drawable.v);
					IsWechatBuy = 0;
				}
			}
		});

		AliPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Mirrors the WeChat listener: selecting Alipay clears WeChat, and a second tap
				// deselects it.
				if (IsAliPay == 0) {
					AliPay.setImageResource(R.drawable.vv);
					IsAliPay = 1;
					if (IsWechatBuy == 1) {
						WechatBuy.setImageResource(R.drawable.v);
						IsWechatBuy = 0;
					}
				} else if (IsAliPay == 1) {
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

				// With neither method chosen, no request is sent and only a prompt appears.
				if (IsAliPay == 0 && IsWechatBuy == 0) {
					DialogUtils.showPopMsgInHandleThread(VipOpenActivity.this,mHandler, "请选择支付方式");
				} else {
					new Thread(new Runnable() {
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								// 0 means Alipay and 1 means WeChat; because the flags exclude
								// each other, at most one of the two ifs sets it.
								int PayType=0;
								if (IsAliPay == 1) {
									PayType = 0;
								}
								if (IsWechatBuy == 1) {
									PayType = 1;
								}
								//得到预付单请求
								JSONObject jsobj = BookDataService.prepayopenmember(PayType, "", IsWay);
								int res = jsobj.getInt("Res");
								if (res == 0) {
									String BillNo = jsobj.getString("BillNo");
								//先从这里区分支付方式后在区分是那种包所以执行两个if；
									int PayPrice = 0;
									if (IsWay == 1) {
										 PayPrice=  member1;
									}
									if (IsWay == 2) {
										 PayPrice=  member2;
									}
									if(IsWay == 3) {
										 PayPrice=  member3;
									}
									// A final copy so the posted Runnable can read the price.
									final int prcie=PayPrice;
									mHandler.post(new Runnable() {

										@Override
										public void run() {

											// The Alipay and WeChat branches fill the same extras
											// (No, PayPrice, Name, type 2, IsWay) and differ only
											// in the target activity; both use request code 119.
											if (IsAliPay == 1) {
												Intent intent = new Intent(
														VipOpenActivity.this,
														PayDemoActivity.class);
												intent.putExtra("No",
														BillNo);
												 intent.putExtra("PayPrice",
														 prcie);
												
														// Name pairs the plan length with renewal wording
														// when lacalMemberType is 1 to 3, and with
														// first-purchase wording otherwise.
														if (IsWay == 1) {
															if (lacalMemberType == 1 || lacalMemberType == 2 || lacalMemberType == 3) {
																intent.putExtra("Name","续费包月会员");
															} else {
																intent.putExtra("Name","开通包月会员");
															}
														}
														if (IsWay == 2) {
															if (lacalMemberType == 1 || lacalMemberType == 2 || lacalMemberType == 3) {
																intent.putExtra("Name","续费包季会员");
															} else {
																intent.putExtra("Name","开通包季会员");
															}
														}
														if (IsWay == 3) {
															if (lacalMemberType == 1 || lacalMemberType == 2 || lacalMemberType == 3) {
																intent.putExtra("Name","续费包年会员");
															} else {
																intent.putExtra("Name","开通包年会员");
															}
														}
														intent.putExtra("type", 2);
														intent.putExtra("IsWay", IsWay);
														startActivityForResult(intent, 119);
													}
											if (IsWechatBuy == 1) {
												Intent intent = new Intent(
														VipOpenActivity.this,
														WXPayActivity.class);
												intent.putExtra("No",
														BillNo);
												 intent.putExtra("PayPrice",
														 prcie);
												if (IsWay == 1) {
													if (lacalMemberType == 1 || lacalMemberType == 2|| lacalMemberType == 3) {
														intent.putExtra("Name","续费包月会员");
													} else {
														intent.putExtra("Name","开通包月会员");
													}
												}
												if (IsWay == 2) {
													if (lacalMemberType == 1 || lacalMemberType == 2|| lacalMemberType == 3) {
														intent.putExtra("Name","续费包季会员");
													} else {
														intent.putExtra("Name","开通包季会员");
													}
												}
												if (IsWay == 3) {
													if (lacalMemberType == 1 || lacalMemberType == 2 || lacalMemberType == 3) {
														intent.putExtra("Name","续费包年会员");
													} else {
														intent.putExtra("Name","开通包年会员");
													}
												}
												intent.putExtra("type", 2);
												intent.putExtra("IsWay", IsWay);
												startActivityForResult(intent, 119);
											}
										}
									});
								}
							} catch (NetConnectionException e) {
								DialogUtils.showPopMsgInHandleThread(
										VipOpenActivity.this, mHandler,
										Text.NetConnectFault);
								e.printStackTrace();
							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(
										VipOpenActivity.this, mHandler,
										Text.ParseFault);
								e.printStackTrace();
							} 
							finally {
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
					
				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.vip_open, menu);
		return true;
	}

	// 付款成功后回调返回到原界面
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 900 is handled: it is sent on to this activity's caller with an empty
		// intent and the screen finishes; other codes leave the screen open.
		if (resultCode == 900) {
			Intent intent = new Intent();
			setResult(900, intent);
			this.finish();
		}

	}

}
