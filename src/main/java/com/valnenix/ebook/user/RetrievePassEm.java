package com.valnenix.ebook.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * Second step of password recovery by e-mail (twin of RetrievePassMb): shows the address, has the
 * server mail a code and checks the entered code before opening SzPassword.
 */
public class RetrievePassEm extends Activity {
	String Etuseway;
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler=new Handler();
	private ValCodeTimer valTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDlgEx=new ProgressDialogEx(this,mHandler);
		setContentView(R.layout.activity_retrieve_passem);
		Etuseway=this.getIntent().getExtras().getString("Etuseway");
		EditText etValidation=(EditText) findViewById(R.id.etValidation);
		LinearLayout YanZhM=(LinearLayout) findViewById(R.id.YanZhM);
		final EditText editYz=(EditText) findViewById(R.id.editYz);
		TextView tvYanZhM=(TextView) findViewById(R.id.tvYanZhM);
		valTimer=new ValCodeTimer(mHandler, tvYanZhM);
		etValidation.setText("邮箱["+Etuseway+"]");
		TextView btnNext=(TextView) findViewById(R.id.btnNext);
		LinearLayout btnBack=(LinearLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RetrievePassEm.this.finish();//关闭当前窗口
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String EditYz=editYz.getText().toString().trim();
				new Thread(new Runnable() {
					public void run() {
						int res;
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject result=BookDataService.checkValCodeForFindPwd(EditYz);
							res=result.getInt("Res");
							if(res==0){
								Activity a=RetrievePassEm.this;
								Intent i=new Intent(a,SzPassword.class);
								a.startActivityForResult(i, 0);
							}
							if(res==1){
								DialogUtils.showPopMsgInHandleThread(RetrievePassEm.this, mHandler, "验证失败");
							}
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(RetrievePassEm.this, mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(RetrievePassEm.this, mHandler, Text.ParseFault);
							e.printStackTrace();
						}finally{
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}
		});
		YanZhM.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored while a request is pending or the countdown runs.
				if(!valTimer.begin()){
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						boolean sent=false;
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject result=BookDataService.reqFindPwd(Etuseway);
							if(result.getInt("Res")==0){
								sent=true;
								DialogUtils.showPopMsgInHandleThread(RetrievePassEm.this, mHandler, "发送成功");
							}else{
								DialogUtils.showPopMsgInHandleThread(RetrievePassEm.this, mHandler, "发送失败");
							}
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(RetrievePassEm.this, mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(RetrievePassEm.this, mHandler, Text.ParseFault);
							e.printStackTrace();
						}finally{
							valTimer.sent(sent);
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		valTimer.cancel();
		super.onDestroy();
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 7 comes from SzPassword after a successful reset and is passed up the chain
		// so every recovery screen closes.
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
