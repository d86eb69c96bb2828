/*
 * Draws and checks a line-matching exercise on top of controls placed in an AbsoluteLayout. A
 * touch that starts inside a "linequestion" control begins a yellow rubber-band line, and onDraw
 * follows it to the finger. On release, hitControl finds the control under the finger and the pair
 * is checked against ListlineQuestion. A correct pair is stored in listCorrect, redrawn between
 * the two controls' centres on every onDraw, and its "okimg" is shown centred for one second; a
 * wrong pair shows an "errorimg" for the start control. A touch that starts off any control is
 * read as a horizontal swipe that turns the page.
 */
package com.valnenix.ebook.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnenix.config.Define;
import com.valnenix.utils.ImageUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DrowLine extends View {
	
	private Paint paint = null;
	private Bitmap bitmap = null;
	/**
	 * True only while a drag that began on a line-question control is in progress; both onDraw and
	 * ACTION_UP branch on it.
	 */
	private boolean isHit=false;
	/**
	 * Start point and current finger point of the drag line. They are reset to -1 after each
	 * gesture so that the non-negative check in onDraw hides the line.
	 */
	private float downX,downY;
	private float moveX,moveY;
	private float upX,upY;
	/**
	 * cid of the control where the current drag began, compared with both ends of each question
	 * pair on release.
	 */
	private int StartCid=0;
	/**
	 * Book code inserted into the resource path of the feedback images.
	 */
	private int Code;
	
	private Handler mHandler = new Handler() ;
	private Canvas Sevencanvas;
	private int width,height;
	
	AbsoluteLayout absoluteLayout;
	/**
	 * Each entry is a map with "cid1", "cid2", "okimg" and "errorimg"; a pair counts as correct in
	 * either order.
	 */
	private List ListlineQuestion;
	/**
	 * Control entries with "cid", "type" and "control", a LinearLayout with AbsoluteLayout params,
	 * used for hit tests and for centres.
	 */
	private List list;
	
	/**
	 * Maps holding "cid1"/"cid2" of pairs already answered correctly; onDraw redraws all of them
	 * on each pass.
	 */
	List listCorrect=new ArrayList();
	
	public DrowLine(Context context,List list,List ListlineQuestion,AbsoluteLayout absoluteLayout,int BookCode) {
		super(context);
		paint = new Paint();
		paint.setStrokeWidth(4);
		paint.setAntiAlias(true);
		paint.setColor(Color.YELLOW);
		paint.setStyle(Paint.Style.STROKE);
		this.list=list;
		 this.Code=BookCode;
		this.absoluteLayout=absoluteLayout;
		this.ListlineQuestion=ListlineQuestion;
		// The screen size in pixels sizes the feedback overlay and the bitmap that onResume
		// creates.
		DisplayMetrics dm2 = getResources().getDisplayMetrics();  
		height=dm2.heightPixels;
		width=dm2.widthPixels;
		 Sevencanvas = new Canvas();
	}
	 /**
	  * Returns null when the file cannot be opened; BitmapFactory also yields null for data it
	  * cannot decode.
	  */
	 public static Bitmap getLoacalBitmap(String url) {
	       Bitmap bitmap=null;
	         try {
	              FileInputStream fis = new FileInputStream(url);
	               bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片           

	               return bitmap;
	          } catch (FileNotFoundException e) {
	              e.printStackTrace();
	              return null;
	         }
	    }
    /**
     * A screen-sized bitmap is allocated for Sevencanvas only when none exists. Correct lines are
     * then cleared and the view redrawn, so the exercise starts empty.
     */
    public void onResume(){
    	if(bitmap==null)
    	{
    	 bitmap =Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);;
    	 Sevencanvas.setBitmap(bitmap);
    	}		
		listCorrect.clear();
		invalidate();
    	
    }    
    /**
     * Recycles the bitmap and nulls it so that the next onResume allocates a fresh one.
     */
    public void onPause(){
    	if(bitmap!=null)
    	{
    		bitmap.recycle();
    		bitmap=null;
    	}
    	listCorrect.clear();
    	invalidate();
    }
	protected void onDraw(Canvas canvas) 
	{
		//画已经正确的线段
		for(int i=0;i<listCorrect.size();i++)
		{
			// Each stored pair is resolved back to its controls by cid, so the line is drawn
			// between the controls' current layout-param centres.
			Map mapCenter=(Map)listCorrect.get(i);
			int cid1=new Integer(mapCenter.get("cid1").toString()).intValue();
		    int cid2=new Integer(mapCenter.get("cid2").toString()).intValue();
			Map map1=getControlMap(cid1);
			Map map2=getControlMap(cid2);
			Point point1=getCenter(map1);
			Point point2=getCenter(map2);
			
			int centerx1=point1.x;
			int centerx2=point2.x;
			int centery1=point1.y;
			int centery2=point2.y;
		    canvas.drawLine(centerx1,centery1, centerx2, centery2, paint);
		}
		// The live line is drawn only during an active drag; the -1 reset values fail this check.
		if(isHit&&downX>=0&&downY>=0&&moveX>=0&&moveY>=0)
		  canvas.drawLine(downX,downY, moveX, moveY, paint);
	}
	public boolean onTouchEvent(MotionEvent event) 
	{
		// While the menu state is 1, touches are not consumed, so the view neither draws nor turns
		// pages.
		if (ContentActivity.menustate == 1){
			return false;
		}
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:

			downX = event.getX();
			downY = event.getY();
			// The move point starts equal to the down point, so a tap without movement counts as
			// no swipe.
			moveX=event.getX();
			moveY=event.getY();
			//判断是不是在线段问题的控件上
			Map m = hitControl(downX,downY);
			if(m!=null)
			{
				//获取按到的控件的id
				int cid=((Integer)m.get("cid")).intValue();
				StartCid=cid;
				isHit=true;
			}
			 invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			//动态绘制线段
			moveX = event.getX();
			moveY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if(!isHit)
			{
				// The swipe threshold is 80 pixels. Down at 100 and last move at 200 gives 200 >
				// 180, so pre() runs. Down at 300 and move at 200 gives 200 < 220, so next() runs.
				// Any shorter movement does neither.
				if(moveX>downX+80)
					ContentActivity.getInstance().pre();
				else if(moveX<downX-80)
			          ContentActivity.getInstance().next();
					
			}
			// Any gesture that did not start on a control ends here, without answer checking.
			if(!isHit)
			{
				isHit=false;
				downX=-1;
				downY=-1;
				moveX=-1;
				moveY=-1;
				break;
			}
			//判断是否在一个答案上
			upX = event.getX();
			upY = event.getY();
			// A release outside every line-question control cancels the drag, and the invalidate
			// removes the rubber-band line.
			Map mhitControl = hitControl(upX,upY);
			if(mhitControl==null)
			{
				invalidate();
				isHit=false;
				downX=-1;
				downY=-1;
				moveX=-1;
				moveY=-1;
				break;
			}
			int cid=((Integer)mhitControl.get("cid")).intValue();
			//点到的是拖动的位置
			if(cid==StartCid)
			{
				invalidate();
				isHit=false;
				downX=-1;
				downY=-1;
				moveX=-1;
				moveY=-1;
				break;
			}
			boolean ok=false;
			// Every pair is checked, not just the first match. A pair listed twice, or connected
			// again later, adds another entry to listCorrect.
			for(int i=0;i<ListlineQuestion.size();i++)
			{
				Map map=(Map)ListlineQuestion.get(i);
				int cid1=new Integer(map.get("cid1").toString()).intValue();
		        int cid2=new Integer(map.get("cid2").toString()).intValue();
		        String imgOk=map.get("okimg").toString();
		        
		        if((cid1==StartCid&&cid2==cid)||(cid1==cid&&cid2==StartCid))
		        {
		        	ok=true;
		        	
		        
		           Map mapCorrect=new HashMap();
		        	mapCorrect.put("cid1", cid1);
		        	mapCorrect.put("cid2", cid2);
		        	listCorrect.add(mapCorrect);
		        	
		        	 LinearLayout linearLayout=new LinearLayout(getContext());
					 Bitmap bitmap1 = null;
					  ImageView Img= new ImageView(getContext());
					 if(!imgOk.equals(""))
					 {
						   Bitmap bitmap = getLoacalBitmap(Define.getPathBase()+Code+"/Resource/"+imgOk);
				    	   if(bitmap!=null)
				    	   {
				    	   int h=bitmap.getHeight();
				    	   int w=bitmap.getWidth();
					        // The overlay keeps the image's aspect ratio at two-thirds of the
					        // screen height. On a 1920x1200 screen, a 600x400 image gets height
					        // 800 and width 1.5*800 = 1200. It is placed at x = 960-600 = 360 and
					        // y = 600-400 = 200, so it is centred.
					        int Msw = (int)((1.0*w/h)*(2*height/3));
				    		   bitmap1 = ImageUtils.scaleBitmap(bitmap,
				    				   Msw,2*height/3);
				  		     bitmap.recycle();
				  		     Img.setImageBitmap(bitmap1);
						 Img.setScaleType(ImageView.ScaleType.FIT_XY);
						 linearLayout.addView(Img, Msw,2*height/3);
						 AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
									Msw,2*height/3, width/2-Msw/2,
									height/2-height/3);
				         absoluteLayout.addView(linearLayout, lp1);
				         
							// After 1000 ms the timer thread posts the removal through mHandler,
							// so the layout change runs on the handler's thread, not on the
							// timer's.
							Timer timer = new Timer(); // 设置定时器
							TimerTask task = new TimerTask() {
				
								@Override
								public void run() {
									mHandler.post(new Runnable() {
				
										public void run() {
																				
											absoluteLayout.removeView(linearLayout);
				
										}
										});
								}
							}; // 设置TimerTask
							timer.schedule(task, 1000);
				    	   }
					 }
		        	
		        }
			}
			// On a wrong answer, the error image comes from the first pair that contains the start
			// control at either end and whose image loads. The break after scheduling stops the
			// search.
			if(!ok)
			{
			    	int cid1=StartCid;
					int cid2=((Integer)mhitControl.get("cid")).intValue();
					for(int i=0;i<ListlineQuestion.size();i++)
					{
						Map map=(Map)ListlineQuestion.get(i);
						int cid4=new Integer(map.get("cid1").toString()).intValue();
				        int cid5=new Integer(map.get("cid2").toString()).intValue();
				        if(cid1==cid4||cid1==cid5)
				        {
				        	String errorImg=map.get("errorimg").toString();
				        	 LinearLayout linearLayout=new LinearLayout(getContext());
							 Bitmap bitmap1 = null;
							  ImageView Img= new ImageView(getContext());
							   Bitmap bitmap = getLoacalBitmap(Define.getPathBase()+Code+"/Resource/"+errorImg);
							 if(!errorImg.equals("")&&bitmap!=null)
							 {
					    	   int h=bitmap.getHeight();
					    	   int w=bitmap.getWidth();
						        int Msw = (int)((1.0*w/h)*(2*height/3));
					    		   bitmap1 = ImageUtils.scaleBitmap(bitmap,
					    				   Msw,2*height/3);
					  		     bitmap.recycle();
					  		     Img.setImageBitmap(bitmap1);
							 Img.setScaleType(ImageView.ScaleType.FIT_XY);
							 linearLayout.addView(Img, Msw,2*height/3);
							 AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
										Msw,2*height/3, width/2-Msw/2,
										height/2-height/3);
					         absoluteLayout.addView(linearLayout, lp1);
					         
								Timer timer = new Timer(); // 设置定时器
								TimerTask task = new TimerTask() {
					
									@Override
									public void run() {
										mHandler.post(new Runnable() {
					
											public void run() {
																					
												absoluteLayout.removeView(linearLayout);
					
											}
											});
									}
								}; // 设置TimerTask
								timer.schedule(task, 1000);
								break;
							 }
				         }
				        
				}
				    	
			}
			invalidate();
			isHit=false;
			downX=-1;
			downY=-1;
			moveX=-1;
			moveY=-1;
			break;
		}
	  return true;
	}
	/**
	 * Only "linequestion" entries are tested, against their layout-param rectangle with strict
	 * bounds, so a point exactly on an edge misses. The first match in list order wins. The locals
	 * width and height hold the left and top edges here, not the screen size.
	 */
	public Map hitControl(float x, float y)
	{
		for(int i=0;i<list.size();i++)
		{	
		   Map map=(Map)list.get(i);
		   View control=(View)map.get("control");
		   String type=(String)map.get("type");
		   if(type.equals("linequestion"))
		   {
			   LinearLayout l = (LinearLayout) control;
	            AbsoluteLayout.LayoutParams ll = (AbsoluteLayout.LayoutParams) l.getLayoutParams();
	            
              int width=ll.x;
              int height=ll.y;
              if(x>width&&y>height&&x<width+ll.width&&y<height+ll.height)
                   return map;
		   }
		}
		
    	return null;
    }
	/**
	 * The centre comes from the control's AbsoluteLayout params. For example, x=100 and width=50
	 * give 125; integer division drops the half pixel of odd sizes.
	 */
	public Point getCenter(Map map)
	{
		   View view=(View)map.get("control");
		   LinearLayout l = (LinearLayout) view;
	            AbsoluteLayout.LayoutParams ll = (AbsoluteLayout.LayoutParams) l.getLayoutParams();
	            
            int x=ll.x;
            int y=ll.y;
            int width=ll.width;
            int height=ll.height;
            int centerx=x+width/2;
            int centery=y+height/2;
            Point point=new Point();
            point.x=centerx;
            point.y=centery;
            return point;
	}
	/**
	 * Linear search by cid that returns the first match, or null when no entry matches.
	 */
	public Map getControlMap(int cidx)
	{
		for(int k=0;k<list.size();k++)
		{
			Map map=(Map)list.get(k);
			int cid=new Integer(map.get("cid").toString()).intValue();
			if(cidx==cid)
				return map;
		}
		return null;
	}
}
