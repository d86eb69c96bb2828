/*
 * Lets the user compose a forum post with a title, body text, up to four images and up to three
 * short voice clips, then submits it in one call to BookForumService.addForumPost. Images come
 * from the gallery or the camera through onActivityResult. Each image is scaled, saved as a
 * numbered JPEG and kept as a map in listBm, which showImage mirrors into four fixed slots. Voice
 * clips are recorded while the record button is held: a worker thread writes PCM and converts it
 * to WAV, while a UI timer counts seconds into TimeList, which parallels listAudio and is drawn by
 * showVoice. On a zero Res reply it shows a dialog, then sets result 65535 and finishes.
 */
package com.valnenix.ebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.forum.data.BookForumService;
import com.valnenix.utils.CustomDialog;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.ViewPagerActivity;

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
import org.json.JSONObject;

public class ForumReleaseActivity extends Activity {
	/**
	 * Tag for the Log.e calls in the recording and WAV conversion code.
	 */
	private static final String TAG = MainFrameActivity.class.getSimpleName();
int h;
ImageView imageview,btnPic,btnPic1,btnPic2,btnPic3,DeletePic,DeletePic1,DeletePic2,DeletePic3;
FrameLayout FLPic,FLPic1,FLPic2,FLPic3;
Bitmap bitmap = null;
float scaleWidth;
float scaleHeight;
boolean num=false;

TimerTask task;
Timer timer;
private long startVoiceT;
private long endVoiceT;
LinearLayout Mcline;
private ProgressDialogEx progressDlgEx;
private Handler mHandler = new Handler();
/**
 * Each entry is a Map holding "file", the path of the saved JPEG, and "bm", the scaled Bitmap;
 * entry i is drawn in image slot i, so its order is the display and upload order.
 */
public List listBm = new ArrayList();
public List listImgView = new ArrayList();
/**
 * Toggled between 0 and 1 by ForumLuYin to swap the record panel in and out.
 */
private int IsWtriteOrRe=0;
/**
 * Written on the UI thread by the touch handler and read by the recording thread's loop; volatile
 * makes the loop see the false written on release.
 */
private volatile boolean isRecording = false;

/**
 * WAV file paths of the recorded clips, at most three; index i must line up with TimeList index i,
 * so every add or remove is done on both lists.
 */
private List listAudio=new ArrayList();

/**
 * Clip lengths in seconds, one per listAudio entry, shown by showVoice and sent with the post.
 */
List TimeList=new ArrayList();
private AudioRecord audioRecord = null;
private MediaPlayer mediaPlayer =null;

private String pcmFilePath = null;
private String wavFilePath = null;

private OutputStream outputStream = null;
private BufferedOutputStream bufferedOutputStream = null;

private boolean isDown=false;
/**
 * Whole seconds counted by the press timer; only changed on the UI thread and reset to 0 after
 * each press.
 */
private int recLen = 0;
List listTvRecord;
Activity context;
LinearLayout layoutMCList0,layoutMCList1,layoutMCList2;
LinearLayout DeleteMc1;
LinearLayout DeleteMc2;
LinearLayout DeleteMc3;

private AudioManager audioManager;
private DataOutputStream dataOutputStream=null;

/**
 * Counters that give each saved image and each recording its own file number, starting at 1, so a
 * new capture never overwrites an earlier file still referenced in the lists.
 */
int tempFileIndex = 1;
int recordFileIndex = 1;
private AudioTrack audioTrack;

	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Built with mHandler so the worker thread in the submit handlers can show and close it.
	progressDlgEx = new ProgressDialogEx(ForumReleaseActivity.this,mHandler); 
	// The launching intent must carry extras with the two column keys, which are passed unchanged
	// to addForumPost.
	Bundle bundle = getIntent().getExtras();
	int ForumMainColumnKey = bundle.getInt("ForumMainColumnKey");
	int ForumSubColumnKey = bundle.getInt("ForumSubColumnKey");
	setContentView(R.layout.activity_forum_release);
	audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	btnPic = (ImageView) findViewById(R.id.btnPic);
	btnPic1 = (ImageView) findViewById(R.id.btnPic1);
	btnPic2= (ImageView) findViewById(R.id.btnPic2);
	btnPic3= (ImageView) findViewById(R.id.btnPic3);
	
