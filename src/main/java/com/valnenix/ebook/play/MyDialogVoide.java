/*
 * Plays the video at the path given to the constructor inside a dialog, with a media controller
 * anchored to the video view. Once the player is prepared, the view is sized to the screen. If the
 * start time is nonzero, playback starts and jumps to that time. A one-second timer then posts
 * progress messages to mHandler until the dialog stops. Tapping the ScreenSmall area pauses
 * playback, closes the dialog and passes the current position to the registered OnResult callback.
 */
package com.valnenix.ebook.play;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valnenix.ebook.R;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Timer;
import java.util.TimerTask;

public class MyDialogVoide extends Dialog implements Handler.Callback,
		View.OnClickListener {
	private Handler mHandler = new Handler();
	private static final int MSG_PROGRESS = 1;

	private OnResult onResult = null;
	LayoutInflater factory;
	private DialogResult mDialogResult = null;
	Context context;
	String Url;
	int Time;
	private int playTime;
	private ProgressDialogEx progressDlgEx;
	private Timer timer;

	public MyDialogVoide(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * time is the start position handed to VideoView.seekTo, in milliseconds. A value of zero
	 * means playback is not started automatically when the player is prepared.
	 */
	public MyDialogVoide(Context context, int theme, int time, String url) {
		super(context, theme);
		this.context = context;
		this.Url = url;
		this.Time = time;
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		factory = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_for_voide);

		progressDlgEx = new ProgressDialogEx(context, mHandler);
		final VideoView video = (VideoView) findViewById(R.id.VideoSt);
		LinearLayout ScreenSmall = (LinearLayout) findViewById(R.id.ScreenSmall);
		ScreenSmall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (video.isPlaying()) {
					video.pause();
				}

				// The position is read after pause and before dismiss, so the callback receives the
				// point where playback stopped.
				int position = video.getCurrentPosition();
				dismiss();
				if (onResult != null) {
					onResult.ScreenSmall(position);
				}

			}
		});
		video.setVideoPath(Url);
		video.requestFocus();
		final MediaController mediaController = new MediaController(context);
		mediaController.setAnchorView(video);
		mediaController.setKeepScreenOn(true);
		video.setMediaController(mediaController);
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				int w = SystemUtil.getScreenWidth(context);
				int h = SystemUtil.getScreenHeight(context);
				video.getLayoutParams().width = w;
				video.getLayoutParams().height = h;
				// With Time 0, neither start nor seekTo runs, so playback waits for the media
				// controller. With, say, 5000, start runs first and playback then moves to the 5 s
				// mark.
				if (Time != 0) {
					video.start();
					video.seekTo(Time);
				}

				// Cancelling any earlier timer keeps a single ticker alive. The new one fires at
				// once (delay 0) and then every 1000 ms.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						mHandler.sendEmptyMessage(MSG_PROGRESS);
					}
				}, 0, 1000);
			}

		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling and clearing the timer here stops its thread from posting progress messages
		// after the dialog is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	public interface DialogResult {
		public void OnResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Receives the playback position in milliseconds at which the user left the dialog through
	 * ScreenSmall.
	 */
	public interface OnResult {
		void ScreenSmall(int position);
	}

	/**
	 * May be left null, in which case tapping ScreenSmall only pauses and closes the dialog.
	 */
	public void setOnResule(OnResult _onResult) {
		onResult = _onResult;
	}

}
