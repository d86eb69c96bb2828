/*
 * Shows the books of one folder in a bottom popup as rows of three covers, and handles opening,
 * downloading, multi-select deleting and moving them. The constructor sizes the window and wires
 * the bottom bar, while show() reloads the folder's books from BookDb and re-inflates every row,
 * rebuilding the parallel lists listBook, listCheck, listLayoutItem and ListDownFile that the
 * click handlers index by a book's absolute position. A long press on a cover enters edit mode
 * (click is true), which reveals checkboxes and blocks opening. Tapping a cover calls ReadBook,
 * which either unzips a downloaded .book and opens ContentActivity or asks before starting a
 * DownloadTask. Download progress comes back through handler and is matched to covers by book
 * code.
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
import java.util.List;
import java.util.Map;

/**
 * The constructor fills and configures the window but never calls a PopupWindow show method, so
 * displaying it is left to whoever creates it.
 */
public class PicPopupWindow extends PopupWindow {

	private LayoutInflater factory;
    private Activity context;
    private View mMenuView;
    PicPopupWindow menuWindow;
    SelectPicPopupWindow selectmenuWindow;
    private ProgressDialogEx progressDlgEx;
    /**
     * Static, so the constructor's assignment is shared by every instance: building another window
     * changes which folder show() loads in this one too.
     */
    private static int AppBookFolderKey;
    /**
     * Keyed by the full download URL, so every DownloadTask started from this window for the same
     * URL reuses one Downloader and its pause/resume state.
     */
    private Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
    /**
     * Created with no looper argument while the instance is built, so it posts to the constructing
     * thread; background threads use it to run widget and AsyncTask work there.
     */
    private Handler mHandler = new Handler();
    CustomTextView PicpopQuxiao;
    CustomTextView picpopTitle;
    TextView tvQita;
    private List listMenu = new ArrayList();
    /**
     * True while in edit mode; cover taps check it and skip opening a book, and the cancel button
     * and the bulk delete set it back to false.
     */
    private Boolean click=false;
    /**
     * One cell layout per book, in the same order as listBook; cell g holds slot g % 3 of its row,
     * which showDelState and the cancel handler rely on to pick view ids.
     */
    private List listLayoutItem=new ArrayList();
    /**
     * Selection flags parallel to listBook: 0 for unchecked and 1 for checked, reset to all zeros
     * by show() and by the cancel handler.
     */
    private List listCheck=new ArrayList();
    LinearLayout layout;
    LinearLayout layoutMain;
    String WIFI;
    File file;
    private List mList;
    /**
     * Rows from BookDb for the current folder, replaced on every show(); all handlers look books
     * up here by absolute index, so it must match what was last drawn.
     */
    private List listBook=null;
    private PicPopupWindowCb mPicPopupWindowCb = null;
    /**
     * Filled by cover taps with the code and widgets of the tapped book; show() does not clear it,
     * so entries accumulate and the download lookups keep the last one whose code matches.
     */
    List DownState=new ArrayList();
    private ImageView DownFileImg;
    /**
     * Rebuilt by show(): one entry per shown book whose folder is not unpacked, holding its code,
     * full URL, progress bar and download icon; handler finds widgets for a message here by code.
     */
    List ListDownFile = new ArrayList();
    private ProgressBar progressBar;
    List  DownStateList = new ArrayList();
	/**
	 * name becomes the title, and AppBookFolderKey picks the folder whose books show() lists.
	 */
	public PicPopupWindow(Activity context,View.OnClickListener itemsOnClick,int AppBookFolderKey,String name) {
		super(context);
		
		factory = LayoutInflater.from(context);
		this.context=context;
		this.AppBookFolderKey=AppBookFolderKey;
		mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.activity_dialog, null);
		// Shared with ReadBook, which shows it while a .book archive is being unzipped and closes
		// it from the worker thread.
		progressDlgEx = new ProgressDialogEx(context, mHandler);
       int height= SystemUtil.getScreenHeight(context);
        LinearLayout pop_layout = (LinearLayout) mMenuView
				.findViewById(R.id.pop_layout);
        LinearLayout layoutcourseModel = (LinearLayout) mMenuView
				.findViewById(R.id.layoutcourseModel);
        PicpopQuxiao=(CustomTextView)mMenuView
				.findViewById(R.id.PicpopQuxiao);
        picpopTitle=(CustomTextView)mMenuView
				.findViewById(R.id.picpopTitle);
        tvQita=(TextView)mMenuView
				.findViewById(R.id.tvQita);
        PicpopQuxiao.setVisibility(View.GONE);
        
        tvQita.setVisibility(View.GONE);
        picpopTitle.setText(name);
        // Both the popup body and the book area are given half the screen height, e.g. 960 pixels
        // on a 1920-pixel screen.
        pop_layout.getLayoutParams().height=height/2;
        layoutcourseModel.setMinimumHeight(height/2);
        
        // Works before setContentView because mMenuView is already inflated; it fills
        // layoutcourseModel and wires every cover.
        show();
        
