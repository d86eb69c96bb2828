/*
 * Builds one book page as an Android view. The page map from ParseBook supplies a background image
 * and a list of typed controls (text, clickable area, line question, 360 picture, picture, voice,
 * video, tags). Each control is placed on an absolute layout at the rectangle ConvertPoint gives
 * for the current width and height. show builds those views and records them in listControl and
 * listViewControl; onPause stops and removes them, and onResume rebuilds them only once
 * listControl is empty, then reloads saved notes and any saved freehand drawing. Videos keep
 * per-cid play-state maps in listMenu1, paired by index with their control bars in listMenu, so
 * starting one pauses the others and a full-screen player can hand its position back through
 * onActivityResult. In thumbnail mode the page is drawn small, with cached still frames instead of
 * video players and no voice players.
 */
package com.valnenix.ebook.play;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.valnenix.config.Define;
import com.valnenix.ebook.R;
import com.valnenix.ebook.VideoPlayActivity;
import com.valnenix.utils.CRect;
import com.valnenix.utils.CustomDialog;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DensityUtil;
import com.valnenix.utils.ui.WindowsBase;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onResume, onPause and onActivityResult override WindowsBase hooks. The full-screen button casts
 * getContext to Activity, so the view must be created with an Activity context for that button to
 * work.
 */
public class PageView extends WindowsBase {
	
	AbsoluteLayout absoluteLayout;
	/**
	 * Page description from ParseBook, chosen by pageType in the constructor. show reads its
	 * Controls, ListlineQuestion and ListTkQuestion entries, and onResumeBg reads its bg file
	 * name. It stays null for pageType values other than 0 and 1, and both of those methods
	 * dereference it.
	 */
	private Map mapPage = null;
	LinearLayout layoutFullScreen;
	/**
	 * Target size in pixels that ConvertPoint maps book coordinates onto. onResume overwrites both
	 * with the 120 by 80 dp thumbnail size when isThumbnail is set, and nothing here restores the
	 * screen values afterwards.
	 */
	private int width;
	private int height;
	private boolean ISScreen = false;
	private boolean isClick = true;
	/**
	 * Created by show the first time a page with a line question is built while the LineQuestion
	 * host is still empty. onResume and onPause forward to it only when it exists.
	 */
	public DrowLine drowLine = null;
	private ViewFlipper viewFlipper;
	/**
	 * Guards a tap on a video box so a second 3 second hide timer isn't scheduled while one is
	 * pending. The runnable that the timer posts sets it back to false.
	 */
	private boolean VoideClick = false;
	LinearLayout LineQuestion;
	/**
	 * Voice players built by show, kept so that starting one can pause the others. onResume clears
	 * it before a rebuild because show only appends.
	 */
	List listVoice = new ArrayList();
	LinearLayout layout;
	Context context;
	/**
	 * onResume reads this as the page index for ParseNote and for the saved drawing's file name.
	 * Nothing in this class assigns it, so callers must set it before onResume.
	 */
	public int idx;
	public int BookCode;
	AbsoluteLayout note;
	int isPalying;
	private ImageView BgImg;
	public int pid;

