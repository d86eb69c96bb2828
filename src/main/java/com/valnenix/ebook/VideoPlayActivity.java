/*
 * Plays the video from the "Url" extra full screen with a MediaController and covers it with an
 * image until playback starts. The "Time" and "Play" extras choose the start position and whether
 * it plays or stays paused once the player is prepared. A 50 ms poll timer hides the cover once
 * playback begins, and a one-second timer posts messages to mHandler; onDestroy cancels both. The
 * ScreenSmall button pauses, returns the current position in milliseconds as result 1 and passes
 * it to any registered OnResult callback.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.valnenix.ebook.play.MyVideoView;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends Activity {
	/**
	 * From the "Play" extra: 1 starts then seeks, 0 pauses then seeks; both apply only when Time
	 * is non-zero.
	 */
	int playing;
	MyVideoView video;
	ImageView Img;
	/**
	 * Start position in milliseconds from the "Time" extra; 0 means play from the beginning and
	 * show a thumbnail cover instead of seeking.
	 */
	int Time;
	 private ProgressDialogEx progressDlgEx;
	private DialogResult mDialogResult = null ;
	 String Url;
	 LayoutInflater factory;
	private int playTime;
	private Timer pollTimer;
	private Timer playTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, which Android enforces by
		// throwing otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.dialog_for_voide);
		 // mHandler is declared further down, but field initializers run before onCreate, so it is
		 // already set here.
		 progressDlgEx =new ProgressDialogEx(this,mHandler);	
		Time=this.getIntent().getIntExtra("Time", 0);
		playing=this.getIntent().getIntExtra("Play", 0);
		Url=this.getIntent().getStringExtra("Url");
		video = (MyVideoView) this.findViewById(R.id.VideoSt);
		 final LinearLayout ScreenSmall=(LinearLayout)findViewById(R.id.ScreenSmall);
		 Img=(ImageView)this.findViewById(R.id.ImgBG);		
		Timer timer;
		 TimerTask task ;	
	        // Polls every 50 ms and posts the check to the main thread because it touches views;
	        // once the video is playing it cancels itself and removes the cover.
	        timer=pollTimer=new Timer();
	         task=new TimerTask()
	        {
	        	public void run()
	        	{			
	        		mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(video.isPlaying()){
								timer.cancel();
								Img.setVisibility(View.GONE);	
							}
							
						}
					});
	        		
	        	}
	        };
	        timer.schedule(task,0,50);
	        ScreenSmall.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pauses first so the position stored in the result is where playback stopped;
					// setResult must come before finish to reach the caller.
					if(video.isPlaying())
					{
						video.pause();
					}
				   Intent intent=new Intent();
				   intent.putExtra("time",video.getCurrentPosition());
				   setResult(1,intent);
				   finish();
				   if(onResult != null)
	                {
	                	onResult.ScreenSmall(video.getCurrentPosition());	                		
	                }
				}
			});
	 		 video.setVideoPath(Url);
	 		 video.requestFocus();
	 		 MediaController mediaController = new MediaController(this); 
		     mediaController.setAnchorView(video);
		     mediaController.setKeepScreenOn(true);
		     video.setMediaController(mediaController); 
		     video.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
		     @Override
		     public void onPrepared(MediaPlayer mp) {
		    	 // Stretches the video view to the full screen size reported by SystemUtil.
		    	 int  w=SystemUtil.getScreenWidth(VideoPlayActivity.this);
		    	 int  h=SystemUtil.getScreenHeight(VideoPlayActivity.this);
		    	 video.getLayoutParams().width  = w;
				 video.getLayoutParams().height = h;
		        // Example: Time 30000 with playing 1 starts playback and jumps to 30 s; with
		        // playing 0 it stays paused at 30 s.
		        if(Time!=0)
		        {
		        	if(playing==1)
		        	{
		        	video.start();
		        	video.seekTo(Time);
		        	}
		        	if(playing==0)
		        	{
		        		video.pause();
		        		video.seekTo(Time);
		        	}
		        }
		        if(Time==0)
		        {
		        	// The thumbnail is scaled to the screen size and the unscaled bitmap is
		        	// recycled because only the copy is displayed; a null thumbnail leaves the
		        	// cover image unchanged.
		        	Bitmap b=ThumbnailUtils.createVideoThumbnail(Url, 2);
		        	if(b!=null)
					{
		        		int width=SystemUtil.getScreenWidth(VideoPlayActivity.this);
		        		int Height=SystemUtil.getScreenHeight(VideoPlayActivity.this);
		        		 Bitmap bitmap1=ImageUtils.scaleBitmap(b, width, Height);
		        		 b.recycle();
		        		  Img.setImageBitmap(bitmap1);
					}
		        }
		        // Sends an empty message with what 1 to mHandler every 1000 ms; it is cancelled in
		        // onDestroy.
		        playTimer=new Timer();
        		playTimer.schedule(new TimerTask() {
					public void run() {
							mHandler.sendEmptyMessage(1) ;
					}
				}, 0,1000);
		    
		     }		    
		     });		 
	}
	private Handler mHandler = new Handler();
	 public static interface DialogResult
		{
			public void OnResult(int requestCode, int resultCode, Intent data) ;	
		}
	 
		/**
		 * Receives the playback position in milliseconds when ScreenSmall is tapped; while null,
		 * no callback is made.
		 */
		public interface OnResult{
	        void ScreenSmall(int time);
	    }
	 private OnResult onResult = null;
	    public void setOnResule(OnResult onResult){
	        this.onResult = onResult;	        
	    }
	@Override
	 public void onPause() {  
	        super.onPause(); 
	        video.pause();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers are checked for null because playTimer exists only after the player has been
		// prepared.
		if(pollTimer!=null) pollTimer.cancel();
		if(playTimer!=null) playTimer.cancel();
	}
	/**
	 * Only ACTION_SCREEN_OFF acts, pausing the video; screen-on and user-present do nothing.
	 */
	public void onReceive(Context context, Intent intent) {  
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {  
                // 开屏
   
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {  
                // 锁屏 
        	video.pause();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {  
        	// 解锁
}
	}
}