        LinearLayout layoutButtom=(LinearLayout) mMenuView
				.findViewById(R.id.layoutButtom);
        // The bottom bar with the delete and move actions stays hidden until a long press on a
        // cover reveals it.
        layoutButtom.setVisibility(View.GONE);
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
			// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 点击弹出窗体以外的区域时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// y is relative to the root view, so a release above the top edge of pop_layout
				// lands in the dimmed area and closes the window; the listener returns true and so
				// consumes every touch on the root.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		
		TextView tvDelete=(TextView)mMenuView
				.findViewById(R.id.tvDelete);
		TextView tvMove=(TextView)mMenuView
				.findViewById(R.id.tvMove);
		// Moves the checked books: their AppBookKey values are gathered into an int array and
		// passed to MakeGroupActivity, or a dialog reports that nothing is selected.
		tvMove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isFind=false;
				for(int i=0;i<listCheck.size();i++){
					int ischeked=(Integer) listCheck.get(i);
					if(ischeked==1){
						isFind=true;
						break;
					}
				}
				if(isFind){
					List list=new ArrayList();
					for(int i=0;i<listCheck.size();i++){
						int ischeked=(Integer) listCheck.get(i);
						if(ischeked==1){
							// listCheck and listBook are parallel, so index i of a checked flag is
							// also the index of its book row.
							Map map=(Map) listBook.get(i);
							int appbookkey=new Integer(map.get("AppBookKey")
									.toString());
							list.add(appbookkey);
						}
					}
					// Intent extras cannot carry the raw List, so the keys are copied into an
					// int[] under the name listCheck.
					int[] arr=new int[list.size()];
					for(int i=0;i<list.size();i++){
					arr[i]=new Integer(list.get(i).toString());
					}
					Activity activity=context;
					Intent intent= new Intent(context,
			                MakeGroupActivity.class);
					intent.putExtra("listCheck",arr);
					// The result returns to the host activity's onActivityResult with request code
					// 7, not to this window.
					activity.startActivityForResult(intent, 7);
				}else{
					CustomDialog.Builder builder = new CustomDialog.Builder(
			                context);
					builder.setMessage("未选中课程！");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog,
			                            int which) {
			                    	dialog.dismiss();
			                    }
			                });
					builder.create(1).show();
				}
			}
		});
		// Bulk delete of the checked books after a confirmation; with nothing checked, a notice
		// dialog is shown instead.
		tvDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isFind=false;
				for(int i=0;i<listCheck.size();i++){
					int ischeked=(Integer) listCheck.get(i);
					if(ischeked==1){
						isFind=true;
						break;
					}
				}
				if(isFind==false){
					CustomDialog.Builder builder = new CustomDialog.Builder(
			                context);
					builder.setMessage("未选中课程！");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog,
			                            int which) {
			                    	dialog.dismiss();
			                    }
			                });
					builder.create(1).show();
				}else{
					CustomDialog.Builder builder = new CustomDialog.Builder(
			                context);
					builder.setMessage("是否删除图书");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog,
			                            int which) {
			                    	dialog.dismiss();
									click=false;
			                    	// For each checked book this removes the database row, the
			                    	// downloaded .book archive, the unpacked folder under the
			                    	// external storage path and the stored download progress.
			                    	for(int i=0;i<listCheck.size();i++){
			    						if(((Integer) listCheck.get(i))==1){
			    							BookDb db=new BookDb(context);
											Map map = (Map) listBook.get(i);
											int appbookkey=new Integer(map.get("AppBookKey")
													.toString());
											int BookCode=new Integer(map.get("BookCode")
													.toString());
											db.deleteBook(appbookkey);
											deleteFile(Environment.getExternalStorageDirectory().getPath()+"/Android/data/.tmp/.tt/" + BookCode
								            + ".book");
											deleteDirectory(Environment.getExternalStorageDirectory().getPath()+"/Android/data/.tmp/.tt/" + BookCode);
											String url = (String) map.get("Url");
											// The key is built as BASEIMGADDR + "/book/" + url,
											// the same string show() passes to getInfos, so the
											// saved segment progress for this book is dropped.
											Dao.getInstance(context).delete(Define.BASEIMGADDR
						                            + "/book/" + url);
				    					}
			    					}
									// show() runs only after the loop because it reloads listBook
									// and resets listCheck; calling it inside the loop would shift
									// the indices the loop still reads.
									show();
									LinearLayout layoutButtom=(LinearLayout) mMenuView
											.findViewById(R.id.layoutButtom);
									layoutButtom.setVisibility(View.GONE);
									PicpopQuxiao.setVisibility(View.GONE);
									// The callback is how the host learns that books were removed;
									// it is null unless setPicPopupWindowCb was called.
									if (mPicPopupWindowCb != null){
										mPicPopupWindowCb.onLongClick();
									}
			                    }
			                });
					builder.setNegativeButton("取消",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog,
			                            int which) {
			                    	dialog.dismiss();
			                    }
			                });
					builder.create(2).show();
					
				}
			}
		});
		
	}
	
	public interface PicPopupWindowCb {
      
        void onLongClick();
    }

    public void setPicPopupWindowCb(PicPopupWindowCb cb) {
        mPicPopupWindowCb = cb;
    }
	/**
	 * Rebuilds the whole grid from the database: it clears the per-view lists, groups books three
	 * per row, wires each row's handlers and then restores any download progress for books not yet
	 * unpacked.
	 */
	public void show() {
		ListDownFile.clear();
		listLayoutItem.clear();
		List ListBook3 = new ArrayList();
		
		BookDb db=new BookDb(context);

		// Reads the static folder key, so the books shown follow the most recently constructed
		// instance.
		listBook = db.getBookList(AppBookFolderKey);
		listCheck.clear();
		List listbook3=null;

		// 每三本书分为一行
		for (int i = 0; i < listBook.size(); i++) {
			listCheck.add(0);
			if (i % 3 == 0) {
				listbook3 = new ArrayList();
				ListBook3.add(listbook3);
			}
			listbook3.add(listBook.get(i));
		}
		LinearLayout layoutcourseModel = (LinearLayout) mMenuView
				.findViewById(R.id.layoutcourseModel);
		
		// Old rows are removed first, so every call replaces the views and the widget references
		// stored in ListDownFile.
		layoutcourseModel.removeAllViews();
		for (int k = 0; k < ListBook3.size(); k++) {
			List listbook= (List) ListBook3.get(k);
			// k changes each pass, so its value is copied into kk for the anonymous listeners to
			// capture; kk*3 + slot is then the book's index in listBook.
			int kk=k;
			final LinearLayout activity_pipopwindows = (LinearLayout) factory
					.inflate(R.layout.activity_pipopwindows, null);
			layoutcourseModel.addView(activity_pipopwindows,
					// 添加布局
	                new LinearLayout.LayoutParams(
	                        LinearLayout.LayoutParams.MATCH_PARENT,
	                        LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout layout1=(LinearLayout) activity_pipopwindows
					.findViewById(R.id.layout1);
			LinearLayout layout2=(LinearLayout) activity_pipopwindows
					.findViewById(R.id.layout2);
			LinearLayout layout3=(LinearLayout) activity_pipopwindows
					.findViewById(R.id.layout3);
			
			ImageView ivHotread0=(ImageView) activity_pipopwindows
					.findViewById(R.id.ivHotread0);
			ImageView ivHotread1=(ImageView) activity_pipopwindows
					.findViewById(R.id.ivHotread1);
			ImageView ivHotread2=(ImageView) activity_pipopwindows
					.findViewById(R.id.ivHotread2);
			
			ImageView imgcross0=(ImageView) activity_pipopwindows
					.findViewById(R.id.imgcross0);
			final ImageView imgcheck_mark0=(ImageView) activity_pipopwindows
					.findViewById(R.id.imgcheck_mark0);
			ImageView imgcross1=(ImageView) activity_pipopwindows
					.findViewById(R.id.imgcross1);
			final ImageView imgcheck_mark1=(ImageView) activity_pipopwindows
					.findViewById(R.id.imgcheck_mark1);
			ImageView imgcross2=(ImageView) activity_pipopwindows
					.findViewById(R.id.imgcross2);
			final ImageView imgcheck_mark2=(ImageView) activity_pipopwindows
					.findViewById(R.id.imgcheck_mark2);
			
			TextView ivTitle0=(TextView) activity_pipopwindows
					.findViewById(R.id.ivTitle0);
			TextView ivTitle1=(TextView) activity_pipopwindows
					.findViewById(R.id.ivTitle1);
			TextView ivTitle2=(TextView) activity_pipopwindows
					.findViewById(R.id.ivTitle2);
			
			FrameLayout framelayout0=(FrameLayout) activity_pipopwindows
					.findViewById(R.id.framelayout0);
			FrameLayout framelayout1=(FrameLayout) activity_pipopwindows
					.findViewById(R.id.framelayout1);
			FrameLayout framelayout2=(FrameLayout) activity_pipopwindows
					.findViewById(R.id.framelayout2);
			
			FrameLayout framecross0=(FrameLayout) activity_pipopwindows
					.findViewById(R.id.framecross0);
			// Each delete frame is tagged with its absolute book index, e.g. row 2 slot 1 gets 7,
			// which the delete handlers read back from the clicked view.
			framecross0.setTag(k*3);
			FrameLayout framecross1=(FrameLayout) activity_pipopwindows
					.findViewById(R.id.framecross1);
			framecross1.setTag(k*3+1);
			FrameLayout framecross2=(FrameLayout) activity_pipopwindows
					.findViewById(R.id.framecross2);
			framecross2.setTag(k*3+2);
			
			// Delete and checkbox frames start hidden; showDelState later makes the checkbox
			// frames visible.
			framecross0.setVisibility(View.GONE);
			framecross1.setVisibility(View.GONE);
			framecross2.setVisibility(View.GONE);
			
			framelayout0.setVisibility(View.GONE);
			framelayout1.setVisibility(View.GONE);
			framelayout2.setVisibility(View.GONE);
			for(int i=0;i<listbook.size();i++){
				Map map = (Map) listbook.get(i);
			String bkimg = map.get("BKImg").toString();
			String name = map.get("Name").toString();
			int code=new Integer(map.get("BookCode").toString());
			String url=map.get("Url").toString();
			if(i==0){
			Bitmap bm = ImageUtils.loadBitmap(bkimg);
			// Download state is recorded only when the cover bitmap loads; a book whose cover
			// fails to load gets its title but no download icon or entry.
			if (bm != null) {
				ivHotread0.setImageBitmap(bm);
				// A missing folder named after the book code under getPathBase means the book is
				// not unpacked yet, so the download icon shows and the book is queued in
				// ListDownFile.
				if(!new File(Define.getPathBase()
	                    + code + "/").exists()){
				ImageView DownFile1 = (ImageView) activity_pipopwindows
						.findViewById(R.id.DownFile1);
				
				DownFile1.setVisibility(View.VISIBLE);
				ProgressBar progressBar1 = (ProgressBar) activity_pipopwindows
						.findViewById(R.id.progressBar1);
				Map mapstate = new HashMap();
				mapstate.put("Code", code);
				mapstate.put("Url", Define.BASEIMGADDR
                        + "/book/" + url);
				mapstate.put("ProgressBar", progressBar1);
				mapstate.put("DownFileImg", DownFile1);
				ListDownFile.add(mapstate);
				}
			}
			ivTitle0.setText(name);
			
			}
			if(i==1){
				Bitmap bm = ImageUtils.loadBitmap(bkimg);
				if (bm != null) {
					ivHotread1.setImageBitmap(bm);
					
					if(!new File(Define.getPathBase() + code + "/").exists()){
					ImageView DownFile1 = (ImageView) activity_pipopwindows
							.findViewById(R.id.DownFile2);
					
					DownFile1.setVisibility(View.VISIBLE);
					ProgressBar progressBar1 = (ProgressBar) activity_pipopwindows
							.findViewById(R.id.progressBar2);
					Map mapstate = new HashMap();
					mapstate.put("Code", code);
					mapstate.put("Url", Define.BASEIMGADDR
	                        + "/book/" + url);
					mapstate.put("ProgressBar", progressBar1);
					mapstate.put("DownFileImg", DownFile1);
					ListDownFile.add(mapstate);
					}
				}
				ivTitle1.setText(name);
				
			}
			if(i==2){
				Bitmap bm = ImageUtils.loadBitmap(bkimg);
				if (bm != null) {
					ivHotread2.setImageBitmap(bm);
					
					if(!new File(Define.getPathBase() + code + "/").exists()){
					ImageView DownFile1 = (ImageView) activity_pipopwindows
							.findViewById(R.id.DownFile3);
					
					DownFile1.setVisibility(View.VISIBLE);
					ProgressBar progressBar1 = (ProgressBar) activity_pipopwindows
							.findViewById(R.id.progressBar3);
					Map mapstate = new HashMap();
					mapstate.put("Code", code);
					mapstate.put("Url", Define.BASEIMGADDR
	                        + "/book/" + url);
					mapstate.put("ProgressBar", progressBar1);
					mapstate.put("DownFileImg", DownFile1);
					ListDownFile.add(mapstate);
					}
				}
				ivTitle2.setText(name);
				
			}
			}
			
		
			
			// Reassigned on every row; the same handler results each time, so the last assignment
			// is the one that runs.
			PicpopQuxiao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 退出编辑状态，封面又可点击打开
					click=false;
					LinearLayout layoutButtom=(LinearLayout) mMenuView
							.findViewById(R.id.layoutButtom);
					layoutButtom.setVisibility(View.GONE);
					PicpopQuxiao.setVisibility(View.GONE);
					tvQita.setVisibility(View.GONE);
					// g % 3 picks which slot's ids to look up in cell g; this holds because only
					// the final row can have fewer than three books.
					for(int g=0;g<listLayoutItem.size();g++){
						LinearLayout layout1=(LinearLayout)  listLayoutItem.get(g);
						if(g%3==0){
						FrameLayout framecross0=(FrameLayout) layout1
								.findViewById(R.id.framecross0);
						FrameLayout framelayout0=(FrameLayout) layout1
								.findViewById(R.id.framelayout0);
						ImageView imgcheck_mark0=(ImageView) layout1
								.findViewById(R.id.imgcheck_mark0);
						// Selection images go back to the unchecked drawable and the flags are
						// cleared below, so a later edit mode starts empty.
						imgcheck_mark0.setImageResource(R.drawable.v);
						framecross0.setVisibility(View.INVISIBLE);
						framelayout0.setVisibility(View.INVISIBLE);
						}else if(g%3==1){
						FrameLayout	framecross1=(FrameLayout) layout1
								.findViewById(R.id.framecross1);
						FrameLayout framelayout1=(FrameLayout) layout1
								.findViewById(R.id.framelayout1);
						 ImageView imgcheck_mark1=(ImageView) layout1
								.findViewById(R.id.imgcheck_mark1);
						 imgcheck_mark1.setImageResource(R.drawable.v);
						 framecross1.setVisibility(View.INVISIBLE);
							framelayout1.setVisibility(View.INVISIBLE);
						}else if(g%3==2){
							FrameLayout framecross2=(FrameLayout) layout1
									.findViewById(R.id.framecross2);
							FrameLayout framelayout2=(FrameLayout) layout1
									.findViewById(R.id.framelayout2);
							 ImageView imgcheck_mark2=(ImageView) layout1
									.findViewById(R.id.imgcheck_mark2);
							 imgcheck_mark2.setImageResource(R.drawable.v);
							 framecross2.setVisibility(View.INVISIBLE);
								framelayout2.setVisibility(View.INVISIBLE);
							}
					}
					for(int ck=0;ck<listCheck.size();ck++){
						listCheck.set(ck, 0);
					}
				}
			});
			
			framelayout0.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles the flag for this slot's book and swaps the check image to match: 0
					// becomes 1 with vv shown, 1 becomes 0 with v shown.
					int ischeked=(Integer) listCheck.get(kk*3);
					if(ischeked==0){
						imgcheck_mark0.setImageResource(R.drawable.vv);
						
						listCheck.set(kk*3, 1);
					}else if(ischeked==1){
						imgcheck_mark0.setImageResource(R.drawable.v);
						listCheck.set(kk*3, 0);
					}
				}
			});	
			framelayout1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int ischeked=(Integer) listCheck.get(kk*3+1);
					if(ischeked==0){
						imgcheck_mark1.setImageResource(R.drawable.vv);
						listCheck.set(kk*3+1, 1);
					}else if(ischeked==1){
						imgcheck_mark1.setImageResource(R.drawable.v);
						listCheck.set(kk*3+1, 0);
					}
				}
			});
			framelayout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int ischeked=(Integer) listCheck.get(kk*3+2);
					if(ischeked==0){
						imgcheck_mark2.setImageResource(R.drawable.vv);
						listCheck.set(kk*3+2, 1);
					}else if(ischeked==1){
						imgcheck_mark2.setImageResource(R.drawable.v);
						listCheck.set(kk*3+2, 0);
					}
				}
			});
			// Single-book delete from the cross frame: after confirmation only the database row is
			// removed; the archive, folder and download record stay on disk.
			framecross0.setOnClickListener(new View.OnClickListener() {//点删除x的删除每条图书
				
				@Override
				public void onClick(View v) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
			                context);
					builder.setMessage("是否删除图书");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog,
			                            int which) {
			                    	dialog.dismiss();
			                    	// v is the tapped frame, and its tag is the absolute index set
			                    	// when the row was built.
			                    	int tag=(Integer) v.getTag();
		                			Map map = (Map) listBook.get(tag);
									int appbookkey=new Integer(map.get("AppBookKey")
											.toString());
			                	    db.deleteBook(appbookkey);
									// show() redraws everything hidden, so showDelState is called
									// again to keep the checkboxes and bar visible while click
									// remains true.
									show();
									showDelState();
									if (mPicPopupWindowCb != null){
										mPicPopupWindowCb.onLongClick();
									}
			                    }
			                });
					builder.setNegativeButton("取消",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog,
			                            int which) {
			                    	dialog.dismiss();
			                    }
			                });
					builder.create(2).show();
				}
			});
			framecross1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
			                context);
					builder.setMessage("是否删除图书");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog,
			                            int which) {
			                    	dialog.dismiss();
			                    	int tag=(Integer) v.getTag();
		                			Map map = (Map) listBook.get(tag);
									int appbookkey=new Integer(map.get("AppBookKey")
											.toString());
			                	    db.deleteBook(appbookkey);
									show();
									showDelState();
									if (mPicPopupWindowCb != null){
										mPicPopupWindowCb.onLongClick();
									}
			                    }
			                });
					builder.setNegativeButton("取消",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog,
			                            int which) {
			                    	dialog.dismiss();
			                    }
			                });
					builder.create(2).show();

				}
			});
			framecross2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
			                context);
					builder.setMessage("是否删除图书");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog,
			                            int which) {
			                    	dialog.dismiss();
			                    	int tag=(Integer) v.getTag();
		                			Map map = (Map) listBook.get(tag);
									int appbookkey=new Integer(map.get("AppBookKey")
											.toString());
			                	    db.deleteBook(appbookkey);
									show();
									showDelState();
									if (mPicPopupWindowCb != null){
										mPicPopupWindowCb.onLongClick();
									}
			                    }
			                });
					builder.setNegativeButton("取消",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog,
			                            int which) {
			                    	dialog.dismiss();
			                    }
			                });
					builder.create(2).show();
				}
			});	
			
			// Opens or downloads this book unless edit mode is on.
			ivHotread0.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(click==false){
					Map map = (Map) listBook.get(kk*3);
					int BookCode=new Integer(map.get("BookCode")
							.toString());
					String url=map.get("Url").toString();
					progressBar = (ProgressBar) activity_pipopwindows
							.findViewById(R.id.progressBar1);//直接获得控件的引用
					DownFileImg = (ImageView) activity_pipopwindows
							.findViewById(R.id.DownFile1);
					Map mapstate = new HashMap();
					
					mapstate.put("Code", BookCode);
					mapstate.put("ProgressBar", progressBar);
					mapstate.put("DownFileImg", DownFileImg);
					
					// The widgets of the tapped book are registered before ReadBook, because the
					// posted download code looks them up in DownState by code.
					DownState.add(mapstate);
					ReadBook(BookCode,url);
					}
					
				}
			});
			// Enters edit mode. Returning false leaves the long press unconsumed, so the tap can
			// still reach the click handler on release, which then does nothing because click is
			// already true.
			ivHotread0.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showDelState();
					LinearLayout layoutButtom=(LinearLayout) mMenuView
							.findViewById(R.id.layoutButtom);
					layoutButtom.setVisibility(View.VISIBLE);
					click=true;
					return false;
				}
			});
			ivHotread1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(click==false){
					Map map = (Map) listBook.get(kk*3+1);
					int BookCode=new Integer(map.get("BookCode")
							.toString());
					String url=map.get("Url").toString();
					progressBar = (ProgressBar) activity_pipopwindows
							.findViewById(R.id.progressBar2);//直接获得控件的引用
					DownFileImg = (ImageView) activity_pipopwindows
							.findViewById(R.id.DownFile2);
					Map mapstate = new HashMap();
					mapstate.put("Code", BookCode);
					mapstate.put("ProgressBar", progressBar);
					mapstate.put("DownFileImg", DownFileImg);
					DownState.add(mapstate);
					ReadBook(BookCode,url);
					}
				}
			});
			ivHotread1.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showDelState();
					LinearLayout layoutButtom=(LinearLayout) mMenuView
							.findViewById(R.id.layoutButtom);
					layoutButtom.setVisibility(View.VISIBLE);
					click=true;
					return false;
				}
			});
			ivHotread2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(click==false){
					Map map = (Map) listBook.get(kk*3+2);
					int BookCode=new Integer(map.get("BookCode")
							.toString());
					String url=map.get("Url").toString();
					progressBar = (ProgressBar) activity_pipopwindows
							.findViewById(R.id.progressBar3);//直接获得控件的引用
					DownFileImg = (ImageView) activity_pipopwindows
							.findViewById(R.id.DownFile3);
					Map mapstate = new HashMap();
					mapstate.put("Code", BookCode);
					mapstate.put("ProgressBar", progressBar);
					mapstate.put("DownFileImg", DownFileImg);
					DownState.add(mapstate);
					ReadBook(BookCode,url);
					}
				}
			});
			ivHotread2.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showDelState();
					LinearLayout layoutButtom=(LinearLayout) mMenuView
							.findViewById(R.id.layoutButtom);
					layoutButtom.setVisibility(View.VISIBLE);
					click=true;
					return false;
				}
			});
			// Cells are appended only for slots that hold a book, and empty slots in a short row
			// are hidden, keeping listLayoutItem in step with listBook.
			if(listbook.size()==2){
				listLayoutItem.add(layout1);
				listLayoutItem.add(layout2);
				layout3.setVisibility(View.INVISIBLE);
			}else if(listbook.size()==1){
				listLayoutItem.add(layout1);
				layout3.setVisibility(View.INVISIBLE);
				layout2.setVisibility(View.INVISIBLE);
			}else{
				listLayoutItem.add(layout1);
				listLayoutItem.add(layout2);
				listLayoutItem.add(layout3);
			}

		}
		// Restores progress for each pending book from its saved segments; a download still
		// running is stopped and restarted so it updates the widgets just inflated, not the
		// removed ones.
		for(int i=0;i<ListDownFile.size();i++){
			 Map map = (Map) ListDownFile.get(i);
			 ProgressBar pro=(ProgressBar) map.get("ProgressBar");
			 ImageView Img=(ImageView) map.get("DownFileImg");
			 String Url=(String) map.get("Url");
			 List<DownloadInfo> infos = Dao.getInstance(context).getInfos(Url);
			 int size=0;
			 int compeleteSize=0;
			  // Segment sizes are inclusive ranges: segments 0–499 and 500–999 with 300 and 200
			  // bytes done give size 1000 and progress 500.
			  for (DownloadInfo info : infos) {
                  compeleteSize += info.getCompeleteSize();
                  size += info.getEndPos() - info.getStartPos() + 1;
			  }
			  int code=new Integer(map.get("Code").toString());
			  // A non-null entry means a DownloadTask is registered for this code in the shared
			  // Data store.
			  Map ListDownLoadThread=Data.getInstance().getThread(code);
			  if(ListDownLoadThread!=null){
				  Img.setVisibility(View.VISIBLE);
				  pro.setVisibility(View.VISIBLE);
				  pro.setMax(size);
				  pro.setProgress(compeleteSize);
					// The old task still holds widgets from the previous build, so it is paused
					// and unregistered before a new task is made.
					DownLoadImp temp=(DownLoadImp) ListDownLoadThread.get("thread");
					temp.stop();
					Data.getInstance().delThread(code);
					String url=Url;
					
					String savePathString = Define.getPathBase() +code+".book";
					new MoreDownFile(handler,
					code);
					// The new AsyncTask is created and executed through mHandler on the thread
					// that built the window, as AsyncTask requires the main thread.
					mHandler
					.post(new Runnable() {
						@Override
						public void run() {
							ProgressBar _pro = null;
							ImageView _DownImg=null;
							// Searches ListDownFile at run time for this code's progress bar and
							// icon; the last match wins.
							for(int i=0;i<ListDownFile.size();i++){
								 Map map = (Map) ListDownFile.get(i);
								 int Code=new Integer(map.get("Code").toString());
								 ProgressBar pro=(ProgressBar) map.get("ProgressBar");
								 ImageView DownImg=(ImageView) map.get("DownFileImg");
								  if(Code==code){
									  _pro=pro;
									  _DownImg=DownImg;
								  }
								  }
							DownloadTask downloadTask = new DownloadTask(_DownImg,_pro,new Integer(code).toString());
							downloadTask.execute(url, savePathString, "1");
							Data.getInstance().addThread(code,downloadTask);
						}
					});
				  
			  }else{
				  // No running task, but saved segments exist: the partial progress is shown so
				  // the user can resume by tapping the icon.
				  if(infos.size()>0){
					  Img.setVisibility(View.VISIBLE);
					  pro.setVisibility(View.VISIBLE);
					  pro.setMax(size);
					  pro.setProgress(compeleteSize);
				  }
				  // No saved segments: only the download icon is shown, with no progress bar.
				  if(infos.size()==0){
					  Img.setVisibility(View.VISIBLE);
				  }
			  }
			}	
	}

	/**
	 * Shows the edit-mode controls: the bottom bar, the cancel and other labels, and the checkbox
	 * frame of every cell, choosing slot ids by g % 3.
	 */
	public void showDelState(){
		LinearLayout layoutButtom=(LinearLayout) mMenuView
				.findViewById(R.id.layoutButtom);
		layoutButtom.setVisibility(View.VISIBLE);
		
		 PicpopQuxiao.setVisibility(View.VISIBLE);
		 tvQita.setVisibility(View.VISIBLE);
		for(int g=0;g<listLayoutItem.size();g++){
			LinearLayout layout1=(LinearLayout)  listLayoutItem.get(g);
			if(g%3==0){
			FrameLayout framecross0=(FrameLayout) layout1
					.findViewById(R.id.framecross0);
			FrameLayout framelayout0=(FrameLayout) layout1
					.findViewById(R.id.framelayout0);
			framelayout0.setVisibility(View.VISIBLE);
			}else if(g%3==1){
			FrameLayout	framecross1=(FrameLayout) layout1
					.findViewById(R.id.framecross1);
			FrameLayout framelayout1=(FrameLayout) layout1
					.findViewById(R.id.framelayout1);
			framelayout1.setVisibility(View.VISIBLE);
			}else if(g%3==2){
				FrameLayout framecross2=(FrameLayout) layout1
						.findViewById(R.id.framecross2);
				FrameLayout framelayout2=(FrameLayout) layout1
						.findViewById(R.id.framelayout2);
				framelayout2.setVisibility(View.VISIBLE);
				}
		}
	}
    /**
     * Opens a book when its content.xml exists, unzipping the .book archive first; otherwise it
     * confirms with the user, depending on the Wifi preference and network, and then starts a
     * download.
     */
    public void ReadBook(int BookCode,String Url){
    	// A missing preference reads as empty, which this method treats as downloads being allowed
    	// without WiFi.
    	WIFI= SharedPreferencesUtils.getString(context, "Wifi", "");
    	// content.xml inside the book's folder is the marker that decides between downloading and
    	// opening.
    	File file = new File(Define.getPathBase()+"/"+BookCode+"/"+
	                "content.xml");
			if (!file.exists()) {//书籍内容不存在时先下载
				// "T" means WiFi only: without a WiFi connection a message is shown and nothing
				// starts.
				if(WIFI.equals("T")){
					if (!isWifiConnected(context)) {
						
						DialogUtils
                        .showPopMsgInHandleThread(
                                context,
                                mHandler,
                                "请先开启WIFI");
					}else{
						CustomDialog.Builder builder = new CustomDialog.Builder(
				                context);
						builder.setMessage("确定下载吗？");
						builder.setTitle("提示");
						builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    	dialog.dismiss();
										// The worker thread only computes the paths and constructs
										// MoreDownFile, then hands task creation back to mHandler,
										// since AsyncTask must be created and executed on the main
										// thread.
										final Thread thread = new Thread(new Runnable(){
											 @Override  
						                        public void run () {
						                            //文件保存目录  
						                            String savePathString = Define.getPathBase()+BookCode+".book";  
						                            String url =  Define.BASEIMGADDR
						                                    + "/book/" + Url;  
						                           
						                            new MoreDownFile(handler,
											               BookCode);
						                               
											            mHandler
											                       .post(new Runnable() {
											                                @Override
											                                      public void run() {
											                                	ProgressBar _pro = null;
											 									ImageView _DownImg=null;
											 									// Uses the widgets recorded by the cover tap; since
											 									// DownState keeps every tap, the last entry with
											 									// this code is taken.
											 									for(int i=0;i<DownState.size();i++){
											 										 Map maps = (Map) DownState.get(i);
											 										int Code=new Integer(maps.get("Code").toString());
											 										 ProgressBar pro=(ProgressBar) maps.get("ProgressBar");
											 										 ImageView DownImg=(ImageView) maps.get("DownFileImg");
											 										 if(Code==BookCode){
											 											 _pro=pro;
											 											 _DownImg=DownImg;
											 										 }
											 									}
											 									DownloadTask downloadTask = new DownloadTask(_DownImg,_pro,new Integer(BookCode).toString());
											 									// Parameters are the download URL, the local .book
											 									// path and the thread count as a string, here one
											 									// thread; doInBackground reads them in that order.
											 									downloadTask.execute(url, savePathString, "1");
											 									Data.getInstance().addThread(BookCode,downloadTask);
				                              }
				              });
										
						                            }});
										thread.start();
                                     }
                                });
						 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();
                             }
                         });
						 builder.create(2).show();
						
					}
					
				}else{
				// Downloads are allowed off WiFi, but without WiFi the user is warned about the
				// mobile network before starting.
				if(!isWifiConnected(context)){
					CustomDialog.Builder builder = new CustomDialog.Builder(
			                context);
					builder.setMessage("当前在2G/3G网络环境下，确定下载吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                	dialog.dismiss();
                                	new Thread(new Runnable() {
                                       		
    									@Override
    									public void run() {
				                            //文件保存目录  
				                            String savePathString = Define.getPathBase()+BookCode+".book";  
				                            String url =  Define.BASEIMGADDR
				                                    + "/book/" + Url;  
				                           
				                            new MoreDownFile(handler,
									               BookCode);
				                               
									            mHandler
									                       .post(new Runnable() {
									                                @Override
									                                      public void run() {
									                                	ProgressBar _pro = null;
									 									ImageView _DownImg=null;
									 									for(int i=0;i<DownState.size();i++){
									 										 Map maps = (Map) DownState.get(i);
									 										int Code=new Integer(maps.get("Code").toString());
									 										 ProgressBar pro=(ProgressBar) maps.get("ProgressBar");
									 										 ImageView DownImg=(ImageView) maps.get("DownFileImg");
									 										 if(Code==BookCode){
									 											 _pro=pro;
									 											 _DownImg=DownImg;
									 										 }
									 									}
									 									DownloadTask downloadTask = new DownloadTask(_DownImg,_pro,new Integer(BookCode).toString());
									 									downloadTask.execute(url, savePathString, "1");
									 									Data.getInstance().addThread(BookCode,downloadTask);
						                              }
						              });
    									}
    								}).start();
                                }
                            });
					builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                	dialog.dismiss();
                                }
                            });
					builder.create(2).show();
				}else{
					CustomDialog.Builder builder = new CustomDialog.Builder(
			                context);
					builder.setMessage("确定下载吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                	dialog.dismiss();
								Thread thread = new Thread(new Runnable(){
                               		 @Override  
			                        public void run () {
			                            //文件保存目录  
			                            String savePathString = Define.getPathBase()+BookCode+".book";  
			                            String url = Define.BASEIMGADDR 
			                                    + "/book/" + Url;
			                             
			                            new MoreDownFile(handler,
								               BookCode);
			                                
									            mHandler
									                       .post(new Runnable() {
									                                @Override
									                                      public void run() {
									                                	ProgressBar _pro = null;
									 									ImageView _DownImg=null;
									 									for(int i=0;i<DownState.size();i++){
									 										 Map maps = (Map) DownState.get(i);
									 										int Code=new Integer(maps.get("Code").toString());
									 										 ProgressBar pro=(ProgressBar) maps.get("ProgressBar");
									 										 ImageView DownImg=(ImageView) maps.get("DownFileImg");
									 										 if(Code==BookCode){
									 											 _pro=pro;
									 											 _DownImg=DownImg;
									 										 }
									 									}
									 									DownloadTask downloadTask = new DownloadTask(_DownImg,_pro,new Integer(BookCode).toString());
									 									downloadTask.execute(url, savePathString, "1");
									 									Data.getInstance().addThread(BookCode,downloadTask);
						                              }
						              });
			                            }});
								 thread.start();
                                }
                            });
					 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             dialog.dismiss();
                         }
                     });
					 builder.create(2).show();
				}
				}
			} else {//解压
				// Content exists, so the archive is unpacked again on each open before the reader
				// starts.
				progressDlgEx.simpleModeShowHandleThread();
				new Thread(new Runnable(){
		            @Override
		            public void run() {
		            	try {
		                    if(!FileUtils.isDirExist(Define.getPathBase()+BookCode+"Data")){
		                    FileUtils.isExist(Define.getPathBase()+BookCode+"Data");
		                    }
		                    if(!FileUtils.isDirExist(Define.getPathBase()+BookCode+"/")){
			                    FileUtils.mkDir(Define.getPathBase()+BookCode+"/");
			                    }
		                    // Extracts the whole .book archive into the folder named after the
		                    // book code, overwriting what is there as the unzip utility does.
		                    upZipFile.unZipFile(Define.getPathBase()+BookCode+".book", Define.getPathBase()+BookCode+"/");
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		                finally{
		                	// The progress dialog closes even if unzipping throws; the activity
		                	// below still starts, since the exception is only printed.
		                	progressDlgEx.closeHandleThread();
		                }
		                // Starting the activity must happen on the UI thread, so it is posted;
		                // ContentActivity gets BookCode as an extra and request code 0.
		                mHandler.post(new Runnable() {
		                    @Override
		                    public void run() {
		                       
		                        // 新开 activity 打开书籍
		                    	Activity activity=context;
		                		Intent intent= new Intent(activity,
		                                ContentActivity.class);
		                		intent.putExtra("BookCode", BookCode);
		                		activity.startActivityForResult(intent, 0);
		                    }
		                });
		            }
		        }).start();
			}
			
    }
    
  //判断WIFI是否已连接  
    public static boolean isWifiConnected(Context context) {  
        // Only the WiFi network info is checked, so a mobile or other connection counts as not
        // connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
        return wifiNetworkInfo.isConnected();  
    }  
    /**
     * Shared by deleteFile and deleteDirectory; each writes it and reads it back right away, so
     * the value between calls carries no meaning.
     */
    boolean flag = false;
  /**
   * Returns true whenever the path is an existing regular file, whatever file.delete() reports;
   * directories and missing paths give false.
   */
  public boolean deleteFile(String sPath){
      flag = false;
      file = new File(sPath);
      // 路径为文件且不为空则进行删除
      if (file.isFile() && file.exists()) {
          file.delete();
          flag = true;
      }
      return flag;
  }
  
  /**
   * 删除目录（文件夹）以及目录下的文件
   * @param sPath 被删除目录的文件路径
   * @return 目录删除成功返回true，否则返回false
   */
  public  boolean deleteDirectory(String sPath) {
      //如果sPath不以文件分隔符结尾，自动添加文件分隔符
      if (!sPath.endsWith(File.separator)) {
          // The trailing separator is added before building dirFile; java.io.File normalizes it
          // away, so the check works either way.
          sPath = sPath + File.separator;
      }
      File dirFile = new File(sPath);
      //如果dir对应的文件不存在，或者不是一个目录，则退出
      if (!dirFile.exists() || !dirFile.isDirectory()) {
          return false;
      }
      // Starts true so an empty directory skips the loop and goes straight to deleting itself.
      flag = true;
      //删除文件夹下的所有文件(包括子目录)
      File[] files = dirFile.listFiles();
      // Files go through deleteFile and subfolders recurse; the first false stops the loop and the
      // directory is kept.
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
      // Because deleteFile reports true for any regular file, in practice only a subfolder that
      // fails to delete makes this return false.
      if (!flag) return false;
      //删除当前目录
      if (dirFile.delete()) {
          return true;
      } else {
          return false;
      }
  }
  /**
   * Receives progress messages tagged with a book code and applies them to the matching entries in
   * ListDownFile, so updates land on the widgets of the latest show().
   */
  private Handler handler = new Handler() { //主线程ui更新
	  
      @Override
      public void handleMessage(Message msg) {
    	  // All three keys are parsed before the switch, so every message must carry FileLength,
    	  // BookCode and DownedFileLength, even kinds that do not use them.
    	  Map map = (Map) msg.obj;
    	  int FileLength=new Integer(map.get("FileLength").toString());
    	  int BookCode=new Integer(map.get("BookCode").toString());
    	  int DownedFileLength=new Integer(map.get("DownedFileLength").toString());
    	
          // Runs on the handler's looper thread, so this checks that thread's interrupt flag, not
          // the downloader's.
          if (!Thread.currentThread().isInterrupted()) {
              switch (msg.what) {
              // 0 sets the bar's maximum to the total file length.
              case 0:
            	  for(int i=0;i<ListDownFile.size();i++){
					 Map maps = (Map) ListDownFile.get(i);
					int Code=new Integer(maps.get("Code").toString());
					 ProgressBar pro=(ProgressBar) maps.get("ProgressBar");
					 ImageView DownImg=(ImageView) maps.get("DownFileImg");
					  if(Code==BookCode){
						  pro.setMax(FileLength);
					  }
					  }
                  break;
              // 1 sets the bar to the bytes downloaded so far.
              case 1: 
            	  for(int i=0;i<ListDownFile.size();i++){
					 Map maps = (Map) ListDownFile.get(i);
					int Code=new Integer(maps.get("Code").toString());
					 ProgressBar pro=(ProgressBar) maps.get("ProgressBar");
					  
					  if(Code==BookCode){
						  pro.setProgress(DownedFileLength);
					  }
					  }
            	
                  
                  break;
              // 2 means the download finished: the toast shows, the bar and icon hide for the
              // matching book, and the completion work below runs.
              case 2:
				  Toast.makeText(context, "下载完成",
                          Toast.LENGTH_LONG).show();
				  for(int i=0;i<ListDownFile.size();i++){
						 Map maps = (Map) ListDownFile.get(i);
						int Code=new Integer(maps.get("Code").toString());
						 ProgressBar pro=(ProgressBar) maps.get("ProgressBar");
						 ImageView DownImg=(ImageView) maps.get("DownFileImg");
						  if(Code==BookCode){
							  pro.setVisibility(View.GONE);
					          DownImg.setVisibility(View.GONE);
					          
						  }
				  }
				  // 报告下载和建立 content.xml 标记按书号进行，不依赖页面上是否有这本书的一行
				  {
					          // The report to BookDataService is a network call, so it runs on its
					          // own thread and any exception is only printed.
					          new Thread(new Runnable() {
       		
									@Override
									public void run() {
										 try {
											 BookDataService.downBook(BookCode);
											} catch (Exception e) {
												e.printStackTrace();
											}
									}
								}).start();
						  // The book's folder under .tmp/.tt on external storage is created if
						  // missing, so the empty content.xml below can be made in it.
						  if(!FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath()+"/Android/data/.tmp/.tt/" + BookCode)){
					    	FileUtils.isExist(Environment.getExternalStorageDirectory().getPath()+"/Android/data/.tmp/.tt/" + BookCode);
					      }
						  
						// The empty content.xml works as a marker file; an existing one is left as
						// it is, and a failed create is only printed.
						File f = new File(Environment.getExternalStorageDirectory()
                                .getPath() + "/Android/data/.tmp/.tt/"
                                +BookCode+"/"+"content.xml");
                        if (!f.exists()) {
                                try {
                            f.createNewFile();
                        	} catch (IOException e) {
                                e.printStackTrace();
                        	}
                        }
				  }
                  break;
              // 3 runs the same steps as 2.
              case 3:
				  Toast.makeText(context, "下载完成",
                          Toast.LENGTH_LONG).show();
				  for(int i=0;i<ListDownFile.size();i++){
					 Map maps = (Map) ListDownFile.get(i);
					int Code=new Integer(maps.get("Code").toString());
					 ProgressBar pro=(ProgressBar) maps.get("ProgressBar");
					 ImageView DownImg=(ImageView) maps.get("DownFileImg");
					  if(Code==BookCode){
						  pro.setVisibility(View.GONE);
				          DownImg.setVisibility(View.GONE);
				          
					  }
				  }
				  // 报告下载和建立 content.xml 标记按书号进行，不依赖页面上是否有这本书的一行
				  {
				          new Thread(new Runnable() {

								@Override
								public void run() {
									 try {
										 BookDataService.downBook(BookCode);
										} catch (Exception e) {
											e.printStackTrace();
										}
								}
							}).start();
					  if(!FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath()+"/Android/data/.tmp/.tt/" + BookCode)){
					    	FileUtils.isExist(Environment.getExternalStorageDirectory().getPath()+"/Android/data/.tmp/.tt/" + BookCode);
					      }
						  
						File f = new File(Environment.getExternalStorageDirectory()
                                .getPath() + "/Android/data/.tmp/.tt/"
                                +BookCode+"/"+"content.xml");
                        if (!f.exists()) {
                                try {
                            f.createNewFile();
                        	} catch (IOException e) {
                                e.printStackTrace();
                        	}
                        }
				  }
				  break;
              // 4 reads each entry's widgets but changes nothing.
              case 4:
            	  for(int i=0;i<ListDownFile.size();i++){
     					 Map maps = (Map) ListDownFile.get(i);
     					int code=new Integer(maps.get("Code").toString());
     					 ProgressBar pro=(ProgressBar) maps.get("ProgressBar");
     					 ImageView DownImg=(ImageView) maps.get("DownFileImg");
     					  }
                  break;
              }
          }
      }
  };
  /**
   * One download of one book, bound to the icon and progress bar of the cover that started it;
   * Data registers it by code, and stop() is called through the DownLoadImp interface.
   */
  class DownloadTask extends AsyncTask<String, Integer, LoadInfo> implements DownLoadImp{

      /**
       * Set only in doInBackground; before that the icon's click handler and stop() find null and
       * do nothing.
       */
      Downloader downloader = null;
      String code="";
      String urlstr=null;
      ImageView iv;
      ProgressBar p;
      /**
       * code is the book code as a string; it is passed to the Downloader and parsed back to an
       * int when the task is unregistered.
       */
      public DownloadTask(ImageView iv,ProgressBar p,String code){
      	this.iv = iv;
      	this.p = p;
      	this.code=code;
      }

      
      
      @Override
      public void stop() {
      	// downloader is set only in doInBackground; before that has run there is nothing to pause.
      	if(downloader != null && downloader.isdownloading()){
      		downloader.pause();
      		iv.setImageResource(R.drawable.filedown);
      	}
      }
      
      @Override
      protected void onPreExecute() {
      	// Runs on the main thread before doInBackground: it shows the icon and bar and turns the
      	// icon into a pause/resume toggle.
      	iv.setVisibility(View.VISIBLE);
      	p.setVisibility(View.VISIBLE);
      	iv.setOnClickListener(new View.OnClickListener() {

  			@Override
  			public void onClick(View v) {
  				// Writes the shared WIFI field; a missing preference counts as WiFi only here,
  				// while ReadBook treats it as allowed.
  				WIFI= SharedPreferencesUtils.getString(context, "Wifi", "T");
  				if (downloader == null)
  					return;
  				if (downloader.isdownloading()) {  
                    // 如果当前下载状态为正在下载，则暂停下载  
                    downloader.pause();  
                    iv.setImageResource(R.drawable.filedown);
                    // A paused download is removed from Data, so a later show() does not stop and
                    // restart it.
                    Data.getInstance().delThread(new Integer(code));
              } else { 
            	  if(WIFI.equals("T")){
            		  if(!isWifiConnected(context)){
            			  
            			  DialogUtils
                          .showPopMsgInHandleThread(
                                  context,
                                  mHandler,
                                  "请先开启WIFI");
            		  }else{
            			  // Resuming reloads the saved segment state first, then continues the
            			  // download and shows the pause icon.
            			  downloader.getDownloaderInfors();  
	                       downloader.download();
	                       iv.setImageResource(R.drawable.downpause);
            		  }
            	  }else{
            	  // 如果当前下载状态为暂停或下载出错，则启动下载  
                   downloader.getDownloaderInfors();  
                   downloader.download();  
                   iv.setImageResource(R.drawable.downpause);
            	  }
              }  
  			}
      	});
      }

      /** 
       * 输入参数 String 第一个参数 代表下载地址 第二个参数 代表本地存储地址 第三个参数 代表下载线程数 
       */  
      @Override  
      protected LoadInfo doInBackground(String... params) { 
      	  // params follow the order in ReadBook and show(): URL, local file path, then the thread
      	  // count as a decimal string.
      	  urlstr = params[0];  
          String localfile = params[1];  
          int threadcount = Integer.parseInt(params[2]);  
          // 初始化一个downloader下载器  
          downloader = downloaders.get(urlstr);
          if (downloader == null) {  
              downloader = new Downloader(urlstr, localfile, threadcount,  
                      context, handler,code);  
              downloaders.put(urlstr, downloader);  
          }  
          // A Downloader that is already running yields null, so onPostExecute starts nothing and
          // no second download begins.
          if (downloader.isdownloading())  
              return null;  
          // Prepares the download state on the worker thread; the result drives onPostExecute.
          return downloader.getDownloaderInfors();  
      }  

      /* 启动downloader进行下载 */  
      @Override  
      protected void onPostExecute(LoadInfo loadInfo) {  
  
          // The download starts from the main thread once the LoadInfo is ready, and the icon
          // switches to pause.
          if (loadInfo != null) {  
              downloader.download();  
              iv.setImageResource(R.drawable.downpause);  
          }  
      }
      
  }
}