	DeletePic = (ImageView) findViewById(R.id.DeletePic);
	DeletePic1= (ImageView) findViewById(R.id.DeletePic1);
	DeletePic2= (ImageView) findViewById(R.id.DeletePic2);
	DeletePic3= (ImageView) findViewById(R.id.DeletePic3);
	
	FLPic= (FrameLayout) findViewById(R.id.FLPic);
	FLPic1= (FrameLayout) findViewById(R.id.FLPic1);
	FLPic2= (FrameLayout) findViewById(R.id.FLPic2);
	FLPic3= (FrameLayout) findViewById(R.id.FLPic3);
	
	final TextView TvRecord0 = (TextView)findViewById(R.id.TvRecord0);
	final TextView TvRecord1 = (TextView)findViewById(R.id.TvRecord1);
	final TextView TvRecord2 = (TextView)findViewById(R.id.TvRecord2);
	
	final ImageView ImgMC = (ImageView)findViewById(R.id.ImgMC);
	LinearLayout btnBack=(LinearLayout)findViewById(R.id.btnBack);
	final LinearLayout btncamera=(LinearLayout)findViewById(R.id.btncamera);
	
	 layoutMCList0=(LinearLayout)findViewById(R.id.layoutMCList0);
	 layoutMCList1=(LinearLayout)findViewById(R.id.layoutMCList1);
	 layoutMCList2=(LinearLayout)findViewById(R.id.layoutMCList2);

	 DeleteMc1=(LinearLayout)findViewById(R.id.DeleteMc1);
	 DeleteMc2=(LinearLayout)findViewById(R.id.DeleteMc2);
	 DeleteMc3=(LinearLayout)findViewById(R.id.DeleteMc3);
	 Mcline=(LinearLayout)findViewById(R.id.Mcline);
	 
	 LinearLayout LyMc0 = (LinearLayout)findViewById(R.id.LyMc0);
		LyMc0.setTag(0);
		
	 LinearLayout LyMc1 = (LinearLayout)findViewById(R.id.LyMc1);
		LyMc1.setTag(1);
		
	 LinearLayout LyMc2 = (LinearLayout)findViewById(R.id.LyMc2);
		LyMc2.setTag(2);
		
	LinearLayout layoutaddForum=(LinearLayout)findViewById(R.id.layoutaddForum);
	LinearLayout ForumLuYin=(LinearLayout)findViewById(R.id.ForumLuYin);
	final LinearLayout layoutaddMC=(LinearLayout)findViewById(R.id.layoutaddMC);
	
	final LinearLayout LuyinLayout = (LinearLayout)findViewById(R.id.LuyinLayout);
	final TextView Luyin = (TextView)findViewById(R.id.Luyin);
	final EditText EditTitle = (EditText) findViewById(R.id.EditTitle);
	final EditText etContent = (EditText) findViewById(R.id.etContent);
	TextView TVSave = (TextView) findViewById(R.id.TVSave);	
	layoutaddMC.setVisibility(View.GONE);
	
	
	// Needs every btnPic and DeletePic field found above, since it sets all of them; with listBm
	// empty it shows only the add placeholder in slot 0.
	showImage();
	
	layoutMCList0.setVisibility(View.GONE);
	layoutMCList1.setVisibility(View.GONE);
	layoutMCList2.setVisibility(View.GONE);
	Mcline.setVisibility(View.GONE);
	
