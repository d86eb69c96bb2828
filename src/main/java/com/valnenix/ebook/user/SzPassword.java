/*
 * Final step of password recovery: sends the new password the user typed to the server and, on
 * success, shows a confirmation dialog whose button closes the screen with result code 7. The
 * request runs on a new thread, and the progress display, error popups and dialog all reach the UI
 * thread through mHandler. Result code 7 is what RetrievePassMb and RetrievePassword check for
 * before they close in turn.
 */
package com.valnenix.ebook.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class SzPassword extends Activity {
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDlgEx=new ProgressDialogEx(this,mHandler);
		setContentView(R.layout.activity_szpassword);
		final EditText etuserpw=(EditText) findViewById(R.id.etuserpw);
		TextView btnSure=(TextView) findViewById(R.id.btnSure);
		LinearLayout btnBack=(LinearLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SzPassword.this.finish();//关闭当前窗口
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only leading and trailing whitespace is removed before the password is sent.
				final String Etuserpw =etuserpw.getText().toString().trim();
				new Thread(new Runnable() {
					public void run() {
						int res;
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject result=BookDataService.setNewPwd(Etuserpw);
							res=result.getInt("Res");
							if(res==0){
								// The AlertDialog has to be built and shown on the UI thread, so
								// it is posted through mHandler instead of being created on the
								// worker.
								mHandler.post(new Runnable() {
										@Override
										public void run() {
										new AlertDialog.Builder(SzPassword.this).setTitle("提醒").setMessage("密码修改成功").setPositiveButton("是", new DialogInterface.OnClickListener() {                    
											public void onClick(DialogInterface dialog, int which) { 
												Intent i7 = new Intent();
									            i7.putExtra("Name", "Seven");
									            // Result 7 with Name=Seven is the value the earlier
									            // screens forward; finishing here starts the chain
									            // of closes.
									            SzPassword.this.setResult(7, i7);
									            finish();                          
												} 
											}).show();
										}
									});
								}
							// Res 1 shows a failure popup; values other than 0 and 1 show no
							// message.
							if(res==1){
								DialogUtils.showPopMsgInHandleThread(SzPassword.this, mHandler, "设置失败");
							}
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(SzPassword.this, mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(SzPassword.this, mHandler, Text.ParseFault);
							e.printStackTrace();
						}finally{
							// Closes the progress dialog on every path, including network and
							// parse failures.
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
						
					}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.retrieve_password, menu);
		return true;
	}
}
