package com.valnenix.ebook.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Starts a WeChat payment for a bill (extras "No", "PayPrice", "Name", "type", "IsWay") and closes
 * at once. WeChat answers in WXPayEntryActivity, which reads what the payment was for from the
 * statics below: type 0 one course, 1 the cart, 2 a membership (IsWay is its plan).
 */
public class WXPayActivity extends Activity {
	/**
	 * Read later by WXPayEntryActivity, so they are assigned before sendReq. A second payment
	 * overwrites them.
	 */
	public static int type;
	public static String billno;
	public static int price;
	public static int IsWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		billno = intent.getStringExtra("No");
		// Missing extras default to 0, which for type means a single course.
		price = intent.getIntExtra("PayPrice", 0);
		type = intent.getIntExtra("type", 0);
		IsWay = intent.getIntExtra("IsWay", 0);

		// The app id must be the one WXPayEntryActivity uses.
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		// The server's bill number is the prepay id; the price goes with it as decimal text.
		req.prepayId = billno;
		req.packageValue = "Sign=WXPay";
		req.extData = "" + price;
		api.sendReq(req);
		finish();
	}
}
