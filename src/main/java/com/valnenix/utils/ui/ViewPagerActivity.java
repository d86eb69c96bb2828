/*
 * Shows full-screen zoomable images, one page per URL from the launching intent, starting at the
 * intent's index. On first display each page loads its bitmap on a background thread. It then
 * posts to mHandler to set the drawable and cache it under the position's string key. Later pages
 * for the same position reuse the cached drawable.
 */
package com.valnenix.utils.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valnenix.utils.ImageUtils;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends Activity {

	private ViewPager mViewPager;
	private String urlarray[];
	private Handler mHandler = new Handler();
	private Map mapeRes = new HashMap();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "urlarray" extra must be present, since getCount reads its length.
		urlarray = getIntent().getStringArrayExtra("urlarray");
		int idx = getIntent().getIntExtra("idx", 0);
		
		mViewPager = new HackyViewPager(this);
		setContentView(mViewPager);
		mViewPager.setAdapter(new SamplePagerAdapter());
		((HackyViewPager)mViewPager).setShow(idx);
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urlarray.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			final PhotoView photoView = new PhotoView(container.getContext());
			
			// Drawables are cached per position; load in the background on first display
			if(mapeRes.containsKey(""+position)){
				Drawable drawable = (Drawable)mapeRes.get(""+position);
				if(drawable != null){
					photoView.setImageDrawable(drawable);
				}
			}else{
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						final String str = urlarray[position];
						Bitmap bm = ImageUtils.loadBitmap(str);
						final Drawable drawable = ImageUtils.convertDrawableToBitmap(bm);
						
						// The zero-delay post runs on the main thread, so both the view and
						// mapeRes are only touched there.
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								
								if(drawable != null){
									photoView.setImageDrawable(drawable);
								}
								mapeRes.put(""+position, drawable);
								
							}
						}, 0);
					}
				}).start();
			}
			container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
					ViewPager.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its PhotoView itself.
			return view == object;
		}

	}
}