	// Kept in slot order, 0 to 3, the same order showImage uses.
	listImgView.add(btnPic);
	listImgView.add(btnPic1);
	listImgView.add(btnPic2);
	listImgView.add(btnPic3);
	
	
			// The clip length labels in row order; showVoice writes TimeList[i] into entry i.
			listTvRecord=new ArrayList();
			listTvRecord.add(TvRecord0);
			listTvRecord.add(TvRecord1);
			listTvRecord.add(TvRecord2);
	
	
	// Each delete icon is visible only when its slot holds an image; removing the entry shifts
	// later images down one slot, and showImage redraws them.
	DeletePic.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			listBm.remove(0);
			showImage();
		}
	});


	DeletePic1.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(listBm.size()!=0){
				listBm.remove(1);
				showImage();
			}
		}
	});
	
	DeletePic2.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			listBm.remove(2);
			showImage();
		}
	});
	
	DeletePic3.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			listBm.remove(3);
			showImage();
		}
	});
	
	// Removes the same index from both lists so lengths stay matched to clips; later rows move up
	// one.
	DeleteMc1.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			listAudio.remove(0);
			TimeList.remove(0);
			showVoice();
		
		
		}
	});

	
	DeleteMc2.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			listAudio.remove(1);
			TimeList.remove(1);
			showVoice();
			
		}
	});
	
	DeleteMc3.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
		listAudio.remove(2);
		TimeList.remove(2);
		showVoice();
		
	}
});
	
	// playwav takes a 1-based clip number, so row 0 plays listAudio[0].
	LyMc0.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			playwav(1);
		}
	});
	
	
	LyMc1.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			playwav(2);
		}
	});
	
	LyMc2.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			playwav(3);
		}
	});
	
	
	ForumLuYin.setOnClickListener(new OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			// State 0 shows the record panel and swaps the icon; state 1 hides it again.
			// layoutaddForum is set to GONE in both branches.
			if (IsWtriteOrRe==0) {
				layoutaddMC.setVisibility(View.VISIBLE);
				layoutaddForum.setVisibility(View.GONE);
				
				ImgMC.setImageResource(R.drawable.wz);
				IsWtriteOrRe=1;
			}else if(IsWtriteOrRe==1){
				layoutaddMC.setVisibility(View.GONE);
				ImgMC.setImageResource(R.drawable.mc);
				layoutaddForum.setVisibility(View.GONE);
				IsWtriteOrRe=0;
			}
		}
	});
	
			
	LuyinLayout.setLongClickable(true);
	// Returns false so the long press is not consumed; the touch listener below does the
	// recording.
	LuyinLayout.setOnLongClickListener(new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			
			
			return false;
		}
	});
	
	LuyinLayout.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		
			// A press starts both the second counter and the recording thread; when three clips
			// exist it only shows a limit message and leaves timer null, so the release adds
			// nothing.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
					
				isDown=true;
				if(listAudio.size()>=3){
					DialogUtils.showPopMsgInHandleThread( 
							ForumReleaseActivity.this, mHandler, "最多添加3条录音");
					isDown=false;
				}else{
					timer = new Timer();
			
					task = new TimerTask() {
						@Override
						public void run() {
							// The tick is posted to mHandler so recLen is only touched on the UI
							// thread, the same thread that reads it on release.
							mHandler.post(new Runnable() {
								public void run() {
									recLen++;
								}
							});
						}
					};
	
					// First tick after one second, then every second: a press held 0.8 s gives
					// recLen 0 and stores 1, one held 1.2 s gives 1 and stores 2.
					timer.schedule(task, 1000, 1000);
				
					Luyin.setText("开始录音");
					Luyin.setTextColor(Color.parseColor("#FFFFFF"));
	
					LuyinLayout.setBackgroundResource(R.drawable.background_with_yow);
					isRecording = true;
					// Recording runs on its own thread because startRecording blocks in a read
					// loop until isRecording turns false.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							startRecording();
						}
					});
					thread.start();
					
				}
				
				
			}else  if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
				isDown=false;
				Luyin.setText("长按录音");
				Luyin.setTextColor(Color.parseColor("#000000"));

				LuyinLayout.setBackgroundResource(R.drawable.background_with_white);
				

				// Only clears the flag; the thread finishes, flushes and converts to WAV on its
				// own after this returns.
				stopRecord();
				// Timer is null when the limit was hit, or when a failed recording already cleaned
				// up, and then no length is added.
				if (timer != null) {
					timer.cancel();
					timer = null;
					task = null;
					// Appended at the same index the recording thread used in listAudio, keeping
					// the two lists parallel.
					TimeList.add(recLen + 1);
					showVoice();
					recLen=0;
				}
			}
		  
			return false;
		}		
	});

	btncamera.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
		// Four images is the cap, matching the four slots in showImage.
		if(listBm.size()>=4){
			DialogUtils.showPopMsgInHandleThread( 
					ForumReleaseActivity.this, mHandler, "最多添加4张图片");
		}else{
		CustomDialog.Builder builder = new CustomDialog.Builder(ForumReleaseActivity.this);
		builder.setTitle("提示");
			builder.setPositiveButton("手机相册", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Request code 6 is handled by the gallery branch of onActivityResult.
					Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 6);
				}
			});
			
		
			builder.setNegativeButton("拍照", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
					// 下面这句指定调用相机拍照后的照片存储的路径
					File f = new File(Define.getPathBase(), "temp.jpg");
					// The camera always writes the same temp.jpg; onActivityResult copies it into
					// a numbered file, so the next capture can reuse this path.
					Uri u = Uri.fromFile(f);
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, u);
					// Request code 0 is handled by the camera branch of onActivityResult.
					startActivityForResult(intent2, 0);
				}
			});
			builder.create(0).show();
		}
	}
});
	
