/*
 * Draws a 4-pixel yellow outlined rectangle from the touch-down point to the latest touch point.
 * The view is redrawn on every touch event.
 */
package com.valnenix.ebook.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class DrawRg extends View {
	private float downX, downY;
	private float upX, upY;
	private float moveX, moveY;
	private Paint paint = null;

	public DrawRg(Context context) {
		super(context);
		paint = new Paint();
		paint.setStrokeWidth(4);
		paint.setAntiAlias(true);
		paint.setColor(Color.YELLOW);// 设置画笔颜色
		paint.setStyle(Paint.Style.STROKE); // sets the paint's style setting to fill, stroke(空心), or fill and
										// stroke.
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// canvas.drawRect(left, top, right, bottom, paint), 即传入左上角右下角的坐标
		canvas.drawRect(downX, downY, moveX, moveY, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			this.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getX();
			upY = event.getY();
			this.invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = event.getX();
			moveY = event.getY();
			this.invalidate();
			break;
		}
		// These assignments run after the switch for every action, so on ACTION_DOWN both corners
		// start at the same point. Redrawing happens later, so onDraw sees the updated values.
		moveX = event.getX();
		moveY = event.getY();
		// Consuming ACTION_DOWN makes the view receive the following MOVE and UP events.
		return true;
	}
}
