/*
 * Measures each visible child at its content size and places it after the previous one, wrapping
 * to a new row when it would pass the available width, with spacing pixels between children and
 * between rows. onMeasure and onLayout apply the same wrapping rule, so the rows laid out match
 * the measured height. Wrapping happens only when x > 0, so a child wider than a row still gets a
 * row to itself.
 */
package com.valnenix.ebook.bookhome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right at their own size, starting a new line when a child does
 * not fit (search keyword tags).
 */
public class LineBreakLayout extends ViewGroup {
	// 标签之间的间距（dp）
	private static final int SPACING = 8;
	private int spacing;

	public LineBreakLayout(Context context) {
		this(context, null);
	}

	public LineBreakLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineBreakLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 8 dp in pixels, rounded to nearest: density 2.0 gives 16, density 1.5 gives 12.
		spacing = (int) (SPACING * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an UNSPECIFIED width nothing ever wraps, so all children sit on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// 子视图按内容大小测量，不随 FILL_PARENT 撑满
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0),
				widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		// Height is UNSPECIFIED so each child takes its own height; the row height is the tallest
		// child.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int x = 0, lineHeight = 0, height = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(childWidthSpec, childHeightSpec);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// E.g. maxWidth 300, spacing 16, three children 120 wide: the first ends at 120, the
			// second starts at 136 and ends at 256, the third would end at 392, so it wraps.
			if (x > 0 && x + w > maxWidth) {
				height += lineHeight + spacing;
				x = 0;
				lineHeight = 0;
			}
			x += w;
			// Recorded before the trailing spacing so the measured width has no gap at the right.
			widest = Math.max(widest, x);
			x += spacing;
			lineHeight = Math.max(lineHeight, h);
		}
		// Adds the last row without spacing under it; with no visible children the height is just
		// the padding.
		height += lineHeight;
		int width = widest + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the final width, so rows break at the same places as in onMeasure when the measured
		// width was kept.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				y += lineHeight + spacing;
				x = 0;
				lineHeight = 0;
			}
			int left = getPaddingLeft() + x, top = getPaddingTop() + y;
			child.layout(left, top, left + w, top + h);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
