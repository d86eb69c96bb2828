/*
 * Hosts the book home screen: a ViewFlipper holding four tab pages (recommended, free, rank and
 * category) under a row of tab labels, each with its own underline bar. cidx holds the index of
 * the shown page and is shared by the four tab click handlers and the swipe handler. A tab click
 * reloads that page's data. When the page differs from cidx, it picks slide animations from the
 * direction of travel, switches the flipper and moves the underline via setLine. A left swipe is
 * turned into a click on the next tab so the same path runs, and the search icon pushes a new
 * SearcherView window onto BookHomeFrame.
 */
package com.valnenix.ebook.bookhome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.valnenix.ebook.BookHomeFrame;
import com.valnenix.ebook.R;
import com.valnenix.utils.ui.WindowsBase;

public class BookHomeView extends WindowsBase {
	/**
	 * Index of the displayed flipper child, from 0 to 3, matching the order in which pages are
	 * added below.
	 */
	int cidx = 0;
	private boolean isDown = false;
	private float lastX = 0.0f;
	private float lastY = 0.0f;
	Animation leftInAnimation;
	Animation leftOutAnimation;
	Animation rightInAnimation;
	Animation rightOutAnimation;
	private ViewFlipper viewFlipper;
	private RecommendView recommendView;
	private FreeView freeView;
	private RankView rankView;
	private CategoryView categoryView;
	private SearcherView searcherView;	

	public BookHomeView(Context context) {
		super(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.bookhomeview, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		
		// These are loaded once and reused for every switch: the left pair is used when moving to
		// a higher index, the right pair when moving to a lower one.
		leftInAnimation = AnimationUtils.loadAnimation(this.getContext(),
				R.drawable.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this.getContext(),
				R.drawable.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this.getContext(),
				R.drawable.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(this.getContext(),
				R.drawable.right_out);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		// 推荐试读
		recommendView = new RecommendView(context);
		// Only the first page is loaded up front; the others load on their first tab click.
		recommendView.loadData();
		// The order of these addView calls fixes the child indexes 0 to 3 that the tab handlers
		// and the swipe table rely on.
		viewFlipper.addView(recommendView);
		
		// 免费试读
		freeView=new FreeView(context);
		viewFlipper.addView(freeView);
		
		// 排行
		rankView=new RankView(context);
		viewFlipper.addView(rankView);
		
				
		// 分类搜索
		categoryView=new CategoryView(context);
		viewFlipper.addView(categoryView);
		
		
		View tvRemmoned=layout.findViewById(R.id.tvRemmoned);
		tvRemmoned.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Data is reloaded on every click, even when this tab is already shown; the switch
				// below runs only when the tab changes.
				recommendView.loadData();
				if (!(0 == cidx)) {
					// Going from page 2 back to page 0, cidx is the larger value, so the
					// right-hand animations are set.
					if (0 > cidx) {
						viewFlipper.setInAnimation(leftInAnimation);
						viewFlipper.setOutAnimation(leftOutAnimation);
					} else if (0 < cidx) {
						viewFlipper.setInAnimation(rightInAnimation);
						viewFlipper.setOutAnimation(rightOutAnimation);
					}
					cidx = 0;
					viewFlipper.setDisplayedChild(cidx);
					setLine("RemmonedView");
				}
			}
		});		
		
		View tvFree=layout.findViewById(R.id.tvFree);
		tvFree.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				freeView.loadData();
				if (!(1 == cidx)) {
					// This follows the same pattern as the first tab: from page 0, 1 > cidx
					// selects the left animations, and from page 2 or 3 the right ones.
					if (1 > cidx) {
						viewFlipper.setInAnimation(leftInAnimation);
						viewFlipper.setOutAnimation(leftOutAnimation);
					} else if (1 < cidx) {
						viewFlipper.setInAnimation(rightInAnimation);
						viewFlipper.setOutAnimation(rightOutAnimation);
					}
					cidx = 1;
					viewFlipper.setDisplayedChild(cidx);
					setLine("FreeView");
				}
			}
		});
		
		View tvRank=layout.findViewById(R.id.tvRank);
		tvRank.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				rankView.loadData();
				if (!(2 == cidx)) {
					if (2 > cidx) {
						viewFlipper.setInAnimation(leftInAnimation);
						viewFlipper.setOutAnimation(leftOutAnimation);
					} else if (2 < cidx) {
						viewFlipper.setInAnimation(rightInAnimation);
						viewFlipper.setOutAnimation(rightOutAnimation);
					}
					cidx = 2;
					viewFlipper.setDisplayedChild(cidx);
					setLine("RankView");
				}
			}
		});
		
		View tvCategory=layout.findViewById(R.id.tvCategory);
		tvCategory.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				categoryView.loadData();
				if (!(3 == cidx)) {
					if (3 > cidx) {
						viewFlipper.setInAnimation(leftInAnimation);
						viewFlipper.setOutAnimation(leftOutAnimation);
					} else if (3 < cidx) {
						viewFlipper.setInAnimation(rightInAnimation);
						viewFlipper.setOutAnimation(rightOutAnimation);
					}
					cidx = 3;
					viewFlipper.setDisplayedChild(cidx);
					setLine("CategoryView");
				}
			}
		});
		
		ImageView tvSeacher=(ImageView)layout.findViewById(R.id.tvSeacher);
		tvSeacher.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				SearcherView detail = new SearcherView (getContext());
				BookHomeFrame.addWin(detail);
				
			}
		});

		// Marks the first tab as selected to match child 0, which the flipper shows first.
		setLine("RemmonedView");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The down position is recorded so the release can measure the horizontal distance.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isDown = true;
			lastX = event.getX();
			lastY = event.getY();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:
			float eventX = event.getX();
			float eventY = event.getY();
			// 显示下一页：只在向左滑动时，经下一个标签翻页，使标签、下划线和数据一致
			if ((eventX - lastX) < -10) {
				// Only a move of more than 10 pixels to the left counts. From cidx 3 the index
				// (3+1)%4 = 0 wraps to the first tab, and the order of this table must match the
				// flipper child order.
				int[] tabs = {R.id.tvRemmoned, R.id.tvFree, R.id.tvRank, R.id.tvCategory};
				findViewById(tabs[(cidx + 1) % tabs.length]).performClick();
			}
			isDown = false;
			break;
		default:
			break;
		}
		// Returning true claims the whole gesture, so this view keeps receiving the move and up
		// events that follow the down.
		return true;
	}
	
	/**
	 * Hides all four underline bars, then shows the one whose key matches; a key that matches none
	 * leaves every bar hidden.
	 */
	public void setLine(String key)
	{
		LinearLayout lineRemmone=(LinearLayout)findViewById(R.id.lineRemmone);
		LinearLayout lineFree=(LinearLayout)findViewById(R.id.lineFree);
		LinearLayout lineRank=(LinearLayout)findViewById(R.id.lineRank);
		LinearLayout lineCategory=(LinearLayout)findViewById(R.id.lineCategory);
		
		lineRemmone.setVisibility(View.GONE);
		lineFree.setVisibility(View.GONE);
		lineRank.setVisibility(View.GONE);
		lineCategory.setVisibility(View.GONE);
		
		if(key.equals("RemmonedView"))
		{
			lineRemmone.setVisibility(View.VISIBLE);
		}

		if(key.equals("FreeView"))
		{
			lineFree.setVisibility(View.VISIBLE);
		}
		
		if(key.equals("RankView"))
		{
			lineRank.setVisibility(View.VISIBLE);
		}
		
		if(key.equals("CategoryView"))
		{
			lineCategory.setVisibility(View.VISIBLE);
		}

	}
}
