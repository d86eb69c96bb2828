/*
 * Shows one member's collected books as a paged list built on BaseXListView, whose inherited items
 * list and startRefresh reload this class uses, with getDataSource supplying each page from
 * BookDataService. Each row shows a book's name, author, collection date and cover image. Tapping
 * a row opens a BookDetailView for that book through MoreFrame, and that view's reback callback
 * reloads this list. The list loads on construction and again on every onInit and onResume.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.ebook.bookhome.BookDetailView;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Collect_bookView extends BaseXListView {
	

	/**
	 * Member whose collection is fetched; set once in the constructor and used for every page
	 * request.
	 */
	private int memberkey;
	private ProgressDialogEx progressDlgEx;

	public Collect_bookView(Context context, int Memberkey) {
		super(context, R.layout.collectview);
		memberkey = Memberkey;

		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);

		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the position, indexes items, so ids outside the loaded items are
				// ignored.
				if (id >= 0 && id < items.size()) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) items
							.get((int) id);
					// A BookKey value that is not an integer string throws NumberFormatException
					// here.
					int bookkey = new Integer(map.get("BookKey").toString())
							.intValue();

					BookDetailView view2 = new BookDetailView(getContext(),
							bookkey, 1);
					view2.setReback(new BookDetailView.Reback() {

						@Override
						public void reback() {
							startRefresh();
						}
					});

					// The detail view is pushed as a new window instead of replacing this list.
					MoreFrame.addWin(view2);
				}
			}
		});
		// Loads the first page at once, so the list is filled without waiting for onInit.
		startRefresh();
	}

	protected void init() {
		startRefresh();
	}

	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException,
			JSONException {
		// Turns the 1-based page into a row offset: with a page size of 10, page 3 gives start 20.
		int start = (page - 1) * Define.CountEveryPage;
		return BookDataService.getCollectBookList(memberkey, start,
				Define.CountEveryPage);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater mLayoutInflater) {
		View convertView1 = convertView;
		// Positions past the loaded items return convertView unchanged; real rows always inflate a
		// fresh layout rather than reusing convertView.
		if (position < items.size()) {
			convertView1 = mLayoutInflater
					.inflate(R.layout.ygmkc_activity, null);
			Map<String, Object> map = (Map<String, Object>) items
					.get(position);
			TextView ivName = (TextView) convertView1
					.findViewById(R.id.ivName);
			TextView ivAuthor = (TextView) convertView1
					.findViewById(R.id.ivAuthor);
			TextView BuyTime = (TextView) convertView1
					.findViewById(R.id.BuyTime);
			TextView CtBuyDate = (TextView) convertView1
					.findViewById(R.id.CtBuyDate);
			RoundAngleImageView ivHotread = (RoundAngleImageView) convertView1
					.findViewById(R.id.ivHotread);

			// Each key must be present, since toString on a missing value throws
			// NullPointerException.
			String UserIconAddr = map.get("Img").toString();
			String Name = map.get("Name").toString();
			String Author = map.get("Author").toString();
			String CollectDate = map.get("CollectDate").toString();
			// The date label text is only set when a date exists, so an empty date keeps the
			// layout's own label.
			if (!CollectDate.equals("")) {
				CtBuyDate.setText("收藏时间：");
			}
			ivName.setText(Name);
			ivAuthor.setText(Author);
			BuyTime.setText(CollectDate);
			// Cover images are loaded asynchronously from the book image folder under the shared
			// base address.
			ImageLoader.getInstance().displayImage(
					Define.BASEIMGADDR + "img/bk/" + UserIconAddr,
					ivHotread, Define.getDisplayImageOptions());
		}

		return convertView1;
	}

	@Override
	public void onInit() {
		init();
	}

	/**
	 * Coming back to this view reloads from the start, so changes made in the detail view show up.
	 */
	@Override
	public void onResume() {

		init();
	}

}
