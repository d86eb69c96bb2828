/*
 * Wraps one MediaPlayer for local audio: playUrl loads a file only when asked to restart or when
 * the path differs from the loaded one, then starts playback. The update runnable runs on the main
 * looper and moves the SeekBar once a second. pause stops playback, and the update loop ends at
 * its next run because isPlaying is then false.
 */
package com.valnenix.ebook.play;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

/**
 * Plays one local audio file and moves the SeekBar with the playback position.
 */
public class VoicePlay {
	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private String url;
	private Handler handler = new Handler(Looper.getMainLooper());

	// 每秒按播放位置更新进度条，停止播放后不再更新
	private Runnable update = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0 && !skbProgress.isPressed()) {
					// Long math avoids int overflow; with max 100, position 30000 ms and duration
					// 120000 ms the bar goes to 25. The bar is left alone while the user presses
					// it.
					skbProgress.setProgress((int) ((long) skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration));
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	public VoicePlay(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * pause 为 2 时从头播放（重新加载文件），否则从暂停处继续
	 */
	public void playUrl(String url, int pause) {
		try {
			if (pause == 2 || this.url == null || !this.url.equals(url)) {
				// Cleared first so that if loading throws, the next call reloads instead of
				// resuming a player that was not prepared.
				this.url = null;
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				this.url = url;
			}
			mediaPlayer.start();
			// Removing before posting keeps a single update loop even when playUrl is called
			// repeatedly.
			handler.removeCallbacks(update);
			handler.post(update);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}
}
