/*
 * Shows one forum post with its replies and a reply bar that sends text, images and voice
 * recordings through BookForumService.addForumPost. Attachments live in the shared Data singleton
 * lists: listBm holds image maps and listMc holds .wav paths, and TimeList holds recording lengths
 * in the same order as listMc. onCreate clears both lists, picking a picture or recording adds to
 * them, showImageState and showVoiceState redraw the counters, and a successful send clears them
 * again. A touch-down starts startRecording on its own thread, and a touch-up ends it through
 * stopRecord. Posting runs on a worker thread that hands its UI work back through mHandler.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.ebook.user.MyDialogUser;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.forum.data.BookForumService;
import com.valnenix.utils.CustomDialog;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ForumDetailActivity extends Activity {
	/**
	 * Log tag for the recording and conversion errors logged below.
	 */
	private static final String TAG = MainFrameActivity.class.getSimpleName();
	private String Content;
	private String Title;
	private int LookNum;
	private int ReplyNum;
	private int ForumPostsKey;
	/**
	 * 0 while the text input row ivSrnr is shown, 1 while the voice panel layoutaddMC is shown;
	 * the ForumLuYin click flips it.
	 */
	private int IsWtriteOrRe = 0;
	/**
	 * Progress dialog shown and closed from the posting worker thread through mHandler.
	 */
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created on the UI thread, so Runnables posted to it from timers and worker threads run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler();
	LinearLayout ImageSum;
	LinearLayout VoiceSum;
	/**
	 * Volatile because the UI thread clears it in stopRecord while the recording thread polls it
	 * in its read loop.
	 */
	private volatile boolean isRecording = false;
	/**
	 * Key of the reply the user last tapped, set by onReplyCb; it is sent only when postion is not
	 * 0.
	 */
	private int replyPostsKey;
	/**
	 * Key actually sent with the post: 0 when postion is 0, otherwise replyPostsKey. For example,
	 * tapping the item at position 3 whose ForumPostsKey is 57 sends 57, while position 0 sends 0.
	 */
	private int ReplyPostsKey = 0;
	private int postion;
	/**
	 * Recording lengths in seconds, index-aligned with Data.listMc; it is also handed to
	 * MyDialogMic and to addForumPost.
	 */
	List TimeList = new ArrayList();
	Timer timer;
	TimerTask task;

	private OnBack mOnBack;

	public void setOnBack(OnBack onback) {
		this.mOnBack = onback;
	}

	public static interface OnBack {
		public void Refulsh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		this.LookNum = intent.getIntExtra("LookNum", 0);
		this.ReplyNum = intent.getIntExtra("ReplyNum", 0);
		this.Title = intent.getStringExtra("Title");
		this.Content = intent.getStringExtra("Content");
		String Name = intent.getStringExtra("Name");
		this.ForumPostsKey = intent.getIntExtra("ForumPostsKey", 0);
		final int ForumMainColumnKey = intent.getIntExtra("ForumMainColumnKey",
				0);
		final int ForumSubColumnKey = intent.getIntExtra("ForumSubColumnKey", 0);
		setContentView(R.layout.activity_forum_detail);
		// The lists are shared through the Data singleton, so clearing them here keeps attachments
		// from a previous screen out of this reply.
		Data.getInstance().listBm.clear();
		Data.getInstance().listMc.clear();
		final LinearLayout layoutFsH = (LinearLayout) findViewById(R.id.layoutFsH);
		LinearLayout mianDetail = (LinearLayout) findViewById(R.id.mianDetail);
		final Forum_DetailXlist view = new Forum_DetailXlist(
				ForumDetailActivity.this, ForumPostsKey, Name, ForumPostsKey,
				LookNum, ReplyNum);
		mianDetail.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		final LinearLayout layoutBtnback = (LinearLayout) findViewById(R.id.layoutBtnback);
		final LinearLayout btncamera = (LinearLayout) findViewById(R.id.btncamera);
		final LinearLayout ForumLuYin = (LinearLayout) findViewById(R.id.ForumLuYin);
		final LinearLayout layoutaddMC = (LinearLayout) findViewById(R.id.layoutaddMC);
		final LinearLayout LuyinLayout = (LinearLayout) findViewById(R.id.LuyinLayout);
		final EditText EditContent = (EditText) findViewById(R.id.EditContent);
		layoutFs = (LinearLayout) findViewById(R.id.layoutFs);
		final LinearLayout ivSrnr = (LinearLayout) findViewById(R.id.ivSrnr);
		final TextView Luyin = (TextView) findViewById(R.id.Luyin);
		final TextView tvFs = (TextView) findViewById(R.id.tvFs);
		VoiceSum = (LinearLayout) findViewById(R.id.VoiceSum);
		ImageSum = (LinearLayout) findViewById(R.id.ImageSum);
		tvImagesum = (TextView) findViewById(R.id.tvImagesum);
		tvVoicesum = (TextView) findViewById(R.id.tvVoicesum);
		ImageSum.setVisibility(View.GONE);
		VoiceSum.setVisibility(View.GONE);
		view.setPicPopupWindowCb(new Forum_DetailXlist.PicPopupWindowCb() {

			@Override
			public void onReplyCb(Map map, int postion) {
				// The key comes from the tapped item's map as an object and is parsed through its
				// string form.
				replyPostsKey = new Integer(map.get("ForumPostsKey").toString());
				ForumDetailActivity.this.postion = postion;
				EditContent.setFocusable(true);
				EditContent.setFocusableInTouchMode(true);
				EditContent.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) EditContent
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Toggling the input method here brings up the keyboard for the now-focused
				// EditContent.
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		EditContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int number = EditContent.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btncamera.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press opens MyDialogCamera instead of the picker; when it reports a
				// result, the image counter is redrawn from listBm.
				MyDialogCamera dialog = new MyDialogCamera(
						ForumDetailActivity.this, R.style.MyDialog);
				dialog.show();
				dialog.setDialogResult(new MyDialogCamera.DialogResult() {

					@Override
					public void OnResult() {
						showImageState();
					}
				});
				return true;
			}
		});
		btncamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The limit is checked before opening the chooser, so with four images already in
				// listBm no picker is started.
				if (Data.getInstance().listBm.size() >= 4) {
					DialogUtils.showPopMsgInHandleThread(
							ForumDetailActivity.this, mHandler, "最多添加4张图片");
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							ForumDetailActivity.this);
					builder.setTitle("贴图");
					builder.setPositiveButton("手机相册",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									// Request code 0x6 marks a gallery pick in onActivityResult.
									startActivityForResult(intent, 0x6);
								}
							});

					builder.setNegativeButton("拍照",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 拍照
									dialog.dismiss();
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes the full-size photo to this fixed file,
									// which onActivityResult reads back, scales and saves under a
									// numbered name.
									File f = new File(Define.getPathBase(),
											"HuiFutemp.jpg");
									Uri u = Uri.fromFile(f);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
									// Request code 0x0 marks a camera capture in onActivityResult.
									startActivityForResult(intent, 0x0);
								}
							});
					CustomDialog dlg = builder.create(0);
					dlg.show();

				}
			}
		});
		final ImageView ImgMC = (ImageView) findViewById(R.id.ImgMC);
		ivSrnr.setVisibility(View.VISIBLE);
		layoutaddMC.setVisibility(View.GONE);
		layoutFs.setVisibility(View.GONE);
		// A long press opens MyDialogMic with the shared TimeList and redraws the voice counter
		// when it reports a result.
		ForumLuYin.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MyDialogMic dialog = new MyDialogMic(ForumDetailActivity.this,
						R.style.MyDialog, TimeList);
				dialog.show();
				dialog.setDialogMcResult(new MyDialogMic.DialogMcResult() {

					@Override
					public void OnResult() {
						showVoiceState();
					}
				});
				return true;
			}
		});
		ForumLuYin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click switches between the voice panel and the text row and swaps the icon
				// to match.
				if (IsWtriteOrRe == 0) {
					layoutaddMC.setVisibility(View.VISIBLE);
					ivSrnr.setVisibility(View.GONE);
					ImgMC.setImageResource(R.drawable.wz);
					IsWtriteOrRe = 1;
				} else if (IsWtriteOrRe == 1) {
					layoutaddMC.setVisibility(View.GONE);
					ivSrnr.setVisibility(View.VISIBLE);
					ImgMC.setImageResource(R.drawable.mc);
					IsWtriteOrRe = 0;
				}

			}
		});

		Luyin.setLongClickable(true);
		Luyin.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so the touch listener below
				// still sees every event.
				return false;
			}
		});
		Luyin.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// With three recordings already in listMc, a touch-down only shows the limit
					// message and starts no timer, so the matching touch-up adds no length.
					if (Data.getInstance().listMc.size() >= 3) {
						DialogUtils.showPopMsgInHandleThread(
								ForumDetailActivity.this, mHandler,
								"最多添加3条录音");
					} else {
						ForumDetailActivity.this.timer = new Timer();
						TimerTask task = new TimerTask() {
							public void run() {
								mHandler.post(new Runnable() {
									public void run() {
										recLen++;
									}
								});
							}
						};
						// The first tick comes 1000 ms after the press and then one each second;
						// each tick posts recLen++ to the UI thread.
						timer.schedule(task, 1000, 1000);
						Runnable recording = new Runnable() {
							@Override
							public void run() {
								Luyin.setText("开始录音");
								Luyin.setTextColor(Color.parseColor("#FFFFFF"));
								LuyinLayout
										.setBackgroundResource(R.drawable.background_with_yow);
								isRecording = true;
								// The read loop in startRecording blocks until isRecording turns
								// false, so it runs on its own thread rather than the UI thread.
								Thread t1 = new Thread(new Runnable() {
									public void run() {
										startRecording();
									}
								});
								t1.start();
							}
						};
						// The Runnable is run directly, so the label, background and flag change
						// on the UI thread before the recording thread starts.
						recording.run();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					Luyin.setText("长按录音");
					Luyin.setTextColor(Color.parseColor("#000000"));
					LuyinLayout
							.setBackgroundResource(R.drawable.background_with_white);
					// Clearing the flag lets the recording thread leave its loop, flush, convert
					// to .wav and close its streams.
					stopRecord();
					// The timer is null when this press started no recording or when
					// startRecording already failed and cancelled it, so no length is stored then.
					if (timer != null) {
						timer.cancel();
						timer = null;
						task = null;
						// recLen counts whole seconds (the timer ticks every 1000 ms after a 1000 ms
						// delay), so +1 rounds a partial second up: a 2.5 s hold stores 3.
						TimeList.add(recLen + 1);
						showVoiceState();
						recLen = 0;
					}
				}
				return false;
			}
		});

		layoutFsH.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending requires login: tablets get MyDialogUser, and phones start LoginActivity
				// with request code 0.
				if (!Data.getInstance().isLogin) {
					if (Define.isPad) {
						MyDialogUser dialog = new MyDialogUser(
								ForumDetailActivity.this, R.style.MyDialog);
						dialog.show();
					} else {
						Intent intent = new Intent(ForumDetailActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, 0);
					}
				} else {

					final String Content = EditContent.getText().toString()
							.trim();
					// The post is refused only when the trimmed text, the image list and the
					// recording list are all empty; any one of them is enough to send.
					if (Content.equals("")
							&& Data.getInstance().listBm.size() == 0
							&& Data.getInstance().listMc.size() == 0) {
						DialogUtils.showPopMsgInHandleThread(
								ForumDetailActivity.this, mHandler, "请填写内容");
					} else {
						// postion stays 0 until a reply item is tapped and is reset to 0 after a
						// successful send.
						if (postion == 0) {
							ReplyPostsKey = 0;
						} else {
							ReplyPostsKey = replyPostsKey;
						}
						Runnable o = new Runnable() {
							@Override
							public void run() {
								try {

									progressDlgEx
											.simpleModeShowHandleThread();
									// The network call runs on this worker thread and passes the
									// shared attachment lists and TimeList; only the "Res" field
									// of the returned JSON is read.
									int code = BookForumService.addForumPost(
											ForumMainColumnKey,
											ForumSubColumnKey, "", Content, 1,
											ReplyPostsKey, ForumPostsKey,
											Data.getInstance().listBm,
											Data.getInstance().listMc,TimeList)
											.getInt("Res");
									// A Res of 0 counts as success; any other value only reaches
									// the finally block, which closes the progress dialog.
									if (code == 0) {
										// Once set, leaving through the back button reports a
										// result to the caller.
										isTure = true;
										final CustomDialog.Builder builder = new CustomDialog.Builder(
												ForumDetailActivity.this);
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												final CustomDialog dlg = builder
														.create(5);
												dlg.show();
												final Timer timer = new Timer();
												final TimerTask task = new TimerTask() {
													public void run() {
														mHandler.post(new Runnable() {
															public void run() {
																dlg.dismiss();
															}
														});
														timer.cancel();
													}
												};
												// The confirmation dialog is dismissed 1500 ms
												// later, and the one-shot timer cancels itself after
												// posting the dismiss.
												timer.schedule(task, 1500);
											}
										});
										SystemUtil
												.hideInputWindows(
														ForumDetailActivity.this,
														EditContent.getWindowToken());
										// Clearing the lists and resetting the form is posted to
										// the UI thread because the views and the list display
										// belong to it.
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												// The detail list is refreshed so the new reply
												// shows up.
												view.startRefresh();
												Data.getInstance().listMc
														.clear();
												Data.getInstance().listBm
														.clear();
												TimeList.clear();
												postion = 0;
												EditContent.setText("");
												ImageSum.setVisibility(View.GONE);
												VoiceSum.setVisibility(View.GONE);
											}
										});

									}
								} catch (NetConnectionException e) {
									DialogUtils.showPopMsgInHandleThread(
											ForumDetailActivity.this, mHandler,
											Text.NetConnectFault);
									e.printStackTrace();
								} catch (JSONException e) {
									DialogUtils.showPopMsgInHandleThread(
											ForumDetailActivity.this, mHandler,
											Text.ParseFault);
									e.printStackTrace();
								} finally {
									// Runs on every outcome, including a non-zero Res, so the
									// progress dialog never stays open.
									progressDlgEx.closeHandleThread();
								}
							}
						};
						new Thread(o).start();
					}
				}
			}
		});
		layoutBtnback.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller gets result code 0xFFFF with a Name extra only if at least one post
				// succeeded on this screen.
				if (isTure) {
					Intent intent = new Intent();
					intent.putExtra("Name", "ff");
					setResult(0xFFFF, intent);
				}
				ForumDetailActivity.this.finish();
				SystemUtil.hideInputWindows(ForumDetailActivity.this,
						EditContent.getWindowToken());
			}
		});
		ivSrnr.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text row only opens the login screen when logged out; when logged in, this
				// click does nothing.
				if (!Data.getInstance().isLogin) {
					Intent intent = new Intent(ForumDetailActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	/**
	 * nn numbers the recording files and mm numbers the saved images; each is bumped once per use,
	 * so the first take is huifureverseme1 and the first image HuiFutemp1.jpg.
	 */
	int nn = 1;
	int mm = 1;
	private AudioRecord audioRecord = null;
	private MediaPlayer mediaPlayer = null;
	private String pcmFilePath = null;
	/**
	 * Set by a successful post and read by the back button handler.
	 */
	private boolean isTure = false;
	private String wavFilePath = null;

	/**
	 * Stream chain for the PCM file, opened in startRecording and closed and nulled at its end so
	 * each take starts with fresh streams.
	 */
	private OutputStream os = null;
	private BufferedOutputStream bos = null;
	private DataOutputStream dos = null;
	int n = 1;

	// 录音Start
	private void startRecording() {
		// Both names share the same nn suffix, so the .wav made by pcm2wav sits beside its .pcm
		// source.
		pcmFilePath = Define.getPathBase() + "huifureverseme" + nn + ".pcm";
		wavFilePath = Define.getPathBase() + "huifureverseme" + nn + ".wav";
		// 8000 Hz mono 16-bit PCM produces 16000 bytes of audio per second.
		int frequency = 8000;
		int channel = AudioFormat.CHANNEL_IN_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

		// 计算最小缓冲区大小
		int recBufSize = AudioRecord.getMinBufferSize(frequency, channel,
				audioEncoding);
		try {
			File file = new File(pcmFilePath);
			nn++;
			// The .wav path is added to listMc before recording starts, so the count shown by
			// showVoiceState and checked against the 3-recording limit includes this take. If
			// recording then fails, the catch below takes it out again.
			Data.getInstance().listMc.add(wavFilePath);
			// An existing file of the same name is deleted so the take starts from an empty file.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			os = new FileOutputStream(file);
			bos = new BufferedOutputStream(os);
			dos = new DataOutputStream(bos);

			// 实例化AudioRecord

			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					frequency, channel, audioEncoding, recBufSize);
			// read returns the number of shorts actually filled, and only those are written, each
			// as two bytes.
			short[] buffer = new short[recBufSize];
			audioRecord.startRecording();
			while (isRecording) {
				int bufferReadResult = audioRecord.read(buffer, 0, recBufSize);
				for (int i = 0; i < bufferReadResult; i++) {
					dos.write(getBytes(buffer[i]));
				}
			}
			// Conversion runs after the loop ends but before the streams are closed below, so the
			// buffered PCM bytes are flushed into the file first.
			dos.flush();
			pcm2wav();
			// The recorder is stopped and released only after conversion; on an exception these
			// lines are skipped.
			audioRecord.stop();
			audioRecord.release(); // 释放资源
			audioRecord = null;
		} catch (Exception e) {
			Log.e(TAG, "Failed to recording pcm File:" + e.getMessage());
			// The failed take leaves listMc, and its length leaves TimeList if the press has
			// already ended; else the timer is stopped here so that the press adds no length.
			final String failed = wavFilePath;
			mHandler.post(new Runnable() {
				public void run() {
					int i = Data.getInstance().listMc.indexOf(failed);
					Data.getInstance().listMc.remove(i);
					if (timer != null) {
						timer.cancel();
						timer = null;
						task = null;
						recLen = 0;
					} else {
						TimeList.remove(i);
					}
					showVoiceState();
				}
			});
			DialogUtils.showPopMsgInHandleThread(ForumDetailActivity.this, mHandler, "录音失败");
		}

		// Runs after both the normal and the failed path, so the streams are closed whichever way
		// the take ended.
		try {
			if (dos != null) {
				dos.close();
				dos = null;
			}
			if (bos != null) {
				bos.close();
				bos = null;
			}
			if (os != null) {
				os.close();
				os = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 把16位带符号的short型变为byte数组
	public byte[] getBytes(short s) {
		// Writes the low byte first, giving little-endian order: 0x1234 becomes {0x34, 0x12}, and
		// -2 (0xFFFE) becomes {0xFE, 0xFF}.
		byte[] buf = new byte[2];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = (byte) (s & 0x00ff);
			s >>= 8;
		}
		return buf;
	}

	// 录音Stop
	private void stopRecord() {
		// Only clears the flag; the recording thread notices it on its next loop check and does
		// the rest of the shutdown.
		isRecording = false;
	}

	// 转换为wav
	private void pcm2wav() {

		Pcm2Wav tool = new Pcm2Wav();
		try {
			// Reads the PCM file at pcmFilePath and writes the .wav already listed in listMc; a
			// failure is only logged, so the path stays in the list.
			tool.convertAudioFiles(pcmFilePath, wavFilePath);
			Toast.makeText(ForumDetailActivity.this,
					"PCM Convert into Wav File Successfully", Toast.LENGTH_LONG);
		} catch (Exception e) {
			Log.e(TAG, "pcm failed to convert into wav File:" + e.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.forum_detail, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 0x0 && resultCode == Activity.RESULT_OK) {// 拍照
			// Each capture gets its own numbered file, while the camera always writes to the fixed
			// HuiFutemp.jpg set before the capture.
			String fileUlr = Define.getPathBase() + "HuiFutemp" + mm + ".jpg";
			mm++;
			File f = new File(Define.getPathBase() + "HuiFutemp.jpg");
			String Uri = f.getAbsolutePath();
			Bitmap bm = ImageUtils.loadBitmap(Uri);
			// The bitmap is shrunk through ImageUtils.scaleBitmap with 480 and 640 before it is
			// stored and saved.
			bm = ImageUtils.scaleBitmap(bm, 480, 640);
			Map map = new HashMap();
			map.put("file", fileUlr);
			map.put("bm", bm);
			// Each listBm entry maps "file" to the saved JPEG path and "bm" to the scaled bitmap,
			// and it is added before the JPEG is written at quality 100.
			Data.getInstance().listBm.add(map);
			ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(),
					100);
			showImageState();
		}
		if (requestCode == 0x6 && resultCode == Activity.RESULT_OK) {// 从相册中选取
			String fileUlr = Define.getPathBase() + "HuiFutemp" + mm + ".jpg";
			mm++;
			File f = new File(fileUlr);

			try {
				// The gallery returns a content Uri whose bitmap is loaded through the content
				// resolver; a read failure is only printed and adds nothing to listBm.
				Uri uri = data.getData();
				Bitmap bm = MediaStore.Images.Media.getBitmap(
						getContentResolver(), uri);
				bm = ImageUtils.scaleBitmap(bm, 480, 640);
				Map map = new HashMap();
				map.put("file", fileUlr);
				map.put("bm", bm);
				Data.getInstance().listBm.add(map);
				ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(),
						bm.getHeight(), 100);
				showImageState();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps a list size of 0 to 4 onto the counter; size 0 hides the counter and the layoutFs row,
	 * and sizes above 4 leave the display unchanged.
	 */
	public void showImageState() {
		if (Data.getInstance().listBm.size() == 0) {
			ImageSum.setVisibility(View.GONE);
			layoutFs.setVisibility(View.GONE);
		}
		if (Data.getInstance().listBm.size() == 1) {
			ImageSum.setVisibility(View.VISIBLE);
			tvImagesum.setText("1");
		}
		if (Data.getInstance().listBm.size() == 2) {
			ImageSum.setVisibility(View.VISIBLE);
			tvImagesum.setText("2");
		}
		if (Data.getInstance().listBm.size() == 3) {
			ImageSum.setVisibility(View.VISIBLE);
			tvImagesum.setText("3");
		}
		if (Data.getInstance().listBm.size() == 4) {
			ImageSum.setVisibility(View.VISIBLE);
			tvImagesum.setText("4");
		}
	}

	/**
	 * Like showImageState, but for recordings, which cover sizes 0 to 3 to match the
	 * three-recording limit.
	 */
	private void showVoiceState() {
		if (Data.getInstance().listMc.size() == 0) {
			VoiceSum.setVisibility(View.GONE);
			layoutFs.setVisibility(View.GONE);
		}
		if (Data.getInstance().listMc.size() == 1) {
			VoiceSum.setVisibility(View.VISIBLE);
			tvVoicesum.setText("1");
		}
		if (Data.getInstance().listMc.size() == 2) {
			VoiceSum.setVisibility(View.VISIBLE);
			tvVoicesum.setText("2");
		}
		if (Data.getInstance().listMc.size() == 3) {
			VoiceSum.setVisibility(View.VISIBLE);
			tvVoicesum.setText("3");
		}

	}

	// 播放
	public void playwav(int n) {
		// Plays the take whose file suffix is n, the same number startRecording took from nn, so
		// playwav(1) plays the first recording.
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(Define.getPathBase() + "huifureverseme"
					+ n + ".wav");
			mediaPlayer.prepare();
			mediaPlayer.start();
			n++;
		} catch (IOException e) {
			Log.v("AUDIOHTTPPLAYER", e.getMessage());
		}
	}

	private boolean isDown = false;
	/**
	 * Whole seconds counted by the recording timer; it is reset to 0 after each press ends or
	 * fails.
	 */
	private int recLen = 0;
	TextView tvImagesum;
	TextView tvVoicesum;
	LinearLayout layoutFs;

	/**
	 * Builds a ShareSDK one-key share from this post's Title and Content and hides the Douban,
	 * Renren and KaiXin platforms from the chooser.
	 */
	private void showShare() {
		// sharesdk
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 授权时不使用SSO
		oks.disableSSOWhenAuthorize();
		// 通知栏
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		oks.setTitle(this.Title);
		oks.setTitleUrl("http://sharesdk.cn");
		oks.setText(this.Content);
		oks.setImagePath("/sdcard/test.jpg");
		oks.setUrl("http://sharesdk.cn");
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");
		oks.addHiddenPlatform(Douban.NAME);
		oks.addHiddenPlatform(Renren.NAME);
		oks.addHiddenPlatform(KaiXin.NAME);
		oks.show(this);
	}
}