btnBack.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View v) {
		// Hides the keyboard for the title field as the activity closes.
		finish();
		SystemUtil.hideInputWindows(ForumReleaseActivity.this, EditTitle.getWindowToken());
	}
});


btnPic.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View v) {
		// Slot 0 holds an image: opens the pager on all saved paths at position 0. Request code 1
		// has no branch in onActivityResult, so returning changes nothing here.
		if(listBm.size()>0){
		String[] Url = new String[listBm.size()];
				for (int i = 0; i < listBm.size(); i++) {
					Map<String, Object> mapt = (Map<String, Object>)listBm.get(i);
					
					
					String Hurl=mapt.get("file").toString();
					Url[i]= Hurl;
				}
					
					Intent intent=new Intent(ForumReleaseActivity.this,ViewPagerActivity.class);
					intent.putExtra("urlarray", Url);
					intent.putExtra("idx", 0);
					startActivityForResult(intent, 1);
		}
		// Slot 0 is the add placeholder when no image exists yet, so the picker dialog is offered.
		if(listBm.size()==0){
			CustomDialog.Builder builder = new CustomDialog.Builder(ForumReleaseActivity.this);
			builder.setTitle("贴图");
			builder.setPositiveButton("手机相册", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 6);
			}

			});
				builder.setNegativeButton("拍照", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
						// 下面这句指定调用相机拍照后的照片存储的路径
						File f = new File(Define.getPathBase(), "temp.jpg");
						Uri u = Uri.fromFile(f);
						intent2.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent2, 0);
					}
			});
			builder.create(0).show();
			}
		}
	});

btnPic1.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View v) {
		// Slot 1 shows an image only when there are at least two; at exactly one image it is the
		// placeholder, and with none it is hidden.
		if(listBm.size()>1){
			String[] Url = new String[listBm.size()];
			for (int i = 0; i < listBm.size(); i++) {
				Map<String, Object> mapt = (Map<String, Object>)listBm.get(i);
				String Hurl=mapt.get("file").toString();
				Url[i]= Hurl;
			}
				Intent intent=new Intent(ForumReleaseActivity.this,ViewPagerActivity.class);
				intent.putExtra("urlarray", Url);
				intent.putExtra("idx", 1);
				startActivityForResult(intent, 1);
		}
		
		if(listBm.size()==1){
			CustomDialog.Builder builder = new CustomDialog.Builder(ForumReleaseActivity.this);
			builder.setTitle("贴图");
				builder.setPositiveButton("手机相册", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, 6);
					}
				});
					builder.setNegativeButton("拍照", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
							// 下面这句指定调用相机拍照后的照片存储的路径
							File f = new File(Define.getPathBase(), "temp.jpg");
							Uri u = Uri.fromFile(f);
							intent2.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent2, 0);
						}
					});
					builder.create(0).show();
		}
	}
});


btnPic2.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View v) {
		// Same rule for slot 2: more than two images means it holds one, exactly two means
		// placeholder.
		if(listBm.size()>2){
					String[] Url = new String[listBm.size()];
					for (int i = 0; i < listBm.size(); i++) {
						Map<String, Object> mapt = (Map<String, Object>)listBm.get(i);
						String Hurl=mapt.get("file").toString();
						Url[i]= Hurl;
					}
						Intent intent=new Intent(ForumReleaseActivity.this,ViewPagerActivity.class);
						intent.putExtra("urlarray", Url);
						intent.putExtra("idx", 2);
						startActivityForResult(intent, 1);
		}
		if(listBm.size()==2){
			CustomDialog.Builder builder = new CustomDialog.Builder(ForumReleaseActivity.this);
			builder.setTitle("贴图");
					builder.setPositiveButton("手机相册", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, 6);
						}
					});
						builder.setNegativeButton("拍照", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
								// 下面这句指定调用相机拍照后的照片存储的路径
								File f = new File(Define.getPathBase(), "temp.jpg");
								Uri u = Uri.fromFile(f);
								intent2.putExtra(MediaStore.EXTRA_OUTPUT, u);
								startActivityForResult(intent2, 0);
							}
						});
						builder.create(0).show();
		}
		
	}
});

