/*
 * Shows the books of one folder in a bottom popup as a grid of four covers per row, read from
 * BookDb by the static folder key. A tap on a cover either downloads the book or unpacks it and
 * opens ContentActivity; a long press enters an edit state where books can be checked, deleted or
 * sent to MakeGroupPadActivity. show() rebuilds the grid and the parallel lists listBook,
 * listCheck, listLayoutItem and ListDownFile, all indexed by a book's position in the folder.
 * ReadBook confirms a download against the "Wifi" preference and live Wi-Fi state, then posts a
 * DownloadTask to the main thread. The task drives a Downloader whose progress comes back through
 * handler messages, which are matched to a row's progress bar by book code.
 */
package com.valnenix.ebook.bookhome;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.db.BookDb;
import com.valnenix.ebook.play.ContentActivity;
import com.valnenix.utils.CustomDialog;
import com.valnenix.utils.FileUtils;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.MoreDownFile;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.CustomTextView;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.upZipFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PicPopupWindowPad extends PopupWindow {
	
	 /**
	  * Static, so every instance shares one folder key; each constructor call overwrites it, and
	  * show() on any instance then lists the folder of the most recently built popup.
	  */
	 private static int AppBookFolderKey=0;
	 /**
	  * Maps the full download URL to its Downloader. A DownloadTask started again for the same
	  * URL, as show() does when it restarts a running download, reuses the existing Downloader and
	  * its progress instead of creating a second one.
	  */
	 private Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	 /**
	  * Bound to the thread that builds the popup. DownloadTask creation and the ContentActivity
	  * start are posted through it, and it is passed to ProgressDialogEx and DialogUtils.
	  */
	 private Handler mHandler = new Handler();
	 PicPopupWindowPad menuWindow;
	 SelectPicPopupWindow selectmenuWindow;
	 private List mList;
	 private List listMenu=new ArrayList();
	 /**
	  * True while the grid is in edit state, which a long press starts. Cover click handlers open
	  * a book only when it is false; the cancel button and the batch delete reset it.
	  */
	 private Boolean click=false;
	 /**
	  * Holds one cell layout per listed book, in listBook order. Index g selects the cell ids to
	  * look up through g%4, so the list must stay aligned with listBook.
	  */
	 private List listLayoutItem=new ArrayList();
	 /**
	  * Holds one Integer per book, parallel to listBook: 1 when checked in edit state, 0
	  * otherwise. show() refills it with zeros.
	  */
	 private List listCheck=new ArrayList();
	 /**
	  * Holds the rows returned by BookDb.getBookList for the current folder. This class reads the
	  * keys AppBookKey, BookCode, Url, BKImg and Name from each map.
	  */
	 private List listBook=null;
	 private ProgressBar progressBar;
	 private ImageView DownFileImg;
	 /**
	  * Gets one entry (Code, ProgressBar, DownFileImg) per cover tap. ReadBook's download step
	  * scans it for the tapped code, and the last matching entry wins because the scan does not
	  * break.
	  */
	 List DownState=new ArrayList();
	 private PicPopupWindowCb mPicPopupWindowCb = null;
	 /**
	  * Callback the host registers; this class calls it after a batch delete or a single delete
	  * has finished and the grid has been rebuilt.
	  */
	 public interface PicPopupWindowCb {
        void onLongClick();
     }
	 
	 /**
	  * Holds the "Wifi" preference as last read. "T" makes ReadBook refuse to download unless
	  * Wi-Fi is connected.
	  */
	 String WIFI;
	 /**
	  * Holds the File most recently built by deleteFile.
	  */
	 File file;
	 /** 实例化当前的相关布局文件 */
	 private LayoutInflater factory;
	 LinearLayout layout;
	 LinearLayout layoutMain;

	 private View mMenuView;
	 private Activity context;
	 /**
	  * Shown while a downloaded .book archive is being unpacked in ReadBook and closed from the
	  * worker thread when unpacking ends.
	  */
	 private ProgressDialogEx progressDlgEx; // 进度提示界面
	 
	 CustomTextView PicpopQuxiao,picpopTitle;
	 TextView tvQita;
	 public void setPicPopupWindowCb(PicPopupWindowCb mPicPopupWindowCb) {
        this.mPicPopupWindowCb = mPicPopupWindowCb;
     }
	 /**
	  * Stores the folder key, inflates the dialog layout and sizes the book area to half the
	  * screen height. It then fills the grid through show() and wires the move and delete actions
	  * for checked books. The title text comes from name.
	  */
	 public PicPopupWindowPad(final Activity context,OnClickListener itemsOnClick,final int AppBookFolderKey ,String name) {
	        super(context);
	        factory = LayoutInflater.from(context);
	        this.context=context;
	        PicPopupWindowPad.AppBookFolderKey=AppBookFolderKey;
	        LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mMenuView = inflater.inflate(R.layout.activity_dialog, null);
	        // Built before show() runs, with mHandler so it can be shown and closed from worker
	        // threads.
	        progressDlgEx = new ProgressDialogEx(context,mHandler);
	        int height = SystemUtil.getScreenHeight(context);
	        LinearLayout pop_layout=(LinearLayout)mMenuView.findViewById(R.id.pop_layout);
	        LinearLayout layoutcourseModel=(LinearLayout)mMenuView.findViewById(R.id.layoutcourseModel);
	        PicpopQuxiao=(CustomTextView)mMenuView.findViewById(R.id.PicpopQuxiao);
	        picpopTitle=(CustomTextView)mMenuView.findViewById(R.id.picpopTitle);
	        tvQita=(TextView)mMenuView.findViewById(R.id.tvQita);
	        PicpopQuxiao.setVisibility(8);
	        tvQita.setVisibility(8);
	        picpopTitle.setText(name);
	        // With a screen height of 1600 px, the popup body gets a fixed 800 px and the course
	        // area a minimum of 800 px.
	        pop_layout.getLayoutParams().height=height/2;
	        layoutcourseModel.setMinimumHeight(height/2);
	        
	      //显示可下载的书
	        show();
	        // Hidden until a long press; show() above already depends on mMenuView and
	        // PicpopQuxiao, which is why they are looked up first.
	        LinearLayout layoutButtom=(LinearLayout)mMenuView.findViewById(R.id.layoutButtom);
	        layoutButtom.setVisibility(8);
	        // 设置弹出窗体的View
	        this.setContentView(mMenuView);
	        // 设置弹出窗体的宽
	        this.setWidth(LayoutParams.FILL_PARENT);
	        // 设置弹出窗体的高
	        this.setHeight(LayoutParams.WRAP_CONTENT);
	        // 设置弹出窗体可点击
	        this.setFocusable(true);
	        // 设置弹出窗体动画效果
	        this.setAnimationStyle(R.style.AnimBottom);
	        // 实例化一个ColorDrawable颜色为半透明
	        ColorDrawable dw = new ColorDrawable(0xb0000000);
	        // 设置弹出窗体的背景
	        this.setBackgroundDrawable(dw);
	        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
	        mMenuView.setOnTouchListener(new OnTouchListener() {
	                // Measures pop_layout's top edge in mMenuView coordinates. A finger lifted
	                // above it, that is on the dimmed area, dismisses the popup; for example with
	                // the top at 800 a release at y=300 closes it. Returning true consumes every
	                // touch on the root view.
	                public boolean onTouch(View v, MotionEvent event) {
	                int height = mMenuView.findViewById(R.id.pop_layout)
	                        .getTop();
	                int y = (int) event.getY();
	                if (event.getAction() == MotionEvent.ACTION_UP) {
	                    if (y < height) {
	                        dismiss();
	                    }
	                }
	                return true;
	            }
	        });
	        TextView tvDelete=(TextView)mMenuView.findViewById(R.id.tvDelete);
	        TextView tvMove=(TextView)mMenuView.findViewById(R.id.tvMove);
	        tvMove.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scans for at least one checked book first, so an empty selection gets the
					// "nothing selected" dialog instead of opening the grouping screen.
					boolean isFind=false;
					for(int i=0;i<listCheck.size();i++){
						int ischeked=(Integer)listCheck.get(i);
						if(ischeked==1){
							isFind=true;
							break;
						}
					}
					if(isFind==true){
						List list11=new ArrayList();
						for(int i=0;i<listCheck.size();i++){
							int ischeked=(Integer)listCheck.get(i);
							if(ischeked==1){
								// Index i is valid in listBook because show() fills listCheck and
								// listBook in the same loop, one entry per book.
								Map map = (Map)listBook.get(i);
								int appbookkey=new Integer(map.get("AppBookKey").toString()).intValue();
								list11.add(appbookkey);
							}
						}
						// Unboxes the collected keys into an int[] so they can travel as an Intent
						// extra.
						int[] arr=new int[list11.size()]; 
						for(int i=0;i<list11.size();i++){
							 arr[i]=new Integer(list11.get(i).toString()).intValue(); 
						} 
						// The AppBookKeys of the checked books go to MakeGroupPadActivity; the result
						// arrives in the host activity with request code 7.
						context.startActivityForResult(new Intent(context,MakeGroupPadActivity.class).putExtra("listCheck",arr), 7);
					}else{
						//提示未选中课程
		    			 CustomDialog.Builder builder = new CustomDialog.Builder(context);
		    	    	    builder.setMessage("未选中课程！");
		    	    	    builder.setTitle("提示");
		    	    	    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		    	    	    	public void onClick(DialogInterface dialog, int which) {
		    	    	    		dialog.dismiss();
		    	                }
		    	    	    });
		    	    	    builder.create(1).show();
					}
				}
			});
	        // Asks for confirmation, then removes every checked book. For each book it deletes the
	        // database row, the book's .book file and folder under the external .tmp/.tt
	        // directory, and the saved download records for its URL. It then rebuilds the grid and
	        // leaves edit state.
	        tvDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//删除时判断是否有选中的课程
					boolean isFind=false;
					for(int i=0;i<listCheck.size();i++){
						int ischeked=(Integer)listCheck.get(i);
						if(ischeked==1){
							isFind=true;
							break;
						}
					}
					if(isFind==false){
						//提示未选中课程
		    			 CustomDialog.Builder builder = new CustomDialog.Builder(context);
		    	    	    builder.setMessage("未选中课程！");
		    	    	    builder.setTitle("提示");
		    	    	    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		    	    	    	public void onClick(DialogInterface dialog, int which) {
		    	    	    		dialog.dismiss();
		    	                }
		    	    	    });
		    	    	    builder.create(1).show();
					}else{
						//删除时提示是否删除选中的图书
		    			 CustomDialog.Builder builder = new CustomDialog.Builder(context);
		    	    	    builder.setMessage("是否删除" + "图书");
		    	    	    builder.setTitle("提示");
		    	    	    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		    	    	    	public void onClick(DialogInterface dialog, int which) {
		    	    	    		dialog.dismiss();
		    	    	    		click = false;
		    	    	    		// show() is called only after this loop, because show()
		    	    	    		// replaces listBook and listCheck; rebuilding inside the loop
		    	    	    		// would shift the indices still being read.
		    	    	    		for(int i=0;i<listCheck.size();i++){
		    	    	    			int ischeked=(Integer)listCheck.get(i);
		    	    	    			if(ischeked==1){
		    	    	    				BookDb db = new BookDb(context);
		    	    	    				Map map = (Map)listBook.get(i);
		    	    	    				int appbookkey=new Integer(map.get("AppBookKey").toString()).intValue();
		    	    	    				db.deleteBook(appbookkey);
		    	    	    				
		    	    	    				int BookCode=new Integer(map.get("BookCode").toString()).intValue();
		    	    				        // For BookCode 57 the removed file is <external
		    	    				        // storage>/Android/data/.tmp/.tt/57.book and the
		    	    				        // folder is .../.tt/57.
		    	    				        String FilePath=Environment.getExternalStorageDirectory().getPath() + "/Android/data/.tmp/.tt/" + BookCode + ".book";
		    	    				        String FolderPath=Environment.getExternalStorageDirectory().getPath() + "/Android/data/.tmp/.tt/" + BookCode;
		    	    				        deleteFile(FilePath);
		    	    				        deleteDirectory(FolderPath);
		    	    				        
		    	    				        String url=(String)map.get("Url");
		    	    				        // Uses the same BASEIMGADDR + "/book/" + Url string
		    	    				        // that show() and ReadBook use as the download key, so
		    	    				        // the Dao records for this book's chunks are found and
		    	    				        // removed.
		    	    				        Dao.getInstance(context).delete(Define.BASEIMGADDR + "/book/" + url);
		    	    				        
		    	    				        
		    	    	    			}
		    	    				}
		    	    				// Rebuilding resets listCheck to zeros and re-creates the
		    	    				// cells with their edit frames hidden, so the grid reflects
		    	    				// the deletions.
		    	    				show();
		    	    				
		    	    	    		//删除完隐藏取消量筐
		    	    	    		LinearLayout layoutButtom=(LinearLayout)mMenuView.findViewById(R.id.layoutButtom);
		    	    			    layoutButtom.setVisibility(8);
		    	    			    PicpopQuxiao.setVisibility(8);
		    	    			    if(mPicPopupWindowCb!=null){
		    	    			        mPicPopupWindowCb.onLongClick();
		    	    			    }
		    	    			    
		    	                }
		    	    	    });
		    	    	    
		    	    	    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
		    	    	    	public void onClick(DialogInterface dialog, int which) {
		    	    	    		dialog.dismiss();
		    	                }
		    	    	    });
		    	    	    builder.create(2).show();
					}
					
				}
			});
    }

	/**
	 * Rebuilds the grid in four steps. It clears the per-book lists, reloads the folder from
	 * BookDb and groups the books into rows of four. For each row it inflates a row layout, fills
	 * covers and titles and wires the click, long-press, check and delete handlers. Finally it
	 * restores the progress display of unfinished downloads and restarts a download registered as
	 * running, binding it to the new views.
	 */
	public void show(){
		 
		 //清空列表
	        ListDownFile.clear();
	        // These lists are rebuilt from scratch on every call; without clearing, entries for
	        // old views and deleted books would stay and break the index match with listBook.
	        listLayoutItem.clear();
	        List ListBook4=new ArrayList();
			List listRow=null;
	        //获取离线包数据
	        final BookDb db = new BookDb(context);
	        // Each call reads the current folder, so show() also picks up rows deleted or added
	        // since the last rebuild.
	        listBook=db.getBookList(AppBookFolderKey);
	        listCheck.clear();
	        for (int i=0;i< listBook.size();i++){
	            //将数据库取到菜单项绑定到列表
	        	listCheck.add(0);
	        	// A new row list starts at every multiple of four; with 10 books the rows hold 4,
	        	// 4 and 2. listRow is never null when used, since index 0 always starts a row.
	        	if (i % 4 == 0) {// 0,4,8,12
					listRow = new ArrayList();
					ListBook4.add(listRow);
				}
				listRow.add(listBook.get(i));
	        }
	        //清空列表
		    LinearLayout layoutcourseModel=(LinearLayout)mMenuView.findViewById(R.id.layoutcourseModel);
		    // Drops the previous row views so repeated calls do not stack duplicate rows.
		    layoutcourseModel.removeAllViews();
	        for(int k=0;k<ListBook4.size();k++)
	        {
	        	final List listbook=(List)ListBook4.get(k);
	        	// kk is the row number; the book behind column c of this row is listBook index
	        	// kk*4+c, as the handlers below compute.
	        	final int kk=k;
	        	final LinearLayout activity_pipopwindows=(LinearLayout)factory.inflate(R.layout.activity_pipopwindows_pad, null);
	        	layoutcourseModel.addView(activity_pipopwindows, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	        	
	        	final LinearLayout layout1=(LinearLayout)activity_pipopwindows.findViewById(R.id.layout1);
	        	final LinearLayout layout2=(LinearLayout)activity_pipopwindows.findViewById(R.id.layout2);
	        	final LinearLayout layout3=(LinearLayout)activity_pipopwindows.findViewById(R.id.layout3);
	        	final LinearLayout layout4=(LinearLayout)activity_pipopwindows.findViewById(R.id.layout4);
	        	final ImageView ivHotread0=(ImageView)activity_pipopwindows.findViewById(R.id.ivHotread0);
	    	    final ImageView ivHotread1=(ImageView)activity_pipopwindows.findViewById(R.id.ivHotread1);
	    	    final ImageView ivHotread2=(ImageView)activity_pipopwindows.findViewById(R.id.ivHotread2);
	    	    final ImageView ivHotread3=(ImageView)activity_pipopwindows.findViewById(R.id.ivHotread3);
	    	    
	    	    final ImageView imgcheck_mark0=(ImageView)activity_pipopwindows.findViewById(R.id.imgcheck_mark0);
	    	    final ImageView imgcheck_mark1=(ImageView)activity_pipopwindows.findViewById(R.id.imgcheck_mark1);
	    	    final ImageView imgcheck_mark2=(ImageView)activity_pipopwindows.findViewById(R.id.imgcheck_mark2);
	    	    final ImageView imgcheck_mark3=(ImageView)activity_pipopwindows.findViewById(R.id.imgcheck_mark3);
	    	    
	    	    TextView ivTitle0=(TextView)activity_pipopwindows.findViewById(R.id.ivTitle0);
		        TextView ivTitle1=(TextView)activity_pipopwindows.findViewById(R.id.ivTitle1);
		        TextView ivTitle2=(TextView)activity_pipopwindows.findViewById(R.id.ivTitle2);
		        TextView ivTitle3=(TextView)activity_pipopwindows.findViewById(R.id.ivTitle3);
		        
		        //显示选择框
		        final FrameLayout framelayout0=(FrameLayout)activity_pipopwindows.findViewById(R.id.framelayout0); 
		        final FrameLayout framelayout1=(FrameLayout)activity_pipopwindows.findViewById(R.id.framelayout1); 
		        final FrameLayout framelayout2=(FrameLayout)activity_pipopwindows.findViewById(R.id.framelayout2); 
		        final FrameLayout framelayout3=(FrameLayout)activity_pipopwindows.findViewById(R.id.framelayout3); 
		        //显示删除框
		        final FrameLayout framecross0=(FrameLayout)activity_pipopwindows.findViewById(R.id.framecross0);
		        // Each delete frame carries its book's listBook index; for row 2, column 3 the tag
		        // is 2*4+3 = 11.
		        framecross0.setTag(k*4);
		        final FrameLayout framecross1=(FrameLayout)activity_pipopwindows.findViewById(R.id.framecross1);
		        framecross1.setTag(k*4+1);
		        final FrameLayout framecross2=(FrameLayout)activity_pipopwindows.findViewById(R.id.framecross2);
		        framecross2.setTag(k*4+2);
		        final FrameLayout framecross3=(FrameLayout)activity_pipopwindows.findViewById(R.id.framecross3);
		        framecross3.setTag(k*4+3);
		        
		        framecross0.setVisibility(View.GONE);
		        framecross1.setVisibility(View.GONE);
		        framecross2.setVisibility(View.GONE);
		        framecross3.setVisibility(View.GONE);
		        
		        // Check and delete frames start GONE; showDelState makes them visible for the
		        // cells in listLayoutItem.
		        framelayout0.setVisibility(View.GONE); 
		        framelayout1.setVisibility(View.GONE);
		        framelayout2.setVisibility(View.GONE);
		        framelayout3.setVisibility(View.GONE);
		        
	        	
	        	//按比例调整书籍大小
	        	List ListImg=new ArrayList();
	        	ListImg.add(activity_pipopwindows.findViewById(R.id.ImgStyle1));
	        	ListImg.add(activity_pipopwindows.findViewById(R.id.ImgStyle2));
	        	ListImg.add(activity_pipopwindows.findViewById(R.id.ImgStyle3));
	        	ListImg.add(activity_pipopwindows.findViewById(R.id.ImgStyle4));
	        	for(int i=0;i<ListImg.size();i++){
	        		// Cover height is a quarter of the screen height scaled by Define.PrcWH, with
	        		// integer division first: a 1601 px screen gives 400 before scaling.
	        		int width = SystemUtil.getScreenHeight(context);
	        		((View)ListImg.get(i)).getLayoutParams().height = (int) ((width / 4) * Define.PrcWH); // 设置控件的高
	        	}
	        	
	        	// i is the column inside the row, 0 to 3; rows with fewer books simply stop
	        	// earlier.
	        	for(int i=0;i<listbook.size();i++){
	        		Map map = (Map)listbook.get(i);
	        		String BKImg = map.get("BKImg").toString();
	        		String Name = map.get("Name").toString();
	        		final int Code = new Integer(map.get("BookCode").toString()).intValue();
	        		String Url = map.get("Url").toString();
	        		
	        		if(i==0){
	        			//显示封面图片和下载图标
	        			Bitmap bm=ImageUtils.loadBitmap(BKImg);
		    			if(bm!=null){
		    				ivHotread0.setImageBitmap(bm);
		    				if(!(new File(Define.getPathBase() + Code + "/")).exists()){
			    				ImageView DownFile1=(ImageView)activity_pipopwindows.findViewById(R.id.DownFile1);
			    				DownFile1.setVisibility(View.VISIBLE);
			    				
			    				ProgressBar progressBar1 = (ProgressBar)activity_pipopwindows.findViewById(R.id.progressBar1);
			    				Map<String,Object> mapstate=new HashMap<String,Object>();
        						mapstate.put("Code",Code);
        						// Stores the full URL, the same form ReadBook downloads from, so
        						// the Dao lookup at the end of show() finds this book's saved
        						// chunks.
        						mapstate.put("Url",Define.BASEIMGADDR + "/book/" + Url); 
        						mapstate.put("ProgressBar",progressBar1);
        						mapstate.put("DownFileImg",DownFile1);
        						ListDownFile.add(mapstate);
        						
				    		}
		    			}
			    		ivTitle0.setText(Name);
			    	}
	        		//显示封面图片
	        		if(i==1){
	        			Bitmap bm=ImageUtils.loadBitmap(BKImg);
		    			if(bm!=null){
		    				ivHotread1.setImageBitmap(bm);
		    				
		    				if(!(new File(Define.getPathBase() + Code + "/")).exists()){
			    				ImageView DownFile1=(ImageView)activity_pipopwindows.findViewById(R.id.DownFile2);
			    				DownFile1.setVisibility(View.VISIBLE);
			    				
			    				ProgressBar progressBar1 = (ProgressBar)activity_pipopwindows.findViewById(R.id.progressBar2);
			    				Map<String,Object> mapstate=new HashMap<String,Object>();
        						mapstate.put("Code",Code);
        						mapstate.put("Url",Define.BASEIMGADDR + "/book/" + Url); 
        						mapstate.put("ProgressBar",progressBar1);
        						mapstate.put("DownFileImg",DownFile1);
        						ListDownFile.add(mapstate);
        						
				    		}
			    			
		    			}
		    			ivTitle1.setText(Name);
	        		}
	        		//显示封面图片
	        		if(i==2){
	        			Bitmap bm=ImageUtils.loadBitmap(BKImg);
		    			if(bm!=null){
		    				ivHotread2.setImageBitmap(bm);
		    				if(!(new File(Define.getPathBase() + Code + "/")).exists()){
			    				ImageView DownFile1=(ImageView)activity_pipopwindows.findViewById(R.id.DownFile3);
			    				DownFile1.setVisibility(View.VISIBLE);
			    				ProgressBar progressBar1 = (ProgressBar)activity_pipopwindows.findViewById(R.id.progressBar3);
			    				Map<String,Object> mapstate=new HashMap<String,Object>();
        						mapstate.put("Code",Code);
        						mapstate.put("Url",Define.BASEIMGADDR + "/book/" + Url); 
        						mapstate.put("ProgressBar",progressBar1);
        						mapstate.put("DownFileImg",DownFile1);
        						ListDownFile.add(mapstate);
				    		}
		    			}
		    			ivTitle2.setText(Name);
	        		}
	        		//显示封面图片
	        		if(i==3){
	        			Bitmap bm=ImageUtils.loadBitmap(BKImg);
		    			if(bm!=null){
		    				ivHotread3.setImageBitmap(bm);
		    				if(!(new File(Define.getPathBase() + Code + "/")).exists()){
			    				ImageView DownFile1=(ImageView)activity_pipopwindows.findViewById(R.id.DownFile4);
			    				DownFile1.setVisibility(View.VISIBLE);
			    				
			    				ProgressBar progressBar1 = (ProgressBar)activity_pipopwindows.findViewById(R.id.progressBar4);
			    				Map<String,Object> mapstate=new HashMap<String,Object>();
        						mapstate.put("Code",Code);
        						mapstate.put("Url",Define.BASEIMGADDR + "/book/" + Url); 
        						mapstate.put("ProgressBar",progressBar1);
        						mapstate.put("DownFileImg",DownFile1);
        						ListDownFile.add(mapstate);

				    		}
		    			}
		    			ivTitle3.setText(Name);
	        		}
        		}
	        	// Reassigned once per row with the same behaviour. It leaves edit state:
	        	// re-enables cover taps, hides the bottom bar and the edit frames, restores the
	        	// unchecked image and resets every listCheck entry to 0.
	        	PicpopQuxiao.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 退出编辑状态，封面又可点击打开
						click=false;
						//隐藏取消框
						LinearLayout layoutButtom=(LinearLayout)mMenuView.findViewById(R.id.layoutButtom);
	    				layoutButtom.setVisibility(View.GONE);
	    				PicpopQuxiao.setVisibility(View.GONE);
	    				tvQita.setVisibility(View.GONE);
	    				
	    				//清空选中文件
	    				for(int g=0;g<listLayoutItem.size();g++){
	    					LinearLayout layout=(LinearLayout)listLayoutItem.get(g);
	    					// listLayoutItem index g maps to column g%4, which decides whether the
	    					// ids ending in 0, 1, 2 or 3 are looked up in that cell.
	    					if(g%4==0){
	    		    			FrameLayout framecross0=(FrameLayout)layout.findViewById(R.id.framecross0);
	    		    			FrameLayout framelayout0=(FrameLayout)layout.findViewById(R.id.framelayout0);
	    		    			ImageView imgcheck_mark0=(ImageView)layout.findViewById(R.id.imgcheck_mark0);
	    		    			imgcheck_mark0.setImageResource(R.drawable.v);
	    		    			framecross0.setVisibility(View.INVISIBLE);
	    		    			framelayout0.setVisibility(View.INVISIBLE);
	    		    		}else if(g%4==1){
	    		    			FrameLayout framecross1=(FrameLayout)layout.findViewById(R.id.framecross1);
	    		    			FrameLayout framelayout1=(FrameLayout)layout.findViewById(R.id.framelayout1);
	    		    			ImageView imgcheck_mark1=(ImageView)layout.findViewById(R.id.imgcheck_mark1);
	    		    			imgcheck_mark1.setImageResource(R.drawable.v);
	    		    			framecross1.setVisibility(View.INVISIBLE);
	    		    			framelayout1.setVisibility(View.INVISIBLE);
	    		    		}else if(g%4==2){
	    		    			FrameLayout framecross2=(FrameLayout)layout.findViewById(R.id.framecross2);
	    		    			FrameLayout framelayout2=(FrameLayout)layout.findViewById(R.id.framelayout2);
	    		    			ImageView imgcheck_mark2=(ImageView)layout.findViewById(R.id.imgcheck_mark2);
	    		    			imgcheck_mark2.setImageResource(R.drawable.v);
	    		    			framecross2.setVisibility(View.INVISIBLE);
	    		    			framelayout2.setVisibility(View.INVISIBLE);
	    		    			
	    		    		}else if(g%4==3){
	    		    			FrameLayout framecross3=(FrameLayout)layout.findViewById(R.id.framecross3);
	    		    			FrameLayout framelayout3=(FrameLayout)layout.findViewById(R.id.framelayout3);
	    		    			ImageView imgcheck_mark3=(ImageView)layout.findViewById(R.id.imgcheck_mark3);
	    		    			imgcheck_mark3.setImageResource(R.drawable.v);
	    		    			framecross3.setVisibility(View.INVISIBLE);
	    		    			framelayout3.setVisibility(View.INVISIBLE);
	    		    		}
			    		}
	    				for(int ck=0;ck<listCheck.size();ck++){
	    					listCheck.set(ck, 0);
	    				}
					}
		        });
	        	//对号
	        	framelayout0.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles this book's entry between 0 and 1 and swaps the check image to
						// match; for row kk=2 the entry is listCheck index 8.
						int ischeked=(Integer)listCheck.get(kk*4);
						if(ischeked==0){
							imgcheck_mark0.setImageResource(R.drawable.vv);
							listCheck.set(kk*4, 1);
						}else if(ischeked==1){
							imgcheck_mark0.setImageResource(R.drawable.v);
							listCheck.set(kk*4, 0);
						}
					}
				});
	        	framelayout1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int ischeked=(Integer)listCheck.get(kk*4+1);
						if(ischeked==0){
							imgcheck_mark1.setImageResource(R.drawable.vv);
							listCheck.set(kk*4+1, 1);
						}else if(ischeked==1){
							imgcheck_mark1.setImageResource(R.drawable.v);
							listCheck.set(kk*4+1, 0);
						}
					}
				});
	        	framelayout2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int ischeked=(Integer)listCheck.get(kk*4+2);
						if(ischeked==0){
							imgcheck_mark2.setImageResource(R.drawable.vv);
							listCheck.set(kk*4+2, 1);
						}else if(ischeked==1){
							imgcheck_mark2.setImageResource(R.drawable.v);
							listCheck.set(kk*4+2, 0);
						}
					}
				});
	        	framelayout3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int ischeked=(Integer)listCheck.get(kk*4+3);
						if(ischeked==0){
							imgcheck_mark3.setImageResource(R.drawable.vv);
							listCheck.set(kk*4+3, 1);
						}else if(ischeked==1){
							imgcheck_mark3.setImageResource(R.drawable.v);
							listCheck.set(kk*4+3, 0);
						}
					}
				});
	        	
		        //删除离线包
	        	framecross0.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// 删除时提示是否删除图书
		    			 CustomDialog.Builder builder = new CustomDialog.Builder(context);
		    	    	    builder.setMessage("是否删除图书");
		    	    	    builder.setTitle("提示");
		    	    	    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		    	    	    	public void onClick(DialogInterface dialog, int which) {
		    	    	    		dialog.dismiss();
		    	    	    		int tag = (Integer) v.getTag();
		    	    	    		Map map = (Map) listBook.get(tag);
		    	    				int appbookkey = new Integer(
		    	    						map.get("AppBookKey").toString()).intValue();
		    	    				// db is the BookDb created in the show() call that built this
		    	    				// row.
		    	    				db.deleteBook(appbookkey);

		    	    				// The tag still points into the current listBook, because
		    	    				// every rebuild creates new frames with fresh tags.
		    	    				show();
		    	    	    		showDelState();
		    	    	    		if(mPicPopupWindowCb!=null){
		    	    			        mPicPopupWindowCb.onLongClick();
		    	    			    }
		    	                }
		    	    	    });

		    	    	    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
		    	    	    	public void onClick(DialogInterface dialog, int which) {
		    	    	    		dialog.dismiss();
		    	                }
		    	    	    });
		    	    	    builder.create(2).show();
					}
				});
	        	framecross1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// 删除时提示是否删除图书
		    			 CustomDialog.Builder builder = new CustomDialog.Builder(context);
		    	    	    builder.setMessage("是否删除图书");
		    	    	    builder.setTitle("提示");
		    	    	    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		    	    	    	public void onClick(DialogInterface dialog, int which) {
		    	    	    		dialog.dismiss();
		    	    	    		int tag = (Integer) v.getTag();
		    	    	    		Map map = (Map) listBook.get(tag);
		    	    				int appbookkey = new Integer(
		    	    						map.get("AppBookKey").toString()).intValue();
		    	    				db.deleteBook(appbookkey);
		    	    				show();
		    	    	    		showDelState();
		    	    	    		if(mPicPopupWindowCb!=null){
		    	    			        mPicPopupWindowCb.onLongClick();
		    	    			    }
		    	                }
		    	    	    });
		    	    	    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
		    	    	    	public void onClick(DialogInterface dialog, int which) {
		    	    	    		dialog.dismiss();
		    	                }
		    	    	    });
		    	    	    builder.create(2).show();
						
					}
				});
	        	framecross2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// 删除时提示是否删除图书
		    			 CustomDialog.Builder builder = new CustomDialog.Builder(context);
		    	    	    builder.setMessage("是否删除图书");
		    	    	    builder.setTitle("提示");
		    	    	    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		    	    	    	public void onClick(DialogInterface dialog, int which) {
		    	    	    		dialog.dismiss();
		    	    	    		int tag = (Integer) v.getTag();
		    	    	    		Map map = (Map) listBook.get(tag);
		    	    				int appbookkey = new Integer(
		    	    						map.get("AppBookKey").toString()).intValue();
		    	    				db.deleteBook(appbookkey);
		    	    				show();
		    	    	    		showDelState();
		    	    	    		if(mPicPopupWindowCb!=null){
		    	    			        mPicPopupWindowCb.onLongClick();
		    	    			    }
		    	                }
		    	    	    });
		    	    	    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
		    	    	    	public void onClick(DialogInterface dialog, int which) {
		    	    	    		dialog.dismiss();
		    	                }
		    	    	    });
		    	    	    builder.create(2).show();
						
					}
				});
	        	framecross3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// 删除时提示是否删除图书
		    			 CustomDialog.Builder builder = new CustomDialog.Builder(context);
		    	    	    builder.setMessage("是否删除图书");
		    	    	    builder.setTitle("提示");
		    	    	    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		    	    	    	public void onClick(DialogInterface dialog, int which) {
		    	    	    		dialog.dismiss();
		    	    	    		int tag = (Integer) v.getTag();
		    	    	    		Map map = (Map) listBook.get(tag);
		    	    				int appbookkey = new Integer(
		    	    						map.get("AppBookKey").toString()).intValue();
		    	    				db.deleteBook(appbookkey);
		    	    				show();
		    	    	    		showDelState();
		    	    	    		if(mPicPopupWindowCb!=null){
		    	    			        mPicPopupWindowCb.onLongClick();
		    	    			    }
		    	                }
		    	    	    });
		    	    	    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
		    	    	    	public void onClick(DialogInterface dialog, int which) {
		    	    	    		dialog.dismiss();
		    	                }
		    	    	    });
		    	    	    builder.create(2).show();
					}
				});
	        	
	        	//单击打开书
	        	ivHotread0.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// When not in edit state, this registers the cell's progress bar and
						// download icon under the book code before calling ReadBook. ReadBook's
						// posted download step looks them up in DownState by that code.
						if(click==false){
							Map map = (Map)listBook.get(kk*4);
				        	int BookCode = new Integer(map.get("BookCode").toString()).intValue();
				        	String Url=map.get("Url").toString();
				        	progressBar = (ProgressBar) activity_pipopwindows.findViewById(R.id.progressBar1);
							DownFileImg=(ImageView) activity_pipopwindows.findViewById(R.id.DownFile1);
							
							Map<String,Object> mapstate=new HashMap<String,Object>();
							mapstate.put("Code",BookCode);
							mapstate.put("ProgressBar",progressBar);
							mapstate.put("DownFileImg",DownFileImg);
							DownState.add(mapstate);
				            
							ReadBook(BookCode, Url);
						}
					}
				});
                //长按显示删除图标
                ivHotread0.setOnLongClickListener(new OnLongClickListener() {
                	@Override
					public boolean onLongClick(View v) {
                		showDelState();
                		LinearLayout layoutButtom=(LinearLayout)mMenuView.findViewById(R.id.layoutButtom);
	    			    layoutButtom.setVisibility(View.VISIBLE);
	    			    click=true;
	    			    return false;
            		}
            	});
                
                
                //单击打开书
	        	ivHotread1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(click==false){
							Map map = (Map)listBook.get(kk*4+1);
				        	int BookCode=new Integer(map.get("BookCode").toString()).intValue();
				        	String Url=map.get("Url").toString();
				        	progressBar = (ProgressBar) activity_pipopwindows.findViewById(R.id.progressBar2);
				        	DownFileImg=(ImageView) activity_pipopwindows.findViewById(R.id.DownFile2);
				        	
							Map<String,Object> mapstate=new HashMap<String,Object>();
							mapstate.put("Code",BookCode);
							mapstate.put("ProgressBar",progressBar);
							mapstate.put("DownFileImg",DownFileImg);
							DownState.add(mapstate);
				            
							ReadBook(BookCode, Url);
						}
					}
				});
                //长按显示删除图标
                ivHotread1.setOnLongClickListener(new OnLongClickListener() {
                	@Override
					public boolean onLongClick(View v) {
                		showDelState();
                		LinearLayout layoutButtom=(LinearLayout)mMenuView.findViewById(R.id.layoutButtom);
	    			    layoutButtom.setVisibility(View.VISIBLE);
	    			    click=true;
	    			    return false;
            		}
            	});
                
                
                //单击打开书
	        	ivHotread2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(click==false){
							Map map = (Map)listBook.get(kk*4+2);
				        	int BookCode= new Integer(map.get("BookCode").toString()).intValue();
				        	String Url = map.get("Url").toString();
				        	progressBar = (ProgressBar) activity_pipopwindows.findViewById(R.id.progressBar3);
				        	DownFileImg=(ImageView) activity_pipopwindows.findViewById(R.id.DownFile3);
				        	
							Map<String,Object> mapstate=new HashMap<String,Object>();
							mapstate.put("Code",BookCode);
							mapstate.put("ProgressBar",progressBar);
							mapstate.put("DownFileImg",DownFileImg);
							DownState.add(mapstate);
				            
							ReadBook(BookCode, Url);
						}
					}
				});
                //长按显示删除图标
                ivHotread2.setOnLongClickListener(new OnLongClickListener() {
                	@Override
					public boolean onLongClick(View v) {
                		showDelState();
                		LinearLayout layoutButtom=(LinearLayout)mMenuView.findViewById(R.id.layoutButtom);
	    			    layoutButtom.setVisibility(View.VISIBLE);
	    			    click=true;
	    			    return false;
            		}
            	});
              //单击打开书
	        	ivHotread3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(click==false){
							Map map = (Map)listBook.get(kk*4+3);
				        	int BookCode = new Integer(map.get("BookCode").toString()).intValue();
				        	String Url = map.get("Url").toString();
				        	progressBar = (ProgressBar) activity_pipopwindows.findViewById(R.id.progressBar4);
				        	DownFileImg=(ImageView) activity_pipopwindows.findViewById(R.id.DownFile4);
				        	
							Map<String,Object> mapstate=new HashMap<String,Object>();
							mapstate.put("Code",BookCode);
							mapstate.put("ProgressBar",progressBar);
							mapstate.put("DownFileImg",DownFileImg);
							DownState.add(mapstate);
				            
							ReadBook(BookCode, Url);
						}
					}
				});
                //长按显示删除图标
                ivHotread3.setOnLongClickListener(new OnLongClickListener() {
                	@Override
					public boolean onLongClick(View v) {
                		showDelState();
                		LinearLayout layoutButtom=(LinearLayout)mMenuView.findViewById(R.id.layoutButtom);
	    			    layoutButtom.setVisibility(View.VISIBLE);
	    			    click=true;
	    			    return false;
            		}
            	});
	        	// Only cells that hold a book go into listLayoutItem, keeping it aligned with
	        	// listBook. Empty cells turn INVISIBLE so the last row keeps the same spacing; a
	        	// row of 2 adds layout1 and layout2 and hides layout3 and layout4.
	        	if(listbook.size()==3){
	        		listLayoutItem.add(layout1);
	        		listLayoutItem.add(layout2);
	        		listLayoutItem.add(layout3);
	        		layout4.setVisibility(View.INVISIBLE);
	        	}else if(listbook.size()==2){
	        		listLayoutItem.add(layout1);
	        		listLayoutItem.add(layout2);
	        		layout4.setVisibility(View.INVISIBLE);
	        		layout3.setVisibility(View.INVISIBLE);
	        	}else if(listbook.size()==1){
	        		listLayoutItem.add(layout1);
	        		layout4.setVisibility(View.INVISIBLE);
	        		layout3.setVisibility(View.INVISIBLE);
	        		layout2.setVisibility(View.INVISIBLE);
	        	}else{
	        		listLayoutItem.add(layout1);
	        		listLayoutItem.add(layout2);
	        		listLayoutItem.add(layout3);
	        		listLayoutItem.add(layout4);
	        	}
        }
	        //恢复未完成的下载：显示已下载的进度，并重新启动正在进行的下载任务
	        for(int i=0;i<ListDownFile.size();i++){
	        	Map map=(Map)ListDownFile.get(i);
	        	ProgressBar pro=(ProgressBar)map.get("ProgressBar");
	        	ImageView Img=(ImageView)map.get("DownFileImg");
	        	final String Url=(String)map.get("Url");
	        	List<DownloadInfo> infos=Dao.getInstance(context).getInfos(Url);
	        	int size=0;
	        	int compeleteSize=0;
	        	Iterator<DownloadInfo> iterator=infos.iterator();
	        	while(iterator.hasNext()){
	        		DownloadInfo info=iterator.next();
	        		compeleteSize+=info.getCompeleteSize();
	        		size+=info.getEndPos()-info.getStartPos()+1;
	        	}
	        	final int code=new Integer(map.get("Code").toString()).intValue();
	        	// Data keeps running tasks by book code. If one exists, the old task is stopped
	        	// and unregistered, because its progress bar and icon belong to views this rebuild
	        	// discarded. A new task is then posted that binds the new views and is registered
	        	// again.
	        	Map mapThread=Data.getInstance().getThread(code);
	        	if(mapThread!=null){
	        		Img.setVisibility(View.VISIBLE);
	        		pro.setVisibility(View.VISIBLE);
	        		pro.setMax(size);
	        		pro.setProgress(compeleteSize);
	        		((DownLoadImp)mapThread.get("thread")).stop();
	        		Data.getInstance().delThread(code);
	        		final String url=Url;
	        		final String savePathString=Define.getPathBase() + code + ".book";
	        		new MoreDownFile(handler,code);
	        		mHandler.post(new Runnable() {
						public void run() {
							ProgressBar _pro = null;
							ImageView _DownImg = null;
							for(int i=0;i<ListDownFile.size();i++){
								Map maps=(Map)ListDownFile.get(i);
								int Code=new Integer(maps.get("Code").toString()).intValue();
								ProgressBar pro=(ProgressBar)maps.get("ProgressBar");
								ImageView DownImg=(ImageView)maps.get("DownFileImg");
								if(Code==code){
									_pro = pro;
									_DownImg=DownImg;
								}
							}
							// Takes the last ListDownFile entry for this code, which is the one
							// just created by this rebuild.
							DownloadTask downloadTask = new DownloadTask(_DownImg,_pro,String.valueOf(code));
							// Thread count "1" matches the single-thread downloads ReadBook
							// starts. The Downloader for this URL is reused from downloaders, so
							// the download resumes from where it paused.
							downloadTask.execute(new String[] { url,savePathString, "1" });
							Data.getInstance().addThread(code, downloadTask);
						}
					});
	        	}else{
	        		// Without a running task, saved chunks show as partial progress; in both cases
	        		// the download icon stays visible so the book can be fetched.
	        		if(infos.size()>0){
	        			Img.setVisibility(View.VISIBLE);
	        			pro.setVisibility(View.VISIBLE);
	        			pro.setMax(size);
	        			pro.setProgress(compeleteSize);
	        		}
	        		if(infos.size()==0){
	        			Img.setVisibility(View.VISIBLE);
	        		}
	        	}
	        }
	}
	 
	 /**
	  * Receives progress messages from the Downloader and MoreDownFile instances this class
	  * creates. msg.obj must be a Map carrying FileLength, BookCode and DownedFileLength, since
	  * all three are parsed before the switch. It is created without a Looper argument, so it runs
	  * on the thread that built the popup.
	  */
	 private Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 Map t = (Map) msg.obj;
			 final int FileLength=new Integer(t.get("FileLength").toString()).intValue();
			 final int BookCode=new Integer(t.get("BookCode").toString()).intValue();
			 final int DownedFileLength=new Integer(t.get("DownedFileLength").toString()).intValue();
			 if (!Thread.currentThread().isInterrupted()) {
				 switch (msg.what) {
				 // what 0 carries the total size and sets the progress bar maximum for the
				 // matching book code.
				 case 0:
					 // 初始化进度条的最大值
					 for(int i=0;i<ListDownFile.size();i++){
						  Map map=(Map)ListDownFile.get(i);
			        	  int Code=new Integer(map.get("Code").toString()).intValue();
			        	  ProgressBar pro=(ProgressBar)map.get("ProgressBar");
			        	  ImageView Img=(ImageView)map.get("DownFileImg");
			        	  if(Code==BookCode){
			        		  pro.setMax(FileLength);
			        	  }
					}
					 break;
				 // what 1 carries the bytes received so far for the matching book.
				 case 1:
					 for(int i=0;i<ListDownFile.size();i++){
						 Map map=(Map)ListDownFile.get(i);
			        	  int Code=new Integer(map.get("Code").toString()).intValue();
			        	  ProgressBar pro=(ProgressBar)map.get("ProgressBar");
			        	  if(Code==BookCode){
			        		  pro.setProgress(DownedFileLength);
			        	  }
					}
					 break;
				 // what 2 and 3 are handled the same way: they hide the book's progress bar and
				 // icon, report the download on a background thread and create the book folder and
				 // an empty content.xml.
				 case 2:
					 // Duration 1 is Toast.LENGTH_LONG.
					 Toast.makeText(context, "下载完成", 1).show();
					 for(int i=0;i<ListDownFile.size();i++){
						  Map map=(Map)ListDownFile.get(i);
			        	  int Code=new Integer(map.get("Code").toString()).intValue();
			        	  ProgressBar pro=(ProgressBar)map.get("ProgressBar");
			        	  ImageView DownImg=(ImageView)map.get("DownFileImg");
						  if(Code==BookCode){
							  pro.setVisibility(View.GONE);  
							  DownImg.setVisibility(View.GONE);  
						  }
						  
					}
					// 报告下载和建立 content.xml 标记按书号进行，不依赖页面上是否有这本书的一行
					{
							  // Network work stays off the handler's thread; exceptions are only
							  // printed, so a failed report leaves the local files in place.
							  new Thread(new Runnable() {
									public void run() {
										try {
											BookDataService.downBook(BookCode);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
						  //创建文件夹，判断内容文件是否存在
						  if (!FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath() + "/Android/data/.tmp/.tt/" + BookCode)) {
							FileUtils.isExist(Environment.getExternalStorageDirectory().getPath() + "/Android/data/.tmp/.tt/" + BookCode);
						  }
			    			File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/.tmp/.tt/" + BookCode + "/" + "content.xml");
			    			if (!f.exists()) {
			    				try {
			    					f.createNewFile();
			    				} catch (IOException e) {
			    					e.printStackTrace();
			    				}
			    			}
					}
					break;
                case 3:
					 Toast.makeText(context, "下载完成", 1).show();
					 for(int i=0;i<ListDownFile.size();i++){
						  Map map=(Map)ListDownFile.get(i);
			        	  int Code=new Integer(map.get("Code").toString()).intValue();
			        	  ProgressBar pro=(ProgressBar)map.get("ProgressBar");
			        	  ImageView DownImg=(ImageView)map.get("DownFileImg");
						  if(Code==BookCode){
							  pro.setVisibility(View.GONE); 
							  DownImg.setVisibility(View.GONE);  
						  }
						  
					}
					// 报告下载和建立 content.xml 标记按书号进行，不依赖页面上是否有这本书的一行
					{
							  new Thread(new Runnable() {
									public void run() {
										try {
											BookDataService.downBook(BookCode);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
						//创建文件夹，判断内容文件是否存在
						  if (!FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath() + "/Android/data/.tmp/.tt/" + BookCode)) {
							FileUtils.isExist(Environment.getExternalStorageDirectory().getPath() + "/Android/data/.tmp/.tt/" + BookCode);
						  }
			    			File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/.tmp/.tt/" + BookCode + "/" + "content.xml");
			    			if (!f.exists()) {
			    				try {
			    					f.createNewFile();
			    				} catch (IOException e) {
			    					e.printStackTrace();
			    				}
			    			}
					}
					break;
				 // Loops over ListDownFile without changing anything.
				 case 4:
					 for(int i=0;i<ListDownFile.size();i++){
						 Map map=(Map)ListDownFile.get(i);
			        	  int Code=new Integer(map.get("Code").toString()).intValue();
			        	  ProgressBar pro=(ProgressBar)map.get("ProgressBar");
			        	  ImageView Img=(ImageView)map.get("DownFileImg");
					}
					break;
				 }
				 
			 }
		 }
	 };

	 /**
     * 显示删除状态：显示底部操作栏、取消按钮以及各书籍的删除框和选择框
     */
    public void showDelState() {
    	//显示取消框
	    LinearLayout layoutButtom=(LinearLayout)mMenuView.findViewById(R.id.layoutButtom);
	    layoutButtom.setVisibility(View.VISIBLE);
	    PicpopQuxiao.setVisibility(View.VISIBLE);
	    tvQita.setVisibility(View.VISIBLE);
	    
	    // Only cells in listLayoutItem get their frames shown, so hidden empty cells in the last
	    // row stay without edit controls.
	    for(int g=0;g<listLayoutItem.size();g++){
	    	 LinearLayout layout=(LinearLayout)listLayoutItem.get(g);
	    	 //显示删除图表
	  		if(g%4==0){
	  			FrameLayout framecross0=(FrameLayout)layout.findViewById(R.id.framecross0);
	  			FrameLayout framelayout0=(FrameLayout)layout.findViewById(R.id.framelayout0);
	  			
	  			framecross0.setVisibility(View.VISIBLE);
	  			framelayout0.setVisibility(View.VISIBLE);
	  		}else if(g%4==1){
	  			FrameLayout framecross1=(FrameLayout)layout.findViewById(R.id.framecross1);
	  			FrameLayout framelayout1=(FrameLayout)layout.findViewById(R.id.framelayout1);
	  			
	  			framecross1.setVisibility(View.VISIBLE);
	  			framelayout1.setVisibility(View.VISIBLE);
	  		}else if(g%4==2){
	  			FrameLayout framecross2=(FrameLayout)layout.findViewById(R.id.framecross2);
	  			FrameLayout framelayout2=(FrameLayout)layout.findViewById(R.id.framelayout2);
	  			
	  			framecross2.setVisibility(View.VISIBLE);
	  			framelayout2.setVisibility(View.VISIBLE);
	  		}else if(g%4==3){
	  			FrameLayout framecross3=(FrameLayout)layout.findViewById(R.id.framecross3);
	  			FrameLayout framelayout3=(FrameLayout)layout.findViewById(R.id.framelayout3);
	  			
	  			framecross3.setVisibility(View.VISIBLE);
	  			framelayout3.setVisibility(View.VISIBLE);
	  		}
	    }
    }
	 
	    /**
	     * Tries to open a book by code. Without content.xml under the book's folder it chooses a
	     * download prompt from the "Wifi" preference and Wi-Fi state. With "T" and no Wi-Fi it
	     * only shows a message; otherwise it shows a confirmation and warns about 2G/3G when Wi-Fi
	     * is off. When content.xml exists, it unpacks the archive and opens ContentActivity
	     * instead.
	     */
	    public void ReadBook(final int BookCode,final String Url){
    	//获取下载网络控制
 	    WIFI=SharedPreferencesUtils.getString(context, "Wifi","");
 	    //判断文件是否存在
 	    File file = new File(Define.getPathBase() + "/" + BookCode +"/"+"content.xml");
 	    if(!file.exists()){
 	    	//判断网络状况
 			if(WIFI.equals("T")){
 			    if(!isWifiConnected(context)){
 			    	 DialogUtils.showPopMsgInHandleThread(context, mHandler, "请先开启WIFI");
 			    }else{
 			    	CustomDialog.Builder builder = new CustomDialog.Builder(context);
					builder.setMessage("确定下载吗？");
		    	    builder.setTitle("提示");
		    	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which){
		                	dialog.dismiss();
		                	//读取 id和url 下载文件
		    				new Thread(new Runnable() {
								@Override
								public void run() {
									// The full URL has the same form as ListDownFile entries and
									// the Dao key, so handler progress and later rebuilds find the
									// same download.
									final String url = Define.BASEIMGADDR + "/book/" + Url;
			    					final String savePathString = Define.getPathBase() + BookCode + ".book";
			    					final int threadcount = 1;
			    					MoreDownFile moreDownFile=new MoreDownFile(handler,BookCode);
			    					mHandler.post(new Runnable() {
										public void run() {
											ProgressBar _pro = null;
											ImageView _DownImg = null;
											// Picks the progress bar and icon that the cover tap
											// stored in DownState for this code; the loop keeps
											// the last match.
											for(int i=0;i<DownState.size();i++){
												  Map map=(Map)DownState.get(i);
									        	  int Code1=new Integer(map.get("Code").toString()).intValue();
									        	  ProgressBar pro=(ProgressBar)map.get("ProgressBar");
									        	  ImageView DownImg=(ImageView)map.get("DownFileImg");
												  if(Code1==BookCode){
													  _pro = pro;
										    		  _DownImg=DownImg;
												  }
								    			}
											// Created and executed inside mHandler.post because
											// AsyncTask must be started from the main thread, and
											// its onPreExecute touches views.
											DownloadTask downloadTask = new DownloadTask(_DownImg,_pro,String.valueOf(BookCode));
									    	downloadTask.execute(new String[] { url,savePathString, String.valueOf(threadcount) });
									    	// Registering the task by code lets show() find and
									    	// restart it after the grid is rebuilt.
									    	Data.getInstance().addThread(BookCode, downloadTask);
										}
									});
								}
							}).start();	
		                }
		            });
		    	    
		    	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which){
	                    	dialog.dismiss();
	                    }
                	});
		    	    builder.create(2).show();
 			    }
 			}else{
 			    if(!isWifiConnected(context)){
 			    	CustomDialog.Builder builder = new CustomDialog.Builder(context);
					// This branch applies when the preference is not "T" and Wi-Fi is off, so the
					// user confirms a download over mobile data.
					builder.setMessage("当前在2G/3G网络环境下，确定下载吗？");
		    	    builder.setTitle("提示");
		    	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which){
		                	dialog.dismiss();
		                	//读取 id和url 下载文件
		                	Thread thread = new Thread(new Runnable() {
								public void run() {
									final String url = Define.BASEIMGADDR + "/book/" + Url;
			    					final String savePathString = Define.getPathBase() + BookCode + ".book";
			    					final int threadcount = 1;
			    					 MoreDownFile moreDownFile=new MoreDownFile(handler,BookCode);
			    					mHandler.post(new Runnable() {
										public void run() {
											ProgressBar _pro = null;
											ImageView _DownImg = null;
											for(int i=0;i<DownState.size();i++){
												  Map map=(Map)DownState.get(i);
									        	  int Code1=new Integer(map.get("Code").toString()).intValue();
									        	  ProgressBar pro=(ProgressBar)map.get("ProgressBar");
									        	  ImageView DownImg=(ImageView)map.get("DownFileImg");
												  if(Code1==BookCode){
													  _pro = pro;
										    		  _DownImg=DownImg;
												  }
								    			}
											DownloadTask downloadTask = new DownloadTask(_DownImg,_pro,String.valueOf(BookCode));
									    	downloadTask.execute(new String[] { url,savePathString, String.valueOf(threadcount) });
									    	Data.getInstance().addThread(BookCode, downloadTask);
										}
									});
								}
							});
		                	thread.start();
		                }
		            });
		    	    
		    	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which){
	                    	dialog.dismiss();
	                    }
                	});
		    	    builder.create(2).show();
 			   }else{
 				  //读取 id和url 下载文件
 				  CustomDialog.Builder builder = new CustomDialog.Builder(context);
				  builder.setMessage("确定下载吗？");
	    	      builder.setTitle("提示");
	    	      builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which){
		                	dialog.dismiss();
		                	new Thread(new Runnable() {
								@Override
								public void run() {
									final String url = Define.BASEIMGADDR + "/book/" + Url;
			    					final String savePathString = Define.getPathBase() + BookCode + ".book";
			    					final int threadcount = 1;
			    					MoreDownFile moreDownFile=new MoreDownFile(handler,BookCode);
			    					mHandler.post(new Runnable() {
										public void run() {
											ProgressBar _pro = null;
											ImageView _DownImg = null;
											for(int i=0;i<DownState.size();i++){
												  Map map=(Map)DownState.get(i);
									        	  int Code=new Integer(map.get("Code").toString()).intValue();
									        	  ProgressBar pro=(ProgressBar)map.get("ProgressBar");
									        	  ImageView DownImg=(ImageView)map.get("DownFileImg");
												  if(Code==BookCode){
													  _pro = pro;
									    			  _DownImg=DownImg;
												  }
								    			}
											DownloadTask downloadTask = new DownloadTask(_DownImg,_pro,String.valueOf(BookCode));
											downloadTask.execute(new String[] { url,savePathString, String.valueOf(threadcount) });
											Data.getInstance().addThread(BookCode, downloadTask);
										}
									});
								}
							}).start();	
			              
		                }
	    	      });
	    	    
	    	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){
                    	dialog.dismiss();
                    }
            	});
	    	    builder.create(2).show();
 			   }
 			}
 	    }else{
 	        //解压文件
 	    	progressDlgEx.simpleModeShowHandleThread();
    	     new Thread(new Runnable() {
					@Override
					public void run() {
 	    try {
 	     	// Ensures a sibling "<code>Data" directory and the "<code>/" folder exist before
 	     	// unpacking; for BookCode 57 the archive base+"57.book" is extracted into base+"57/".
 	     	if (!FileUtils.isDirExist(Define.getPathBase() + BookCode + "Data")) {
 	    	FileUtils.isExist(Define.getPathBase() + BookCode + "Data");
 	    	}
 	    	if (!FileUtils.isDirExist(Define.getPathBase() + BookCode + "/")) {
 	    		FileUtils.mkDir(Define.getPathBase() + BookCode + "/");
 	    	}
 	    	upZipFile.unZipFile(Define.getPathBase() + BookCode + ".book", Define.getPathBase() + BookCode + "/");
 	    } catch (Exception e) {
 	         e.printStackTrace();
 	    }finally{
 	    	progressDlgEx.closeHandleThread();
 		    }
 	    // Posted after the finally block, so ContentActivity starts with request code 0 whether or
 	    // not unpacking succeeded.
 	    mHandler.post(new Runnable() {
			public void run() {
		    	Activity activity=context;
		    	activity.startActivityForResult(new Intent(activity, ContentActivity.class).putExtra("BookCode",BookCode), 0);
			}
			});
				}
				}).start();	
 	    }
     }
	 
	 /**
 	 * 判断WIFI是否打开
 	 */
     public static boolean isWifiConnected(Context context) {
         // Reports only whether the Wi-Fi network is connected; mobile data is not checked, so
         // false means "not on Wi-Fi" and ReadBook treats it as mobile data.
         ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
         return wifiNetworkInfo.isConnected();
     }
     
     /**
      * Shared by deleteFile and deleteDirectory; nested calls overwrite it, so each caller reads
      * it right after the call that set it.
      */
     boolean flag = false;
    /**
	 * 删除文件
	 *
	 * @param sPath 被删除文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	public boolean deleteFile(String sPath) {
		// Returns true when a regular file existed and delete() was called; the boolean from
		// delete() is not checked.
		flag = false;
		file  = new File(sPath);
		// 判断目录或文件是否存在
		if (file.isFile() && file.exists()) { // 不存在返回 false
			file.delete();
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 删除目录（文件夹）以及目录下的文件
	 *
	 * @param sPath 被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public boolean deleteDirectory(String sPath) {
		//如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			// Appending the separator turns "/x/57" into "/x/57/" before the directory check.
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		//如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		// Deletes children depth first and stops at the first child that reports failure, in which
		// case the directory itself is left in place and false is returned.
		flag = true;
		//删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			//删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag) break;
			} //删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) break;
			}
		}
		if (!flag) return false;
		//删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}
    
    /**
     * Holds one entry (Code, Url, ProgressBar, DownFileImg) per listed book that is not yet
     * unpacked. show() rebuilds it, and the handler uses it to route progress messages to the
     * right cell by book code.
     */
    List ListDownFile=new ArrayList();
	/**
	 * Runs one book download: onPreExecute shows the cell's controls, doInBackground gets or
	 * creates the Downloader for the URL and loads its chunk information, and onPostExecute starts
	 * the transfer. It also implements DownLoadImp so show() can pause it through the Data
	 * registry.
	 */
	public class DownloadTask extends
    AsyncTask<String, Integer, LoadInfo> implements DownLoadImp
   {

   	ProgressBar p;// 进度条
   	ImageView iv;// 按钮
   	Downloader downloader = null;// 此处即为一个下载器，来处理文件下载
   	/**
   	 * Book code as text, passed to the Downloader and converted back to int when the task is
   	 * unregistered.
   	 */
   	String code="";
   	/**
   	 * 初始化信息
   	 * 
   	 * @param iv
   	 *            控制开始和暂停的按钮
   	 * @param p
   	 *            显示进度条
   	 * @param code
   	 *            书籍编号
   	 */
   	public DownloadTask(ImageView iv, ProgressBar p,String code) {
   		super();
   		this.iv = iv;
   		this.p = p;
   		this.code=code;
   	}

   	@Override
   	public void stop() {// 实现后台pause下载状态

   		// Only pauses when a download is running; before doInBackground has set the
   		// downloader there is nothing to pause.
   		if (downloader != null && downloader.isdownloading()) {
   			downloader.pause();
   			// Switches the icon back to the download image so a later tap resumes.
   			iv.setImageResource(R.drawable.filedown);// 设置图片
   		}
   	}

   	/**
   	 * 线程开始第一个执行<br>
   	 * 修改开始和暂停即可
   	 */
   	@Override
   	protected void onPreExecute() {
   		// Runs on the main thread before the background step, so the progress bar is visible
   		// before any handler message arrives. The download icon becomes a pause/resume toggle.
   		iv.setVisibility(View.VISIBLE);// 显示按钮
   		p.setVisibility(View.VISIBLE);// 显示进度条
   		iv.setOnClickListener(new OnClickListener() {

   			@Override
   			public void onClick(View v) {
   			    // Here an unset preference defaults to "T", while ReadBook defaults it to empty,
   			    // so the two can disagree on whether Wi-Fi is required.
   			    WIFI=SharedPreferencesUtils.getString(context, "Wifi","T");
   				// The downloader is assigned in doInBackground; taps before that are ignored.
   				if (downloader == null)
   					return;
   				if (downloader.isdownloading()) {// 判断是否正在下载，如果正在下载，按下按钮后
   					// ,停止下载。
   					downloader.pause();
   					iv.setImageResource(R.drawable.filedown);
   					// Pausing also unregisters the task, so show() will not restart it on a
   					// rebuild; resuming through this toggle does not register it again.
   					Data.getInstance().delThread((new Integer(code)).intValue());
   				}else{
   				    // With the Wi-Fi-only setting a paused download resumes only when Wi-Fi is on;
   				    // otherwise it reloads chunk info and resumes.
   				    if(WIFI.equals("T")){
   					if(!isWifiConnected(context)){
   					    DialogUtils.showPopMsgInHandleThread(context, mHandler, "请先开启WIFI");
   					}else{
   					// Reloads the chunk information before download() so the transfer continues
   					// from the saved positions.
   					downloader.getDownloaderInfors();
   					downloader.download();
   					iv.setImageResource(R.drawable.downpause);
   					}
   				   }else{
   					//当点击按钮后从新启动一个新的线程读取 资源
   					downloader.getDownloaderInfors();
   					downloader.download();
   					iv.setImageResource(R.drawable.downpause);// 设置图片
   				}
   			}}
   		});
   	}

   	/**
   	 * 文件下载，通过线程
   	 * 
   	 * @param params
   	 *            0文件下载地址<br>
   	 *            1下载文件的保存位置<br>
   	 *            2线程数<br>
   	 */
   	String urlstr = null;// 全局参数
   	@Override
   	protected LoadInfo doInBackground(String... params) {
   		// params holds the URL, the local .book path and the thread count, in that order, as
   		// ReadBook and show() pass them.
   		urlstr = params[0];// 获取地址
   		String localfile = params[1];// 获取下载文件位置
   		int threadcount = Integer.parseInt(params[2]);// 获取线程数
   		// The map is keyed by URL, so a restarted task picks up the same Downloader and its paused
   		// state.
   		downloader = downloaders.get(urlstr);// 从集合中取器下载器
   		// 如果下载器不存，则生成新的下载器
   		
   		if (downloader == null) {
   			downloader = new Downloader(urlstr, localfile, threadcount,context, handler,code);
   			downloaders.put(urlstr, downloader);
   		}

   		// Returning null makes onPostExecute skip download(), so a Downloader already transferring
   		// is not started twice.
   		if (downloader.isdownloading()) {
   			return null;
   		}

   		return downloader.getDownloaderInfors();// 返回文件信息
   	}

   	/**
   	 * 在主线程中运行，取得下载信息后开始下载<br>
   	 * 改变按钮图片
   	 */
   	@Override
   	protected void onPostExecute(LoadInfo loadInfo) {
   		// A non-null LoadInfo means the chunk information was loaded and the Downloader was idle,
   		// so the transfer starts and the icon shows the pause image.
   		if (loadInfo != null) {
   			downloader.download();
   			iv.setImageResource(R.drawable.downpause);// 设置图片
   		}
   	}
   }
}
