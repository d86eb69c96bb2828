/*
 * An image view that loads a book's resource images, scales them to a fixed size and shows one at
 * a time, stepping through them as the user drags sideways. When the finger lifts, it looks up the
 * page linked to the current image through ParseBook and checks the tap against that page's "area"
 * controls, scaled to the view. A tap inside an area adds a SubPage to the shared ViewFlipper, and
 * that SubPage removes itself when clicked. onPause frees every bitmap and leaves bmArr null,
 * which the paging methods read.
 */
package com.valnenix.ebook.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.valnenix.config.Define;
import com.valnenix.utils.CRect;
import com.valnenix.utils.ImageUtils;

import java.util.List;
import java.util.Map;

public class RotatPicture extends ImageView {
	/**
	 * Index of the shown image, used for both bmArr and listWin, and kept in range by wrapping at
	 * both ends.
	 */
	private int PictureId = 0;
	private Bitmap[] bmArr;
	/**
	 * x, y, w and h hold the last hot-spot rectangle in view pixels, overwritten for each area
	 * control checked.
	 */
	int x = 0;
	int y = 0;
	int w = 0;
	int h = 0;
	/**
	 * X position from the last DOWN or MOVE event, used as the baseline for measuring drag steps.
	 */
	int lastX = 0;
	/**
	 * Page number string for each image, matched to ImgListArr by index; an empty string or 0
	 * means that image has no hot spots.
	 */
	private String[] listWin;
    private String[] ImgListArr;
	private int BookCode;
	ViewFlipper viewFlipper;