	private int pageType;
	/**
	 * Reads the screen size, inflates the page layout and loads the page map for pageType; for
	 * pageType 1 it also sizes and places the main panel.
	 */
	public PageView(Context context, int pid, int pageType, int BookCode) {
		super(context);
		
		DisplayMetrics mDisplayMetrics2 = getResources().getDisplayMetrics();
		height = mDisplayMetrics2.heightPixels;
		width = mDisplayMetrics2.widthPixels;
		// In portrait the height becomes a 4:3 box derived from the width. For example, a 720 px
		// wide screen gives height 720 * 480 / 640 = 540.
		if (!isScreenChange()) {
			height=width * 480 / 640;
		}
		this.pid = pid;
		this.pageType = pageType;
		this.context = context;
		this.BookCode = BookCode;
		// The inflated layout holds every container the class uses (background, note layer,
		// drawing host, line-question host, control-bar host, sub-page host and the control
		// layout). The findViewById calls below search this view's children, so they must come
		// after addView.
		layout =  (LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_page, null);
		addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		BgImg = (ImageView) findViewById(R.id.BgImg);
		note = (AbsoluteLayout) findViewById(R.id.note);
		LinearLayout HuaTu = (LinearLayout) findViewById(R.id.HuaTu);
		LineQuestion = (LinearLayout) findViewById(R.id.LineQuestion);
		layoutFullScreen = (LinearLayout) findViewById(R.id.layoutFullScreen);
		subPage = (AbsoluteLayout) findViewById(R.id.SubPage);
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		// The freehand drawing view fills the HuaTu container. onResume may load a saved drawing
		// into it, and onPause releases it.
		bDrawl = new Drawl(HuaTu.getContext());
		HuaTu.addView(bDrawl, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// pageType 0 loads an ordinary page. pageType 1 loads a page from getVPage whose own w and
		// h size the main panel; the panel goes to its converted x,y when both are given, and is
		// centred otherwise.
		if (pageType == 0) {
			mapPage = ParseBook.getInstance().getPage(pid);
		}else if(pageType == 1){
			mapPage = ParseBook.getInstance().getVPage(pid);
			
			int w = new Integer(mapPage.get("w").toString());
			int h = new Integer(mapPage.get("h").toString());
			
			String x = mapPage.get("x").toString();
			String y = mapPage.get("y").toString();
			if ( x != null && y != null && !x.equals("") &&  !y.equals("")) {
				int x1 = new Integer(x);
				int y1 = new Integer(y);
				CRect res = ConvertPoint.convert(x1, y1, w, h, width, height);
				int Msw = res.width;
				int Msh = res.height;
				int Msx = res.x;
				int Msy = res.y;
				
				// www and hhh keep the converted panel size for onResumeBg, which scales a
				// pageType 1 background to exactly this size.
				www=Msw;
		    	hhh=Msh;
		    	
				ViewGroup.LayoutParams pp = main.getLayoutParams();
				pp.width = Msw;
				pp.height =Msh;
				main.setX(Msx);
				main.setY(Msy);
			}else{
				CRect res = ConvertPoint.convert(0, 0, w, h, width,height);
				int Msw = res.width;
				int Msh = res.height;
		    	
		    	www=Msw;
		    	hhh=Msh;
		    	
				ViewGroup.LayoutParams pp = main.getLayoutParams();
				pp.width = Msw;
				pp.height =Msh;
				// Centring example: on a 1280 by 720 target with a converted 800 by 600 panel, the
				// panel goes to x = 640 - 400 = 240 and y = 360 - 300 = 60.
				main.setX(width/2 - Msw/2);
				main.setY(height/2 - Msh/2);
			}
			
			
		}
		viewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
		
		// show adds every page control to this layout with absolute positions, and onPause removes
		// them again.
		absoluteLayout = (AbsoluteLayout) findViewById(R.id.absoluteLayout);
	}
	/**
	 * Each video's seek-bar listener schedules this on that video's handler 5 s after a drag ends,
	 * and removes it when a new drag begins.
	 */
	private Runnable hideRunnable = new Runnable() {
        public void run() {
        	
        }
    };
	int time;
	private int threshold;
	private int lastX;
	private int lastY;
	private float mLastMotionX;
	private float mLastMotionY;
	private int startX;
	private int startY;
	int videoidx = -1;
	/**
	 * Rebuilds the page after onPause. mmvideoidx is reset first, so the control-bar tags that
	 * show hands out start again at 0 and match the indexes of listMenu after it is cleared below.
	 */
	@Override
	public void onResume() {
		mmvideoidx = 0;
		// Thumbnail mode redraws the background and rebuilds the controls at a fixed 120 by 80 dp
		// size on each resume, without the listControl check used further down. show skips voice
		// controls in this mode.
		if (isThumbnail) {
			onResumeBg();
			int w = DensityUtil.dip2px(getContext(), 120);
			int h = DensityUtil.dip2px(getContext(), 80);
			width = w;
			height = h;
			show();
		}
		// The note layer is emptied and refilled from what ParseNote holds for this BookCode and
		// idx, so note views placed on screen since that data was written are replaced.
		note.removeAllViews();
		listNote.clear();
		ParseNote.getInstance().parseNote(BookCode, idx);
		// Only the first entry of ListNotePage is read, and only for pageType 0. Each note's X and
		// Y are parsed from strings and used as pixel positions as they are, while thumbnails
		// stack every note at 20,20.
		if (ParseNote.getInstance().ListNotePage.size() > 0 && pageType == 0) {
			List<Map> list = ParseNote.getInstance().ListNotePage;
			List Notes = (List) ParseNote.getInstance().ListNotePage.get(0).get("Notes");
			for (int k = 0; k < Notes.size(); k++) {
				Map mapNote = (Map) Notes.get(k);
				int x = new Integer(mapNote.get("X").toString());
				int y = new Integer(mapNote.get("Y").toString());
				String text = mapNote.get("text").toString();
				if (isThumbnail) {
					addNote(20, 20, text);
				}else{
					addNote(x, y, text);
				}
				
			}
		}
		if (!isThumbnail) {
			// A saved drawing is the file idx + HuiTu.seven in the book's Data folder, and an
			// empty file is ignored. The drawing view is started before the bitmap is handed over,
			// and the local bitmap is recycled right after setBitmap returns.
			File file = new File(Define.getPathBase()+BookCode+"Data/"+idx+"HuiTu.seven");
			
			if (file.exists() && pageType == 0) {
				if (file.length() != 0) {
					Bitmap bm = getLoacalBitmap(Define.getPathBase()+BookCode+"Data/"+idx+"HuiTu.seven");
					if (bm != null) {
						bDrawl.start();
						bDrawl.setBitmap(bm);
						bm.recycle();
					}
					
				}
				
			}
			if (drowLine != null) {
				drowLine.onResume();
			}
			
			// Controls are rebuilt only when onPause has emptied listControl, so a second onResume
			// without a pause adds no duplicate views. The bar list, bar host and voice list are
			// cleared first because show appends to them.
			if (listControl.size() == 0) {
				listMenu.clear();
				layoutFullScreen.removeAllViews();
				listVoice.clear();
				show();
			}
		}
		
		
	}
	
	/**
	 * Detaches the background before recycling it, so the ImageView never draws a recycled bitmap.
	 * onPause calls this only in thumbnail mode.
	 */
	public void onPauseBg(){
		BgImg.setImageBitmap(null);
		if (bmBg != null && !bmBg.isRecycled()) {
			bmBg.recycle();
			bmBg = null;
		}
	}
	private Bitmap bmBg = null;
	/**
	 * Decodes the page's bg resource and scales it to a size that depends on the mode. Thumbnails
	 * get a sixth of the screen width by a fifth of its height (a 1920 by 1080 screen gives 320 by
	 * 216), pageType 0 gets half of width and height, and pageType 1 gets www by hhh. If the file
	 * can't be decoded, the background stays empty.
	 */
	public void onResumeBg(){
		// Any earlier background is cleared and recycled first, so repeated calls don't keep two
		// bitmaps alive.
		BgImg.setImageBitmap(null);
		if (bmBg != null && !bmBg.isRecycled()) {
			bmBg.recycle();
			bmBg = null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		String bg = mapPage.get("bg").toString();
		Bitmap bm= BitmapFactory.decodeFile(Define.getPathBase()+BookCode+"/Resource/"+bg, options);
		if ( bm != null) {
			if (isThumbnail) {
				int w = SystemUtil.getScreenWidth(getContext());
				int h = SystemUtil.getScreenHeight(getContext());
				Bitmap bm1 = ImageUtils.scaleBitmap(bm, w / 6,h / 5);
				bm.recycle();
				BgImg.setImageBitmap(bm1);
			}else{
				if (pageType == 0) {
					Bitmap bm1 = ImageUtils.scaleBitmap(bm, width/2,height/2);
					bm.recycle();
					BgImg.setImageBitmap(bm1);
				}else if(pageType == 1){
					Bitmap bm1 = ImageUtils.scaleBitmap(bm, www,hhh);
					bm.recycle();
					BgImg.setImageBitmap(bm1);
				}
				
			}
		}
	}
	
	/**
	 * Hands the pen action straight to the drawing view.
	 */
	public void startDraw(){
		bDrawl.startByClickPen();
	}
	
	/**
	 * Undoes what show built so the next onResume sees an empty listControl and rebuilds. The
	 * play-state maps in listMenu1 are kept and only their timers are cancelled, so a video keeps
	 * its stored playTime across a pause.
	 */
	@Override
	public void onPause() {
		// Picture bitmaps made by show are recycled here. The ImageViews still holding them are
		// removed from the layout by the loop below.
		for (int i = 0; i < listImg.size(); i++) {
			Bitmap bm = (Bitmap) listImg.get(i);
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		listImg.clear();
		if (isThumbnail) {
			onPauseBg();
		}
		bDrawl.release();
		if (drowLine != null) {
			drowLine.onPause();
		}
		// Each recorded control is stopped according to its type and then removed from the layout.
		// For a video, control is the wrapping FrameLayout and control1 is the video view inside
		// it.
		for (int i = 0; i < listViewControl.size(); i++) {
			
			Map map = (Map) listViewControl.get(i);
			String type = map.get("type").toString();
			if (type.equals("video")) {
				VideoView video = (VideoView) map.get("control1");
				video.setVisibility(View.GONE);
				if (video.isPlaying()) {
					video.pause();
				}
			}
			
			if (type.equals("voice")) {
				Voiceplayer voice = (Voiceplayer) map.get("control");
				voice.vociePause();
				
			}
			if (type.equals("360pic")) {
				RotatPicture rot = (RotatPicture) map.get("control");
				rot.onPause();
			}
			View view = (View) map.get("control");
			absoluteLayout.removeView(view);
		}
		
		// Stops the once-per-second progress updates of every known video, including videos from
		// earlier builds.
		for (int i = 0; i < listMenu1.size(); i++) {
			cancelTimer((Map) listMenu1.get(i));
		}
		note.removeAllViews();
		listControl.clear();
		listNote.clear();
		listViewControl.clear();
	}

	/** Cancels and forgets the progress timer that a video's play-state map holds, if any. */
	private static void cancelTimer(Map playState) {
		// Removing the timer instead of just reading it means a second call for the same map finds
		// null and does nothing.
		Timer timer = (Timer) playState.remove("timer");
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Control-bar views for the videos of the current build, in build order. An entry's index
	 * equals the tag set on it and the currentVideoIdx captured by its listeners.
	 */
	List listMenu = new ArrayList();
	/**
	 * One play-state map per video cid, holding cid and playTime (a string or an Integer), plus
	 * the video view, llayout2 overlay, ImgPLay1 and the current timer once built. Nothing in this
	 * class clears it, so a rebuild finds the existing map by cid and overwrites its view entries.
	 */
	List listMenu1 = new ArrayList();
	Map mapPlayState = null;
	
	public Drawl bDrawl;
	/**
	 * One entry per added view with its type, cid and control (plus control1 for videos); onPause
	 * walks it to stop and remove views.
	 */
	private List listViewControl = new ArrayList();
	/**
	 * Holds type, cid, view and converted bounds Msx, Msy, Msw, Msh for each control (tags get no
	 * bounds). ImageViewEx and DrowLine receive this same list object, and its emptiness tells
	 * onResume whether to rebuild.
	 */
	List listControl = new ArrayList();
	List listNote = new ArrayList();
	/**
	 * Walks the page's Controls list once, builds a view for each recognised type and adds it at
	 * its converted rectangle. Entries without a type are skipped, and unknown types add nothing.
	 * Numeric fields are parsed from their string form, so a missing or non-numeric x, y, w, h or
	 * cid throws. The line-question view is attached after the loop because it needs the finished
	 * listControl.
	 */
	public void show(){
		boolean hasLineQuestion = false;
		List Controls = (List) mapPage.get("Controls");
		List ListlineQuestion = (List) mapPage.get("ListlineQuestion");
		List ListTkQuestion = (List) mapPage.get("ListTkQuestion");
		
		for (int i = 0; i < Controls.size(); i++) {
			Map mapControls = (Map) Controls.get(i);
			if (!mapControls.containsKey("type")) {
				continue;
			}
			String type = mapControls.get("type").toString();
			
			if (type.equals("text")) {
				int x = new Integer(mapControls.get("x").toString());
				int y = new Integer(mapControls.get("y").toString());
				int w = new Integer(mapControls.get("w").toString());
				int h = new Integer(mapControls.get("h").toString());
				int cid = new Integer(mapControls.get("cid").toString());
				String text = mapControls.get("text").toString();
				int fontcolor = new Integer(mapControls.get("fontcolor").toString());
				int fontsize = new Integer(mapControls.get("fontsize").toString());
				CRect res = ConvertPoint.convert(x, y, w, h, width, height);
				// The font size is converted as a height from a zero origin, so it scales like the
				// box. The resulting pixels are turned back into dp for setTextSize, whose
				// single-argument form takes sp units.
				CRect res1 = ConvertPoint.convert(0, 0, 0, fontsize, width, height);
				int Msw = res.width;
				int Msh = res.height;
				int Msx = res.x;
				int Msy = res.y;
				
				TextView tv = new TextView(getContext());
				tv.setLineSpacing(0.8f, 0.8f);
				tv.setText(text);
				
				int font = res1.height;
				font = DensityUtil.px2dip(getContext(), font);
				tv.setTextSize(font);
				tv.setTextColor(fontcolor);
				Map mapControl = new HashMap();
				mapControl.put("control", tv);
				mapControl.put("cid", cid);
				mapControl.put("type", type);
		    	
		    	mapControl.put("Msw", Msw );
		    	mapControl.put("Msh", Msh );
		    	mapControl.put("Msx", Msx);
		    	mapControl.put("Msy", Msy );
		    	
				listControl.add(mapControl);
				AbsoluteLayout mainLayout = new AbsoluteLayout(getContext());
				AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
						Msw, Msh, Msx, Msy);

				absoluteLayout.addView(tv, lp1);
				
				Map map = new HashMap();
				map.put("type", type);
				map.put("cid", cid);
				map.put("control", tv);
				listViewControl.add(map);
			}
			
			if (type.equals("area")) {
		
				int x = new Integer(mapControls.get("x").toString());
				int y = new Integer(mapControls.get("y").toString());
				int w = new Integer(mapControls.get("w").toString());
				int h = new Integer(mapControls.get("h").toString());
				int cid = new Integer(mapControls.get("cid").toString());
				// win is handed to the SubPage that opens when this area is tapped.
				final int win = new Integer(mapControls.get("win").toString());
				final LinearLayout linearLayout = new LinearLayout(getContext());
				Map mapControl = new HashMap();
				mapControl.put("control", linearLayout);
				mapControl.put("cid", cid);
				mapControl.put("type", type);
				// Each tap adds a new SubPage that fills the subPage container. Its callback
				// removes that same view, so closing one sub-page leaves any others in place.
				linearLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final SubPage view = new SubPage(context, 1, win, BookCode);
						subPage.addView(view, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						view.setSubPagecb(new SubPage.SubPagecb() {
							
							@Override
							public void OnClick() {
								subPage.removeView(view);
							}
						});
					}
				});
		    	CRect res = ConvertPoint.convert(x, y, w, h, width, height);
				int Msw = res.width;
				int Msh = res.height;
				int Msx = res.x;
				int Msy = res.y;
		    	mapControl.put("Msw", Msw );
		    	mapControl.put("Msh", Msh );
		    	mapControl.put("Msx", Msx);
		    	mapControl.put("Msy", Msy );
				listControl.add(mapControl);
				
				AbsoluteLayout mainLayout = new AbsoluteLayout(getContext());
				AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
						Msw, Msh, Msx, Msy);

				absoluteLayout.addView(linearLayout, lp1);
				
				Map map = new HashMap();
				map.put("type", type);
				map.put("cid", cid);
				map.put("control", linearLayout);
				listViewControl.add(map);
			
			}

			// A line question only reserves an empty LinearLayout at its box. hasLineQuestion
			// makes the DrowLine get created after the loop.
			if (type.equals("linequestion")) {
				hasLineQuestion = true;
				int x = new Integer(mapControls.get("x").toString());
				int y = new Integer(mapControls.get("y").toString());
				int w = new Integer(mapControls.get("w").toString());
				int h = new Integer(mapControls.get("h").toString());
				int cid = new Integer(mapControls.get("cid").toString());
				LinearLayout linearLayout = new LinearLayout(getContext());
				Map mapControl = new HashMap();
				mapControl.put("control", linearLayout);
				mapControl.put("cid", cid);
				mapControl.put("type", type);
				
				CRect res = ConvertPoint.convert(x, y, w, h, width, height);
				int Msw = res.width;
				int Msh = res.height;
				int Msx = res.x;
				int Msy = res.y;
				
				mapControl.put("Msw", Msw );
		    	mapControl.put("Msh", Msh );
		    	mapControl.put("Msx", Msx);
		    	mapControl.put("Msy", Msy );
				listControl.add(mapControl);
				
				AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
						Msw, Msh, Msx, Msy);

				absoluteLayout.addView(linearLayout, lp1);
				
				Map map = new HashMap();
				map.put("type", type);
				map.put("cid", cid);
				map.put("control", linearLayout);
				listViewControl.add(map);
			}
			
			if (type.equals("360pic")) {
				int x = new Integer(mapControls.get("x").toString());
				int y = new Integer(mapControls.get("y").toString());
				int w = new Integer(mapControls.get("w").toString());
				int h = new Integer(mapControls.get("h").toString());
				int cid = new Integer(mapControls.get("cid").toString());
				String src = mapControls.get("src").toString();
				String winstr = mapControls.get("winstr").toString();
				// src and winstr are comma-separated lists. They are handed to RotatPicture along
				// with the converted size and the shared viewFlipper.
				String ImgListArr[] = src.split(",");
				CRect res = ConvertPoint.convert(x, y, w, h, width, height);
				int Msw = res.width;
				int Msh = res.height;
				int Msx = res.x;
				int Msy = res.y;
				String listWin[] = winstr.split(",");
				RotatPicture Img = new RotatPicture(getContext(), ImgListArr,BookCode,Msw,Msh,listWin, viewFlipper);
				
				Map mapControl = new HashMap();
				mapControl.put("control", Img);
				mapControl.put("cid", cid);
				mapControl.put("type", type);
				mapControl.put("Msw", Msw );
		    	mapControl.put("Msh", Msh );
		    	mapControl.put("Msx", Msx);
		    	mapControl.put("Msy", Msy );
				listControl.add(mapControl);
				
				AbsoluteLayout mainLayout = new AbsoluteLayout(getContext());
				AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
						Msw, Msh, Msx, Msy);

				absoluteLayout.addView(Img, lp1);
				
				Map map = new HashMap();
				map.put("type", type);
				map.put("cid", cid);
				map.put("control", Img);
				listViewControl.add(map);
			}
			