btnPic3.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View v) {
		// Same rule for slot 3; with four images there is no placeholder at all.
		if(listBm.size()>3){
					String[] Url = new String[listBm.size()];
					for (int i = 0; i < listBm.size(); i++) {
						Map<String, Object> mapt = (Map<String, Object>)listBm.get(i);
						String Hurl=mapt.get("file").toString();
						Url[i]= Hurl;
					}
						Intent intent=new Intent(ForumReleaseActivity.this,ViewPagerActivity.class);
						intent.putExtra("idx", 3);
						intent.putExtra("urlarray", Url);
						startActivityForResult(intent, 1);
		}
		
		if(listBm.size()==3){
			CustomDialog.Builder builder = new CustomDialog.Builder(ForumReleaseActivity.this);
			builder.setTitle("贴图");
					builder.setPositiveButton("手机相册", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, 6);
						}
					});
						builder.setNegativeButton("拍照", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
									// 下面这句指定调用相机拍照后的照片存储的路径
									File f = new File(Define.getPathBase(), "temp.jpg");
									Uri u = Uri.fromFile(f);
									intent2.putExtra(MediaStore.EXTRA_OUTPUT, u);
									startActivityForResult(intent2, 0);
							}
						});
						builder.create(0).show();
		}
	}
});

TVSave.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
	// A title is required, and the post also needs body text, an image or a clip; either failure
	// only shows a message and nothing is sent.
	String	title=EditTitle.getText().toString().trim();
	String	Content=etContent.getText().toString().trim();
	
			 if(title.equals("")){
					DialogUtils.showPopMsgInHandleThread( 
							ForumReleaseActivity.this, mHandler, "请填写标题");
					
				}else if(Content.equals("")&&listBm.size()==0&&listAudio.size()==0){
					DialogUtils.showPopMsgInHandleThread( 
							ForumReleaseActivity.this, mHandler, "请填写内容");
				}
			 else{
		// addForumPost does network work, so it runs off the UI thread.
		new Thread(new Runnable() {
		public void run() {

		try {
			progressDlgEx.simpleModeShowHandleThread();
			// Sends both column keys, the trimmed texts, three zero values and the current image,
			// clip and length lists as they are at this moment.
			JSONObject jsonObject=BookForumService.addForumPost(
					ForumMainColumnKey, ForumSubColumnKey, title, Content,
					0,0, 0,listBm,
					listAudio,TimeList); 
			// Res 0 means success; any other value just closes the progress dialog with no
			// message.
			final int res=jsonObject.getInt("Res"); 
			if(0==res){
				final CustomDialog.Builder builder = new CustomDialog.Builder(ForumReleaseActivity.this);
				// The dialog is built and shown through mHandler because this code is on the
				// worker thread.
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						final CustomDialog dlg = builder.create(6);
						dlg.show();
						 // Shows the success dialog for 1500 ms before the result is set and the
						 // activity closes.
						 final Timer timer = new Timer();
					 TimerTask task = new TimerTask() {  
					
					  public void run() {  
						  mHandler.post(new Runnable() {
								public void run() {
						dlg.dismiss();
						 Intent intent =new Intent();
						 intent.putExtra("name","seven");
						//返回类型为65535
						 ForumReleaseActivity.this.setResult(65535,intent);
					
						// Runs after setResult, so the caller receives code 65535 with the "name"
						// extra.
						finish();
									}
								});
							// Stops the one-shot timer thread once the close is posted.
							timer.cancel();
					  		}  
						   };  
						timer.schedule(task,1500);  
										
						}
					});
				SystemUtil.hideInputWindows(ForumReleaseActivity.this, EditTitle.getWindowToken());
				}
		
			} catch (NetConnectionException e) {
				// Network failure shows a message; the early return still runs the finally block.
				DialogUtils.showPopMsgInHandleThread( 
						ForumReleaseActivity.this, mHandler, Text.NetConnectFault);
				e.printStackTrace();
				return;
			} catch (JSONException e) {
				DialogUtils.showPopMsgInHandleThread( 
						ForumReleaseActivity.this, mHandler, Text.ParseFault);
				e.printStackTrace();
				return;
     		}finally{
				// Closes the progress dialog on every path: success, non-zero Res or exception.
				progressDlgEx.closeHandleThread();
				}
			}																		
		}).start();
		
			}
	}
});

