/*
 * Runs a full-screen book reader. onCreate asks ParseBook to parse the book code from the intent
 * and builds one PageView per parsed page inside a ViewFlipper. It also wires a toolbar of image
 * buttons for exit, thumbnails, previous/next, autoplay, drawing, notes, mute, eraser, save and
 * menu toggle. Navigation from buttons and flings goes through pre/next into
 * showPrePage/showNextPage, which move pageidx and call showPage to switch pages and, during
 * autoplay, schedule the next advance. Before pages change, SaveNowPage writes the current page's
 * notes to XML and queues its drawing bitmap. Tool modes live in static fields that ResetState
 * clears per button, and a static instance lets a new activity free the previous one.
 */
package com.valnenix.ebook.play;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.valnenix.config.Define;
import com.valnenix.ebook.R;
import com.valnenix.utils.ui.DensityUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.WindowsBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlSerializer;

public class ContentActivity extends Activity implements GestureDetector.OnGestureListener {

    /**
     * Static so other classes can reach the menu bar; set in onCreate and nulled by free and
     * ResetState(1).
     */
    public static LinearLayout linearlayoutMenu;
    private ViewFlipper flipper;
    View menu ;
    View Thumbnail;
    LinearLayout Thumbnaillayout;
    /**
     * Aliases ParseBook's page list after onCreate; each entry is a map whose "id", "time" and
     * "isend" values are read here.
     */
    private  List listPage = new ArrayList();
    LinearLayout layoutThumbnail;
    /**
     * Index of the shown page, shared by listPage, listPageView and the flipper's children, which
     * are all built in the same order.
     */
    private int pageidx = 0;
    private Handler mHandler = new Handler();
    /**
     * Autoplay flag: play sets 1 and pause sets 0, and showPage schedules an automatic advance
     * only while it is 1.
     */
    private int state = 0 ;
    /**
     * Note mode (0 off, 1 on), toggled by the note button and cleared by ResetState for other
     * buttons.
     */
    public static int menustate = 0 ;
    /**
     * Drawing mode cycled 0, 1, 2, 3 by the drawing button; ResetState sets it back to 0 unless
     * the drawing button itself was pressed.
     */
    public static int HTstate = 0;
    /**
     * Eraser mode (0 off, 1 on); static like the other mode fields.
     */
    public static int EraseState = 0;
    private int isAll = 0;
    private int BookCode;
    private int time;
    /**
     * Thumbnail PageViews built while the thumbnail strip is open; offTh, a thumbnail tap and free
     * pause them and empty the list.
     */
    private  List listSl = new ArrayList();
    ImageView ImgButton1;
    ImageView ImgButton2;
    ImageView ImgButton3;
    ImageView ImgButton4;
    ImageView ImgButton5;
    ImageView ImgButton6;
    ImageView ImgButton7;
    ImageView ImgButton8;
    ImageView ImgButton9;
    ImageView ImgButton10;
    ImageView ImgXiala;
    Bitmap mCurPageBitmap;
    Canvas  mCurPageCanvas;
    Bitmap mNextPageBitmap;
    Canvas  mNextPageCanvas;
    /**
     * One full-size PageView per page, in flipper child order, so index i here is flipper child i.
     */
    List listPageView = new ArrayList();
    private int recLen = 3;
    /**
     * Current instance; onCreate frees a previous one through it, and free and ResetState(1) null
     * it.
     */
    private static ContentActivity mContentActivity = null;
    private String BOOKS_PATH;
    private String path;
    /**
     * Navigation gate shared by pre, next and onFling: set false when a page turn starts and set
     * true again 800 ms later by showNextPage/showPrePage.
     */
    private boolean Isnext = true ;
    private boolean IsPre = true ;
    private boolean IsTouchMoveNext = true ;
    private boolean IsTouchMovePre = true ;
    /**
     * Blocks repeated saves from the save button for 3000 ms after each save.
     */
    private boolean IsSave = true;
    /**
     * Holds only the autoplay timer and task from showPage, so showPage and pause can cancel them;
     * the 800 ms and 3000 ms timers are separate locals.
     */
    Timer timer = null;
    TimerTask task = null;
    Animation rightInAnimation;
    Animation rightOutAnimation;
    Animation leftInAnimation;
    Animation leftOutAnimation;
    public static boolean isThumbnail = false;
    /**
     * Returns null before the first onCreate and after free or ResetState(1).
     */
    public static ContentActivity getInstance(){
		return mContentActivity;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Frees a previous reader that still holds pages, so its current page is saved and its
        // views paused before the static instance is replaced.
        if(mContentActivity != null){
        	if(mContentActivity.listPageView.size() > 0){
        		mContentActivity.free();
        	}
        }
        // Empties the shared PageView.thOnew collection before any page of this book is built.
        PageView.thOnew.clear();
        mContentActivity =  ContentActivity.this;
       
        listPageView = new ArrayList();
        
        if(Define.isPad){
        	 setContentView(R.layout.activity_padcontent);
        }else{
        	 setContentView(R.layout.activity_content);
        }
        BookCode = this.getIntent().getExtras().getInt("BookCode");
       
        // Per-book data folder, e.g. book code 12 gives the base path followed by "12Data/";
        // SaveContent writes its PNGs here.
        path = Define.getPathBase() + BookCode + "Data/";
        leftInAnimation = AnimationUtils.loadAnimation(this, R.drawable.left_in);
        leftOutAnimation = AnimationUtils.loadAnimation(this, R.drawable.left_out);
        rightInAnimation = AnimationUtils.loadAnimation(this, R.drawable.right_in);
        rightOutAnimation = AnimationUtils.loadAnimation(this, R.drawable.right_out);
        flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
        // Outside landscape the flipper height becomes three quarters of the screen width, e.g. a
        // 1080 px wide screen gives 810 px.
        if(!isScreenChange()){
        	DisplayMetrics dm2 = getResources().getDisplayMetrics();
            int width = dm2.widthPixels;
            flipper.getLayoutParams().height = width * 480 / 640; 
        }
        
        detector =  new GestureDetector(this);
        menu = (View)findViewById(R.id.menu);
        Thumbnail = (HorizontalScrollView)findViewById(R.id.Thumbnail);
        layoutThumbnail = (LinearLayout) findViewById(R.id.layoutThumbnail);
        Thumbnaillayout= (LinearLayout) findViewById(R.id.Thumbnaillayout);
        linearlayoutMenu=(LinearLayout) findViewById(R.id.linearlayoutMenu);
        ImgXiala= (ImageView) findViewById(R.id.ImgXiala);
        ImgButton1= (ImageView) findViewById(R.id.ImgButton1);
        ImgButton2= (ImageView) findViewById(R.id.ImgButton2);
        ImgButton3= (ImageView) findViewById(R.id.ImgButton3);
        ImgButton4= (ImageView) findViewById(R.id.ImgButton4);
        ImgButton5= (ImageView) findViewById(R.id.ImgButton5);
        ImgButton6= (ImageView) findViewById(R.id.ImgButton6);
        ImgButton7= (ImageView) findViewById(R.id.ImgButton7);
        ImgButton8= (ImageView) findViewById(R.id.ImgButton8);
        ImgButton9= (ImageView) findViewById(R.id.ImgButton9);
        ImgButton10= (ImageView) findViewById(R.id.ImgButton10);
        menu.setVisibility(View.GONE);
        // parse fills ParseBook's page list; the loop then creates one PageView per entry using
        // its "id" as the page id and its position as idx.
        ParseBook.getInstance().parse(BookCode);
        for(int i=0;i<ParseBook.getInstance().ListPage.size();i++){
         listPage = ParseBook.getInstance().ListPage;
         Map map = (Map)listPage.get(i);
         int pid = new Integer(map.get("id").toString());
    	 PageView view = new PageView(ContentActivity.this,pid,0,BookCode);
    	 view.idx = i;
    	 listPageView.add(view);
         flipper.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
         // When a page reports a note action, the note button is set back to its unselected image.
         view.setNoteDown(new PageView.NoteDown() {
        	
 			@Override
 			public void noteDowncb() {
 				ImgButton7.setImageResource(R.drawable.bijiben);
 			}
 		});
        }
        // The first page is resumed before showPage(0); since pageidx is already 0, showPage takes
        // its same-page branch, which pauses and resumes it again.
        if(listPageView.size() > 0){
       	 PageView pv = (PageView) listPageView.get(0);
          pv.onResume();
       }
        showPage(0);
        
        
        // Exit: saves the current page, tears down state and views through ResetState(1), deletes
        // the book folder's files except any content.xml, then finishes.
        ImgButton1.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				SaveNowPage(0); 
				ResetState(1);
				PageView.thOnew.clear();
				try {
					delFolder(Define.getPathBase() + BookCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
        });
        // First press builds a scroll strip of 120x80 dp frames, each holding a thumbnail
        // PageView, with 10 dp spacer layouts between them; a second press closes the strip
        // through offTh.
        ImgButton2.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				if(isThumbnail == false){
				Thumbnaillayout.removeAllViews();
				layoutThumbnail.setVisibility(View.VISIBLE);
				isThumbnail = true;
				ImgButton2.setImageResource(R.drawable.suotusel);
				for(int i=0;i<ParseBook.getInstance().ListPage.size();i++){
			         final int k = i;
			         listPage = ParseBook.getInstance().ListPage;
			         Map map = (Map)listPage.get(i);
			         int pid = new Integer(map.get("id").toString());
			    	 PageView view = new PageView(ContentActivity.this,pid,0,BookCode);
			    	 view.isThumbnail = true;
			    	 view.idx = i;
			    	 int w= DensityUtil.dip2px(ContentActivity.this,120);
			         int h= DensityUtil.dip2px(ContentActivity.this,80);
			         int wl= DensityUtil.dip2px(ContentActivity.this,10);
			         FrameLayout frame = new  FrameLayout(ContentActivity.this);       
			         Thumbnaillayout.addView(frame, new  LinearLayout.LayoutParams(w,h));
			    	 LinearLayout LayoutS = new LinearLayout(ContentActivity.this);
			    	 frame.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			    	 // LayoutS is added after the page view, so it lies on top of it in the
			    	 // FrameLayout and receives the tap instead of the thumbnail page.
			    	 frame.addView(LayoutS, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			 		 LinearLayout Layout = new LinearLayout(ContentActivity.this);
		        	 Thumbnaillayout.addView((View)Layout,  new  LinearLayout.LayoutParams(wl,h));
		        	
			    	 view.onResume();
			    	 listSl.add(view);
			    	 LayoutS.setOnClickListener(new View.OnClickListener(){
			    	 	public void onClick(View v) {
			    	 		// A tap saves the current page, closes and pauses every thumbnail,
			    	 		// then jumps to page k; showPage takes its different-page branch here
			    	 		// because pageidx still holds the old index.
			    	 		SaveNowPage(0); 
			    	 		layoutThumbnail.setVisibility(View.GONE);	
			    	 			for(int i=0;i<listSl.size();i++){
			    	 	        	PageView view = (PageView) listSl.get(i);
			    	 	        	view.onPause();
			    	 	        	view.onPauseBg();
			    	 	        }
			    	 			listSl.clear();
			    	 			ImgButton2.setImageResource(R.drawable.suotu);
			    	 			isThumbnail = false;
									showPage(k);
									if(k == ParseBook.getInstance().ListPage.size() - 1){
										DialogUtils.showPopMsgInHandleThread(ContentActivity.this,mHandler, "当前是最后一页");
									}
			    	 		}
			    	 	} );
			    }
				}else{
					offTh();
				}
			} 	
        });
        ImgButton3.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {

				pre();
			} 	
         });
        ImgButton4.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {
				next();
			} 	
         });
        // ResetState(5) clears the tool modes without stopping autoplay; state then decides
        // whether this press starts or stops it.
        ImgButton5.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				ResetState(5);
				if(state == 0){
					play();
				}else if(state == 1){
					pause(0); 
				}
			} 	
        });
        // Each press advances drawing mode 0→1→2→3→0 and swaps the icon; the first three steps
        // call startDraw on the current page, while the step back to 0 does not.
        ImgButton6.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				if(HTstate == 0){
				PageView pv = (PageView) listPageView.get(pageidx);
				pv.startDraw();
				HTstate = 1;
				ImgButton6.setImageResource(R.drawable.huatuhsel);
				ResetState(6); 
				}else if(HTstate == 1){
					PageView pv = (PageView) listPageView.get(pageidx);
					pv.startDraw();
					HTstate = 2;
					ImgButton6.setImageResource(R.drawable.huatulsel);
					ResetState(6); 
					}else if(HTstate == 2){
					PageView pv = (PageView) listPageView.get(pageidx);
					pv.startDraw();
					HTstate = 3;
					ImgButton6.setImageResource(R.drawable.huatuh);
					ResetState(6); 
					}else if(HTstate == 3){
					HTstate = 0;
					ImgButton6.setImageResource(R.drawable.huabih);
					ResetState(6); 
					}else{
						ResetState(6); 
					}
			} 	
        });
        ImgButton7.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				if(menustate == 0){
				menustate = 1;
				ImgButton7.setImageResource(R.drawable.bijibensei);
				}else if(menustate == 1){
				menustate = 0;
				ImgButton7.setImageResource(R.drawable.bijiben);
				}
				ResetState(7); 
			} 	
        });
        // Mutes music when its volume is non-zero, otherwise unmutes; both checks read the same
        // saved volume, so only one branch runs per press.
        ImgButton8.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			    int SoundEnabled = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			    if(SoundEnabled != 0)
			    {
					     audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
					     ImgButton8.setImageResource(R.drawable.labaguan);
			    }
			    
			    if(SoundEnabled == 0)
			    {
					     audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					     ImgButton8.setImageResource(R.drawable.laba);
			    }
			} 	
        });
        ImgButton9.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				if(EraseState == 0){
				EraseState = 1;
				ImgButton9.setImageResource(R.drawable.xiangpisel);
				}else if(EraseState == 1){
				EraseState = 0;
				ImgButton9.setImageResource(R.drawable.xiangpi);
				}
			    ResetState(9); 
			} 	
        });
        // SaveNowPage(1) writes the page and shows the success toast; the flag is reset on the
        // main thread through mHandler after 3000 ms.
        ImgButton10.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
			if(IsSave){
			SaveNowPage(1); 
			ResetState(10); 
			IsSave = false;
	         Timer timer  = new Timer();
	         TimerTask task = new TimerTask(){
	  			@Override
	  			public void run() {  
	  				mHandler.post( new Runnable(){
	  				
	  					@Override
	  					public void run() {
	  						IsSave = true;
	  				}});
	  			}
	  	
	          	
	  		}; 
	  		timer.schedule(task,3000); 
			}
			} 	
        });
        // Shows or hides the menu and picks the matching pad or phone icon.
        ImgXiala.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				if(menu.getVisibility() == View.GONE){
					menu.setVisibility(View.VISIBLE);
					if(Define.isPad){
						ImgXiala.setImageResource(R.drawable.shouqipad);
					}else{
						ImgXiala.setImageResource(R.drawable.shouqi);
					}
				}else{
					menu.setVisibility(View.GONE);
					if(Define.isPad){
						ImgXiala.setImageResource(R.drawable.zhangkaipad);
					}else{
						ImgXiala.setImageResource(R.drawable.zhangkai);
					}
				}
			} 	
        });
      
    }
	
	/**
	 * Shares the Isnext gate with next; on the first page ResetState(3) is skipped so tool modes
	 * stay, yet showPrePage still reopens the gate after 800 ms.
	 */
	public void pre(){
		if(Isnext){
			Isnext = false;
		SaveNowPage(0); 
		if(pageidx  == 0){
			showPrePage();
		}else{
			
			ResetState(3);
			showPrePage();
		} 
			} 	
	}
	/**
	 * On the last page ResetState(4) is skipped, so tool modes and autoplay stay as they are;
	 * showNextPage decides whether to wrap or stop.
	 */
	public void next(){
		if(Isnext){
		Isnext = false;
		SaveNowPage(0);
		if(pageidx == listPageView.size() - 1){
			showNextPage();
		}else{
			ResetState(4);
			showNextPage();
		}
		} 
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.content, menu);
        return true;
    }
    
    /**
     * The parameter shadows the field: this.pageidx is the page being left, pageidx the page to
     * show. showNextPage/showPrePage update the field before calling, so they reach the same-page
     * branch.
     */
    public void showPage(int pageidx){
    	// Neighbour window clamped to the list, e.g. page 0 of 5 gives 0..1, page 2 gives 1..3 and
    	// page 4 gives 3..4.
    	int start = pageidx - 1;
    	if(start < 0 ){
    		start = 0;
    	}
    	int end = pageidx + 1;
    	if(end >= listPage.size()){
    		end = listPage.size() - 1;
    	}
		// Same page: backgrounds outside the window are paused and the window's backgrounds
		// resumed, keeping at most three pages loaded.
		if(this.pageidx == pageidx){
			for(int i=0;i<listPageView.size();i++){
				if(i < start||i > end){
					PageView pv = (PageView) listPageView.get(i);
					if(i != pageidx){
						pv.onPauseBg();
					}
				}
			}
			 for(int i=start;i<=end;i++){
		         	PageView pv = (PageView) listPageView.get(i);
		         	pv.onResumeBg();
		         }
	
		}else{
		// Different page: every background except the old and new page is paused, and those two
		// are resumed.
		for(int i=0;i<listPageView.size();i++){
			if(i != pageidx && i != this.pageidx){
			PageView pv = (PageView) listPageView.get(i);
			pv.onPauseBg();
			}
		}
		PageView pv = (PageView) listPageView.get(pageidx);
    	pv.onResumeBg();
		PageView pv1 = (PageView) listPageView.get(this.pageidx);
    	pv1.onResumeBg();

	
	}
		// Any pending autoplay advance is cancelled first, so at most one advance from these
		// fields is queued after this call.
		if(timer!=null){
			timer.cancel();
			timer  =null;
			if(task != null){
				task.cancel();
				task = null;
			}
			
			}
		if(this.pageidx != pageidx){ 
		PageView pv = (PageView) listPageView.get(this.pageidx);
		pv.onPause();
		PageView pv1 = (PageView) listPageView.get(pageidx);
    	pv1.onResume();
		}else{
			// Showing the same page pauses and resumes it, restarting it.
			PageView pv = (PageView) listPageView.get(pageidx);
			pv.onPause();
	    	pv.onResume();
		}
		flipper.setDisplayedChild(pageidx);
		
		 this.pageidx  = pageidx;
		 Map map = (Map)listPage.get(pageidx);
		 // The page's "time" value is the autoplay delay in milliseconds passed to timer.schedule
		 // below.
		 time = new Integer(map.get("time").toString());
        if(state == 1){
         timer  = new Timer();
     		task = new TimerTask(){
     			@Override
     			public void run() {  
     				// The timer thread posts to mHandler so saving and page changes run on the
     				// main thread.
     				mHandler.post( new Runnable(){
     					@Override
     					public void run() {
     						SaveNowPage(0);
     						showNextPage();
						
     				}});
     			}
     		}; 
     		timer.schedule(task,time);
        }
    }
    /**
     * state is set before showPage so that showPage schedules the next automatic advance; on the
     * last page pause(0) sets it back to 0.
     */
    public void play(){
    	state = 1;
    	if(pageidx < ParseBook.getInstance().ListPage.size() - 1 ){
    		 WindowsBase  base = (WindowsBase) listPageView.get(pageidx);
    		SaveNowPage(0);
    		showPage(pageidx + 1);
    		ImgButton5.setImageResource(R.drawable.zanting);
			 }else{
				 DialogUtils.showPopMsgInHandleThread(ContentActivity.this,mHandler, "当前是最后一页");
				 pause(0);
			 }
    }
    /**
     * way 1 also pauses the current page; ResetState passes 1 for exit and manual page turns,
     * other callers pass 0.
     */
    public void pause(int way){
    	state = 0;
    	ImgButton5.setImageResource(R.drawable.bofang);
        if(timer!=null){
			timer.cancel();
			timer  =null;
			task.cancel();
			task = null;
        }
        if(way == 1){
        	 WindowsBase  win = (WindowsBase) listPageView.get(pageidx);
             win.onPause();
        }
    }
    public void showNextPage(){
    	 
    		 // Not on the last page: offTh closes thumbnails, the current page pauses and the
    		 // flipper gets left-sliding animations.
    		 if(pageidx < ParseBook.getInstance().ListPage.size() - 1 ){
    			 offTh();
	    		 WindowsBase  win = (WindowsBase) listPageView.get(pageidx);
	             win.onPause();
	    		flipper.setInAnimation(leftInAnimation);
		        flipper.setOutAnimation(leftOutAnimation);
		        Map map = (Map)listPage.get(pageidx);
		        int isend = new Integer(map.get("isend").toString());
		        // A page with "isend" 1 jumps back to page 0 instead of advancing; showPage then
		        // takes its different-page branch.
		        if(isend == 1){
		        	PageView pv = (PageView) listPageView.get(0);
		            pv.onPause();
		        	showPage(0);
		        }else{
		        	 pageidx++;
		        	 showPage(pageidx);
		        	 if(pageidx == ParseBook.getInstance().ListPage.size() - 1 ){
		        		 DialogUtils.showPopMsgInHandleThread(ContentActivity.this,mHandler, "当前是最后一页");
		        	 }
		        }
		        
			 }else{
				 Map map = (Map)listPage.get(pageidx);
			     int isend = new Integer(map.get("isend").toString());
				 if(isend == 0){
        		 DialogUtils.showPopMsgInHandleThread(ContentActivity.this,mHandler, "当前是最后一页");
				 }
				 if(isend == 1){
					 PageView pv = (PageView) listPageView.get(0);
			         pv.onPause();
		        	showPage(0);
		        }
				 pause(0);
			 } 
		     // Reopens the Isnext gate after 800 ms, on the main thread through mHandler; this
		     // runs on every call, including when no page changed.
		     Timer timer  = new Timer();
	         TimerTask task = new TimerTask(){
	  			@Override
	  			public void run() {  
	  				mHandler.post( new Runnable(){
	  					@Override
	  					public void run() {
	  						Isnext = true;
	  				}});
	  			}
	  		}; 
	  		timer.schedule(task,800);
        
    }  
    
    public void showPrePage(){
    	
    		// Mirrors showNextPage with right-sliding animations and no wrap-around; reaching or
    		// already being on page 0 shows a message.
    		if(pageidx > 0 ){
    		  offTh();
    		  WindowsBase  win = (WindowsBase) listPageView.get(pageidx);
    		  win.onPause();
    		  flipper.setInAnimation(rightInAnimation);
  		      flipper.setOutAnimation(rightOutAnimation);
  		      pageidx--;
   		      showPage(pageidx);
   		    if(pageidx == 0 ){
	        		 DialogUtils.showPopMsgInHandleThread(ContentActivity.this,mHandler, "当前是第一页");
			 }
    		}else{
    			 DialogUtils.showPopMsgInHandleThread(ContentActivity.this,mHandler, "当前是第一页");
				 } 
            
    	    Timer timer  = new Timer();
            TimerTask task = new TimerTask(){
     			@Override
     			public void run() {  
     				mHandler.post( new Runnable(){
     					@Override
     					public void run() {
     						Isnext = true;
     				}});
     			}
     		}; 
     		timer.schedule(task,800);
    	 
    }  

	/**
	 * Returns an unattached Button; the caller must add it to a layout.
	 */
	public View addButtonByText(String text) {
		    Button btn = new Button(this);
		    btn.setText(text);
		    return btn;
	 }
	
	public View addTextByText(String text) {
	    TextView tv = new TextView(this);
	    tv.setText(text);
	    tv.setGravity(Gravity.CENTER_HORIZONTAL);
	    return tv;
 }
    
	private GestureDetector detector;
	
	   /**
	    * Every touch reaching the activity goes to the GestureDetector, which calls onFling and
	    * the other listener methods below.
	    */
	   public boolean onTouchEvent(MotionEvent event) {
	      return detector.onTouchEvent(event);
	   }	
	@Override
	public boolean onDown(MotionEvent e) {
		return  false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		         // A leftward drag of more than 80 px turns forward, a rightward drag of more than
		         // 80 px turns back, e.g. from x 500 to x 400 is 100 px left and turns forward.
		         if (e1.getX() - e2.getX() > 80) {
		        
		        	 // showNextPage sets its own left animations whenever it moves, so these push
		        	 // animations apply only when it stays on the last page.
		        	 flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		            flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		      	  if(Isnext){
		            
		      		Isnext = false;
		      		
		      	  SaveNowPage(0); 
		      	  if(pageidx  == listPageView.size()-1){
		      		showNextPage();
		        }
		      	  else 
		      	  {
		      		ResetState(4);
		      		showNextPage();
		      	 }
		        // Returns true only when a page turn started; while the gate is closed the fling
		        // falls through to false.
		        return true;
		        }
		        }else if (e1.getX() - e2.getX() < -80) {
		        	flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		            flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
		           
		     if(Isnext){
		           Isnext = false;

		     SaveNowPage(0); 
		     if(pageidx == 0){
		     showPrePage();
		        }
		     else 
		     {
		     ResetState(3);
		     showPrePage();
		     }
		     return true;
		  }
		  } return false; 		
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	 /**
	  * Writes Root/Page/Note XML to the per-book Data folder as "<idx>Note.xml", replacing the
	  * file. Each Page's idx attribute is its position in listRes, so a single-entry list always
	  * writes 0 and the file name carries the page index.
	  */
	 private void createXmlFile(List listRes,int isAll,int idx) {  
		 	String fileName = Define.getPathBase() + BookCode + "Data" + "/"  + idx +"Note.xml"; 
	        File linceseFile = new File( fileName );  
	        try {  
	            // Creation, stream and serializer failures are only logged; the method never
	            // throws.
	            linceseFile.createNewFile();  
	        } catch (IOException e) {  
	            Log.e("IOException", "exception in createNewFile() method");  
	        }  

	        FileOutputStream fileos = null;  
	        try {  
	            fileos = new FileOutputStream(linceseFile);  
	        } catch (FileNotFoundException e) {  
	            Log.e("FileNotFoundException", "can't create FileOutputStream");  
	        }  
	        XmlSerializer serializer = Xml.newSerializer();  
	        try {  
	            serializer.setOutput(fileos, "UTF-8");  
	            serializer.startDocument(null, Boolean.valueOf(true));  
	            serializer.startTag(null, "Root");
	               for(int i=0;i<listRes.size();i++){  
	            	   List listNoteDetail = (List) listRes.get(i); 
	             serializer.startTag (null,"Page");
	             serializer.attribute("", "idx",""+i);  
			     for(int k=0;k<listNoteDetail.size();k++){
			    	 Map map = (Map) listNoteDetail.get(k);
			    	 String content = map.get("content").toString();
			    	 String x = map.get("x").toString();
			    	 String y = map.get("y").toString();
			    	 serializer.startTag(null, "Note");  
			         serializer.attribute("", "X",x);  
			         serializer.attribute("", "Y",y);  
			         serializer.attribute("", "text",content);  
			         serializer.endTag(null, "Note");  
			     }
	             serializer.endTag (null,"Page");  
	 }
	            serializer.endTag(null, "Root");  
	            serializer.endDocument();  
	            serializer.flush();  
	            fileos.close();  
	        } catch (Exception e) {  
	            Log.e("Exception", "error occurred while creating xml file");  
	        }
	        // The toast is shown only for isAll 1, which the save button passes, even if writing
	        // failed.
	        if(isAll == 1){
	        Toast.makeText(getApplicationContext(), "保存成功!", Toast.LENGTH_SHORT).show();  
	        }
	    } 

	    /**
	     * Two-pass decode: the first pass reads only the size, the second decodes with a sample
	     * size chosen from it and ARGB_4444 pixels.
	     */
	    public Bitmap getLoacalBitmap(String path) {
	    	 	        BitmapFactory.Options options = new BitmapFactory.Options();  
	    	 	  
	    		        /** 
	    		        * 最关键在此，把options.inJustDecodeBounds = true; 
	    		        * 这里再decodeFile()，返回的bitmap为空 
	    		        * ，但此时调用options.outHeight时，已经包含了图片的高了 
	    		        */  
	    		        options.inJustDecodeBounds = true;  
	    		        Bitmap bitmap1 = BitmapFactory.decodeFile(path, options); // 此时返回的bitmap为null  
	    		        /**  
	    		        *options.outHeight为原始图片的高  
	    		        */  
	    		        int imageHeight = options.outHeight;  
	    		        int imageWidth = options.outWidth;  
	    		        options.inSampleSize = 1;  
	    		        options.inPreferredConfig = Bitmap.Config.ARGB_4444; 
	    		        // Integer ratio of twice the pixel count to 3,000,000: e.g. 2000x1500
	    		        // gives 2 so sample size 2, 3000x2000 gives 4 so sample size 3, under
	    		        // 1,500,000 pixels gives 0 so sample size 1.
	    		        int ratio = (imageWidth * imageHeight * 2) / (3000000) ;  
	    		        options.inSampleSize = 1;  
	    		        if(ratio >= 1 && ratio < 4){  
	    		        	options.inSampleSize = 2;  
	    		        }  
	    		        if(ratio >= 4){  
	    		        	options.inSampleSize = 3;  
	    		        } 
	    		        options.inJustDecodeBounds = false;
	    		        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
	    		        
	    		        return bitmap;
	    		        
	    		    }
	    
		/**
		 * Writes each page's drawing bitmap as PNG to "<i>HuiTu.png" in the book's Data folder and
		 * converts each page's notes into maps in listRes.
		 */
		public void SaveContent(){
			List listRes = new ArrayList();      
			for(int i=0;i<listPageView.size();i++){
			   PageView pageView = (PageView) listPageView.get(i);
			   List listNote = pageView.listNote;
			   Bitmap bitmap = pageView.bDrawl.bitmap;
		        String fileName = path + i  +"HuiTu.png";
	                File bitmapFile = new File(fileName);
	                FileOutputStream bitmapWtriter = null;
	                try {
						 bitmapWtriter = new FileOutputStream(bitmapFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
	                bitmap.compress(Bitmap.CompressFormat.PNG,90, bitmapWtriter);
	                try {
	                	 bitmapWtriter.flush(); 
					} catch (IOException e) {
						e.printStackTrace();
					}
	                try {
	                	bitmapWtriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	           List listNoteDetail = new ArrayList();
	           for(int k=0;k<listNote.size();k++){
		    	NoteDatails note = (NoteDatails)listNote.get(k);
		    	 int X = (int)note.getX();
		    	 int Y = (int)note.getY();
		    	 String content = note.getText();
		    	 Map map = new HashMap();
		    	 map.put("content", content);
		    	 map.put("x", X);
		    	 map.put("y", Y);
		    	 listNoteDetail.add(map);
		     }
			 listRes.add(listNoteDetail);
               }
	  }
					    
		/**
		 * Queues the current page's drawing bitmap with BitmapArray.addQueue under book code and
		 * page index, then writes its notes to that page's XML. Note coordinates are cast to int,
		 * e.g. 12.7 becomes 12.
		 */
		public void SaveNowPage(int isAll){
			List listRes = new ArrayList();    
			PageView pageView = (PageView) listPageView.get(pageidx);   
			   List listNote = pageView.listNote;
			   Bitmap bitmap = pageView.bDrawl.bitmap;
			    BitmapArray.addQueue(BookCode,pageidx, bitmap);
	           List listNoteDetail = new ArrayList();
	           for(int k=0;k<listNote.size();k++){
		    	NoteDatails note = (NoteDatails)listNote.get(k);
		    	 int X = (int)note.getX();
		    	 int Y = (int)note.getY();
		    	 String content = note.getText();
		    	 Map map = new HashMap();
		    	 map.put("content", content);
		    	 map.put("x", X);
		    	 map.put("y", Y);
		    	 listNoteDetail.add(map);
		     }
			 listRes.add(listNoteDetail);
		   	 createXmlFile(listRes,isAll,pageidx);  
			
	  }
		/**
		 * key is the toolbar button number; every branch clears the tool modes except the one
		 * belonging to that button, so at most one of drawing, note and eraser stays active.
		 */
		public void ResetState(int key){
			
			// Exit teardown: clears all modes, stops autoplay and pauses the page, then nulls the
			// static instance and menu and empties the page lists and the flipper.
			if(key == 1){
			EraseState = 0;
		    ImgButton9.setImageResource(R.drawable.xiangpi);
		    HTstate = 0;
		    ImgButton6.setImageResource(R.drawable.huabih);
		    menustate = 0;
			ImgButton7.setImageResource(R.drawable.bijiben);
			pause(1);
			mContentActivity = null;
			listPageView.clear();
			listPage.clear();
		    linearlayoutMenu = null;
			flipper.removeAllViews();
		 
			}
			// Manual previous/next stops autoplay through pause(1); autoplay itself calls
			// showNextPage directly and never comes here.
			if(key == 3||key == 4){
					
			EraseState = 0;
		    ImgButton9.setImageResource(R.drawable.xiangpi);
		    HTstate = 0;
		    ImgButton6.setImageResource(R.drawable.huabih);
		    menustate = 0;
			ImgButton7.setImageResource(R.drawable.bijiben);
			pause(1);
		
			}
			// Play and save clear all modes but keep autoplay running.
			if(key == 5||key == 10){
				EraseState = 0;
			    ImgButton9.setImageResource(R.drawable.xiangpi);
			    HTstate = 0;
			    ImgButton6.setImageResource(R.drawable.huabih);
			    menustate = 0;
				ImgButton7.setImageResource(R.drawable.bijiben);
			
			}
			if(key == 6){
				EraseState = 0;
				ImgButton9.setImageResource(R.drawable.xiangpi);
			    menustate = 0;
				ImgButton7.setImageResource(R.drawable.bijiben);
			
			}
			if(key == 7){
					
				EraseState = 0;
			    ImgButton9.setImageResource(R.drawable.xiangpi);
			    HTstate = 0;
			    ImgButton6.setImageResource(R.drawable.huabih);
			}
			if(key == 9){
					
			    HTstate = 0;
			    ImgButton6.setImageResource(R.drawable.huabih);
				menustate = 0;
				ImgButton7.setImageResource(R.drawable.bijiben);
			}
		}
		/**
		 * Needs listPageView to be non-empty, since SaveNowPage reads the current page; onCreate
		 * checks that before calling it on an old instance.
		 */
		public void free(){
			pause(0);
			PageView.thOnew.clear();
	        SaveNowPage(0); 
	        for(int i=0;i<listSl.size();i++){
	        	PageView pv = (PageView) listSl.get(i);
	        	pv.onPause();
	        }
	        listSl.clear();
	         for(int i=0;i<listPageView.size();i++){
	        	PageView view = (PageView) listPageView.get(i);
	            view.onPause();
	            }
	         // After this, listPageView is empty, and the size checks in onPause and onResume keep
	         // them from touching pages.
	         listPageView.clear();
			 mContentActivity = null;
			 listPage.clear();
		    linearlayoutMenu = null;
		    if(flipper != null){
			flipper.removeAllViews();
		    }
		}
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
            // Back frees the reader, deletes the book folder's files except any content.xml, and
            // finishes; the menu key is consumed with no action.
            if(keyCode == KeyEvent.KEYCODE_BACK){  
            	free();
            	try {
					delFolder(Define.getPathBase() + BookCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
            	finish();
            }  
            else if(keyCode == KeyEvent.KEYCODE_MENU){  
                return true;  
            }  
            return false;  
        }  
		
		/**
		 * True only for landscape; portrait and any other orientation return false.
		 */
		public boolean isScreenChange() {

			Configuration mConfiguration = this.getResources()
					.getConfiguration(); //获取设置的配置信息
			int ori = mConfiguration.orientation; //获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {

				return true;
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {

				return false;
			}
			return false;
		}
		@Override
	    public void onActivityResult(int requestCode, int resultCode,
	            Intent data) {
	    	// Forwards results to the shown page, so activities started from a page return their
	    	// data to it.
	    	PageView pv = (PageView) listPageView.get(pageidx);
	    	pv.onActivityResult(requestCode, resultCode, data);
	    }
	    
		    /**
		     * Only the folder's contents are removed through delAllFile; exceptions are printed
		     * and swallowed.
		     */
		    public static void delFolder(String folderPath) {

		    try {
		        delAllFile(folderPath); // 删除完里面所有内容
		        String filePath = folderPath;    
		        filePath = filePath.toString();    
		    } catch (Exception e) {

		        e.printStackTrace();
		    }
		}
		
		/**
		 * Returns false for a missing path or a plain file; otherwise deletes every file not named
		 * content.xml, at any depth, and returns true if any subdirectory was found. Directories
		 * themselves stay, e.g. a folder holding a.png, content.xml and sub/b.png keeps
		 * content.xml and sub.
		 */
		public static boolean delAllFile(String path) {
			boolean flag = false;
			File file = new File(path);
			if (!file.exists()) {
				return flag;
			}
			if (!file.isDirectory()) {
				return flag;
			}
			String[] tempList = file.list();
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
				// Avoids a doubled separator when path already ends with one.
				if (path.endsWith(File.separator)) {
					temp = new File(path + tempList[i]);
				} else {
					temp = new File(path + File.separator + tempList[i]);
				}
				if (temp.isFile() && !temp.getName().equals("content.xml")) {
					temp.delete();
				}
				if (temp.isDirectory()) {
					delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
	
					delFolder(path + "/" + tempList[i]);
					flag = true;
				}
			}
			return flag;
		}
		/**
		 * Saves and pauses the shown page whenever the activity leaves the foreground, provided
		 * pages still exist.
		 */
		@Override
		public void onPause() { 
			super.onPause();
			if(listPageView.size() > 0){
			 SaveNowPage(0);
			 PageView view = (PageView) listPageView.get(pageidx);
            view.onPause();
			}
		}  
		@Override
		 public void onDetachedFromWindow() {
			 super.onDetachedFromWindow();
			 // Stops any automatic flipping the ViewFlipper may run once the window is detached.
			 if(flipper != null){
			 flipper.stopFlipping();
			 }
		}
		@Override
		 public void onResume() { 
			 super.onResume();
			 if(listPageView.size() > 0){
				 PageView view = (PageView) listPageView.get(pageidx);
	            view.onResume();
				}
		}  
		 
		 /**
		  * No-op when the thumbnail strip is closed; otherwise removes its views, hides it,
		  * restores the button icon and pauses every thumbnail page.
		  */
		 public void offTh(){
			 if(isThumbnail == true){
				 Thumbnaillayout.removeAllViews();
					layoutThumbnail.setVisibility(View.GONE);
					ImgButton2.setImageResource(R.drawable.suotu);
					isThumbnail = false;
					
		        	for(int i=0;i<listSl.size();i++){
		        	PageView pv = (PageView) listSl.get(i);
		        	pv.onPause();
		        	pv.onPauseBg();
		        }
		        	listSl.clear();
			 }else{
				 return;
			 }  
		 }
		
}