			if (type.equals("pic")) {
				int x = new Integer(mapControls.get("x").toString());
				int y = new Integer(mapControls.get("y").toString());
				int w = new Integer(mapControls.get("w").toString());
				int h = new Integer(mapControls.get("h").toString());
				int cid = new Integer(mapControls.get("cid").toString());
				String src = mapControls.get("src").toString();
				CRect res = ConvertPoint.convert(x, y, w, h, width, height);
				int Msw = res.width;
				int Msh = res.height;
				int Msx = res.x;
				int Msy = res.y;
				// ImageViewEx receives the live listControl and absoluteLayout, and this loop is
				// still filling that list when the view is created.
				ImageViewEx Img = new ImageViewEx(getContext(), ListTkQuestion, cid, listControl, absoluteLayout, BookCode);
				Img.setScaleType(ImageView.ScaleType.FIT_XY);
				Map mapControl = new HashMap();
				mapControl.put("control", Img);
				mapControl.put("cid", cid);
				mapControl.put("type", type);
		    	mapControl.put("Msw", Msw );
		    	mapControl.put("Msh", Msh );
		    	mapControl.put("Msx", Msx );
		    	mapControl.put("Msy", Msy );
				listControl.add(mapControl);
				// The decoded file is scaled to the box and the source bitmap recycled. The scaled
				// copy goes into listImg so onPause can recycle it.
				Bitmap bitmap = getLoacalBitmap(Define.getPathBase()+BookCode+"/Resource/"+src);
				Bitmap bm = ImageUtils.scaleBitmap(bitmap, Msw, Msh);
				Img.setImageBitmap(bm);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				
				listImg.add(bm);
				
				AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
						Msw, Msh, Msx, Msy);

