package com.valnenix.utils.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnenix.config.Define;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture banner: one page per image URL, moving on to the next page every few seconds while it
 * is on screen. A tap calls the listener with the image's index as position and id.
 */
public class Banner extends ViewPager {
	// 自动翻页间隔（毫秒）
	private static final long INTERVAL = 4000;
	private List<String> urls = new ArrayList<String>();
	private AdapterView.OnItemClickListener listener;
	private boolean attached = false;

	private Runnable next = new Runnable() {
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			}
			postDelayed(this, INTERVAL);
		}
	};

	public Banner(Context context, AdapterView.OnItemClickListener listener) {
		super(context);
		this.listener = listener;
		setAdapter(new BannerAdapter());
	}

	public void addImage(String url) {
		urls.add(url);
	}

	/**
	 * Shows the images added so far and restarts the timer.
	 */
	public void refresh() {
		getAdapter().notifyDataSetChanged();
		removeCallbacks(next);
		if (attached) {
			postDelayed(next, INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		removeCallbacks(next);
		postDelayed(next, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = new ImageView(container.getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(urls.get(position), iv, Define.getDisplayImageOptions());
			iv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(null, v, position, position);
					}
				}
			});
			container.addView(iv, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
