/*
 * Runs a three-page swipeable guide in a DetialGallery and, when the user taps through the last
 * page, hands over to MainFrameActivity. onCreate resets the static mps to three entries, which
 * sets the adapter's page count, then decodes six bitmaps. ImageAdapter.getView pairs these up per
 * page and records every ImageView in listIv. The last page's click handler saves the isGuide
 * setting and rebuilds folders on external storage. It then frees the bitmaps in two steps: the
 * first four at once, the last two one second after finish(), on the main thread. JPush is paused
 * and resumed with the activity.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.valnenix.utils.FileUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DetialGallery;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class GuideActivity extends Activity{
	/**
	 * Static, so it outlives this activity; each onCreate clears it and adds the three pages, so
	 * the adapter's page count stays three.
	 */
	public static List mps=new ArrayList();
	/**
	 * Used by getView, so it must be set before the adapter is attached and the gallery asks for
	 * pages.
	 */
	LayoutInflater factory;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the worker
	 * thread run there and may touch views.
	 */
	private Handler mHandler=new Handler();
	private DetialGallery gallery=null;
	File file;
	/**
	 * Page 1 shows bm1 and bm2, page 2 shows bm3 and bm4, and page 3 shows bm5 and bm6. The first
	 * four are recycled as soon as the last page is tapped, the last two a second later.
	 */
	Bitmap bm1=null;Bitmap bm2=null;Bitmap bm3=null;
	Bitmap bm4=null;Bitmap bm5=null;Bitmap bm6=null;
	Timer timer=null;
	private List list = new ArrayList();
	private List listBm = new ArrayList();
	/**
	 * Result shared by DeleteFolder, deleteFile and deleteDirectory; the recursive calls overwrite
	 * it, so it only holds the latest call's outcome.
	 */
	boolean flag=false;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mps.clear();
        mps.add(1);
        mps.add(2);
        mps.add(3);
        setContentView(R.layout.activity_guide);
    	factory=LayoutInflater.from(this);
    	gallery=(DetialGallery) findViewById(R.id.gallery);
    	ImageAdapter adapter=new ImageAdapter(this);
    	gallery.setAdapter(adapter);
    	
    	// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 720 by 1280 page takes
    	// about 1.8 MB rather than 3.7 MB. The purgeable flags let the Android releases that
    	// honour them drop and re-decode the pixel data under memory pressure.
    	BitmapFactory.Options opt = new BitmapFactory.Options();  
    	opt.inPreferredConfig = Bitmap.Config.RGB_565;  
    	opt.inPurgeable = true;  
    	opt.inInputShareable = true; 
        //获取资源图片
    	InputStream is = getResources().openRawResource(R.drawable.diwen_01); 
        bm1 = BitmapFactory.decodeStream(is,null,opt);  
    	
        InputStream is1 = getResources().openRawResource(R.drawable.padban_03);
        bm2 = BitmapFactory.decodeStream(is1,null,opt);  
        // diwen_01 is decoded again for bm3 and bm5 rather than reusing bm1, so each is its own
        // bitmap and bm1 can be recycled while page 3 still draws bm5.
        bm3 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.diwen_01),null,opt);
        bm4 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.padban3_03),null,opt); 
        bm5 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.diwen_01),null,opt);
        bm6 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.guidet),null,opt);
        // Asks the gallery to rebuild any page it built before the bitmaps were decoded, when bm1
        // to bm6 were still null.
        adapter.notifyDataSetChanged();
    }
	
	public void startTimer(){
	}
	
	public class ImageAdapter extends BaseAdapter{
		private Context mContext;
		List listIv=new ArrayList();

		public ImageAdapter(Context context) {
			mContext=context;
		}

		@Override
		public int getCount() {
			return mps.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layouts;
			// Position 0 gets guide_two, position 1 gets guide_three, and every other position
			// gets guide_main with the click area. convertView is not reused, so each call
			// inflates a fresh page and adds its two ImageViews to listIv, which therefore holds
			// every view handed out so far.
			if((position+1)==1){
				layouts=(LinearLayout) factory.inflate(R.layout.guide_two, null);
				ImageView iv1=(ImageView) layouts.findViewById(R.id.iv1);
				ImageView iv2=(ImageView) layouts.findViewById(R.id.iv2);
				iv1.setImageBitmap(bm1);
				iv2.setImageBitmap(bm2);
				listIv.add(iv1);
				listIv.add(iv2);
			}else if((position+1)==2){
				layouts=(LinearLayout) factory.inflate(R.layout.guide_three, null);
				ImageView iv1=(ImageView) layouts.findViewById(R.id.iv1);
				ImageView iv2=(ImageView) layouts.findViewById(R.id.iv2);
				iv1.setImageBitmap(bm3);
				iv2.setImageBitmap(bm4);
				listIv.add(iv1);
				listIv.add(iv2);
			}else{
				layouts=(LinearLayout) factory.inflate(R.layout.guide_main, null);
				ImageView iv1=(ImageView) layouts.findViewById(R.id.iv1);
				ImageView iv2=(ImageView) layouts.findViewById(R.id.iv2);
				iv1.setImageBitmap(bm5);
				iv2.setImageBitmap(bm6);
				listIv.add(iv1);
				listIv.add(iv2);
				LinearLayout click=(LinearLayout) layouts.findViewById(R.id.ClickNext);
				click.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap after finish() has begun returns here, so the cleanup below, which
						// recycles and nulls bm1 to bm4, does not run twice.
						if(GuideActivity.this.isFinishing()) return;
						Activity act = GuideActivity.this;
						Intent intent = new Intent(act,MainFrameActivity.class);
						act.startActivityForResult(intent, 0);
						// Saved before the storage work, so the setting is kept even if that work
						// throws.
						SharedPreferencesUtils.put(GuideActivity.this, "isGuide", "1");
						
						try {
							// Deletes .tmp/.tt with everything in it; the checks below then walk
							// from /Android down to .tt and pass each missing level to
							// FileUtils.isExist.
							DeleteFolder(Environment.getExternalStorageDirectory().getPath()+"/Android/data/.tmp/.tt/");
							
							// When the ebook folder is missing, three empty files named i.book,
							// book.xml and info.xml are created in it. createNewFile throws
							// IOException if the folder still doesn't exist; the catch then skips
							// all later folder steps, while the bitmap cleanup below still runs.
							if(!FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath()+"/ebook")){
								FileUtils.isExist(Environment.getExternalStorageDirectory().getPath()+"/ebook");
								File fileFont = new File(Environment.getExternalStorageDirectory().getPath()+"/ebook/"+"i.book");
							    fileFont.createNewFile();
							    File fileBook = new File(Environment.getExternalStorageDirectory().getPath()+"/ebook/"+"book.xml");
							    fileBook.createNewFile();
							    File fileInfo = new File(Environment.getExternalStorageDirectory().getPath()+"/ebook/"+"info.xml");
							    fileInfo.createNewFile();
							}
							if(!FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath()+"/Android")){
								FileUtils.isExist(Environment.getExternalStorageDirectory().getPath()+"/Android");
							}
							if(!FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath()+"/Android/data/")){
								FileUtils.isExist(Environment.getExternalStorageDirectory().getPath()+"/Android/data/");
							}
							if(!FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath()+"/Android/data/.tmp/")){
								FileUtils.isExist(Environment.getExternalStorageDirectory().getPath()+"/Android/data/.tmp/");
							}
							if(!FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath()+"/Android/data/.tmp/.tt")){
								FileUtils.isExist(Environment.getExternalStorageDirectory().getPath()+"/Android/data/.tmp/.tt/");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Clears every view not showing bm5 or bm6 before bm1 to bm4 are recycled,
						// since drawing a recycled bitmap throws.
						for(int i=0;i<listIv.size();i++){
							ImageView iv=(ImageView) listIv.get(i);
							Drawable d=iv.getDrawable();
							Bitmap b=(d instanceof BitmapDrawable)?((BitmapDrawable) d).getBitmap():null;
							if(b!=bm5&&b!=bm6) iv.setImageBitmap(null);
						}
						// Recycled only after the loop above has taken them off their views.
						bm1.recycle();
						bm2.recycle();
						bm3.recycle();
						bm4.recycle();
						bm1=null;
						bm2=null;
						bm3=null;
						bm4=null;
						// finish() comes before bm5 and bm6 are freed because the last page, still
						// on screen while the activity closes, draws them.
						finish();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The one-second wait lets the closing page stop drawing bm5
									// and bm6. The recycling is then posted to mHandler, so it and
									// the view updates run on the main thread.
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										bm5.recycle();
										bm6.recycle();
										bm5=null;
										bm6=null;
										// Covers every view, so whichever ones still show bm5
										// and bm6 are cleared.
										for(int i=0;i<listIv.size();i++){
											ImageView iv=(ImageView) listIv.get(i);
											iv.setImageBitmap(null);
										}
									}
								});
							}
						}).start();
					}
				});
			}
			return layouts; 
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Keeps JPush in step with the activity's lifecycle: resumePush here,
		// JPushInterface.onPause in onPause.
		JPushInterface.resumePush(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	/**
	 * Returns false when nothing exists at sPath. Otherwise it hands a file to deleteFile and a
	 * folder to deleteDirectory and returns their result, which is also left in flag.
	 */
	public boolean DeleteFolder(String sPath) {
        flag = false;
        file = new File(sPath);
        if (!file.exists()) {
            return flag;
        } else {
            if (file.isFile()) {
                return deleteFile(sPath);
            } else {
                return deleteDirectory(sPath);
            }
        }
    }
	
	/**
	 * Overrides Context.deleteFile, which normally takes a file name inside the app's private
	 * storage, so on this activity the argument is a full path instead; returns false when sPath
	 * is not an existing file.
	 */
	@Override
	public boolean deleteFile(String sPath) {
        flag = false;
        file = new File(sPath);
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }
    
    public boolean deleteDirectory(String sPath) {
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // A missing path or a plain file gives false without touching flag.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        // Works depth-first: files are deleted and subfolders recursed, stopping at the first
        // failure. For example, for .tt holding a.txt and sub/b.txt, a.txt goes first, then b.txt
        // and sub, then .tt itself at the end.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            }
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        // After a failure the folder is left in place, since File.delete only removes an empty
        // directory.
        if (!flag) return false;
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }
}
