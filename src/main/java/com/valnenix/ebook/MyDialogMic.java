/*
 * Dialog listing up to three voice recordings held in Data.getInstance().listMc, with their
 * lengths in seconds taken from TimeList, which the caller passes in and keeps aligned with listMc
 * by index. Tapping a row plays its recording through MediaPlayer. Each delete button removes the
 * same index from both lists, redraws with showVoice and calls the DialogMcResult listener so the
 * owner can update.
 */
package com.valnenix.ebook;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.ebook.data.Data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyDialogMic extends Dialog  implements  Handler.Callback ,View.OnClickListener {
	private DialogMcResult mDialogResult = null;
	Context context;
	LayoutInflater factory;
	LinearLayout layoutMCList0;
	LinearLayout layoutMCList1;
	LinearLayout layoutMCList2;
	/**
	 * Text views that show each recording's length, indexed like listMc.
	 */
	List listTvRecord;
	/**
	 * Holds the caller's own list reference, so removals made here are visible to the caller.
	 */
	List TimeList;
	List ListMic;
	
	private Handler mHandler = new Handler();
	private AudioRecord audioRecord = null;
	private MediaPlayer mediaPlayer = null;
	
	
	public  MyDialogMic(Context context) {
		super(context);
		this.context = context;
	}	
	
 	public MyDialogMic(Context context, int theme,List TimeList) {
		super(context, theme);
		this.context = context;
		this.TimeList = TimeList;
		factory = LayoutInflater.from(context);
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_for_mc);	
		LinearLayout DeleteMc1 = (LinearLayout) findViewById(R.id.DeleteMc1);
		LinearLayout DeleteMc2 = (LinearLayout) findViewById(R.id.DeleteMc2);
		LinearLayout DeleteMc3 = (LinearLayout) findViewById(R.id.DeleteMc3);
		
		layoutMCList0 = (LinearLayout) findViewById(R.id.layoutMCList0);
		layoutMCList1 = (LinearLayout) findViewById(R.id.layoutMCList1);
		layoutMCList2 = (LinearLayout) findViewById(R.id.layoutMCList2);
	
		LinearLayout LyMc0 = (LinearLayout) findViewById(R.id.LyMc0);
		LinearLayout LyMc1 = (LinearLayout) findViewById(R.id.LyMc1);
		LinearLayout LyMc2 = (LinearLayout) findViewById(R.id.LyMc2);
		
		TextView TvRecord0 = (TextView) findViewById(R.id.TvRecord0);
		TextView TvRecord1 = (TextView) findViewById(R.id.TvRecord1);
		TextView TvRecord2 = (TextView) findViewById(R.id.TvRecord2);
		
		ListMic = new  ArrayList();
		ListMic.add(layoutMCList0);
		ListMic.add(layoutMCList1);
		ListMic.add(layoutMCList2);
		

		listTvRecord = new ArrayList();	
		listTvRecord.add(TvRecord0);	    
		listTvRecord.add(TvRecord1);	
		listTvRecord.add(TvRecord2);
		
		
		// Runs after the row and text lists are filled, since showVoice reads listTvRecord.
		showVoice();
		LyMc0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// playwav takes a 1-based number, so the first row plays listMc entry 0.
				playwav(1);
			}
		});
		LyMc1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				playwav(2);
			}
		});
		LyMc2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				playwav(3);
			}
		});

		
		DeleteMc1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				// Both lists drop the same index so recordings and durations stay paired; later
				// entries shift down, e.g. deleting entry 0 of 3 moves the old entry 2 into the
				// second row.
				Data.getInstance().listMc.remove(0);
				TimeList.remove(0);
				showVoice();	
				if(mDialogResult != null) {
					mDialogResult.OnResult();				
				}
			}
		});
		DeleteMc2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				Data.getInstance().listMc.remove(1);
				TimeList.remove(1);
				showVoice();	
				if(mDialogResult != null) {
					mDialogResult.OnResult();				
				}
			}
		});
		DeleteMc3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				Data.getInstance().listMc.remove(2);
				TimeList.remove(2);
				showVoice();
				if(mDialogResult != null) {
					mDialogResult.OnResult();				
				}
			}
		});
	}
	
	private void showVoice() {			
		// Rows are hidden first so a row left empty after a delete disappears.
		layoutMCList0.setVisibility(LinearLayout.INVISIBLE);
		layoutMCList1.setVisibility(LinearLayout.INVISIBLE);
		layoutMCList2.setVisibility(LinearLayout.INVISIBLE);
		
		// Rows are shown by count, e.g. with 2 recordings rows 0 and 1 become visible; the size
		// checks repeat on every pass with the same result. The three text views allow at most
		// three entries.
		for (int i=0; i< Data.getInstance().listMc.size();i++){
			TextView tv = (TextView)listTvRecord.get(i);
			// Each TimeList entry is parsed from its text, so it must be a whole number of
			// seconds.
			int sec = new Integer(TimeList.get(i).toString());
			tv.setText(sec+"");
			
			if(Data.getInstance().listMc.size()==1){
				layoutMCList0.setVisibility(LinearLayout.VISIBLE);
			}
			if(Data.getInstance().listMc.size()==2){
				layoutMCList0.setVisibility(LinearLayout.VISIBLE);
				layoutMCList1.setVisibility(LinearLayout.VISIBLE);
			}
			if(Data.getInstance().listMc.size()==3){
				layoutMCList0.setVisibility(LinearLayout.VISIBLE);
				layoutMCList1.setVisibility(LinearLayout.VISIBLE);
				layoutMCList2.setVisibility(LinearLayout.VISIBLE);
			}
			
			
		}
	}


	public void playwav(int n){
		// Each call releases the previous MediaPlayer before making a new one.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		// The string form of the listMc entry is handed to setDataSource as the path or URL of the
		// recording.
		String Reurl =  Data.getInstance().listMc.get(n-1).toString();
		try {
			mediaPlayer.setDataSource(Reurl);
			// prepare blocks until the source is ready and then playback starts; an IOException
			// releases the new player, leaves mediaPlayer null and logs the message.
			mediaPlayer.prepare();
			mediaPlayer.start(); 
		} catch (IOException e) {
			mediaPlayer.release();
			mediaPlayer = null;
			Log.v("AUDIOHTTPPLAYER",e.getMessage());	
		}    			
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public boolean handleMessage(Message arg0) {
		return false;
	}
	
	public void setDialogMcResult (DialogMcResult dialogResult) {
		mDialogResult = dialogResult;
	}

	public interface DialogMcResult  {
		public void OnResult();
	}

	
}
