/*
 * Second step of password recovery for a phone number: it shows the number masked, lets the user
 * request a verification code and then checks the code the user typed. Both server calls run on
 * new threads; they show and close the shared progress dialog and post messages through mHandler.
 * The code-request path is gated by valTimer, which is started before the request and told
 * afterwards whether it succeeded. A correct code opens SzPassword, and a result code of 7 from it
 * is passed on to this activity's caller.
 */
package com.valnenix.ebook.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePassMb extends Activity {
	/**
	 * Phone number from the "Etuseway" extra set by RetrievePassword; used for the masked label
	 * and as the target of the code request.
	 */
	String Etuseway;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created with the activity, so it is bound to the main thread's looper; worker threads use it
	 * to reach the UI.
	 */
	private Handler mHandler=new Handler();
	private ValCodeTimer valTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDlgEx=new ProgressDialogEx(this,mHandler);
		setContentView(R.layout.activity_retrieve_passmb);
		// getExtras() must not be null here; RetrievePassword puts this extra on the intent that
		// starts this screen.
		Etuseway=this.getIntent().getExtras().getString("Etuseway");
		EditText etValidation=(EditText) findViewById(R.id.etValidation);
		LinearLayout YanZhM=(LinearLayout) findViewById(R.id.YanZhM);
		final EditText editYz=(EditText) findViewById(R.id.editYz);
		final TextView tvYanZhM=(TextView) findViewById(R.id.tvYanZhM);
		valTimer=new ValCodeTimer(mHandler, tvYanZhM);
		etValidation.setText(showWay(Etuseway));
		TextView btnNext=(TextView) findViewById(R.id.btnNext);
		LinearLayout btnBack=(LinearLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RetrievePassMb.this.finish();//关闭当前窗口
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The code is read on the UI thread before the worker starts, because views are
				// not touched from the background thread.
				final String EditYz=editYz.getText().toString().trim();
				new Thread(new Runnable() {
					public void run() {
						int res;
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject result=BookDataService.checkValCodeForFindPwd(EditYz);
							res=result.getInt("Res");
							// Res 0 means the code was accepted, and 1 shows a failure popup; any
							// other value ends with only the progress dialog closed.
							if(res==0){
								Activity a=RetrievePassMb.this;
								Intent i=new Intent(a,SzPassword.class);
								// The request code 0 is not checked in onActivityResult; only the
								// result code matters there.
								a.startActivityForResult(i, 0);
							}
							if(res==1){
								DialogUtils.showPopMsgInHandleThread(RetrievePassMb.this, mHandler, "验证失败");
							}
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(RetrievePassMb.this, mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(RetrievePassMb.this, mHandler, Text.ParseFault);
							e.printStackTrace();
						}finally{
							// Runs on every path, including both exceptions, so the progress
							// dialog never stays open.
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}
		});
		YanZhM.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 请求未返回或倒计时中不再发送，以免多个倒计时叠加
				if(!valTimer.begin()){
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						int res;
						// sent becomes true only on Res 0, so a failed request or an exception
						// still reaches valTimer.sent(false) in finally.
						boolean sent=false;
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject result=BookDataService.reqFindPwd(Etuseway);
							res=result.getInt("Res");
							if(res==0){
								sent=true;
								DialogUtils.showPopMsgInHandleThread(RetrievePassMb.this, mHandler, "发送成功");
							}

						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(RetrievePassMb.this, mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(RetrievePassMb.this, mHandler, Text.ParseFault);
							e.printStackTrace();
						}finally{
							// 发送成功则倒计时 60 秒，"N后可获取"
							valTimer.sent(sent);
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
				
			}
		});
	}

	/* 手机号显示为 138****5678（RetrievePassEm 显示邮箱） */
	String showWay(String Etuseway) {
		// Assumes at least 11 characters: it keeps characters 0-2 and 7-10 and masks the rest,
		// e.g. 12345678901 gives 手机[123****8901]; a shorter string makes substring throw.
		String Q=Etuseway.substring(0, 3);
		String H=Etuseway.substring(7, 11);
		return "手机["+Q+"****"+H+"]";
	}

	@Override
	protected void onDestroy() {
		// Stop the countdown before the activity is torn down.
		valTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.retrieve_password, menu);
		return true;
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SzPassword sets result code 7 after a successful reset; this screen forwards the same
		// code and extra and finishes, so the recovery screens close one after another. Any other
		// result code leaves this screen open.
		switch (resultCode) {
        case 7:
            Intent i7 = new Intent();
            i7.putExtra("Name", "Seven");
            this.setResult(7, i7);
            finish();
			break;
        }
	}
}