// Same checks and submission as TVSave.
layoutaddForum.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View v) {
	String	title=EditTitle.getText().toString().trim();
	String	Content=etContent.getText().toString().trim();
			 if(title.equals("")){
					DialogUtils.showPopMsgInHandleThread( 
							ForumReleaseActivity.this, mHandler, "请填写标题");
					
				}else if(Content.equals("")&&listBm.size()==0&&listAudio.size()==0){
					DialogUtils.showPopMsgInHandleThread( 
							ForumReleaseActivity.this, mHandler, "请填写内容");
				}
			 else{
		new Thread(new Runnable() {
		public void run() {

		try {
			
			progressDlgEx.simpleModeShowHandleThread();
			JSONObject jsonObject=BookForumService.addForumPost(
					ForumMainColumnKey, ForumSubColumnKey, title, Content,
					0,0, 0,listBm,
					listAudio,TimeList); 
			final int res=jsonObject.getInt("Res"); 
			if(0==res){
				final CustomDialog.Builder builder = new CustomDialog.Builder(ForumReleaseActivity.this);
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						final CustomDialog dlg = builder.create(6);
						dlg.show();
						 final Timer timer = new Timer();
					 TimerTask task = new TimerTask() {  
					
					  public void run() {  
						  mHandler.post(new Runnable() {
								public void run() {
						dlg.dismiss();
						 Intent intent =new Intent();
						 intent.putExtra("name","seven");
						//返回类型为65535
						 ForumReleaseActivity.this.setResult(65535,intent);
					
						finish();
									}
								});
							timer.cancel();
					  		}  
						   };  
						timer.schedule(task,1500);  
										
						}
					});
				SystemUtil.hideInputWindows(ForumReleaseActivity.this, EditTitle.getWindowToken());
				}
		
			} catch (NetConnectionException e) {
				DialogUtils.showPopMsgInHandleThread( 
						ForumReleaseActivity.this, mHandler, Text.NetConnectFault);
				e.printStackTrace();
				return;
			} catch (JSONException e) {
				DialogUtils.showPopMsgInHandleThread( 
						ForumReleaseActivity.this, mHandler, Text.ParseFault);
				e.printStackTrace();
				return;
     		}finally{
				progressDlgEx.closeHandleThread();
				}
			}																		
		}).start();
		
			}
	}
});
}


@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.wybm, menu);
	return true;
}


@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// -1 is Activity.RESULT_OK; a cancelled camera or picker adds nothing.
	if (requestCode == 0 && resultCode == -1) {
		// Numbered copy path: with tempFileIndex 3 this is temp3.jpg under the base path, and the
		// index moves on to 4.
		String fileUlr=Define.getPathBase() + "temp"+tempFileIndex+".jpg";
		tempFileIndex++;
		File f=new File(Define.getPathBase()+"temp.jpg");
		String Uri = f.getAbsolutePath();
		// Loads the shared temp.jpg the camera just wrote and scales it to 480 by 640 before
		// saving it.
		Bitmap bm=ImageUtils.scaleBitmap(ImageUtils.loadBitmap(Uri),480,640);
		Map map = new HashMap();
		map.put("file",fileUlr);
		map.put("bm",bm);
		listBm.add(map);
		// Saves at quality 100 to the numbered path, so the "file" entry points at a real file for
		// the pager and the upload.
		ImageUtils.saveJPEGImage(fileUlr,bm,bm.getWidth(),bm.getHeight(),100);

	     showImage();
	}
	
	if (requestCode == 6 && resultCode == -1) {
			// The index is advanced before loading, so a failed load still uses up a number and
			// later names can skip one.
			String fileUlr = Define.getPathBase() + "temp"+tempFileIndex+".jpg";
		
		tempFileIndex++;
		try {
		Uri uri = data.getData();
		
		// The picked image is read from its content URI and scaled the same way as a camera shot.
		Bitmap bm=ImageUtils.scaleBitmap(MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri),480,640);
		
		Map map = new HashMap();
		map.put("file",fileUlr);
		map.put("bm",bm);
		listBm.add(map);
		ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);

	     showImage();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
	}
	
}


