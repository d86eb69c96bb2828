package com.valnenix.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valnenix.ebook.R;

/**
 * ImageView with rounded corners: roundWidth x roundHeight is the corner radius (setParam or the
 * roundWidth/roundHeight attributes), setArc picks the corners that are rounded.
 */
public class RoundAngleImageView extends ImageView {
	private int roundWidth = 5;
	private int roundHeight = 5;
	private boolean leftTop = true, rightTop = true, leftBottom = true, rightBottom = true;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundAngleImageView(Context context) {
		super(context);
		init(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		float density = context.getResources().getDisplayMetrics().density;
		roundWidth = (int) (roundWidth * density);
		roundHeight = (int) (roundHeight * density);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			roundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
			roundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, roundHeight);
			a.recycle();
		}
	}

	/**
	 * Corner radius in px: w horizontally, h vertically.
	 */
	public void setParam(int w, int h) {
		roundWidth = w;
		roundHeight = h;
		invalidate();
	}

	/**
	 * Which corners are rounded.
	 */
	public void setArc(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
		this.leftTop = leftTop;
		this.rightTop = rightTop;
		this.leftBottom = leftBottom;
		this.rightBottom = rightBottom;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = roundWidth, h = roundHeight;
		float[] radii = { leftTop ? w : 0, leftTop ? h : 0, rightTop ? w : 0, rightTop ? h : 0,
				rightBottom ? w : 0, rightBottom ? h : 0, leftBottom ? w : 0, leftBottom ? h : 0 };
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, radii, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
