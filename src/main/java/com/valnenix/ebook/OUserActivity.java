/*
 * Shows another member's profile. The member key arrives in the "Mid" extra, and a background
 * thread fetches that member's data from BookDataService. The result is posted back through
 * mHandler so the views are filled on the main thread. Three buttons open OtherUserMessageActivity
 * for the same member, differing only in the "Way" extra (1, 2 or 3), which picks the list shown
 * there. The worker thread opens and closes the progress dialog through its handler-based methods.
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

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.CustomTextView;
import com.valnenix.utils.ui.DensityUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OUserActivity extends Activity {

	// 自定义HANDLER
	private Handler mHandler = new Handler();
	/**
	 * Key of the member shown. It is 0 when the starting intent has no "Mid" extra, and that 0 is
	 * then sent to the server and passed on unchanged.
	 */
	private int memberKey;
	private ProgressDialogEx progressDlgEx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ouser);
		// Built with mHandler so that the worker thread can show and close the dialog through it.
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		Intent intent = getIntent();
		memberKey = intent.getIntExtra("Mid", 0);

		// 获取控件引用
		final RoundAngleImageView ivHotread = (RoundAngleImageView) findViewById(R.id.ivHotread);
		// Declared final so the anonymous Runnable posted to mHandler can reach these views.
		final CustomTextView btnjf = (CustomTextView) findViewById(R.id.btnjf);
		final CustomTextView tvprice = (CustomTextView) findViewById(R.id.tvprice);
		final CustomTextView tvkejian = (CustomTextView) findViewById(R.id.tvkejian);
		final CustomTextView CtHuati = (CustomTextView) findViewById(R.id.CtHuati);
		final CustomTextView OtherUserName = (CustomTextView) findViewById(R.id.OtherUserName);
		final CustomTextView SCTuShu = (CustomTextView) findViewById(R.id.SCTuShu);
		final ImageView vip = (ImageView) findViewById(R.id.vip);

		final LinearLayout back = (LinearLayout) findViewById(R.id.btnBack);
		LinearLayout btnkecheng = (LinearLayout) findViewById(R.id.btnkecheng);
		LinearLayout btnHuaTi = (LinearLayout) findViewById(R.id.btnHuaTi);
		LinearLayout btnShuTu = (LinearLayout) findViewById(R.id.btnShuTu);

		
		// 返回按钮监听
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 发表的话题点击显示页面监听
		btnkecheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity = OUserActivity.this;
				Intent intent = new Intent(OUserActivity.this, OtherUserMessageActivity.class);
				intent.putExtra("MemberKey", memberKey);
				intent.putExtra("Way", 1);
				activity.startActivityForResult(intent, 0x00);
			}
		});

		// 参与的话题点击显示页面监听
		btnHuaTi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity = OUserActivity.this;
				Intent intent = new Intent(OUserActivity.this, OtherUserMessageActivity.class);
				intent.putExtra("MemberKey", memberKey);
				intent.putExtra("Way", 2);
				activity.startActivityForResult(intent, 0x00);
			}
		});

		 //发表的书评点击显示页面监听
		 
		btnShuTu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity = OUserActivity.this;
				Intent intent = new Intent(OUserActivity.this, OtherUserMessageActivity.class);
				intent.putExtra("MemberKey", memberKey);
				intent.putExtra("Way", 3);
				activity.startActivityForResult(intent, 0x00);
			}
		});

		// 获取他人信息，服务器请求数据监听
		Thread thd = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// The network call runs off the main thread. The dialog opened here is closed
					// in the finally block on success, on a non-zero Res and after either caught
					// exception.
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BookDataService.getMemberInfo(memberKey);

					int res = jsobj.getInt("Res");

					// Only a Res of 0 fills the views; any other value leaves them as the layout
					// set them, and no message is shown.
					if (res == 0) {
						JSONObject MemberInfo = jsobj.getJSONObject("MemberInfo");
						final Map map = JsonUtils.parseJson(MemberInfo);

						// Views may only be touched on the main thread, so the update is posted to
						// mHandler, which was created there along with the activity.
						mHandler.post(new Runnable() {

							public void run() {

								// Every key read below must be present, and the numeric ones must
								// parse as int, because the values are read through toString and
								// new Integer.
								int ForumPoint = new Integer(map.get("ForumPoint").toString());
								int MyPostNum = new Integer(map.get("MyPostNum").toString());
								int MyPublishPostNum = new Integer(map.get("MyPublishPostNum").toString());
								int MyBookComment = new Integer(map.get("MyBookComment").toString());
								int type = new Integer(map.get("Type").toString());
								String Name = map.get("Name").toString();
								String UserIconAddr = map.get("UserIconAddr").toString();
								// Gold, read just below, is shown exactly as the server sent it,
								// without being turned into a number.
								btnjf.setText("" + ForumPoint);
								// 获取U币
								String Gold = map.get("Gold").toString();
								// 显示发表话题的数目
								tvkejian.setText("" + MyPublishPostNum);
								// 显示参与话题的数目
								CtHuati.setText("" + MyPostNum);
								// 显示名字
								OtherUserName.setText(Name);
								// 显示书评的数目
								SCTuShu.setText("" + MyBookComment);
								// 显示剩余的U币
								tvprice.setText(Gold);
								// 判断用户类型
								if (type == 1) {
									vip.setVisibility(View.VISIBLE);
								}

								// The icon address is the base image address, then "img/member/",
								// then the UserIconAddr value from the response.
								ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/member/" + UserIconAddr, ivHotread, Define.getDisplayImageOptions());
								// 将25dp换算为像素
								int w = DensityUtil.dip2px(OUserActivity.this, 25);
								int h = DensityUtil.dip2px(OUserActivity.this, 25);
								// 设置请求的宽度和高度
								ivHotread.setParam(w, h);
								// 设置是否有圆角
								ivHotread.setArc(true, true, true, true);

							}
						});

					}

				} catch (NetConnectionException e) {

					// Failures are reported through mHandler, because this code still runs on the
					// worker thread.
					DialogUtils.showPopMsgInHandleThread(OUserActivity.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {

					DialogUtils.showPopMsgInHandleThread(OUserActivity.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		});

		thd.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ouser, menu);
		// Returning true makes the inflated ouser menu show.
		return true;
	}

}