/**
 * Hides all slots, then shows each stored bitmap with its delete icon. With two images, slots 0
 * and 1 show bitmaps, slot 2 shows the add placeholder and slot 3 stays hidden.
 */
private void showImage() {
	btnPic.setVisibility(View.GONE);
	btnPic1.setVisibility(View.GONE);
	btnPic2.setVisibility(View.GONE);
	btnPic3.setVisibility(View.GONE);
	
	DeletePic.setVisibility(View.GONE);
	DeletePic1.setVisibility(View.GONE);
	DeletePic2.setVisibility(View.GONE);
	DeletePic3.setVisibility(View.GONE);
	
	List list =new ArrayList();
	list.add(btnPic);
	list.add(btnPic1);
	list.add(btnPic2);
	list.add(btnPic3);
	
	List list1 =new ArrayList();
	list1.add(DeletePic);
	list1.add(DeletePic1);
	list1.add(DeletePic2);
	list1.add(DeletePic3);
	
	for (int i = 0; i < listBm.size(); i++) {
		
		Bitmap bm=(Bitmap) ((Map)listBm.get(i)).get("bm");
		ImageView iv =(ImageView)list.get(i);
		ImageView iv1 =(ImageView)list1.get(i);
		iv.setImageBitmap(bm);
		iv.setVisibility(View.VISIBLE);
		iv1.setVisibility(View.VISIBLE);
	}
	
	// One free slot after the last image becomes the add placeholder; its delete icon stays
	// hidden.
	if (listBm.size()>0&&listBm.size()<4){
		ImageView iv =(ImageView)list.get(listBm.size());
		ImageView view =(ImageView)list1.get(listBm.size());
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(R.drawable.addpic);
	}
	
	// With no images only slot 0 is shown, as the placeholder.
	if (listBm.size()==0){
		btnPic.setVisibility(View.VISIBLE);
		btnPic.setImageResource(R.drawable.addpic);
	}
	
}

/**
 * Shows one row per recorded clip with its length in seconds from TimeList (recLen + 1, added when
 * the press ends: a press held about 2.5 s gives recLen 2 from the timer and shows 3).
 */
