/*
 * Makes an image draggable as one side of a drag-to-target exercise inside an AbsoluteLayout. On
 * release, onTouch takes the image's centre and compares it with target rectangles ("Msx", "Msy",
 * "Msw", "Msh") that getControlMap reads from Controls. If the centre lies in the target paired
 * with this image in TkList, the image snaps to that target's centre, stops accepting drags and
 * briefly shows the "okimg". If the centre lies in a target of another pair, the "errorimg" is
 * shown and the image returns to its home rectangle from Controls, as it also does when no target
 * is hit. Feedback overlays are removed one second later through mHandler.
 */
package com.valnenix.ebook.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnenix.config.Define;
import com.valnenix.utils.ImageUtils;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ImageViewEx extends ImageView implements View.OnTouchListener
{
/**
 * Last raw screen touch coordinates; each MOVE shifts the view by the difference from them and
 * then updates them.
 */
int lastX, lastY;
int screenWidth;
int screenHeight;
/**
 * This image's id, matched against "cid1" of TkList entries and "cid" of Controls entries.
 */
int cid;
/**
 * Written by the ACTION_UP loops with the pair being examined; the constructor uses a local of the
 * same name.
 */
int cid1,cid2;
AbsoluteLayout absoluteLayout;
/**
 * Pair entries with "cid1" (the draggable image), "cid2" (its target), "okimg" and "errorimg".
 */
List TkList;
int upX,upY;
/**
 * Centre of the image when the current touch event arrives, before any shift this event applies.
 */
int centerx,centery;
List Controls;
private int Code;
private Bitmap bitmapfree=null;
public ImageViewEx(Context context, List list, int id,List Controls,AbsoluteLayout absoluteLayout,int BookCode) {
         super(context);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
         screenWidth = dm.widthPixels;
         screenHeight = dm.heightPixels;
         this.setOnTouchListener(this);
         TkList = list;
         cid = id;
         this.Code=BookCode;
	       
	     this.absoluteLayout=absoluteLayout;
	     
	     DisplayMetrics dm2 = getResources().getDisplayMetrics();  
			height=dm2.heightPixels;
			width=dm2.widthPixels;
	     this.Controls = Controls;	
	     // Only an image that appears as cid1 in some pair becomes clickable. Because onTouch
	     // returns false, the ImageView's own touch handling decides whether it claims ACTION_DOWN
	     // and keeps receiving the gesture. Being clickable is what lets it take part in a drag.
	     for(int i=0;i<TkList.size();i++)
		 {
    	     Map map=(Map)TkList.get(i);
    	    int cid1=new Integer(map.get("cid1").toString()).intValue();
	        if(cid==cid1)
	        	this.setClickable(true);
		 }
}

public boolean onTouch(View v, MotionEvent event) 
{
	 final int action = event.getAction();
	 Log.i("@@@@@@", "Touch:" + action);
	 // The centre is read on every event, so on ACTION_UP it reflects where the last MOVE left the
	 // image.
	 Point point1=getCenter();
	 centerx=point1.x;
	  centery=point1.y;
     switch (action) {
     case MotionEvent.ACTION_DOWN:
    	 lastX = (int) event.getRawX();
    	 lastY = (int) event.getRawY();
         Log.e("@@@@@@", "lastX=" + lastX + ",lastY=" + lastY);
         break;

     case MotionEvent.ACTION_MOVE:
         // 移动中动态设置位置
         int dx = (int) event.getRawX() - lastX;
         int dy = (int) event.getRawY() - lastY;
         int left = getLeft() + dx;
         int top = getTop() + dy;
         int right = getRight() + dx;
         int bottom = getBottom() + dy;
         Log.e("@@@@@@", "getWidth=" + getWidth() +",getHeight= "+ getHeight() + ", " + screenWidth + ", " + screenHeight);

         // The params get the position from before this shift, which is the centre minus half the
         // size. layout() applies the shifted bounds at once, so the params trail the drawn
         // position by one event.
         AbsoluteLayout.LayoutParams lp=(AbsoluteLayout.LayoutParams)this.getLayoutParams();
         lp.x =  centerx-(right - left) / 2;
         lp.y = centery-(bottom - top) / 2;
         setLeft(left);
         setTop(top);
         layout(left,top,right,bottom);
         Log.e("@@@@@@", "position\ufffd\ufffd" + left + ", " + top + ", " + right + ", " + bottom);
        
         lastX = (int) event.getRawX();
    	 lastY = (int) event.getRawY();
   
         Log.e("@@@@@@", "lastX=" + lastX + ",lastY=" + lastY);
        break;
     case MotionEvent.ACTION_UP:
    	 upX=(int)event.getX();
    	 upY=(int)event.getY();
      	 boolean isFind=false;
    	 for(int i=0;i<TkList.size();i++)
    	 {
    		        Map map=(Map)TkList.get(i);
    		         cid1=new Integer(map.get("cid1").toString()).intValue();
    		         cid2=new Integer(map.get("cid2").toString()).intValue();
    		         String okimg=map.get("okimg").toString();
    		         // A correct drop means this image is the pair's source and its centre lies
    		         // strictly inside the paired target. For example, a target at 400,300 of size
    		         // 200x100 accepts centres with 400<x<600 and 300<y<400, and the image is then
    		         // centred on 500,350.
    		         if(cid1==cid)
    		         {
    		       
    		        	Map map2=getControlMap(cid2);
    		 		   int w2=new Integer(map2.get("Msw").toString());
    		 		   int h2=new Integer(map2.get("Msh").toString());
    		 		   int X2=new Integer(map2.get("Msx").toString());
    		 		   int Y2=new Integer(map2.get("Msy").toString());
    		 		   
	    		   if(centerx>X2&&centerx<X2+w2&&centery>Y2&&centery<Y2+h2)
	    			{
    		 		   //计算质点
                       int centerx2=X2+w2/2;
    		 		   int centery2=Y2+h2/2;
    		 		   AbsoluteLayout.LayoutParams lp11=(AbsoluteLayout.LayoutParams)this.getLayoutParams();
    		 	       lp11.x = centerx2-this.getWidth()/2;
    		 	       lp11.y = centery2-this.getHeight()/2;
    		 	       setLeft(centerx2-this.getWidth()/2);
    		 	       setTop(centerx2-this.getHeight()/2);
    		 	       layout(centerx2-this.getWidth()/2,centery2-this.getHeight()/2,centerx2+this.getWidth()/2,centery2+this.getHeight()/2);
    		 	       // Clearing clickable ends further dragging of this image once it is
    		 	       // matched.
    		 	       ImageViewEx.this.setClickable(false);
    		 	       isFind=true;
    		 	     LinearLayout linearLayout=new LinearLayout(getContext());
					 Bitmap bitmap1 = null;
					  ImageView Img= new ImageView(getContext());
					 if(!okimg.equals(""))
					 {
						   Bitmap bitmap = getLoacalBitmap(Define.getPathBase()+Code+"/Resource/"+okimg);
				    	   if(bitmap!=null)
				    	   {
				    	   int h=bitmap.getHeight();
				    	   int w=bitmap.getWidth();
					        // Height is two-thirds of the screen, and width is scaled by the
					        // image's aspect ratio. The overlay is centred horizontally and sits
					        // so that its middle is at half the screen height.
					        int Msw = (int)((1.0*w/h)*(2*height/3));
				    		   bitmap1 = ImageUtils.scaleBitmap(bitmap,
				    				   Msw,2*height/3);
				  		     bitmap.recycle();
				  		     Img.setImageBitmap(bitmap1);
				  		     bitmapfree=bitmap1;
						 Img.setScaleType(ImageView.ScaleType.FIT_XY);
						 linearLayout.addView(Img, Msw,2*height/3);
						 AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
									Msw,2*height/3, screenWidth/2-Msw/2,
									screenHeight/2-height/3);
				         absoluteLayout.addView(linearLayout, lp1);
				    	   }
				         
							// The one-second removal is scheduled whenever okimg is non-empty,
							// even if its file did not load.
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
    		 		   // This break is reached only with a non-empty okimg, so with an empty okimg
    		 		   // the loop goes on to later pairs.
    		 		   break;
					 }
	    			}
    		 }	   
	    			   
    	}
    	 boolean isFind2=false;
		 if(!isFind)
		 {
				 for(int i=0;i<TkList.size();i++)
		    	 {
	    		        Map map=(Map)TkList.get(i);
	    		         cid1=new Integer(map.get("cid1").toString()).intValue();
	    		         cid2=new Integer(map.get("cid2").toString()).intValue();
	    		         String errorimg=map.get("errorimg").toString();
	    		         // A wrong drop means the centre lies inside the target of a pair whose
	    		         // source is a different image. It sets both flags, so the block below
	    		         // sends the image home.
	    		         if(cid1!=cid)
	    		         {
	    		       
	    		        	Map map2=getControlMap(cid2);
	    		 		   int w2=new Integer(map2.get("Msw").toString());
	    		 		   int h2=new Integer(map2.get("Msh").toString());
	    		 		   int X2=new Integer(map2.get("Msx").toString());
	    		 		   int Y2=new Integer(map2.get("Msy").toString());
	    		 		   
		    		   if(centerx>X2&&centerx<X2+w2&&centery>Y2&&centery<Y2+h2)
		    			{
		    		 		   //计算质点
		                     int centerx2=X2+w2/2;
		    		 		   int centery2=Y2+h2/2;
		    		 		   isFind2=true;
		    		 		   isFind=true;
		    		 		  
		    		 		     LinearLayout linearLayout=new LinearLayout(getContext());
								 Bitmap bitmap1 = null;
								  ImageView Img= new ImageView(getContext());
								 if(!errorimg.equals(""))
								 {
									   Bitmap bitmap = getLoacalBitmap(Define.getPathBase()+Code+"/Resource/"+errorimg);
							    	   if(bitmap!=null)
							    	   {
							    	   int h=bitmap.getHeight();
							    	   int w=bitmap.getWidth();
								        int Msw = (int)((1.0*w/h)*(2*height/3));
							    		   bitmap1 = ImageUtils.scaleBitmap(bitmap,
							    				   Msw,2*height/3);
							  		     bitmap.recycle();
							  		     Img.setImageBitmap(bitmap1);
							  		     bitmapfree=bitmap1;
									 Img.setScaleType(ImageView.ScaleType.FIT_XY);
									 linearLayout.addView(Img, Msw,2*height/3);
									 AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
												Msw,2*height/3, screenWidth/2-Msw/2,
												screenHeight/2-height/3);
							         absoluteLayout.addView(linearLayout, lp1);
							    	   }
								 }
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
    	 // The home rectangle comes from this image's own Controls entry, looked up by cid.
    	 if(isFind2)
    	 {
    		 for(int k=0;k<Controls.size();k++)
    		   {
    			   Map mapControl=(Map)Controls.get(k);
    			   int _cid=new Integer(mapControl.get("cid").toString()).intValue();
    			   if(cid==_cid)
    			   {
    				   int Msw=new Integer(mapControl.get("Msw").toString());
    				   int Msh=new Integer(mapControl.get("Msh").toString());
    				   int Msx=new Integer(mapControl.get("Msx").toString());
    				   int Msy=new Integer(mapControl.get("Msy").toString());
    				   AbsoluteLayout.LayoutParams lp11=(AbsoluteLayout.LayoutParams)this.getLayoutParams();
    			       lp11.x = Msx;
    			       lp11.y = Msy;
    			       setLeft(Msx);
    			       setTop(Msy);
    			       layout(Msx,Msy,Msx+Msw,Msy+Msh);
    			       break;
    			   }
    		   }
    	 }
    	 // A drop on no target also resets the layout params to the home position.
    	 if(!isFind)
    	 {
    		 for(int k=0;k<Controls.size();k++)
    		   {
    			   Map mapControl=(Map)Controls.get(k);
    			   int _cid=new Integer(mapControl.get("cid").toString()).intValue();
    			   if(cid==_cid)
    			   {
    				   int Msw=new Integer(mapControl.get("Msw").toString());
    				   int Msh=new Integer(mapControl.get("Msh").toString());
    				   int Msx=new Integer(mapControl.get("Msx").toString());
    				   int Msy=new Integer(mapControl.get("Msy").toString());
    				    
    				   AbsoluteLayout.LayoutParams lp11=(AbsoluteLayout.LayoutParams)this.getLayoutParams();
    				   lp11.x = Msx;
    				   lp11.y = Msy;
    				   layout(Msx,Msy,Msx+Msw,Msy+Msh);
    			       break;
    			   }
    		   }
    	 }
    break;
     }
    // Returning false leaves the event to the ImageView's own touch handling, whose clickable
    // state keeps the gesture's events arriving.
    return false;
}
public void onPause(){
	isEnable=false;
}
private Handler mHandler = new Handler() ;
private boolean isEnable = true;
/**
 * The first decode, with inJustDecodeBounds, only fills outWidth and outHeight; the second decodes
 * the pixels as ARGB_8888. BitmapFactory returns null for a missing or undecodable file, and
 * callers check for that.
 */
public static Bitmap getLoacalBitmap(String url) {

	  BitmapFactory.Options options = new BitmapFactory.Options();
	  options.inJustDecodeBounds = true;
	  BitmapFactory.decodeFile(url, options);
	  int imageHeight = options.outHeight;
	  int imageWidth = options.outWidth;  
	  
	  options.inSampleSize = 1;    
	  
	   options.inPreferredConfig= Bitmap.Config.ARGB_8888;

	  int ratio = (imageWidth * imageHeight * 2)/3000000;
	  options.inSampleSize = 1;
	  if (ratio >= 1) {
	   options.inSampleSize = 1;
	  }
	  if (ratio >= 4) {
		  options.inSampleSize = 1;
	  }
	  
	  options.inJustDecodeBounds = false;
	  Bitmap bitmap1 = BitmapFactory.decodeFile(url, options);
	  return bitmap1;
	}
/**
 * Screen size in pixels, set in the constructor alongside screenWidth/screenHeight; height drives
 * the overlay size.
 */
int width,height;
/**
 * getX/getY include any translation, so this is the drawn centre in parent coordinates. For
 * example, x=100 and width=81 give 140.
 */
public Point getCenter()
{
	   int x=(int)this.getX();
       int y=(int)this.getY();
       int w=this.getWidth();
	   int h=this.getHeight();
       int centerx=x+w/2;
       int centery=y+h/2;
       Point point=new Point();
       point.x=centerx;
       point.y=centery;
       return point;
}
/**
 * Linear search of Controls by cid that returns the first match, or null when none matches.
 */
public Map getControlMap(int cidx)
{
	for(int k=0;k<Controls.size();k++)
	{
		Map map=(Map)Controls.get(k);
		int cid=new Integer(map.get("cid").toString()).intValue();
		if(cidx==cid)
			return map;
	}
	return null;
}

}
