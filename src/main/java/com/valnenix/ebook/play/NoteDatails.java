/*
 * A draggable note window that inflates the note layout into itself. The user can drag the whole
 * window either by the expanded panel LayoutTC or by the collapsed icon ImgJSB. Both touch
 * listeners share lastX and lastY, move the window by the raw-coordinate change since the previous
 * event, and write the new position into its AbsoluteLayout parameters. On the icon, a gesture
 * with fewer than 10 move events counts as a tap and replaces the icon with the expanded panel.
 * getText returns what was typed into the note.
 */
package com.valnenix.ebook.play;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnenix.ebook.R;
import com.valnenix.utils.ui.WindowsBase;

public class NoteDatails extends WindowsBase {
	/**
	 * Raw screen coordinates of the last processed touch event, shared by both listeners. Each
	 * move event measures its offset against them.
	 */
	int lastX;
	int lastY;
	/**
	 * Counts ACTION_MOVE events in the current gesture on the icon, which is how a tap is told
	 * apart from a drag.
	 */
	int movenum=0;
	int screenWidth;
	int screenHeight;

	EditText editText;

	public NoteDatails(Context context) {
		super(context);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		LayoutInflater factory = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) factory
				.inflate(R.layout.activity_note, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		final LinearLayout LayoutTC = (LinearLayout) layout
				.findViewById(R.id.LayoutTC);

		final ImageView ImgJSB = (ImageView) layout.findViewById(R.id.ImgJSB);
		editText = (EditText) layout.findViewById(R.id.EditContent);

		LayoutTC.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				int ea = event.getAction();
				Log.i("@@@@@@", "Touch:" + ea);
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
					lastY = (int) event.getRawY();
					Log.e("@@@@@@", "lastX=" + lastX + ",lastY=" + lastY);
					break;
				case MotionEvent.ACTION_MOVE:
					// Raw coordinates are used because the window moves under the finger, so
					// view-relative ones would shift with every step. Example: last point 100,200
					// and current point 112,195 give dx 12 and dy -5.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					// 得到四条边的位置
					int left = getLeft() + dx;
					int top = getTop() + dy;
					int right = getRight() + dx;
					int bottom = getBottom() + dy;

					Log.e(
							"@@@@@@",
							"getWidth=" + getWidth() + ",getHeight= "
									+ getHeight() + ", " + screenWidth + ", "
									+ screenHeight);

					// The cast requires the parent's params to be AbsoluteLayout.LayoutParams, or
					// it throws ClassCastException. Setting lp.x and lp.y keeps the position for
					// later layout passes, while layout() moves the view at once.
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
					lp.x = left;
					lp.y = top;
					setLeft(left);
					setTop(top);

					layout(left, top, right, bottom);
					Log.e("@@@@@@", "position\ufffd\ufffd" + left + ", " + top + ", "
							+ right + ", " + bottom);
					// Resetting the reference point after each move makes the next offset
					// step-by-step instead of measured from where the gesture started.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					Log.e("@@@@@@", "lastX=" + lastX + ",lastY=" + lastY);
					break;
				}

				return false;
			}
		});

		ImgJSB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				int ea = event.getAction();
				Log.i("@@@@@@", "Touch:" + ea);
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Every new press restarts the move count, so a tap is judged only on the
					// current gesture.
					movenum=0;
					lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
					lastY = (int) event.getRawY();
					Log.e("@@@@@@", "lastX=" + lastX + ",lastY=" + lastY);
					break;
				case MotionEvent.ACTION_MOVE:
					movenum++;
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					// 得到四条边的位置
					int left = getLeft() + dx;
					int top = getTop() + dy;
					int right = getRight() + dx;
					int bottom = getBottom() + dy;

					Log.e(
							"@@@@@@",
							"getWidth=" + getWidth() + ",getHeight= "
									+ getHeight() + ", " + screenWidth + ", "
									+ screenHeight);

					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
					lp.x = left;
					lp.y = top;
					setLeft(left);
					setTop(top);

					layout(left, top, right, bottom);
					Log.e("@@@@@@", "position\ufffd\ufffd" + left + ", " + top + ", "
							+ right + ", " + bottom);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					Log.e("@@@@@@", "lastX=" + lastX + ",lastY=" + lastY);
					break;
				case MotionEvent.ACTION_UP:
					// 移动很少时视为点击，展开笔记
					if (movenum < 10) {
						// Only the collapsed state changes: the panel becomes visible and the icon
						// is removed from layout. A gesture with 10 or more moves counts as a drag
						// and leaves both views as they are.
						if (ImgJSB.getVisibility() == VISIBLE) {
							LayoutTC.setVisibility(VISIBLE);
							ImgJSB.setVisibility(GONE);
						}
					}
					movenum=0;

					break;
				}
				return false;
			}
		});

	}

	/**
	 * Reads the EditText's contents at the moment of the call, not a saved copy.
	 */
	public String getText() {
		String EditContent = editText.getText().toString();
		return EditContent;
	}

}
