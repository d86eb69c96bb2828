/*
 * Provides a touch overlay for marking up a page. It draws onto a screen-sized ARGB_4444 bitmap
 * through a private Canvas, and onDraw shows that bitmap. The mode is read from
 * ContentActivity.getInstance() on every touch. HTstate 1, 2 or 3 draws freehand lines in red,
 * blue or black. With EraseState 1, a drag shows a yellow outline, and lifting the finger clears
 * that area to transparent. When both are 0, touches pass through. startByClickPen or start must
 * run before drawing so the canvas has a bitmap, and release recycles it.
 */
package com.valnenix.ebook.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class Drawl extends View {
	public Drawl(Context context) {
		super(context);
		paintEarse.setStyle(Paint.Style.STROKE);
		paintEarse.setStrokeWidth(3);
		paintEarse.setColor(Color.YELLOW);
		paint = new Paint(Paint.DITHER_FLAG);// 创建一个画笔
		// The bitmap is sized from the display metrics, not from the view's own layout size.
		DisplayMetrics dm2 = getResources().getDisplayMetrics();
		heigth = dm2.heightPixels;// 屏幕高度
		width = dm2.widthPixels;// 屏幕宽度
		canvas = new Canvas();// 创建一个画布
		colorstate = ContentActivity.getInstance().HTstate;
		paint.setStyle(Paint.Style.STROKE);// 设置非填充
		paint.setStrokeWidth(4);// 笔宽4像素
		if (ContentActivity.getInstance().HTstate == 1) {
			paint.setColor(Color.RED);// 设置画笔颜色
		}
		if (ContentActivity.getInstance().HTstate == 2) {
			paint.setColor(Color.BLUE);// 设置画笔颜色
		}
		if (ContentActivity.getInstance().HTstate == 3) {
			paint.setColor(Color.BLACK);// 设置画笔颜色
		}
		paint.setAntiAlias(true);// 锯齿不显示
	}

	public void setBitmap(Bitmap bm) {
		// Copies bm onto the current bitmap at the origin. This only has an effect after start or
		// startByClickPen has attached a bitmap.
		canvas.drawBitmap(bm, 0, 0, paint);
	}

	public void startByClickPen() {
		// Keeps any existing drawing. start instead discards it and begins blank.
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(width, heigth, Bitmap.Config.ARGB_4444);
			canvas.setBitmap(bitmap);
		}
	}

	public void start() {
		// Releasing first means start always produces a fresh, empty bitmap.
		release();
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(width, heigth, Bitmap.Config.ARGB_4444);
			canvas.setBitmap(bitmap);
		}
	}

	public void release() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			// The canvas is detached before the reference is dropped, so it never points at a
			// recycled bitmap.
			canvas.setBitmap(null);
			bitmap = null;
		}
	}

	private Canvas canvas;

	public Bitmap bitmap = null;

	private int down_x, down_y, mov_x, mov_y, mov_dx, mov_dy;

	private int colorstate = 0;

	private int heigth;
	private int width;

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled())
			canvas.drawBitmap(bitmap, 0, 0, null);
		// Zero marks "no drag in progress", so the outline is hidden whenever either move
		// coordinate is 0.
		if (mov_dx != 0 && mov_dy != 0) {
			canvas.drawRect(down_x, down_y, mov_dx, mov_dy, paintEarse);
		}
	}

	private Paint paintEarse = new Paint(Paint.DITHER_FLAG);
	private Paint paint;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch reach views underneath.
		if (ContentActivity.getInstance().HTstate == 0 && ContentActivity.getInstance().EraseState == 0)
			return false;
		// 画笔开启
		if (ContentActivity.getInstance().HTstate == 1 || ContentActivity.getInstance().HTstate == 2
				|| ContentActivity.getInstance().HTstate == 3) {
			if (ContentActivity.getInstance().HTstate == 1) {
				paint.setColor(Color.RED);// 设置画笔颜色
			}
			if (ContentActivity.getInstance().HTstate == 2) {
				paint.setColor(Color.BLUE);// 设置画笔颜色
			}
			if (ContentActivity.getInstance().HTstate == 3) {
				paint.setColor(Color.BLACK);// 设置画笔颜色
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Each move adds a segment from the previous point to the current one. mov_x and
				// mov_y are refreshed at the end of every event.
				canvas.drawLine(mov_x, mov_y, event.getX(), event.getY(), paint);
				invalidate();// 刷新View
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mov_x = (int) event.getX();
				mov_y = (int) event.getY();
				canvas.drawPoint(mov_x, mov_y, paint);
				invalidate();// 刷新View
			}
		}

		else if (ContentActivity.getInstance().EraseState == 1) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				down_x = (int) event.getX();
				down_y = (int) event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mov_dx = (int) event.getX();
				mov_dy = (int) event.getY();
				invalidate();
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Width and height come from drag deltas, taken from the top-left corner so any
				// drag direction works.
				if (mov_dx != 0 && mov_dy != 0) {
					// With a drag from (300,400) to (100,250), the cleared area is 200 wide and
					// 150 high, with its top-left corner at (100,250).
					setTransparentAreaForBitmap(bitmap, Math.abs(mov_dx - down_x), Math.abs(mov_dy - down_y),
							Math.min(down_x, mov_dx), Math.min(down_y, mov_dy));
				}

				invalidate();

				// Resetting to zero hides the outline on the next draw.
				down_x = 0;
				down_y = 0;
				mov_dx = 0;
				mov_dy = 0;

			}

		}

		// Stores the point so the next move can draw a line from it.
		mov_x = (int) event.getX();
		mov_y = (int) event.getY();
		return true;
	}

	/*
	 * 将位图中指定的矩形区域设置为透明
	 */
	public static Bitmap setTransparentAreaForBitmap(Bitmap b, int width, int height, int paddingleft, int paddingtop) {
		// Sizes of zero or less return the bitmap unchanged, even when it is null.
		if (width <= 0 || height <= 0) {
			return b;
		}

		if (b == null) {
			return null;
		}

		int[] pix = new int[width * height];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int index = j * width + i;
				// An ARGB value of 0 is fully transparent.
				pix[index] = 0x00;
			}
		}
		// The area must lie strictly inside the bitmap. On a bitmap 720 wide, left 600 plus width
		// 120 equals 720, which is not less than 720, so nothing is cleared.
		if (paddingleft + width < b.getWidth() && paddingtop + height < b.getHeight() && paddingleft >= 0
				&& paddingtop >= 0 && width > 0 && height > 0) {
			// setPixels needs a mutable bitmap, which Bitmap.createBitmap(width, height, config)
			// provides.
			b.setPixels(pix, 0, width, paddingleft, paddingtop, width, height);
		}
		return b;
	}
}
