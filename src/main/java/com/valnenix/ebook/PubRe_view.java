/*
 * Lists, page by page, the book reviews a given member has published, using BaseXListView's
 * paging. The base class asks getDataSource for each page, keeps the rows in items, and calls
 * getView to draw them. Tapping a row opens SpxqActivity for that review and its book. The list
 * loads once from the constructor and reloads each time onInit or onResume runs.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员发表的书评列表
 * @ClassName: PubRe_view
 */
public class PubRe_view extends BaseXListView {

	private int Type;
	private int memberkey;
	private ProgressDialogEx progressDlgEx;

	public PubRe_view(Context context, int Memberkey) {
		super(context, R.layout.collectview);

		memberkey = Memberkey;
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);

		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An id outside the loaded rows, such as -1, is ignored.
				if (id > -1 && id < items.size()) {

					Map map = (Map) items.get((int) id);
					int CommentKey = new Integer(map.get("CommentKey").toString());

					// The list's context must be an Activity, because the detail screen is started
					// through it for a result.
					Activity activity = (Activity) getContext();
					Intent intent = new Intent(activity, SpxqActivity.class);
					intent.putExtra("CommentKey", CommentKey);
					// CommentKey and BookKey must both be present and numeric. way 1 is sent with
					// every review opened from this list.
					intent.putExtra("bookKey", new Integer(map.get("BookKey").toString()));
					intent.putExtra("way", 1);
					activity.startActivityForResult(intent, 0x00);
				}

			}
		});

		startRefresh();
	}

	protected void init() {

		startRefresh();
	}

	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException, JSONException {

		// Pages count from 1, so page 1 starts at offset 0. With a page size of 10, page 3 starts
		// at offset 20.
		int start = (page - 1) * Define.CountEveryPage;
		return BookDataService.getMemberComment(start, Define.CountEveryPage, memberkey);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater layoutInflater) {

		// For a position past the loaded rows, the given convertView is returned unchanged.
		if (position < items.size()) {
			{
				convertView = layoutInflater.inflate(R.layout.activity_review, null);

				Map map = (Map) items.get(position);

				// Each row needs Img, Content, Name and CreateDate, read through toString;
				// CreateDate is shown as sent.
				String img = map.get("Img").toString();
				String content = map.get("Content").toString();
				String name = map.get("Name").toString();
				String CreatDate = map.get("CreateDate").toString();

				ImageView ImgBook = (ImageView) convertView.findViewById(R.id.ImgBook);// 图片
				TextView TextBook = (TextView) convertView.findViewById(R.id.TextBook);// 内容
				TextView TextBookTime = (TextView) convertView.findViewById(R.id.TextBookTime);// 创建时间
				TextView TextBookName = (TextView) convertView.findViewById(R.id.TextBookName);// 书名

				TextBook.setText(content);
				TextBookName.setText(name);
				TextBookTime.setText(CreatDate);

				// The cover address is the base image address, then "img/bk/", then the row's Img
				// value.
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/bk/" + img, ImgBook, Define.getDisplayImageOptions());
			}

		}
		return convertView;
	}

	@Override
	public void onInit() {
		init();
	}

	@Override
	public void onResume() {
		init();
	}

	@Override
	public void onActivityResult(int requestCode, int ressultCode, Intent data) {

	}

}
