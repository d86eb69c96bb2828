/*
 * Stand-in for the Alipay SDK's pay screen (com.alipay.sdk.pay.demo.PayDemoActivity), started by
 * VipOpenActivity and WeChatBuy with startActivityForResult(request 119) and the extras "No" (bill
 * number, String), "PayPrice" (int) and "type" (int: 2 membership, 0 one course, 1 the cart). No
 * layout: it finishes at once with RESULT_CANCELED (not paid) unless a test called
 * payNextRequest() first; then, on a worker thread, it reports the payment to the course server
 * as a payment provider would (POST <ebook.server>Pay/notify, BillNo = "No", PayPrice =
 * "PayPrice") and finishes with the result its caller treats as paid: 900 for a membership,
 * 9000 otherwise. A membership (type 2, plan in "IsWay") is then opened as the app's WeChat
 * answer does (WXPayEntryActivity): BookDataService.openmember, Data.VipType = its Type; when the
 * server does not open it the result is RESULT_CANCELED.
 */
package com.alipay.sdk.pay.demo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;

import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;

public class PayDemoActivity extends Activity {
	private static volatile boolean payNext;

	/** Test hook: the next payment started here is paid instead of cancelled. */
	public static void payNextRequest() {
		payNext = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean paid = payNext;
		payNext = false;
		if (!paid) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		final String billNo = getIntent().getStringExtra("No");
		final String price = getIntent().hasExtra("PayPrice")
				? String.valueOf(getIntent().getIntExtra("PayPrice", 0)) : null;
		final int result0 = getIntent().getIntExtra("type", 2) == 2 ? 900 : 9000;
		new Thread(new Runnable() {
			public void run() {
				notifyPaid(billNo, price);
				final int result = result0 == 900 ? openMember(billNo) : result0;
				runOnUiThread(new Runnable() {
					public void run() {
						setResult(result);
						finish();
					}
				});
			}
		}).start();
	}

	/** Opens the paid membership on the course server: 900 when it is open, RESULT_CANCELED otherwise. */
	private int openMember(String billNo) {
		try {
			JSONObject jsobj = BookDataService.openmember(billNo, getIntent().getIntExtra("PayPrice", 0),
					getIntent().getIntExtra("IsWay", 0), "", "");
			if (jsobj.getInt("Res") == 0) {
				Data.getInstance().VipType = jsobj.getInt("Type");
				return 900;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RESULT_CANCELED;
	}

	/** Tells the course server that the bill is paid; a failure is only logged, as the payment itself is done. */
	private static void notifyPaid(String billNo, String price) {
		try {
			String form = "BillNo=" + URLEncoder.encode(billNo == null ? "" : billNo, "UTF-8");
			if (price != null) {
				form += "&PayPrice=" + URLEncoder.encode(price, "UTF-8");
			}
			URL url = new URL(System.getProperty("ebook.server", "http://127.0.0.1:8090/") + "Pay/notify");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			conn.getResponseCode();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
