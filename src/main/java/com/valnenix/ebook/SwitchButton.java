/*
 * State lives in nowChoose. performClick flips it, redraws, and calls dispatchChange before the
 * normal click handling. onMeasure asks for 52×30 dp, and onDraw paints from the size the view
 * actually has.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关（个人中心的"仅 Wi-Fi 下载"）：圆角轨道加白色圆形滑块，开为绿色滑块在右，关为灰色滑块在左。
 * 点击切换并通知 OnChangeListener；setCheck 只设置状态，不通知。
 */
public class SwitchButton extends View {
	private boolean nowChoose = false;
	private OnChangeListener listener = null;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}

	public SwitchButton(Context context) {
		super(context);
		setClickable(true);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	public void setCheck(boolean check) {
		nowChoose = check;
		invalidate();
	}

	/**
	 * Clicks arrive here because of setClickable(true). The flip happens before
	 * super.performClick, so an OnClickListener already sees the new state.
	 */
	@Override
	public boolean performClick() {
		nowChoose = !nowChoose;
		invalidate();
		dispatchChange(nowChoose);
		return super.performClick();
	}

	/* 通知监听者，子类可加上自己的监听者 */
	protected void dispatchChange(boolean state) {
		if (listener != null) {
			listener.onChange(this, state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, density 2 asks for 104×60 px; resolveSize lowers this to fit an AT_MOST
		// limit or replaces it with an EXACTLY size.
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// The radius is half the height, so the track ends are semicircles. The thumb, at 0.8 of
		// that radius, is centred r from the left or right edge.
		float r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(nowChoose ? 0xFF4CAF50 : 0xFFBDBDBD);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(nowChoose ? w - r : r, r, r * 0.8f, paint);
	}
}
