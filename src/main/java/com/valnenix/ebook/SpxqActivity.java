/*
 * Shows one comment and its replies, using the CommentKey passed in the intent. show() fetches the
 * detail on a worker thread and posts the UI update to mHandler, where the header is filled and
 * one row is inflated per reply. The like button sends pariseComment once and then shows the count
 * as PariseNum + 1. The reply label and the input button open SpxqPicPopupWindow when the user is
 * logged in, and otherwise route to login. The popup calls show() again after a successful reply,
 * so the detail and reply rows are fetched and rebuilt.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.ebook.user.MyDialogUser;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DensityUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpxqActivity extends Activity {
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created while the activity is constructed, so posted runnables run on the main thread;
	 * worker threads use it for every view change.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Like count from the last fetch; the like handler adds one to it for display instead of
	 * re-fetching.
	 */
	private int PariseNum;
	/**
	 * Becomes true only after a successful like request; it blocks further like requests and keeps
	 * the label white when the detail is re-rendered.
	 */
	private boolean isParise = false;
	/**
	 * Holds the most recently opened reply popup so itemsOnClick can dismiss it.
	 */
	SpxqPicPopupWindow menuWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		setContentView(R.layout.activity_spxq);
		show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.spxq, menu);
		return true;
	}

	public void show() {
		final LayoutInflater factory = LayoutInflater.from(this);

		final RoundAngleImageView userImg = (RoundAngleImageView) findViewById(R.id.userImg);
		final TextView ivName = (TextView) findViewById(R.id.ivName);
		final TextView TvTime = (TextView) findViewById(R.id.TvTime);
		final TextView content = (TextView) findViewById(R.id.content);
		final TextView tvReply = (TextView) findViewById(R.id.tvReply);
		final TextView tvParise = (TextView) findViewById(R.id.tvParise);
		final TextView tvComment = (TextView) findViewById(R.id.tvComment);
		final TextView btnshuru = (TextView) findViewById(R.id.btnshuru);

		final LinearLayout layoutComment = (LinearLayout) findViewById(R.id.layoutComment);
		final LinearLayout ImageUser = (LinearLayout) findViewById(R.id.ImageUser);
		final TextView tvTrueOrFalse = (TextView) findViewById(R.id.tvTrueOrFalse);
		Intent intent = getIntent();
		// All three extras default to 0 when absent; way == 1 turns off opening member profiles
		// from avatars.
		final int CommentKey = intent.getIntExtra("CommentKey", 0);
		final int bookkey = intent.getIntExtra("bookKey", 0);
		final int way = intent.getIntExtra("way", 0);
		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layoutBack);

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsobj;

				try {
					// Network call on this worker thread; Res == 0 is the only case that renders,
					// and any other value leaves the screen as laid out.
					jsobj = BookDataService.getCommentDetail(CommentKey);
					int res = jsobj.getInt("Res");

					if (res == 0) {
						JSONObject CommentDetail = jsobj
								.getJSONObject("CommentDetail");
						final Map map = JsonUtils.parseJson(CommentDetail);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								String Content = map.get("Content").toString();
								String CreateDate = map.get("CreateDate")
										.toString();
								String MemberName = map.get("MemberName")
										.toString();
								// Numbers are parsed from toString(), so the JSON may hold them as
								// numbers or as strings.
								final int MemberKey = new Integer(map.get(
										"MemberKey").toString());
								String UserIconAddr = map.get("UserIconAddr")
										.toString();
								int ReplyNum = new Integer(map.get("ReplyNum")
										.toString());
								PariseNum = new Integer(map.get("PariseNum")
										.toString());
								List ListReply = (List) map.get("ListReply");

								ImageLoader.getInstance().displayImage(
										Define.BASEIMGADDR + "img/member/"
												+ UserIconAddr, userImg,
										Define.getDisplayImageOptions());
								// Converts 21dp to pixels for the round avatar size; the same w
								// and h are reused for every reply avatar below.
								int w = DensityUtil.dip2px(SpxqActivity.this,
										21);
								int h = DensityUtil.dip2px(SpxqActivity.this,
										21);
								userImg.setParam(w, h);
								userImg.setArc(true, true, true, true);

								ivName.setText(MemberName);
								TvTime.setText(CreateDate);
								content.setText(Content);
								tvReply.setText("回复(" + ReplyNum + ")");
								tvParise.setText("赞(" + PariseNum + ")");
								if (isParise) {
									tvParise.setTextColor(Color
											.parseColor("#FFFFFF"));
								}
								tvComment.setText("全部" + ReplyNum + "条评论");
								// The placeholder text is set only when the reply list is empty.
								if (ListReply.size() == 0) {
									tvTrueOrFalse.setText("暂无评论！");
								}
								ImageUser.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Opens the profile only for someone other than the
										// logged-in member, and only when way is not 1.
										if (MemberKey != Data.getInstance().MemberKey && way != 1) {
											Intent intent = new Intent(
													SpxqActivity.this,
													OUserActivity.class);
											intent.putExtra("Mid", MemberKey);
											SpxqActivity.this
													.startActivityForResult(intent, 0);
										}

									}
								});
								// Clears old rows first, because show() can run again after a
								// reply is posted and would otherwise append duplicates.
								layoutComment.removeAllViews();
								for (int i = 0; i < ListReply.size(); i++) {
									Map mapReply = (Map) ListReply.get(i);
									final String memberName = mapReply.get(
											"MemberName").toString();
									final String ContentDetail = mapReply.get(
											"Content").toString();
									final String userIconAddr = mapReply.get(
											"UserIconAddr").toString();
									// Declared final inside the loop so each row's click listener
									// captures its own reply author's key.
									final int memberKey = new Integer(mapReply
											.get("MemberKey").toString());
									LinearLayout layout = (LinearLayout) factory
											.inflate(
													R.layout.commentreply_listitem,
													null);
									layoutComment.addView(layout,
											new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.FILL_PARENT,
													LinearLayout.LayoutParams.FILL_PARENT));
									final TextView tvMember = (TextView) layout
											.findViewById(R.id.tvMember);
									final TextView tvContent = (TextView) layout
											.findViewById(R.id.tvContent);
									FrameLayout UserMessage = (FrameLayout) layout
											.findViewById(R.id.UserMessage);

									RoundAngleImageView imgUserIconAddr = (RoundAngleImageView) layout
											.findViewById(R.id.imgUserIconAddr);

									tvMember.setText(memberName);
									tvContent.setText(ContentDetail);
									ImageLoader.getInstance().displayImage(
											Define.BASEIMGADDR + "img/member/"
													+ userIconAddr,
											imgUserIconAddr,
											Define.getDisplayImageOptions());
									imgUserIconAddr.setParam(w, h);
									imgUserIconAddr.setArc(true, true, true,
											true);
									UserMessage.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (memberKey != Data.getInstance().MemberKey && way != 1) {
												Intent intent = new Intent(
														SpxqActivity.this,
														OUserActivity.class);
												intent.putExtra("Mid", memberKey);
												SpxqActivity.this
														.startActivityForResult(intent,0);
											}

										}
									});
								}
							}

						});

					}

				} catch (NetConnectionException e) {
					// Errors arise on the worker thread, so the message is shown through the
					// handler-aware helper.
					DialogUtils
							.showPopMsgInHandleThread(SpxqActivity.this,
									mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(SpxqActivity.this,
							mHandler, Text.ParseFault);
					e.printStackTrace();
				}
			}
		}).start();
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvParise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first successful like sends a request; for example, with PariseNum 5
				// the label becomes 6 and later taps do nothing.
				if (!isParise) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Progress is shown from the worker thread, and the finally block
								// closes it on success, failure or parse error alike.
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj = BookDataService
										.pariseComment(CommentKey);
								int res = jsobj.getInt("Res");

								if (res == 0) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											tvParise.setText("赞("
													+ (PariseNum + 1) + ")");
											tvParise.setTextColor(Color
													.parseColor("#FFFFFF"));
											tvParise.setBackgroundResource(R.drawable.background_with_btn1);
										}
									});
									// Set only when Res == 0, so a failed request leaves the
									// button able to retry.
									isParise = true;
								}
							} catch (NetConnectionException e) {
								DialogUtils
										.showPopMsgInHandleThread(
												SpxqActivity.this, mHandler,
												Text.NetConnectFault);
								e.printStackTrace();
							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(
										SpxqActivity.this, mHandler,
										Text.ParseFault);
								e.printStackTrace();
							} finally {
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}
			}

		});

		tvReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users go to LoginActivity; logged-in users get the reply popup
				// anchored to the bottom of the root view R.id.Spxq.
				if (!Data.getInstance().isLogin) {
					Intent intent = new Intent(SpxqActivity.this,
							LoginActivity.class);
					SpxqActivity.this.startActivityForResult(intent, 0);
				} else {
					menuWindow = new SpxqPicPopupWindow(SpxqActivity.this,
							itemsOnClick, bookkey, CommentKey);
					View Videoinfo = findViewById(R.id.Spxq);
					// 显示窗口
					menuWindow.showAtLocation(Videoinfo, Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
				}
			}

		});
		btnshuru.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Data.getInstance().isLogin) {
					// On pads, a login dialog is shown in place of the login activity.
					if (Define.isPad) {
						MyDialogUser dialog = new MyDialogUser(SpxqActivity.this, R.style.MyDialog);
						dialog.show();
					} else {
						Intent intent = new Intent(SpxqActivity.this,
								LoginActivity.class);
						SpxqActivity.this.startActivityForResult(intent, 0);
					}

				} else {
					menuWindow = new SpxqPicPopupWindow(SpxqActivity.this,
							itemsOnClick, bookkey, CommentKey);
					View Videoinfo = findViewById(R.id.Spxq);
					// 显示窗口
					menuWindow.showAtLocation(Videoinfo, Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
				}

			}

		});
	}
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Any click only dismisses the popup, because the switch has nothing but a default case.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			default:
				break;
			}
		}
	};
}
