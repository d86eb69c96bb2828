/*
 * First step of password recovery: the user types a phone number or email address, the input is
 * checked locally, and the server is asked whether that account exists. An 11-digit number leads
 * to RetrievePassMb and input matching the email pattern leads to RetrievePassEm; both get the
 * input under the "Etuseway" extra. The existence check runs on a new thread, with the progress
 * dialog and message popups routed through mHandler. When a later screen returns result code 7,
 * this activity passes it up and closes.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePassword extends Activity {
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDlgEx=new ProgressDialogEx(this,mHandler);
		setContentView(R.layout.activity_retrieve_password);
		final EditText etusername=(EditText) findViewById(R.id.etusername);
		final TextView btnNext=(TextView) findViewById(R.id.btnNext);
		LinearLayout btnBack=(LinearLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RetrievePassword.this.finish();//关闭当前窗口
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String Etuseway=etusername.getText().toString().trim();
				// Empty input only shows a prompt; no request is sent.
				if(Etuseway.equals("")){
					DialogUtils.showPopMsgInHandleThread(RetrievePassword.this, mHandler, "请输入登录方式");
				}else{	
					// "[0-9]*" also matches an empty string, which is why the empty case is
					// handled first; with the length check, only exactly 11 digits count as a
					// phone number.
					Pattern pattern = Pattern.compile("[0-9]*");					
					Matcher isNum  =pattern.matcher(Etuseway);   
					 // Any other input, including digit strings of another length such as 10 or 12
					 // digits, falls through to the email check.
					 if( isNum.matches()&&Etuseway.length()==11){
						 new Thread(new Runnable() {
								public void run() {
									int res;
									try {
										progressDlgEx.simpleModeShowHandleThread();
										// The same server call checks both phone numbers and
										// emails; only the next screen differs between the two
										// branches.
										JSONObject result=BookDataService.valEmailOrPhone(Etuseway);
										res=result.getInt("Res");
										// Res 0 means the account exists, and 1 shows a popup
										// saying the user name does not exist; other values show
										// no message.
										if(res==0){
											Activity a=RetrievePassword.this;
											Intent i=new Intent(a,RetrievePassMb.class);
											i.putExtra("Etuseway", Etuseway);
											a.startActivityForResult(i, 0);
										}
										if(res==1){
											DialogUtils.showPopMsgInHandleThread(RetrievePassword.this, mHandler, "用户名不存在");
										}
									} catch (NetConnectionException e) {
										DialogUtils.showPopMsgInHandleThread(RetrievePassword.this, mHandler, Text.NetConnectFault);
										e.printStackTrace();
									} catch (JSONException e) {
										DialogUtils.showPopMsgInHandleThread(RetrievePassword.this, mHandler, Text.ParseFault);
										e.printStackTrace();
									}finally{
										// Closes the progress dialog whether the request
										// succeeded, failed or threw.
										progressDlgEx.closeHandleThread();
									}
								}
							}).start();
					 }else{
						// Accepts a local part of letters, digits, underscore, hyphen and dot,
						// then either dotted domain labels or a bracketed numeric prefix. It must
						// end in 2-4 letters or 1-3 digits, with an optional closing bracket.
						final String  emailRegex  ="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
					    Pattern emailPattern = Pattern.compile(emailRegex);
						Matcher emailMatcher = emailPattern.matcher(Etuseway);
						boolean  isSuccess=emailMatcher.matches(); 
						if(!isSuccess){
							// Input that is neither 11 digits nor a matching email gets a prompt
							// and no request.
							DialogUtils.showPopMsgInHandleThread(RetrievePassword.this, mHandler, "请输入正确登录方式");
						}else{
							new Thread(new Runnable() {
								public void run() {
									int res;
									try {
										progressDlgEx.simpleModeShowHandleThread();
										JSONObject result=BookDataService.valEmailOrPhone(Etuseway);
										res=result.getInt("Res");
										if(res==0){
											Activity a=RetrievePassword.this;
											Intent i=new Intent(a,RetrievePassEm.class);
											i.putExtra("Etuseway", Etuseway);
											a.startActivityForResult(i, 0);
										}
										if(res==1){
											DialogUtils.showPopMsgInHandleThread(RetrievePassword.this, mHandler, "用户名不存在");
										}
									} catch (NetConnectionException e) {
										DialogUtils.showPopMsgInHandleThread(RetrievePassword.this, mHandler, Text.NetConnectFault);
										e.printStackTrace();
									} catch (JSONException e) {
										DialogUtils.showPopMsgInHandleThread(RetrievePassword.this, mHandler, Text.ParseFault);
										e.printStackTrace();
									}finally{
										progressDlgEx.closeHandleThread();
									}
								}
							}).start();
						}
					 }
				}
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.retrieve_password, menu);
		return true;
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 7 arrives from RetrievePassMb or RetrievePassEm after a completed reset; it
		// is forwarded upward with the same extra, and this screen finishes.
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