	public RotatPicture(Context context, String[] ImgListArr, int BookCode, int w, int h, String[] listWin, ViewFlipper viewFlipper) {
		super(context);
		this.listWin =  listWin;
		this.ImgListArr = ImgListArr;
		this.BookCode = BookCode;
		this.viewFlipper = viewFlipper;
		bmArr = new Bitmap[ImgListArr.length];
		// Each image is decoded downsampled, then scaled to w by h; the decoded bitmap is recycled
		// straight after scaling and only the scaler's result is stored.
		for (int i = 0; i < ImgListArr.length ; i++) {
			Bitmap bitmap = getLoacalBitmap(Define.getPathBase() + BookCode
					+ "/Resource/" + ImgListArr[i]);

			Bitmap bm = ImageUtils.scaleBitmap(bitmap, w, h);
			bmArr[i] = bm;

			bitmap.recycle();
		}
		// Shows the first image only if there is one and its scaled bitmap is not null.
		if (bmArr.length > 0 && bmArr[0] != null) {
			setImageBitmap(bmArr[0]);
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void onResume() {
	}

	public void onPause() {
		// Recycles every stored bitmap and then drops the array.
		for (int i = 0; i < bmArr.length; i++) {
			Bitmap bm = bmArr[i];
			if (!bm.isRecycled()) {
				bm.recycle();
			}
			bmArr[i] = null;
		}
		bmArr = null;
	}
	/**
	 * Maps a rectangle from a page of width by height units onto a view of sw by sh pixels. For
	 * example, x=100 and w=200 on a page 1000 wide with sw=500 give x=50 and width=100; it
	 * multiplies before dividing so integer division truncates only once.
	 */
	public static CRect convert(int x, int y, int w, int h, int sw, int sh,
			int width, int height) {
		int MSh = sh * h / height;
		int MSw = sw * w / width;
		int MSy = y * sh / height;
		int MSx = x * sw / width;
		CRect res = new CRect();
		res.y = (int) (MSy * 1.0);
		res.x = (int) (MSx * 1.0);
		res.width = MSw;
		res.height = MSh;
		return res;
	}

	public boolean onTouchEvent(MotionEvent event) {

		// The x position is compared with lastX on every move and lastX is then reset, so each
		// step of more than 10 px turns one page. A 25 px drag sent as moves of 12 and 13 turns
		// two pages; sent as one move, it turns one.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int mov_x = (int) event.getX();
			if (mov_x - lastX > 10) {
				showNextPage();
			}
			if (mov_x - lastX < -10) {
				showPrePage();
			}
			lastX = mov_x;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int xx = (int) event.getX();
			int yy = (int) event.getY();
			{
				// Reads the hot spots only when the current image has a listWin entry and that
				// entry names a nonzero page.
				if(listWin.length > PictureId){
					String strwin = listWin[PictureId];
					if(!strwin.equals("")){
						// Throws NumberFormatException if the entry is not a plain integer.
						int wins =new Integer(strwin);
						if(wins != 0){
							Map map1 = ParseBook.getInstance().getVPage(wins);
							int ww = new Integer(map1.get("w").toString());
							int hh = new Integer(map1.get("h").toString());
							List Controls = (List) map1.get("Controls");
							for (int k = 0; k < Controls.size(); k++) {
								Map mapC = (Map) Controls.get(k);
								String type = mapC.get("type").toString();
								if ("area".equals(type)) {// 热点
									int x1 = new Integer(mapC.get("x").toString());
									int y1 = new Integer(mapC.get("y").toString());
									int w1 = new Integer(mapC.get("w").toString());
									int h1 = new Integer(mapC.get("h").toString());
								
									// Uses the layout params' width and height rather than the
									// measured size, so these must hold pixel sizes for the
									// mapping to match the screen.
									CRect res = convert(x1, y1, w1, h1,
											this.getLayoutParams().width,
											this.getLayoutParams().height,
											ww, hh);
									x = res.x;
									y = res.y;
									w = res.width;
									h = res.height;
									invalidate();

									int win =  new Integer(mapC.get("win").toString());
									// The test is strict, so a tap exactly on an edge misses; if
									// areas overlap, each hit adds its own SubPage.
									if (xx > x && xx < (x + w) && (yy > y)
											&& yy < (y + h)) {
										final SubPage view = new SubPage(RotatPicture.this.getContext(), 1,win,BookCode);
										viewFlipper.addView(view, new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
										view.setSubPagecb(new SubPage.SubPagecb() {
											
											@Override
											public void OnClick() {
												viewFlipper.removeView(view);
											}
										});
									}
									
								}
							}
						}
					}
				}
			}
		}
		// Sets the drag baseline so the first MOVE is measured from where the touch began.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = (int) event.getX();
		}
		// Returning true consumes every event, which is what keeps the later MOVE and UP events
		// coming to this view.
		return true;
	}

	/**
	 * Reads only the bounds first, then picks a sample size from the pixel area: ratio =
	 * width*height*2/3,000,000. A 2000x1500 image gives ratio 2 and sample size 2, and a ratio of
	 * 4 or more gives 3; RGB_565 uses 2 bytes per pixel.
	 */
	public Bitmap getLoacalBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap1 = BitmapFactory.decodeFile(path, options);
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		int ratio = (imageWidth * imageHeight * 2) / (3000 * 1000);
		options.inSampleSize = 1;
		if (ratio >= 1) {
			options.inSampleSize = 2;
		}
		if (ratio >= 4) {
			options.inSampleSize = 3;
		}
		options.inJustDecodeBounds = false;
		bitmap1 = BitmapFactory.decodeFile(path, options);
		return bitmap1;
	}
	public void showNextPage() {
		// With three images, moving on from index 2 wraps back to 0.
		PictureId++;
		if (PictureId >= bmArr.length)
			PictureId = 0;
		showPage(PictureId);
	}

	public void showPrePage() {
		// Moving back from index 0 wraps to the last image.
		PictureId--;
		if (PictureId < 0){
			PictureId = bmArr.length - 1;
		}
		showPage(PictureId);
	}

	public void showPage(int pageidx) {
		setImageBitmap(bmArr[pageidx]);
	}

}
