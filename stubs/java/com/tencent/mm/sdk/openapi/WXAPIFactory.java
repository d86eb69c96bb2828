/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): there is no WeChat app. isWXAppInstalled()
 * and isWXAppSupportAPI() are false, registerApp is true. sendReq(PayReq) answers, as WeChat
 * does, by starting the app's com.valnenix.ebook.wxapi.WXPayEntryActivity with the answer in the
 * extras "_wxapi_command_type" (5, pay) and "_wxapi_baseresp_errcode": -2 (cancelled) unless a
 * test called payNextRequest() first; then, on a worker thread, the payment is first reported to
 * the course server as a payment provider would (POST <ebook.server>Pay/notify, BillNo = prepayId,
 * PayPrice = extData when set), and errCode is 0. handleIntent reads that answer and calls onResp.
 * Other requests are accepted and ignored.
 */
package com.tencent.mm.sdk.openapi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static volatile boolean payNext;

	/** Test hook: the next pay request is paid instead of cancelled. */
	public static void payNextRequest() {
		payNext = true;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			public boolean registerApp(String appId) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean isWXAppSupportAPI() {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				// No request fields are checked here, unlike the WeChat SDK, whose sendReq returns
				// false when checkArgs fails.
				if (!(req instanceof PayReq)) {
					return true;
				}
				final PayReq pay = (PayReq) req;
				final boolean paid = payNext;
				payNext = false;
				new Thread(new Runnable() {
					public void run() {
						if (paid) {
							notifyPaid(pay.prepayId, pay.extData);
						}
						final Intent intent = new Intent();
						intent.setClassName(context, "com.valnenix.ebook.wxapi.WXPayEntryActivity");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("_wxapi_command_type", 5);
						intent.putExtra("_wxapi_baseresp_errcode", paid ? 0 : -2);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								context.startActivity(intent);
							}
						});
					}
				}).start();
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
					return false;
				}
				final int type = intent.getIntExtra("_wxapi_command_type", 0);
				BaseResp resp = new BaseResp() {
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** Tells the course server that the bill is paid; a failure is only logged, as the payment itself is done. */
	private static void notifyPaid(String billNo, String price) {
		try {
			String form = "BillNo=" + URLEncoder.encode(billNo == null ? "" : billNo, "UTF-8");
			if (price != null && price.length() > 0) {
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
