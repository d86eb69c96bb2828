/*
 * A play/pause button with a seek bar for one audio file from a book's Resource folder, driven
 * through a VoicePlay built around the seek bar. The button switches between playing and pausing,
 * swaps its icon and tells the OnVoicePlayerState listener, which must be set before the first
 * click or pause() call. The pause field passes the playback state to playUrl: 2 before the first
 * play, 1 after a pause, 0 while playing.
 */
package com.valnenix.ebook.play;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.valnenix.config.Define;
import com.valnenix.ebook.R;
import com.valnenix.utils.ui.WindowsBase;

public class Voiceplayer extends WindowsBase {
	/**
	 * True while this control has started playback and not paused it; it picks the branch taken on
	 * the next button click.
	 */
	private boolean isPlayOrPause = false;
	private ImageView btnPlayUrl;
	private String src;
	private int BookCode;
	private VoicePlay player;
	private SeekBar skbProgress;
	private int pause = 2;
	private OnVoicePlayerState mOnVoicePlayerState = null;

	public interface OnVoicePlayerState {
		void onState(boolean isPlay);
	}

	public void setOnVoicePlayerState(OnVoicePlayerState mOnVoicePlayerState) {
		this.mOnVoicePlayerState = mOnVoicePlayerState;
	}

	/**
	 * Acts only if the media is really playing; it tells the listener and sets pause to 1 for the
	 * next playUrl call.
	 */
	public void pause() {
		if (player.mediaPlayer.isPlaying()) {
			mOnVoicePlayerState.onState(false);
			player.pause();
			pause = 1;
			btnPlayUrl.setImageResource(R.drawable.bofang);
			isPlayOrPause = false;
		}
	}

	/**
	 * Always resets the icon and flag, but neither tells the listener nor changes pause.
	 */
	public void vociePause() {
		if (player.mediaPlayer.isPlaying()) {
			player.pause();
		}
		btnPlayUrl.setImageResource(R.drawable.bofang);
		isPlayOrPause = false;
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Seek target in milliseconds, worked out from the bar position: position 25 on a bar of
		 * max 100 with a 200000 ms track gives 50000.
		 */
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		/**
		 * The seek happens only when the drag ends, so moving the thumb does not jump the audio on
		 * each step.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 拖动结束时，让mediaPlayer从所选位置开始播放
			player.mediaPlayer.seekTo(progress);
		}

	}

	public Voiceplayer(Context context, final String src, final int BookCode) {
		super(context);
		this.src = src;
		this.BookCode = BookCode;
		final LinearLayout layout = (LinearLayout) LayoutInflater
				.from(context).inflate(R.layout.activity_pagevoice, null);
		this.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		btnPlayUrl = (ImageView) findViewById(R.id.btnPlayUrl);
		btnPlayUrl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the file path and starts playback, passing the current pause value before
				// setting it to 0; the other branch pauses and sets pause to 1.
				if (!isPlayOrPause) {
					mOnVoicePlayerState.onState(true);
					String url = Define.getPathBase() + BookCode
							+ "/Resource/" + src;
					isPlayOrPause = true;
					player.playUrl(url, pause);
					pause = 0;
					btnPlayUrl.setImageResource(R.drawable.zanting);
				} else if (isPlayOrPause) {
					mOnVoicePlayerState.onState(false);
					player.pause();
					pause = 1;
					btnPlayUrl.setImageResource(R.drawable.bofang);
					isPlayOrPause = false;
				}
			}
		});

		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// 实例化VoicePlay类
		player = new VoicePlay(skbProgress);
	}
}
