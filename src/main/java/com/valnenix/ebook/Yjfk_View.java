/*
 * Feedback panel: the user types text, and a counter shows its length against 500. The delete key
 * always trims the last character. Submit sends the trimmed text with Data's MemberKey to
 * BookDataService.addFeedback on a worker thread. On Res 0 it shows a success message and closes
 * the window on the main thread, and network or parse failures show the shared error texts. Back
 * closes the window and hides the soft keyboard.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;

import org.json.JSONException;
import org.json.JSONObject;

//反馈页面
public class Yjfk_View extends WindowsBase {
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	public Yjfk_View(Context context) {
		super(context);
		this.progressDlgEx = new ProgressDialogEx(getContext(),
				this.mHandler);

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.yjfkview, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout layoutBtnback = (LinearLayout) this
				.findViewById(R.id.layoutBtnback);
		TextView tvSubmit = (TextView) this.findViewById(R.id.tvSubmit);
		final EditText Etyjtx = (EditText) this.findViewById(R.id.Etyjtx);
		final TextView zishu = (TextView) this.findViewById(R.id.zishu);
		
		//删除键删去意见输入框末尾一个字符
		Etyjtx.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				 // Only the delete key is handled. On ACTION_DOWN with text present, the last
				 // character is cut, whatever the cursor position; e.g. "abc" becomes "ab" with
				 // the cursor at 2. True is returned for both down and up, so the default delete
				 // never runs as well.
				 boolean reCode=false;
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& Etyjtx.getText().toString().length() > 0) {
						Etyjtx.setText(Etyjtx
								.getText()
								.toString()
								.substring(
										0,
										Etyjtx.getText().toString()
												.length() - 1));
					}
					Etyjtx.requestFocus();
					Etyjtx.setSelection(
							Etyjtx.getText().toString().length());
					reCode = true;
				}
				return reCode;
			}
		});

		//意见输入框的输入字数监听
		Etyjtx.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				// Rebuilds the counter from the field's full length on each change, e.g. 12
				// characters shows "12/500".
				zishu.setText(""
						+ Etyjtx.getText().toString().length() + "" + "/"
						+ "500");

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//调用服务器反馈请求
		tvSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Trimming makes text of only spaces count as empty, so it is rejected without a
				// request.
				final String message = Etyjtx.getText().toString().trim();
				if (message.equals("")) {
					DialogUtils.showPopMsgInHandleThread(getContext(),
							mHandler, "请填写意见");
				} else {

					new Thread(new Runnable() {
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								Data data = Data.getInstance();
								// Boxes the key from the Data singleton for the addFeedback call.
								Integer MemberKey = new Integer(
										data.MemberKey);
								JSONObject jsobj = BookDataService
										.addFeedback(MemberKey, message);
								int res = jsobj.getInt("Res");
								// A nonzero Res ends the thread with no message; the finally block
								// still closes the dialog.
								if (res == 0) {
									DialogUtils.showPopMsgInHandleThread(
											getContext(), mHandler,
											"提交成功");
									// closeWin is posted so it runs on the main thread, not on
									// this worker thread.
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											MoreFrame.closeWin();
										}
									});
								}
							} // end of try
							catch (NetConnectionException e) {
								DialogUtils.showPopMsgInHandleThread(
										getContext(), mHandler,
										Text.NetConnectFault);
								e.printStackTrace();
							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(
										getContext(), mHandler,
										Text.ParseFault);
								e.printStackTrace();
							} finally {
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();// end of thread

				}

			}
		});
		layoutBtnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MoreFrame.closeWin();
				// Uses the input field's window token to hide the soft keyboard after the window
				// closes.
				SystemUtil.hideInputWindows(context, Etyjtx.getWindowToken());
			}
		});
	}

}
