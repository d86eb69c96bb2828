/*
 * loadData fetches the course categories on a worker thread behind a progress dialog and posts the
 * rebuild to the main thread. There, getRow builds one row per main category. Taps on a row open
 * MoreCategoryView or CategoryDetailView as new windows through BookHomeFrame.addWin, which works
 * on the static store instance, so a BookHomeFrame must have been built first.
 */
package com.valnenix.ebook.bookhome;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.BookHomeFrame;
import com.valnenix.ebook.MoreCategoryView;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 书房商店_分类界面展示
 */
public class CategoryView extends WindowsBase {
	private Handler mHandler = new Handler();
	/**
	 * The dialog is shown and closed from the worker thread through mHandler, which is bound to
	 * the thread that builds this view.
	 */
	private ProgressDialogEx progressDlgEx = new ProgressDialogEx(getContext(), mHandler);// 等待提示
	/**
	 * One row (layout category) per main category is added here by loadData.
	 */
	private LinearLayout CategoryAll;

	public CategoryView(Context context) {
		super(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.categorydetail, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		CategoryAll = (LinearLayout) findViewById(R.id.CategoryAll);
	}

	/**
	 * Loads the categories on every tab tap and rebuilds the rows: the main category with its
	 * picture and course count, "更多" for all its sub-categories, and up to six sub-categories.
	 */
	public void loadData() {
		// The server call blocks, so it runs off the main thread. Each call starts a new thread,
		// so quick repeated taps can run loads at the same time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BookDataService.getBookCategory();
					int res = jsobj.getInt("Res");
					// With a nonzero Res the old rows stay and no message is shown.
					if (res == 0) {
						JSONArray jarray = jsobj.getJSONArray("Array");
						final List array = JsonUtils.parseJsonArray(jarray);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// The old rows are cleared inside the posted runnable, so they
								// stay visible until the new data arrives.
								CategoryAll.removeAllViews();
								for (int i = 0; i < array.size(); i++) {
									CategoryAll.addView(getRow((Map) array.get(i)));
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					// finally closes the dialog after success, a refused call and both kinds of
					// failure.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	/**
	 * Builds the row of one main category. Sub-category slots past the list are hidden, and so are
	 * the second and third lines when nothing fills them.
	 */
	private View getRow(Map map) {
		View row = LayoutInflater.from(getContext()).inflate(R.layout.category, null);
		// The key is read as text and parsed; e.g. "12" gives 12. The Integer is unboxed into an
		// int.
		final int MainKey = new Integer(map.get("BookMainCategoryKey").toString());
		final String Name = map.get("Name").toString();
		ImageView ivHotread = (ImageView) row.findViewById(R.id.ivHotread);
		TextView tvName = (TextView) row.findViewById(R.id.tvName);
		TextView btngd = (TextView) row.findViewById(R.id.btngd);
		ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/bk/" + map.get("Img"), ivHotread,
				Define.getDisplayImageOptions());
		// For example, Name "A" and BookNum 30 show as "A（30）".
		tvName.setText(Name + "（" + map.get("BookNum") + "）");
		// 更多：该大类的全部小类
		btngd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreCategoryView view = new MoreCategoryView(getContext(), MainKey, Name);
				BookHomeFrame.addWin(view);
			}
		});

		List<TextView> listSub = new ArrayList<TextView>();
		listSub.add((TextView) row.findViewById(R.id.tvSublist1));
		listSub.add((TextView) row.findViewById(R.id.tvSublist2));
		listSub.add((TextView) row.findViewById(R.id.tvSublist3));
		listSub.add((TextView) row.findViewById(R.id.tvSublist4));
		listSub.add((TextView) row.findViewById(R.id.tvSublist5));
		listSub.add((TextView) row.findViewById(R.id.tvSublist6));
		List SubArray = (List) map.get("SubArray");
		// The loop always walks all six slots. Sub-categories past the sixth are reached only
		// through 更多.
		for (int i = 0; i < listSub.size(); i++) {
			TextView tvSub = listSub.get(i);
			if (i >= SubArray.size()) {
				// INVISIBLE keeps the empty slot's space, so the filled slots keep their places.
				tvSub.setVisibility(View.INVISIBLE);
				continue;
			}
			Map sub = (Map) SubArray.get(i);
			final int SubKey = new Integer(sub.get("BookSubCategoryKey").toString());
			final String SubName = sub.get("Name").toString();
			tvSub.setText(SubName);
			// 小类：该小类的课程列表
			tvSub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the main key, sub key and sub name through unchanged to the detail
					// window.
					CategoryDetailView view = new CategoryDetailView(getContext(), MainKey, SubKey, SubName, "", "book");
					BookHomeFrame.addWin(view);
				}
			});
		}
		// The second-line views are hidden at two or fewer sub-categories, and the third-line
		// views at four or fewer. For example, 3 sub-categories keep llayout2 with its fourth slot
		// invisible and hide llayout3.
		if (SubArray.size() <= 2) {
			row.findViewById(R.id.line1).setVisibility(View.GONE);
			row.findViewById(R.id.llayout2).setVisibility(View.GONE);
		}
		if (SubArray.size() <= 4) {
			row.findViewById(R.id.line3).setVisibility(View.GONE);
			row.findViewById(R.id.llayout3).setVisibility(View.GONE);
		}
		return row;
	}
}
