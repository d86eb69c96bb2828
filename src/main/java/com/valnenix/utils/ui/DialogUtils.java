package com.valnenix.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Short messages that any thread may ask for.
 */
public class DialogUtils {
	/**
	 * Shows msg as a short Toast, posted through the handler so worker threads may call it.
	 */
	public static void showPopMsgInHandleThread(final Context context, Handler handler, final String msg) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
