/*
 * Scales rectangles from a 640×480 reference space to a screen of size sw×sh. convert scales each
 * axis on its own. convert2 scales around the rectangle's center, keeps the aspect ratio using the
 * vertical scale, and widens the result by 15%.
 */
package com.valnenix.ebook.play;

import com.valnenix.utils.CRect;

/**
 * 坐标系转换
 */
public class ConvertPoint {
	public static int width = 640;
	public static int height = 480;

	public static CRect convert(int x, int y, int w, int h, int sw, int sh) {
		int MSh = 0;
		int MSw = 0;
		int MSy = 0;
		int MSx = 0;
		// Multiplying before dividing keeps integer precision. With sh=960 and h=100, MSh =
		// 960*100/480 = 200.
		MSh = sh * h / height;
		MSw = sw * w / width;
		MSy = y * sh / height;
		MSx = x * sw / width;

		CRect res = new CRect();
		res.y = (int) (MSy * 1.0);
		res.x = (int) (MSx * 1.0);
		res.width = MSw;
		res.height = MSh;
		return res;
	}

	public static CRect convert2(int x, int y, int w, int h, int sw, int sh) {
		int MSh = 0;
		int MSw = 0;
		int MSy = 0;
		int MSx = 0;
		MSh = (int) (h * (sh * 1.0 / height));
		MSy = (int) ((h / 2 + y) * (sh * 1.0 / height));
		MSx = (int) (sw * ((w / 2 + x) * 1.0 / width));
		// The width follows the height's scale and the original aspect ratio. With w=200, h=100
		// and MSh=200, MSw is 400, and the returned width is 460 after the 1.15 factor.
		MSw = (int) (MSh * (w * 1.0 / h));
		CRect res = new CRect();
		res.y = MSy - MSh / 2;
		res.x = MSx - MSw / 2;
		res.width = (int) (MSw * 1.15);
		res.height = (int) (MSh * 1.0);
		return res;
	}
}