private void showVoice() {
	// Rows are hidden first so that after a delete, rows past the new count disappear.
	layoutMCList0.setVisibility(View.GONE);
	layoutMCList1.setVisibility(View.GONE);
	layoutMCList2.setVisibility(View.GONE);

	for (int i = 0; i < listAudio.size(); i++) {
		((TextView) listTvRecord.get(i)).setText("" + TimeList.get(i));
		// Visibility depends on the total count, not on i, so with two clips rows 0 and 1 are
		// shown on each pass.
		if (listAudio.size()==1) {
			layoutMCList0.setVisibility(View.VISIBLE);
			Mcline.setVisibility(View.VISIBLE);
		}
	if (listAudio.size()==2) {
			layoutMCList0.setVisibility(View.VISIBLE);
			layoutMCList1.setVisibility(View.VISIBLE);
		}
		if (listAudio.size()==3) {
			layoutMCList0.setVisibility(View.VISIBLE);
			layoutMCList1.setVisibility(View.VISIBLE);
			layoutMCList2.setVisibility(View.VISIBLE);
		}
		
	}
	
}
private void startRecording() {
	{
		// Both paths use the current file number; with recordFileIndex 2 they end in record2.pcm
		// and record2.wav.
		pcmFilePath=Define.getPathBase()+"record"+recordFileIndex+".pcm";
		wavFilePath=Define.getPathBase()+"record"+recordFileIndex+".wav";
		// 8000 Hz mono 16-bit PCM, so one second of audio is 16000 bytes in the PCM file.
		int frequency = 8000;
		int channel = AudioFormat.CHANNEL_IN_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		// Smallest buffer AudioRecord accepts for this format, also used as the sample count of
		// each read.
		int bufferSize = AudioRecord.getMinBufferSize(frequency, channel,audioEncoding);
			
		try {
			File file=new File(pcmFilePath);
			
			// The index is advanced and the WAV path is added to listAudio before recording
			// starts. Because of this, showVoice on the UI thread already counts the new clip when
			// the finger is lifted. If recording then fails, the catch below takes it out again.
			recordFileIndex++;
			listAudio.add(wavFilePath);
			// A stale file of the same name is replaced, so the PCM holds only this recording.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			//获取File对应的输出流       
			outputStream = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(outputStream);
			dataOutputStream = new DataOutputStream(bufferedOutputStream);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,channel, audioEncoding, bufferSize);
			short[] buffer = new short[bufferSize];
			audioRecord.startRecording();
			// read blocks until samples arrive; the loop ends on the first check after stopRecord
			// clears the flag.
			while (isRecording) {
				int bufferReadResult = audioRecord.read(buffer, 0,bufferSize);
				for (int i = 0; i < bufferReadResult; i++) {
					// Each sample is written as two little-endian bytes from getBytes.
					dataOutputStream.write(getBytes(buffer[i]));
				}
			}
			// pcm2wav reads the PCM file while the streams above are still open, so the buffered
			// data is flushed into the file first.
			dataOutputStream.flush();
			pcm2wav();
			// The recorder is stopped and released after the conversion, and the field is cleared.
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		} catch (Exception e) {
			// Any failure, from the file streams, AudioRecord or the read loop, lands here.
			Log.e(TAG, "Failed to recording pcm File:" + e.getMessage());
			// The failed clip leaves listAudio, and its length leaves TimeList if the press has
			// already ended; else the timer is stopped here so that the press adds no length.
			final String failed = wavFilePath;
			mHandler.post(new Runnable() {
				public void run() {
					// Looked up by path rather than by position, since a delete on the UI thread
					// may have shifted the entry.
					int i = listAudio.indexOf(failed);
					listAudio.remove(i);
					if (timer != null) {
						timer.cancel();
						timer = null;
						task = null;
						recLen = 0;
					} else {
						TimeList.remove(i);
					}
					showVoice();
				}
			});
			DialogUtils.showPopMsgInHandleThread(ForumReleaseActivity.this, mHandler, "录音失败");
		}
	}
	// Runs whether or not recording succeeded; closing and nulling the streams means the next
	// recording opens fresh ones.
	try {
		if (dataOutputStream != null) {
			dataOutputStream.close();
			dataOutputStream = null;
		}
		if (bufferedOutputStream != null) {
			bufferedOutputStream.close();
			bufferedOutputStream = null;
		}
		if (outputStream != null) {
			outputStream.close();
			outputStream = null;
		}
	} catch (IOException e) {
		e.printStackTrace();
	}
}

/**
 * Splits a sample into low byte then high byte, the little-endian order used in WAV PCM data. For
 * 0x1234 it returns 0x34, 0x12; for -2 (0xFFFE) it returns 0xFE, 0xFF.
 */
public byte[] getBytes(short s) {
	byte[] buf = new byte[2];
	for (int i = 0; i < buf.length; i++) {
		buf[i] = (byte) (s & 0x00ff);
		s >>= 8;
	}
	return buf;
}

private void stopRecord() {
	// Only clears the flag read by the loop in startRecording; that thread does the stopping and
	// cleanup.
	isRecording = false;
}


/**
 * Reads the PCM file just written and writes the WAV at wavFilePath. A failure is only logged, and
 * the WAV path stays in listAudio.
 */
private void pcm2wav() {
	Pcm2Wav tool = new Pcm2Wav();
	try {
		tool.convertAudioFiles(pcmFilePath, wavFilePath);
		Toast.makeText(ForumReleaseActivity.this,"PCM Convert into Wav File Successfully", 1);
	} catch (Exception e) {
		Log.e(TAG, "pcm failed to convert into wav File:" + e.getMessage());
	}
}

//播放音频
public void playwav(int n){
	// Each tap releases the previous MediaPlayer before making a new one.
	if (mediaPlayer != null) {
		mediaPlayer.release();
	}
	mediaPlayer = new MediaPlayer();
	// n is 1-based: 1 plays the first clip.
	String Reurl=listAudio.get(n-1).toString();
	try {
		mediaPlayer.setDataSource(Reurl);
		// prepare is synchronous and runs on the UI thread, reading a local file.
		mediaPlayer.prepare();
		mediaPlayer.start();
	} catch (IOException e) {
		// A file that cannot be opened or prepared is only logged, and nothing plays.
		Log.v("AUDIOHTTPPLAYER", e.getMessage());
	    }
}
}
