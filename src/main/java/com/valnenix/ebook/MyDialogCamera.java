/*
 * Dialog that previews up to four picked photos from the shared Data.getInstance().listBm list and
 * lets the user delete them. onCreate binds four frame and image pairs into two parallel lists and
 * draws them with showImage. Each delete button removes its index from listBm, redraws, and calls
 * the DialogResult listener so the owner can update its own display.
 */
package com.valnenix.ebook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valnenix.ebook.data.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyDialogCamera extends Dialog  implements  Handler.Callback ,View.OnClickListener {
	private DialogResult mDialogResult = null;
	Context context;
	LayoutInflater factory;
	/**
	 * Parallel lists: index i of ListPic is the frame and index i of ListSetPic the image view for
	 * listBm entry i.
	 */
	List ListPic;
	List ListSetPic;
    FrameLayout FLPic  ;
    FrameLayout FLPic1 ;
    FrameLayout FLPic2 ;
    FrameLayout FLPic3 ;
	
	public  MyDialogCamera(Context context) {
		super(context);
		this.context = context;
	}	
	
 	public MyDialogCamera(Context context, int theme) {
		super(context, theme);
		this.context = context;
		factory = LayoutInflater.from(context);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_for_camera);	
		ImageView btnPic  =  (ImageView) findViewById(R.id.btnPic);
		ImageView btnPic1 =  (ImageView) findViewById(R.id.btnPic1);
		ImageView btnPic2 =  (ImageView) findViewById(R.id.btnPic2);
		ImageView btnPic3 =  (ImageView) findViewById(R.id.btnPic3);
		 
		ImageView DeletePic  = (ImageView) findViewById(R.id.DeletePic);
		ImageView DeletePic1 = (ImageView) findViewById(R.id.DeletePic1);
		ImageView DeletePic2 = (ImageView) findViewById(R.id.DeletePic2);
		ImageView DeletePic3 = (ImageView) findViewById(R.id.DeletePic3);

	    FLPic  =  (FrameLayout) findViewById(R.id.FLPic);
	    FLPic1 =  (FrameLayout) findViewById(R.id.FLPic1);
	    FLPic2 =  (FrameLayout) findViewById(R.id.FLPic2);
	    FLPic3 =  (FrameLayout) findViewById(R.id.FLPic3);
	    
	    ListPic = new ArrayList();
	    ListPic.add(FLPic);
	    ListPic.add(FLPic1);
	    ListPic.add(FLPic2);
	    ListPic.add(FLPic3);
	    
	    ListSetPic = new ArrayList();
	    ListSetPic.add(btnPic);
	    ListSetPic.add(btnPic1);
	    ListSetPic.add(btnPic2);	    
	    ListSetPic.add(btnPic3);	    
	    // Must run after the frame and image lists above are filled, since showImage reads them.
	    showImage();
	   
		
		DeletePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				// Removing shifts later entries down, e.g. deleting entry 0 of 3 moves the old
				// entries 1 and 2 into slots 0 and 1, and showImage redraws so visible slots stay
				// packed from the first one. Each button removes a fixed index, and its frame is
				// visible only when that index exists.
				Data.getInstance().listBm.remove(0);
				showImage();
				// The listener is optional and is told only after the list has changed and the
				// slots are redrawn.
				if(mDialogResult != null) {
					mDialogResult.OnResult();				
				}
			}
		});
		DeletePic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				Data.getInstance().listBm.remove(1);
				showImage();
				if(mDialogResult != null) {
					mDialogResult.OnResult();				
				}
			}
		});
		DeletePic2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				Data.getInstance().listBm.remove(2);
				showImage();
				if(mDialogResult != null) {
					mDialogResult.OnResult();				
				}
			}
		});
		DeletePic3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				Data.getInstance().listBm.remove(3);
				showImage();
				if(mDialogResult != null) {
					mDialogResult.OnResult();				
				}
			}
		});
		
		
	}
	
	public void showImage(){
		// All frames are hidden first so a slot left empty after a delete stays hidden.
		FLPic.setVisibility(FrameLayout.INVISIBLE);
		FLPic1.setVisibility(FrameLayout.INVISIBLE);
		FLPic2.setVisibility(FrameLayout.INVISIBLE);
		FLPic3.setVisibility(FrameLayout.INVISIBLE);
		    
		// Each listBm entry is a map whose bm key holds the Bitmap; the four slot lists allow at
		// most four entries.
		for ( int i=0;i< Data.getInstance().listBm.size();i++) {
			Map mBm = (Map)Data.getInstance().listBm.get(i); 
			Bitmap bm = (Bitmap)mBm.get("bm");
			
			FrameLayout f = (FrameLayout)ListPic.get(i);
			ImageView img = (ImageView)ListSetPic.get(i);
			
			f.setVisibility(FrameLayout.VISIBLE);
			img.setImageBitmap(bm);							
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public boolean handleMessage(Message arg0) {
		return false;
	}
	
	public void setDialogResult(DialogResult dialogResult) {
		mDialogResult = dialogResult;
	}

	public interface DialogResult {
		public void OnResult();
	}

	
}
