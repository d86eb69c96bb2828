/*
 * Builds a book home screen with a banner carousel and three rows of book tiles (cover, title,
 * author), using a pad or phone layout chosen by Define.isPad. The constructor inflates the
 * layout, fills the banner from Data.getInstance().listBanner, wires the three "all" buttons to
 * AllColumnDetailView for columns 101, 102 and 103, and gathers each row's tile views into
 * parallel lists. loadData, on its first call only, starts three background threads; each fetches
 * one column's books through BookDataService.getBookList and posts to mHandler to fill its row's
 * lists by index. Tapping a cover opens BookDetailView for the book key stored in that view's tag,
 * so covers do nothing until loadData has filled them. The isLoad flag, mHandler and the single
 * ProgressDialogEx are shared by all three threads.
 */
package com.valnenix.ebook.bookhome;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.BookHomeFrame;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.Banner;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendView extends WindowsBase {
	private 	ViewFlipper viewFlipper;
	/**
	 * Created while the view is constructed, so it runs posted work on that thread's looper;
	 * loadData uses it to move all widget updates off the worker threads.
	 */
	private 	Handler 			mHandler = new Handler();
	/**
	 * One dialog shared by the three loader threads in loadData, each of which shows it at the
	 * start and closes it in its finally block.
	 */
	private     ProgressDialogEx 	progressDlgEx=null;
	
    /**
     * Set to true by the first loadData call so later calls start no new threads, whether or not
     * the first fetches succeeded.
     */
    public boolean isLoad=false;
    
    /**
     * Row containers that loadData hides when its column returns too few books (under 4 on phone,
     * under 5 on pad).
     */
    LinearLayout Layout2;
    LinearLayout Layout4;
    LinearLayout Layout6;
    
    private Banner banner;
    
    /**
     * Filled only on pad, with 24 tile containers; on phone it stays null and is never read.
     */
    List listImgLayout;

    /**
     * Cover image views for the three rows; index i here, in the matching listIvTitle* list and in
     * the matching listIvAuthor* list all refer to the same tile.
     */
    List listIvHotread;
    List listIvHotread1;
    List listIvHotread2;
    
    List listIvTitle;
    List listIvTitle1;
    List listIvTitle2;
    
    List listIvAuthor;
    List listIvAuthor1;
    List listIvAuthor2;
    
    public RecommendView(final Context context) {
		super(context);
		
		// Shares mHandler so the dialog can be driven from the worker threads started in loadData.
		progressDlgEx=  new ProgressDialogEx(getContext(), mHandler);

		LayoutInflater factory = LayoutInflater.from(context);
		// Exactly one of the two layouts is inflated; every findViewById below searches it, so
		// both layouts must define the ids used for their branch.
		if (Define.isPad) {
			LinearLayout v1 = (LinearLayout)factory.inflate(R.layout.recommendview_pad, null);
			addView(v1, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		}
	    if (!Define.isPad) {
			LinearLayout v2 = (LinearLayout)factory.inflate(R.layout.recommendview, null);
			addView(v2, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	    }
		LinearLayout AllRecommend = (LinearLayout)findViewById(R.id.AllRecommend);
		LinearLayout AllFree = (LinearLayout)findViewById(R.id.AllFree);
		LinearLayout AllLove = (LinearLayout)findViewById(R.id.AllLove);
		LinearLayout layoutBanner = (LinearLayout)findViewById(R.id.layoutBanner);
		
		if (Define.isPad) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
	    	int wid = dm.widthPixels;
	    	// Banner height is 30% of the screen width, e.g. a 1280 px wide screen gives
	    	// (int)(384.0) = 384 px.
	    	layoutBanner.getLayoutParams().height = (int)(wid*0.3);
		}
		Layout2 = (LinearLayout)findViewById(R.id.Layout2);
		Layout4 = (LinearLayout)findViewById(R.id.Layout4);
		Layout6 = (LinearLayout)findViewById(R.id.Layout6);
         
		banner = new Banner(getContext(), new AdapterView.OnItemClickListener() { 
		    public void onItemClick(AdapterView<?> parent, View view, 
		      int position, long id) { 
		    	Map map = (Map)Data.getInstance().listBanner.get(((int)id));
		    }
		  });
        // Banner images come from listBanner, which must already be populated when this view is
        // built; an empty list leaves the banner with no images.
        for( int i=0;i<Data.getInstance().listBanner.size();i++){
        	Map map1 = (Map)Data.getInstance().listBanner.get(i);
        	// Each entry's "Img" value is appended to Define.BASEIMGADDR + "img/bk/"; a missing
        	// "Img" key would throw here, during construction.
        	banner.addImage(Define.BASEIMGADDR+"img/bk/"+map1.get("Img").toString());
        } 
        layoutBanner.addView(banner, -1, -1);
        // Called after all images are added so the banner shows the full set.
        banner.refresh();
         
		AllRecommend.setOnClickListener(new OnClickListener() { 
	   	     @Override 
	   	     public void onClick(View v) { 
	   	    	// Column 101 is the same column loadData requests for the first row, so "all"
	   	    	// lists the same source the row previews.
	   	    	AllColumnDetailView view = new AllColumnDetailView(getContext(), 1, 101, "热门推荐");
				BookHomeFrame.addWin(view);
	   	     } 
		});
	    
		AllFree.setOnClickListener(new OnClickListener() { 
  	    @Override 
  	      public void onClick(View v) { 
  	    	// Column 102 matches the second row's request in loadData.
  	    	AllColumnDetailView view = new AllColumnDetailView(getContext(), 1, 102, "新书推荐");
			BookHomeFrame.addWin(view);
  	    } 
  });
	    
		AllLove.setOnClickListener(new OnClickListener() { 
 	    @Override 
 	      public void onClick(View v) { 
 	    	// Column 103 matches the third row's request in loadData.
 	    	AllColumnDetailView view = new AllColumnDetailView(getContext(), 1, 103, "猜你喜欢");
			BookHomeFrame.addWin(view);
 	    } 
 });
		
	  //for pad
		if (Define.isPad) {
			// The 24 containers are only resized below; their order here has no link to the book
			// lists.
			listImgLayout = new ArrayList();
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen0));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen1));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen2));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen3));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen4));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen5));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen6));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen7));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen8));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen9));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen10));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen11));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen12));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen13));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen14));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen15));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen16));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen17));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen18));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen19));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen20));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen21));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen22));
    	    listImgLayout.add((LinearLayout)findViewById(R.id.ImgScreen23));
		}
	    
		// These 18 covers exist in both layouts; pad layouts add six extra "more" covers, inserted
		// into the lists below.
		ImageView ivHotread0 = (ImageView)findViewById(R.id.ivHotread0);
		ImageView ivHotread1 = (ImageView)findViewById(R.id.ivHotread1);
		ImageView ivHotread2 = (ImageView)findViewById(R.id.ivHotread2);
		ImageView ivHotread3 = (ImageView)findViewById(R.id.ivHotread3);
		ImageView ivHotread4 = (ImageView)findViewById(R.id.ivHotread4);
		ImageView ivHotread5 = (ImageView)findViewById(R.id.ivHotread5);
		ImageView ivHotread6 = (ImageView)findViewById(R.id.ivHotread6);
		ImageView ivHotread7 = (ImageView)findViewById(R.id.ivHotread7);
		ImageView ivHotread8 = (ImageView)findViewById(R.id.ivHotread8);
		ImageView ivHotread9 = (ImageView)findViewById(R.id.ivHotread9);
		ImageView ivHotread10 = (ImageView)findViewById(R.id.ivHotread10);
		ImageView ivHotread11 = (ImageView)findViewById(R.id.ivHotread11);
		ImageView ivHotread12 = (ImageView)findViewById(R.id.ivHotread12);
		ImageView ivHotread13 = (ImageView)findViewById(R.id.ivHotread13);
		ImageView ivHotread14 = (ImageView)findViewById(R.id.ivHotread14);
		ImageView ivHotread15 = (ImageView)findViewById(R.id.ivHotread15);
		ImageView ivHotread16 = (ImageView)findViewById(R.id.ivHotread16);
		ImageView ivHotread17 = (ImageView)findViewById(R.id.ivHotread17);
    	// Insertion order fixes which tile receives result i: phone order is 0,1,2,3,4,5 (6 tiles)
    	// and pad order is 0,1,2,more,3,4,5,more1 (8 tiles), matching the 6 or 8 books loadData
    	// requests.
    	listIvHotread = new ArrayList();
    	listIvHotread.add(ivHotread0);
    	listIvHotread.add(ivHotread1);
    	listIvHotread.add(ivHotread2);
    	if (Define.isPad)
    		listIvHotread.add((ImageView)findViewById(R.id.ivHotreadmore));
    	listIvHotread.add(ivHotread3);
    	listIvHotread.add(ivHotread4);
    	listIvHotread.add(ivHotread5);
    	if (Define.isPad)
    		listIvHotread.add((ImageView)findViewById(R.id.ivHotreadmore1));
    	
    	if (Define.isPad) {
	    	for (int i=0; i<listImgLayout.size();i++) {
	    	    // wid/4 is integer division before scaling by Define.PrcWH, e.g. 1283 px gives
	    	    // 320, so every container gets the same height from a quarter of the width.
	    	    DisplayMetrics dm = getResources().getDisplayMetrics();
	        	int wid = dm.widthPixels;
	    		((View)listImgLayout.get(i)).getLayoutParams().height = (int)(wid/4*Define.PrcWH);
	    	}
		}
    	// Every cover in the first row gets the same listener; which book opens depends only on
    	// the tag loadData stored on the tapped view.
    	for (int i=0; i<listIvHotread.size();i++) {
	    	View iv1 = ((View)listIvHotread.get(i));
	    	iv1.setOnClickListener(new OnClickListener() { // 点击监听器
	            public void onClick(View v) {
	            	// Tags are set only in loadData, so a cover tapped before its data arrives, or
	            	// one past the number of returned books, does nothing.
	            	if (v.getTag()!=null) {
	            		// The tag is the int BookKey boxed by setTag in loadData, so the cast to
	            		// Integer holds.
	            		int bookKey = ((Integer) v.getTag()).intValue();
						BookDetailView view = new BookDetailView(getContext(), bookKey, 0);
						BookHomeFrame.addWin(view);
	            	}
	            }
	        });
    	}
    	// Second row, filled from column 102, built in the same order as the first row, with pad
    	// "more" views at positions 3 and 7.
    	listIvHotread1 = new ArrayList();
    	listIvHotread1.add(ivHotread6);
    	listIvHotread1.add(ivHotread7);
    	listIvHotread1.add(ivHotread8);
    	if (Define.isPad)
    		listIvHotread1.add((ImageView)findViewById(R.id.ivHotreadmore2));
    	listIvHotread1.add(ivHotread9);
    	listIvHotread1.add(ivHotread10);
    	listIvHotread1.add(ivHotread11);
    	if (Define.isPad)
    		listIvHotread1.add((ImageView)findViewById(R.id.ivHotreadmore3));
    	for (int i=0; i<listIvHotread1.size();i++) {
	    	View iv1 = ((View)listIvHotread1.get(i));
	    	iv1.setOnClickListener(new OnClickListener() { // 点击监听器
	            public void onClick(View v) {
	            	if (v.getTag()!=null) {
	            		int bookKey = ((Integer) v.getTag()).intValue();
						BookDetailView view = new BookDetailView(getContext(), bookKey, 0);
						BookHomeFrame.addWin(view);
	            	}
	            }
	        });
    	}
    	// Third row, filled from column 103, in the same order.
    	listIvHotread2 = new ArrayList();
    	listIvHotread2.add(ivHotread12);
    	listIvHotread2.add(ivHotread13);
    	listIvHotread2.add(ivHotread14);
    	if (Define.isPad)
    		listIvHotread2.add((ImageView)findViewById(R.id.ivHotreadmore4));
    	listIvHotread2.add(ivHotread15);
    	listIvHotread2.add(ivHotread16);
    	listIvHotread2.add(ivHotread17);
    	if (Define.isPad)
    		listIvHotread2.add((ImageView)findViewById(R.id.ivHotreadmore5));
    	for (int i=0; i<listIvHotread2.size();i++) {
	    	View iv1 = ((View)listIvHotread2.get(i));
	    	iv1.setOnClickListener(new OnClickListener() { // 点击监听器
	            public void onClick(View v) {
	            	if (v.getTag()!=null) {
	            		int bookKey = ((Integer) v.getTag()).intValue();
						BookDetailView view = new BookDetailView(getContext(), bookKey, 0);
						BookHomeFrame.addWin(view);
	            	}
	            }
	        });
    	}
    	TextView ivTitle0 = (TextView)findViewById(R.id.ivTitle0);
    	TextView ivTitle1 = (TextView)findViewById(R.id.ivTitle1);
    	TextView ivTitle2 = (TextView)findViewById(R.id.ivTitle2);
    	TextView ivTitle3 = (TextView)findViewById(R.id.ivTitle3);
    	TextView ivTitle4 = (TextView)findViewById(R.id.ivTitle4);
    	TextView ivTitle5 = (TextView)findViewById(R.id.ivTitle5);
    	
    	TextView ivTitle6 = (TextView)findViewById(R.id.ivTitle6);
    	TextView ivTitle7 = (TextView)findViewById(R.id.ivTitle7);
    	TextView ivTitle8 = (TextView)findViewById(R.id.ivTitle8);
    	TextView ivTitle9 = (TextView)findViewById(R.id.ivTitle9);
    	TextView ivTitle10 = (TextView)findViewById(R.id.ivTitle10);
    	TextView ivTitle11 = (TextView)findViewById(R.id.ivTitle11);
    	
    	TextView ivTitle12 = (TextView)findViewById(R.id.ivTitle12);
    	TextView ivTitle13 = (TextView)findViewById(R.id.ivTitle13);
    	TextView ivTitle14 = (TextView)findViewById(R.id.ivTitle14);
    	TextView ivTitle15 = (TextView)findViewById(R.id.ivTitle15);
    	TextView ivTitle16 = (TextView)findViewById(R.id.ivTitle16);
    	TextView ivTitle17 = (TextView)findViewById(R.id.ivTitle17);
    	
		// Title views for row one, inserted in the same order as listIvHotread so index i names
		// the same tile.
		listIvTitle = new ArrayList();
		listIvTitle.add(ivTitle0);
		listIvTitle.add(ivTitle1);
		listIvTitle.add(ivTitle2);
    	if (Define.isPad)
			listIvTitle.add((TextView)findViewById(R.id.ivTitlemore));
		listIvTitle.add(ivTitle3);
		listIvTitle.add(ivTitle4);
		listIvTitle.add(ivTitle5);
    	if (Define.isPad)
			listIvTitle.add((TextView)findViewById(R.id.ivTitlemore1));
		// Row two titles, aligned with listIvHotread1.
		listIvTitle1 = new ArrayList();
		listIvTitle1.add(ivTitle6);
		listIvTitle1.add(ivTitle7);
		listIvTitle1.add(ivTitle8);
    	if (Define.isPad)
			listIvTitle1.add((TextView)findViewById(R.id.ivTitlemore2));
		listIvTitle1.add(ivTitle9);
		listIvTitle1.add(ivTitle10);
		listIvTitle1.add(ivTitle11);
    	if (Define.isPad)
			listIvTitle1.add((TextView)findViewById(R.id.ivTitlemore3));
		// Row three titles, aligned with listIvHotread2.
		listIvTitle2 = new ArrayList();
		listIvTitle2.add(ivTitle12);
		listIvTitle2.add(ivTitle13);
		listIvTitle2.add(ivTitle14);
    	if (Define.isPad)
			listIvTitle2.add((TextView)findViewById(R.id.ivTitlemore4));
		listIvTitle2.add(ivTitle15);
		listIvTitle2.add(ivTitle16);
		listIvTitle2.add(ivTitle17);
    	if (Define.isPad)
			listIvTitle2.add((TextView)findViewById(R.id.ivTitlemore5));
    	
    	
    	
    	TextView ivAuthor0 = (TextView)findViewById(R.id.ivAuthor0);
    	TextView ivAuthor1 = (TextView)findViewById(R.id.ivAuthor1);
    	TextView ivAuthor2 = (TextView)findViewById(R.id.ivAuthor2);
    	TextView ivAuthor3 = (TextView)findViewById(R.id.ivAuthor3);
    	TextView ivAuthor4 = (TextView)findViewById(R.id.ivAuthor4);
    	TextView ivAuthor5 = (TextView)findViewById(R.id.ivAuthor5);
    	
    	TextView ivAuthor6 = (TextView)findViewById(R.id.ivAuthor6);
    	TextView ivAuthor7 = (TextView)findViewById(R.id.ivAuthor7);
    	TextView ivAuthor8 = (TextView)findViewById(R.id.ivAuthor8);
    	TextView ivAuthor9 = (TextView)findViewById(R.id.ivAuthor9);
    	TextView ivAuthor10 = (TextView)findViewById(R.id.ivAuthor10);
    	TextView ivAuthor11 = (TextView)findViewById(R.id.ivAuthor11);
    	
    	TextView ivAuthor12 = (TextView)findViewById(R.id.ivAuthor12);
    	TextView ivAuthor13 = (TextView)findViewById(R.id.ivAuthor13);
    	TextView ivAuthor14 = (TextView)findViewById(R.id.ivAuthor14);
    	TextView ivAuthor15 = (TextView)findViewById(R.id.ivAuthor15);
    	TextView ivAuthor16 = (TextView)findViewById(R.id.ivAuthor16);
    	TextView ivAuthor17 = (TextView)findViewById(R.id.ivAuthor17);
		// Author views for the three rows, using the same per-row order as the cover and title
		// lists.
		listIvAuthor = new ArrayList();
		listIvAuthor.add(ivAuthor0);
		listIvAuthor.add(ivAuthor1);
		listIvAuthor.add(ivAuthor2);
    	if (Define.isPad)
			listIvAuthor.add((TextView)findViewById(R.id.ivAuthormore));
		listIvAuthor.add(ivAuthor3);
		listIvAuthor.add(ivAuthor4);
		listIvAuthor.add(ivAuthor5);
    	if (Define.isPad)
			listIvAuthor.add((TextView)findViewById(R.id.ivAuthormore1));
		listIvAuthor1 = new ArrayList();
		listIvAuthor1.add(ivAuthor6);
		listIvAuthor1.add(ivAuthor7);
		listIvAuthor1.add(ivAuthor8);
    	if (Define.isPad)
			listIvAuthor1.add((TextView)findViewById(R.id.ivAuthormore2));
		listIvAuthor1.add(ivAuthor9);
		listIvAuthor1.add(ivAuthor10);
		listIvAuthor1.add(ivAuthor11);
    	if (Define.isPad)
			listIvAuthor1.add((TextView)findViewById(R.id.ivAuthormore3));
		listIvAuthor2 = new ArrayList();
		listIvAuthor2.add(ivAuthor12);
		listIvAuthor2.add(ivAuthor13);
		listIvAuthor2.add(ivAuthor14);
    	if (Define.isPad)
			listIvAuthor2.add((TextView)findViewById(R.id.ivAuthormore4));
		listIvAuthor2.add(ivAuthor15);
		listIvAuthor2.add(ivAuthor16);
		listIvAuthor2.add(ivAuthor17);
    	if (Define.isPad)
			listIvAuthor2.add((TextView)findViewById(R.id.ivAuthormore5));
		 
	}

	/**
	 * Fetches the three rows in parallel; call it after construction, since it writes into the
	 * lists the constructor builds.
	 */
	public void loadData() {		
      if (isLoad==false){
    	   // The flag is set before any thread starts, so a second call returns at once even while
    	   // the first fetches are still running.
    	   isLoad=true;   	  
		   new Thread(new Runnable() {
			   public void run() {
				   try {
					   // Three threads call show and close on the same dialog, and they may finish
					   // in any order.
					   progressDlgEx.simpleModeShowHandleThread();	
					   // Requests as many books as the row has tiles: 6 on phone, 8 on pad.
					   int num = 6;
				    	if (Define.isPad)
				    		num = 8;
					    // The last argument selects the column; 101 is the id the AllRecommend
					    // button passes.
					    JSONObject jsobj = BookDataService.getBookList(0, num, 1, 101);
					    // Any Res value other than 0 leaves the row untouched and shows no
					    // message; the dialog is still closed in finally.
					    int  res = jsobj.getInt("Res");
					    if(res==0){
						    
							JSONArray jarray =jsobj.getJSONArray("Array");
		
						    // Declared final so the posted Runnable can read it.
						    final List array = JsonUtils.parseJsonArray(jarray);						    
						    // Widgets are updated only inside this Runnable, on mHandler's thread,
						    // not on the network thread.
						    mHandler.post(new Runnable() {
								public void run() {
									if (Define.isPad) {
								    	// With fewer books than the threshold, Layout2 is hidden;
								    	// e.g. on phone 3 books hide it, while 4 books keep it
								    	// visible and fill tiles 0 to 3.
								    	if (array.size()<5)
											Layout2.setVisibility(View.GONE);
									} else {
								    	if (array.size()<4)
											Layout2.setVisibility(View.GONE);
									}
							    	int n = 6;
								    if (Define.isPad) {
								    	n = 8;
								    }
								    // Stops at the smaller of the result size and the tile count,
								    // so index i never passes the end of the 6- or 8-entry view
								    // lists even if the server returns more.
								    for (int i = 0; i<array.size() && i<n; i++) {
								    	Map map = (Map)array.get(i);
								    	// BookKey is read as a string and parsed; a non-numeric
								    	// value throws when the Runnable runs on mHandler's
								    	// thread, outside this thread's try block.
								    	int BookKey = new Integer(map.get("BookKey").toString()).intValue();
								    	String Img= map.get("Img").toString();
					    	            
					    	            ImageView ivImg= (ImageView)listIvHotread.get(i);
					    	            // Storing the key is what enables the cover's click
					    	            // listener set in the constructor.
					    	            ivImg.setTag(BookKey);
					    	            // Image loading failures are only printed, so the title
					    	            // and author below are still set.
					    	            try {
					    					ImageLoader.getInstance().displayImage(
					    							Define.BASEIMGADDR+"img/bk/"+Img, ivImg, Define.getDisplayImageOptions());
					    				} catch(Exception ex) {ex.printStackTrace();}
					    	            
					    	            String Name= map.get("Name").toString();
					    	            
					    	            // Same index i as the cover, so title, author and image
					    	            // land on one tile.
					    	            TextView ivText= (TextView)listIvTitle.get(i);
					    	            ivText.setText(Name);

					    	            String Author= map.get("Author").toString();
					    	            
					    	            TextView ivContent= (TextView)listIvAuthor.get(i);
					    	            // A fixed label is prefixed to the author name.
					    	            ivContent.setText("讲师："+Author);
								    }
								}
							});
					    }
				    } catch (NetConnectionException e) {
						// A network failure shows the connection fault message through mHandler
						// and leaves this row empty; the other two rows load independently.
						DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
				        e.printStackTrace();
					} catch (JSONException e) {
						// Thrown when "Res" or "Array" is missing or of the wrong type in the
						// response, or by JsonUtils.parseJsonArray if it raises it.
						DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
					    e.printStackTrace(); 
					} finally{
						// Runs on every path, including Res not 0 and errors not caught above, so
						// the dialog is always closed for this thread.
						progressDlgEx.closeHandleThread();						
					}							   			   
			   }
		   } ).start();
  		   // Same steps as the first thread, for column 102 into Layout4 and the listIvHotread1,
  		   // listIvTitle1 and listIvAuthor1 lists.
  		   new Thread(new Runnable() {
			   public void run() {
				   try {
					   progressDlgEx.simpleModeShowHandleThread();

					   int num = 6;
				    	if (Define.isPad)
				    		num = 8;
					    // Column 102 is the id the AllFree button passes.
					    JSONObject jsobj = BookDataService.getBookList(0, num, 1, 102);
					    int  res = jsobj.getInt("Res");
					    if(res==0){
						    
							JSONArray jarray =jsobj.getJSONArray("Array");
		
						    final List array = JsonUtils.parseJsonArray(jarray);						    
						    // Only the second row's lists are touched here, so this Runnable never
						    // collides with the other two rows.
						    mHandler.post(new Runnable() {
								public void run() {
									if (Define.isPad) {
								    	// Same thresholds as the first row: fewer than 5 books on
								    	// pad or 4 on phone hide Layout4.
								    	if (array.size()<5)
											Layout4.setVisibility(View.GONE);
									} else {
								    	if (array.size()<4)
											Layout4.setVisibility(View.GONE);
									}
							    	int n = 6;
								    if (Define.isPad) {
								    	n = 8;
								    }
								    // Bounded by both result size and tile count, as in the first
								    // row.
								    for (int i = 0; i<array.size() && i<n; i++) {
								    	Map map = (Map)array.get(i);
								    	int BookKey = new Integer(map.get("BookKey").toString()).intValue();
								    	String Img= map.get("Img").toString();
					    	            
					    	            // Index i maps into the second row in the order the
					    	            // constructor built: on pad, i = 3 is the ivHotreadmore2
					    	            // view.
					    	            ImageView ivImg= (ImageView)listIvHotread1.get(i);
					    	            ivImg.setTag(BookKey);
					    	            try {
					    					ImageLoader.getInstance().displayImage(
					    							Define.BASEIMGADDR+"img/bk/"+Img, ivImg, Define.getDisplayImageOptions());
					    				} catch(Exception ex) {ex.printStackTrace();}
					    	            
					    	            String Name= map.get("Name").toString();
					    	            
					    	            TextView ivText= (TextView)listIvTitle1.get(i);
					    	            ivText.setText(Name);

					    	            String Author= map.get("Author").toString();
					    	            
					    	            TextView ivContent= (TextView)listIvAuthor1.get(i);
					    	            ivContent.setText("讲师："+Author);
								    }
								}
							});
					    }
				    } catch (NetConnectionException e) {
						// A failure here affects only the second row; the first and third threads
						// carry on.
						DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
				        e.printStackTrace();
					} catch (JSONException e) {
						DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
					    e.printStackTrace(); 
					} finally{
						// Closes this thread's use of the shared dialog whatever the outcome.
						progressDlgEx.closeHandleThread();						
					}							   			   
			   }
		   } ).start();
		   // Same steps again, for column 103 into Layout6 and the third-row lists.
		   new Thread(new Runnable() {
			   public void run() {
				   try {
					   progressDlgEx.simpleModeShowHandleThread();
					   int num = 6;
				    	if (Define.isPad)
				    		num = 8;
					    // Column 103 is the id the AllLove button passes.
					    JSONObject jsobj = BookDataService.getBookList(0, num, 1, 103);
					    int  res = jsobj.getInt("Res");
					    if(res==0){
						    
							JSONArray jarray =jsobj.getJSONArray("Array");
		
						    final List array = JsonUtils.parseJsonArray(jarray);						    
						    mHandler.post(new Runnable() {
								public void run() {
									if (Define.isPad) {
								    	// Fewer than 5 books on pad or 4 on phone hide Layout6.
								    	if (array.size()<5)
											Layout6.setVisibility(View.GONE);
									} else {
								    	if (array.size()<4)
											Layout6.setVisibility(View.GONE);
									}
							    	int n = 6;
								    if (Define.isPad) {
								    	n = 8;
								    }
								    // Bounded by both result size and tile count, as in the other
								    // rows.
								    for (int i = 0; i<array.size() && i<n; i++) {
								    	Map map = (Map)array.get(i);
								    	int BookKey = new Integer(map.get("BookKey").toString()).intValue();
								    	String Img= map.get("Img").toString();
					    	            
					    	            // On pad, i = 3 and i = 7 land on the ivHotreadmore4 and
					    	            // ivHotreadmore5 views added in the constructor.
					    	            ImageView ivImg= (ImageView)listIvHotread2.get(i);
					    	            ivImg.setTag(BookKey);
					    	            try {
					    					ImageLoader.getInstance().displayImage(
					    							Define.BASEIMGADDR+"img/bk/"+Img, ivImg, Define.getDisplayImageOptions());
					    				} catch(Exception ex) {ex.printStackTrace();}
					    	            
					    	            String Name= map.get("Name").toString();
					    	            
					    	            TextView ivText= (TextView)listIvTitle2.get(i);
					    	            ivText.setText(Name);

					    	            String Author= map.get("Author").toString();
					    	            
					    	            TextView ivContent= (TextView)listIvAuthor2.get(i);
					    	            ivContent.setText("讲师："+Author);
								    }
								}
							});
					    }
				    } catch (NetConnectionException e) {
						// Network failure shows the connection fault message and leaves only this
						// row empty.
						DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
				        e.printStackTrace();
					} catch (JSONException e) {
						DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
					    e.printStackTrace(); 
					} finally{
						// Always closes the dialog for this third thread, as in the other two.
						progressDlgEx.closeHandleThread();						
					}							   			   
			   }
		   } ).start();
      }     
	}
}