				absoluteLayout.addView(Img, lp1);
				
				Map map = new HashMap();
				map.put("type", type);
				map.put("cid", cid);
				map.put("control", Img);
				listViewControl.add(map);
				
				
			}
			// Voice controls exist only outside thumbnail mode. Each one is added with a fixed 300
			// by 120 px size at the converted x,y instead of the converted width and height.
			if (type.equals("voice") && !isThumbnail) {
				int x = new Integer(mapControls.get("x").toString());
				int y = new Integer(mapControls.get("y").toString());
				int w = new Integer(mapControls.get("w").toString());
				int h = new Integer(mapControls.get("h").toString());
				int cid = new Integer(mapControls.get("cid").toString());
				String src = mapControls.get("src").toString();
				CRect res = ConvertPoint.convert(x, y, w, h, width, height);
				int Msw = res.width;
				int Msh = res.height;
				int Msx = res.x;
				int Msy = res.y;
				if (!isThumbnail) {
					final Voiceplayer Voice = new Voiceplayer(getContext(), src, BookCode);
					// When a voice player reports that it started, every other player in listVoice
					// is paused, so starting one stops the rest on this page.
					Voice.setOnVoicePlayerState(new Voiceplayer.OnVoicePlayerState() {
						
						@Override
						public void onState(boolean isPlay) {
							if (isPlay) {
								
								for (int kkk = 0; kkk < listVoice.size(); kkk++) {
									Voiceplayer v = (Voiceplayer) listVoice.get(kkk);
									if (Voice != v) {
										v.pause();
									}							
								}
							}
						}
					});
					listVoice.add(Voice);
					
					Map mapControl = new HashMap();
					mapControl.put("control", Voice);
					mapControl.put("cid", cid);
					mapControl.put("type", type);
					
					mapControl.put("Msw", Msw );
			    	mapControl.put("Msh", Msh );
			    	mapControl.put("Msx", Msx );
			    	mapControl.put("Msy", Msy );
					listControl.add(mapControl);
					
					AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
							300, 120, Msx, Msy);

					absoluteLayout.addView(Voice, lp1);
					
					Map map = new HashMap();
					map.put("type", type);
					map.put("cid", cid);
					map.put("control", Voice);
					listViewControl.add(map);
				}
				
			}
			// Each video gets a control bar inflated into layoutFullScreen and tagged with its
			// build index. It also gets a play-state map, looked up by cid in listMenu1 or created
			// with playTime 0. For example, a page whose second video has cid 7 gets tag 1 and
			// reuses the cid 7 map from an earlier build.
			if (type.equals("video")) {
				int cid = new Integer(mapControls.get("cid").toString());
				LayoutInflater factory = LayoutInflater.from(context);
				final LinearLayout activity_play_menu = (LinearLayout) factory.inflate(R.layout.activity_play_menu, null);
				activity_play_menu.setTag(mmvideoidx);
				// Post-increment: this bar keeps the current value as currentVideoIdx, and the
				// next video on the page gets the next index.
				final int currentVideoIdx = mmvideoidx ++;
				listMenu.add(activity_play_menu);
				
				
				layoutFullScreen.addView(activity_play_menu, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				boolean isFind = false;
				Map map333 = null;
				for (int mm = 0; mm < listMenu1.size(); mm++) {
					Map _map = (Map) listMenu1.get(mm);
					int _cid = new Integer(_map.get("cid").toString());
					if (_cid == cid) {
						isFind = true;
						map333 = _map;
						break;
					}
				}
				Map mapPlayState;
				if (isFind) {
					mapPlayState = map333;
				}else{
					mapPlayState = new HashMap();
				}
				
				if (!isFind) {
					mapPlayState.put("playTime", "0");
					mapPlayState.put("cid", new Integer(cid));
					listMenu1.add(mapPlayState);
				}	
				
				
				LinearLayout FullScreen = (LinearLayout) activity_play_menu.findViewById(R.id.FullScreen);
				final TextView mPlayTime = (TextView) activity_play_menu.findViewById(R.id.play_time);
				final TextView mDurationTime = (TextView) activity_play_menu.findViewById(R.id.total_time);
				final ImageView mPlay = (ImageView) activity_play_menu.findViewById(R.id.play_btn);
				final ImageView ImgScreen = (ImageView) activity_play_menu.findViewById(R.id.ImgScreen);
				final SeekBar mSeekBar = (SeekBar) activity_play_menu.findViewById(R.id.seekbar);
				final Map map1 = mapPlayState;
				
				
				int x = new Integer(mapControls.get("x").toString());
				int y = new Integer(mapControls.get("y").toString());
				int w = new Integer(mapControls.get("w").toString());
				int h = new Integer(mapControls.get("h").toString());
				String src = mapControls.get("src").toString();
				// Video boxes use convert2 rather than the convert used by every other control
				// type.
				CRect res = ConvertPoint.convert2(x, y, w, h, width, height);
				int Msw = res.width;
				int Msh = res.height;
				int Msx = res.x;
				int Msy = res.y;
				
				// Thumbnails show a still frame instead of a player. The micro frame is cached in
				// the static thOnew by cid and shared by every PageView, and only a scaled copy
				// goes into the ImageView.
				if (isThumbnail) {
					Bitmap b = null;
					if (thOnew.containsKey(cid)) {
						b = (Bitmap) thOnew.get(cid);
					}else{
						b = showThumbnail(src);
						thOnew.put(cid, b);
					}
					
					ImageView iv = new ImageView(getContext());
					AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
							Msw, Msh, Msx, Msy);
					absoluteLayout.addView(iv, lp1);
					if (b != null) {
						Bitmap bitmap1 = ImageUtils.scaleBitmap(b, Msw, Msh);
						iv.setImageBitmap(bitmap1);
					}
				}
				
				
				if (!isThumbnail) {
					
					// The video view is stored in the play-state map so other videos' play buttons
					// can pause it and onActivityResult can seek it.
					final MyVideoView video1 = new MyVideoView(getContext());
					mapPlayState.put("video", video1);
					final MyVideoView voide = video1;
					voide.setVideoPath(Define.getPathBase()+BookCode+"/Resource/"+src);
					Map mapControl = new HashMap();
					mapControl.put("control", voide);
					mapControl.put("cid", cid);
					mapControl.put("type", type);
					
					mapControl.put("Msw", Msw );
			    	mapControl.put("Msh", Msh );
			    	mapControl.put("Msx", Msx );
			    	mapControl.put("Msy", Msy );
					listControl.add(mapControl);
					
					
					AbsoluteLayout mainLayout = new AbsoluteLayout(getContext());
					FrameLayout layout = new FrameLayout(getContext());
					ImageView ImgPLay = new ImageView(getContext());
					ImageView ImgPLay1 = new ImageView(getContext());
					// A full-screen-kind frame of the video becomes the poster; it is scaled to
					// the box and the original recycled. If no frame can be made, the poster stays
					// blank.
					Bitmap b = ThumbnailUtils.createVideoThumbnail(Define.getPathBase()+BookCode+"/Resource/"+src, 
							MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
					
					ImgPLay1.setImageResource(R.drawable.video_btn_down);
					
					mapPlayState.put("ImgPLay1", ImgPLay1);
					
					if (b != null) {
						Bitmap bitmap1 = ImageUtils.scaleBitmap(b, Msw, Msh);
						b.recycle();
						ImgPLay.setImageBitmap(bitmap1);
					}
					
					AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
							Msw, Msh, Msx, Msy);
					int wr = DensityUtil.dip2px(getContext(), 50);
					int hr = DensityUtil.dip2px(getContext(), 50);
					int pnum = DensityUtil.dip2px(getContext(), (Msh/2 - 25)/2);
					
					// The FrameLayout stacks three layers in order: the video view, the full-size
					// poster (llayout) and the centred play overlay (llayout2). Both upper layers
					// are hidden when playback starts.
					LinearLayout llayout = new LinearLayout(getContext());
					final LinearLayout llayout2 = new LinearLayout(getContext());
					mapPlayState.put("llayout2", llayout2);

					
					llayout.addView(ImgPLay, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					llayout2.addView(ImgPLay1, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					lp3.gravity = Gravity.CENTER;
					FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					lp4.gravity = Gravity.CENTER;
					lp3.gravity = Gravity.CENTER;
					lp2.gravity = Gravity.CENTER;
					
					absoluteLayout.addView(layout, lp1);
					layout.addView(voide, lp2);
					layout.addView(llayout, lp3);
					layout.addView(llayout2, lp4);
					
					Map map = new HashMap();
					map.put("type", type);
					map.put("cid", cid);
					map.put("control", layout);
					map.put("control1", voide);
					listViewControl.add(map);
					
					// Bound to the looper of the thread that runs show, so the Timer's
					// once-a-second message updates views there. Progress is position * 100 /
					// duration, so 30000 ms of a 120000 ms video gives 25. At position 0, or
					// within the last 100 ms, the label shows 00:00 and the bar resets.
					final Handler mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 1:
								if (voide.getCurrentPosition() > 0) {
									mPlayTime.setText(formatTime(voide.getCurrentPosition()));
									int progress = voide.getCurrentPosition()
											* 100 / voide.getDuration();
									mSeekBar.setProgress(progress);
									
									if (voide.getCurrentPosition() > voide.getDuration() - 100) {
										mPlayTime.setText("00:00");
										mSeekBar.setProgress(0);
									}
									mSeekBar.setSecondaryProgress(voide.getBufferPercentage());
								} else {
									mPlayTime.setText("00:00");
									mSeekBar.setProgress(0);
								}
								break;
							}
						};
					};
					
					//进度条处理
					SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
						
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							mHandler.postDelayed(hideRunnable,
									5000);
						}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							mHandler.removeCallbacks(hideRunnable);
						}
						
						// Only user drags seek the video, using the inverse of the handler's
						// formula: progress 25 of a 120000 ms video seeks to 30000 ms. The
						// handler's own setProgress calls arrive with fromUser false, so they
						// don't feed back into seekTo.
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							if (fromUser) {
								int time = voide.getDuration() * progress / 100;
								voide.seekTo(time);
								
							}
						}
					};
					mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
					
				
					//显示播放控制栏，3秒后隐藏
					layout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A tap on the video box hides the activity's static menu and every
							// control bar, then shows this bar. After 3 s it hides the FullScreen
							// part and restores the menu. The TimerTask runs on the Timer's
							// thread, so it posts back through mHandler before touching views.
							if (VoideClick == false) {
								VoideClick = true;
							}else{
								return;
							}
							
							
							ContentActivity.linearlayoutMenu.setVisibility(View.GONE);
							for (int ii = 0; ii < listMenu.size(); ii++) {
								View view = (View) listMenu.get(ii);
								view.setVisibility(View.GONE);
							}
							activity_play_menu.setVisibility(View.VISIBLE);
							FullScreen.setVisibility(View.VISIBLE);
							Timer timer = new Timer();
							TimerTask task = new TimerTask() {

								@Override
								public void run() {
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											VoideClick = false;
											FullScreen.setVisibility(View.GONE);
											ContentActivity.linearlayoutMenu.setVisibility(View.VISIBLE);
										}
									});
									
								}
							};
							timer.schedule(task, 3000);
						}
					});
					
					//播放
					llayout2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Before this video starts, every other video is paused and its play
							// button and overlay are reset. listMenu1 and listMenu are walked with
							// the same index, so this relies on the kk-th play state belonging to
							// the kk-th control bar.
							for (int kk = 0; kk < listMenu1.size(); kk++) {
								Map mapPlayState = (Map) listMenu1.get(kk);
								MyVideoView voide = (MyVideoView) mapPlayState.get("video");
								if (voide != video1) {
									voide.pause();
									View activity_play_menu = (View) listMenu.get(kk);
									ImageView mPlay11 = (ImageView) activity_play_menu.findViewById(R.id.play_btn);
									mPlay11.setImageResource(R.drawable.video_btn_down);
									View llayout2 = (View) mapPlayState.get("llayout2");
									llayout2.setVisibility(View.VISIBLE);
									ImageView ImgPLay1 = (ImageView) mapPlayState.get("ImgPLay1");
									ImgPLay1.setImageResource(R.drawable.video_btn_down);
								}
							}
							llayout.setVisibility(View.GONE);
							llayout2.setVisibility(View.GONE);
							// start comes before the stored position is applied. A non-zero
							// playTime, which onActivityResult sets after full-screen play, is
							// seeked to once and then reset to 0.
							video1.start();
							
							mPlay.setImageResource(R.drawable.video_btn_on);
							int playTime = new Integer(map1.get("playTime").toString());
							if (playTime != 0) {
								video1.seekTo(playTime);
								map1.put("playTime", "0");
							}
							// Here voide is the outer final alias of video1, not the loop variable
							// above, so the duration belongs to this video.
							mDurationTime.setText(formatTime(voide.getDuration()));
							cancelTimer(map1);
							Timer timer = new Timer();
							map1.put("timer", timer);
							// Each start schedules a new 1 s timer that posts progress updates.
							// The timer from an earlier start of this video is cancelled first.
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									
									// Each tick copies this bar's tag into mmvideoidx on the Timer
									// thread, then asks the handler for a progress update.
									mmvideoidx = new Integer(activity_play_menu.getTag().toString());
									mHandler.sendEmptyMessage(1);
								}
								
							}, 0, 1000);
							
							// Tells onActivityResult which bar and play state a return from full
							// screen belongs to.
							current_video_idx = currentVideoIdx;
						}
						
					});
					
					
					
					
					//播放
					mPlay.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The bar's play button toggles. Pausing shows the overlay again,
							// while starting repeats the overlay's start path but pauses the other
							// videos after this one has started.
							if (video1.isPlaying()) {
								video1.pause();
								mPlay.setImageResource(R.drawable.video_btn_down);
								llayout2.setVisibility(View.VISIBLE);
								ImgPLay1.setImageResource(R.drawable.video_btn_down);
							}else{
								current_video_idx = currentVideoIdx;
								llayout2.setVisibility(View.GONE);
								llayout.setVisibility(View.GONE);
								video1.start();
								
								mPlay.setImageResource(R.drawable.video_btn_on);
								int playTime = new Integer(map1.get("playTime").toString());
								if (playTime != 0) {
									video1.seekTo(playTime);
									map1.put("playTime", "0");
								}
								mDurationTime.setText(formatTime(video1.getDuration()));
								cancelTimer(map1);
								Timer timer = new Timer();
								map1.put("timer", timer);
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										
										mmvideoidx = new Integer(activity_play_menu.getTag().toString());
										mHandler.sendEmptyMessage(1);
									}
									
								}, 0, 1000);
								
								for (int kk = 0; kk < listMenu1.size(); kk++) {
									Map mapPlayState = (Map) listMenu1.get(kk);
									MyVideoView voide = (MyVideoView) mapPlayState.get("video");
									if (voide != video1) {
										voide.pause();
										View activity_play_menu = (View) listMenu.get(kk);
										ImageView mPlay11 = (ImageView) activity_play_menu.findViewById(R.id.play_btn);
										mPlay11.setImageResource(R.drawable.video_btn_down);
										View llayout2 = (View) mapPlayState.get("llayout2");
										llayout2.setVisibility(View.VISIBLE);
										ImageView ImgPLay1 = (ImageView) mapPlayState.get("ImgPLay1");
										ImgPLay1.setImageResource(R.drawable.video_btn_down);
									}
								}
								
								
							}
						}
					});
					//全屏
					ImgScreen.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) { 
							// Full screen sends the current position and file path to
							// VideoPlayActivity. Play is 1 if the inline video was playing (it is
							// paused first) and 0 otherwise, and the result comes back through
							// onActivityResult using the index set here.
							current_video_idx = currentVideoIdx;
							if (video1.isPlaying()) {
								video1.pause();
								llayout2.setVisibility(View.VISIBLE);
								ImgPLay1.setImageResource(R.drawable.video_btn_down);
								mPlay.setImageResource(R.drawable.video_btn_down);
								
								Activity activity =(Activity) getContext();
								Intent intent = new Intent(activity,
										VideoPlayActivity.class);
								intent.putExtra("Time", video1.getCurrentPosition());
								intent.putExtra("Url", Define.getPathBase()+BookCode+"/Resource/"+src);
								intent.putExtra("Play", 1);
								
								activity.startActivityForResult(intent,
										0);
							}else{
								Activity activity =(Activity) getContext();
								Intent intent = new Intent(activity,
										VideoPlayActivity.class);
								intent.putExtra("Time", video1.getCurrentPosition());
								intent.putExtra("Url", Define.getPathBase()+BookCode+"/Resource/"+src);
								intent.putExtra("Play", 0);
								
								activity.startActivityForResult(intent,
										0);
							
							}
							
						}
					}); 
					// On completion the bar returns to its stopped look, and the stored playTime
					// is left unchanged.
					video1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			            public void onCompletion(MediaPlayer mp) {
			            	mPlay.setImageResource(R.drawable.video_btn_down);
							mPlayTime.setText("00:00");
							mSeekBar.setProgress(0);
			            }
			        });
					
					// Returning false reports the error as unhandled, leaving the video view's
					// default error handling in place; this listener only adds a log line.
					video1.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							Log.i("通知", "播放中出现错误");
							return false;
						}
					});
				}
			}
			// A tag is an image on a coloured background that hides itself when tapped, and it
			// stays hidden until an onPause and onResume rebuild the page. The color field is
			// parsed as a signed int colour.
			if (type.equals("tags")) {
				int x = new Integer(mapControls.get("x").toString());
				int y = new Integer(mapControls.get("y").toString());
				int w = new Integer(mapControls.get("w").toString());
				int h = new Integer(mapControls.get("h").toString());
				int cid = new Integer(mapControls.get("cid").toString());
				String src = mapControls.get("src").toString();
				int colors = new Integer(mapControls.get("color").toString());
				CRect res = ConvertPoint.convert(x, y, w, h, width, height);
				int Msw = res.width;
				int Msh = res.height;
				int Msx = res.x;
				int Msy = res.y;
				final LinearLayout linearLayout = new LinearLayout(getContext());
				ImageView imageView = new ImageView(getContext());
				linearLayout.addView(imageView);
				linearLayout.setBackgroundColor(colors);
				Bitmap bitmap = getLoacalBitmap(Define.getPathBase()+BookCode+"/Resource/"+src);
				if (bitmap != null) {
					Bitmap bitmap1 = ImageUtils.scaleBitmap(bitmap, Msw, Msh);
					bitmap.recycle();
					imageView.setImageBitmap(bitmap1);
				}
				
				
				Map mapControl = new HashMap();
				mapControl.put("control", linearLayout);
				mapControl.put("cid", cid);
				mapControl.put("type", type);
				listControl.add(mapControl);
				
				linearLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						linearLayout.setVisibility(View.GONE);
					}
				});
				AbsoluteLayout mainLayout = new AbsoluteLayout(getContext());
				AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
						Msw, Msh, Msx, Msy);

				absoluteLayout.addView(linearLayout, lp1);
				
				Map map = new HashMap();
				map.put("type", type);
				map.put("cid", cid);
				map.put("control", linearLayout);
				listViewControl.add(map);
			}
		}
		// The DrowLine is created only while the LineQuestion host is empty, so later rebuilds
		// keep the first instance. That instance holds the same listControl object, which onPause
		// clears and show refills.
		if (hasLineQuestion) {
			if (LineQuestion.getChildCount() == 0) {
				drowLine = new DrowLine(getContext(), listControl, ListlineQuestion,absoluteLayout, BookCode);
				LineQuestion.addView(drowLine, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
		
	}
	
	/**
	 * Reads the dimensions in a bounds-only first pass, then decodes in ARGB_8888 with a sample
	 * size of 1. decodeFile returns null when the file can't be decoded, and callers check for
	 * that.
	 */
	public Bitmap getLoacalBitmap(String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		int imageHeight = op.outHeight;
		int imageWidth = op.outWidth;
		
		op.inSampleSize = 1;
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		int ratio = imageWidth * imageHeight * 2 / 3000000;
		op.inSampleSize = 1;
		if (ratio >= 1) {
			op.inSampleSize = 1;
		}
		if (ratio >= 4) {
			op.inSampleSize = 1;
		}
		
		op.inJustDecodeBounds = false;
		Bitmap bitmap1 = BitmapFactory.decodeFile(path, op);
		return bitmap1;
	}
	/**
	 * Scaled picture bitmaps created by show; onPause recycles and clears them.
	 */
	private List listImg = new ArrayList();
	/**
	 * Set by the caller before onResume. It switches show, onResume, onResumeBg and onPause to
	 * their thumbnail behaviour.
	 */
	public boolean isThumbnail = false;
	/**
	 * Static cache of micro video frames keyed only by cid, shared by all PageView instances and
	 * never cleared in this class.
	 */
	public static Map thOnew = new HashMap();
	/**
	 * Returns the micro-size frame of the video file in this book's Resource folder, or null when
	 * createVideoThumbnail can't make one.
	 */
	public Bitmap showThumbnail(String src) {
		Bitmap b = ThumbnailUtils.createVideoThumbnail(Define.getPathBase() + BookCode
				+ "/Resource/" + src,
				MediaStore.Images.Thumbnails.MICRO_KIND);
		return b;
	}
	/**
	 * Stays at -1 until a video is started or sent to full screen.
	 */
	int current_video_idx = -1;
	
	/**
	 * Notified after a touch places a new note.
	 */
	private NoteDown noteDown = null;
	public void setNoteDown(NoteDown noteDown){
		this.noteDown = noteDown;
	}
	public interface NoteDown{
		public void noteDowncb();
	}
	AbsoluteLayout subPage;
	/**
	 * When ContentActivity's menustate is 0, the note tool is off and the event is not consumed.
	 * In state 1 a press drops a note at the touch point, and displayXY sets the state back to 0,
	 * so each activation places one note.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (ContentActivity.getInstance().menustate == 0){
			return false;
		}
		if (ContentActivity.getInstance().menustate == 1) {
			int action = event.getAction();
			
			
			if (action == MotionEvent.ACTION_DOWN) {
				displayXY(event.getX(), event.getY());
			}
			
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Places a new note 75 px up and left of the touch, so a press at 300,200 puts it at 225,125.
	 * The note starts expanded. Its buttons delete it after confirmation, collapse it to its icon,
	 * or expand it again.
	 */
	private void displayXY(float x, float y) {
		final NoteDatails noteDatails = new NoteDatails(context);
		listNote.add(noteDatails);
		noteDatails.setX(x - 75);
		noteDatails.setY(y - 75);
		note.addView(noteDatails, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ContentActivity.getInstance().menustate = 0;
		if (noteDown != null) {
			noteDown.noteDowncb();
		}
		
		final LinearLayout LayoutTC = (LinearLayout) noteDatails
				.findViewById(R.id.LayoutTC);
		final ImageView ImgGone = (ImageView) noteDatails
				.findViewById(R.id.ImgGone);
		final ImageView ImgJSB = (ImageView) noteDatails
				.findViewById(R.id.ImgJSB);
		final ImageView ImgDelete = (ImageView) noteDatails.findViewById(R.id.ImgDelete);
		ImgDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
				builder.setMessage("是否删除笔记?");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						note.removeView(noteDatails);
						listNote.remove(noteDatails);
					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create(2).show();
			}
		});
		ImgGone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutTC.setVisibility(View.GONE);
				ImgJSB.setVisibility(View.VISIBLE);
			}
		});
		ImgJSB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutTC.setVisibility(View.VISIBLE);
				ImgJSB.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Recreates a saved note at x,y, collapsed to its icon, with the saved text in its editor. It
	 * is added to listNote like a new note and registers delete and collapse handlers.
	 */
	public void addNote(int x, int y, String text) {
		final NoteDatails noteDatails = new NoteDatails(context);
		noteDatails.setX(x);
		noteDatails.setY(y);
		note.addView(noteDatails, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		final LinearLayout LayoutTC = (LinearLayout) noteDatails
				.findViewById(R.id.LayoutTC);
		final ImageView ImgGone = (ImageView) noteDatails
				.findViewById(R.id.ImgGone);
		final ImageView ImgJSB = (ImageView) noteDatails
				.findViewById(R.id.ImgJSB);
		final ImageView ImgDelete = (ImageView) noteDatails.findViewById(R.id.ImgDelete);
		final EditText EditContent = (EditText) noteDatails.findViewById(R.id.EditContent);
		LayoutTC.setVisibility(View.GONE);
		ImgJSB.setVisibility(View.VISIBLE);
		EditContent.setText(text);
		listNote.add(noteDatails);
		ImgDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
				builder.setMessage("是否删除笔记?");
				builder.setTitle("提示");
				// The view and its listNote entry are removed only on the positive button; the
				// negative button just closes the dialog.
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						note.removeView(noteDatails);
						listNote.remove(noteDatails);
					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create(2).show();
			}
		});
		ImgGone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutTC.setVisibility(View.GONE);
				ImgJSB.setVisibility(View.VISIBLE);
			}
		});
	}

	
	/**
	 * Formats a Date that many ms after the epoch as mm:ss in the default time zone. With a
	 * whole-hour zone offset, 75000 ms gives 01:15; minutes wrap after an hour, so 3725000 ms
	 * gives 02:05.
	 */
	private String formatTime(long time) {
		DateFormat formatter = new SimpleDateFormat("mm:ss");
		return formatter.format(new Date(time));
	}
	/**
	 * Returns true only for landscape. Portrait and undefined orientations give false, which makes
	 * the constructor use the 4:3 height.
	 */
	public boolean isScreenChange() {
		Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
		int ori = mConfiguration.orientation; //获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return  false;
		
	}
	
	/**
	 * Next control-bar index handed out by show. onResume resets it, and running progress timers
	 * overwrite it with their own bar's tag.
	 */
	int mmvideoidx = 0;
	/**
	 * Converted panel size for pageType 1, set in the constructor; both stay 0 for other page
	 * types.
	 */
	int www = 0;
	int hhh = 0;
	
	/**
	 * Handles the return from VideoPlayActivity. Result code 1 carries the position reached in
	 * full screen as the time extra. The inline video is seeked there and left paused, and
	 * playTime is stored so the next start resumes from it. Other result codes and the request
	 * code are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			if (current_video_idx < listMenu.size()) {
				LinearLayout activity_play_menu = (LinearLayout) listMenu.get(current_video_idx);
				LinearLayout layout = (LinearLayout) activity_play_menu.findViewById(R.id.FullScreen);
				TextView mPlayTime = (TextView) activity_play_menu.findViewById(R.id.play_time);
				TextView mDurationTime = (TextView) activity_play_menu.findViewById(R.id.total_time);
				ImageView mPlay = (ImageView) activity_play_menu.findViewById(R.id.play_btn);
				ImageView ImgScreen = (ImageView) activity_play_menu.findViewById(R.id.ImgScreen);
				SeekBar mSeekBar = (SeekBar) activity_play_menu.findViewById(R.id.seekbar);
				
				Map mapPlayState = (Map) listMenu1.get(current_video_idx);
				MyVideoView voide = (MyVideoView) mapPlayState.get("video");
				int time = data.getIntExtra("time", 0);
				voide.seekTo(time);
				voide.pause();
				mapPlayState.put("playTime", time);
				mPlay.setImageResource(R.drawable.video_btn_down);
			}
		}

	}


}
