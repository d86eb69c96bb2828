/*
 * Shows a paged list of books for one main and sub column pair, and opens a book's detail window
 * when a row is tapped. The base list class drives paging through getDataSource and draws rows
 * through getView, and both read the shared items list of maps. startRefresh runs at construction
 * and again whenever the host calls onInit or onResume, so the list reloads each time it comes
 * back into view. The back button closes the top window of BookHomeFrame.
 */
package com.valnenix.ebook.bookhome;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.ebook.BookHomeFrame;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//目录显示View
public class AllColumnDetailView extends BaseXListView {

	/**
	 * Column codes are passed unchanged to the book list query and are set only in the
	 * constructor.
	 */
	private int MainColumnCode = 0;
	
	private int SubColumnCode = 0;
	private ProgressDialogEx progressDlgEx;

	public AllColumnDetailView(Context context, int ColumnCode, int ColumnSCode,
			String ColumName) {
		super(context, R.layout.booklistview);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		LinearLayout BtnBack = (LinearLayout) findViewById(R.id.BtnBack);
		// An empty name keeps the layout's default title; ColumName must not be null, since equals
		// is called on it.
		if (!ColumName.equals("")) {
			tvTitle.setText(ColumName);
		}

		BtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BookHomeFrame.closeWin();
			}
		});
		this.MainColumnCode = ColumnCode;
		this.SubColumnCode = ColumnSCode;

		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);

		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The row id serves as the index into items, and the bounds check drops taps on
				// rows outside the loaded data.
				if (id >= 0 && id < items.size()) {
					Map map = (Map) items.get((int) id);
					// BookKey is parsed from its string form, so a non-numeric value throws
					// NumberFormatException here.
					int BookKey = new Integer(map.get("BookKey").toString());
					BookDetailView detail=new BookDetailView(getContext(),
							BookKey, 0);
					BookHomeFrame.addWin(detail);
				}
			}

		});

		startRefresh();
	}

	protected void init() {

		startRefresh();

	}

	public JSONObject getDataSource(int page) throws NetConnectionException,
			JSONException {
		// 加载列表数据
		int start = (page - 1) * Define.CountEveryPage;  
		// Pages start at 1: page 3 with CountEveryPage 10 gives start 20, which requests items 20
		// to 29.
		return BookDataService.getBookList(start,
				Define.CountEveryPage, MainColumnCode, SubColumnCode);

	}

	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		if (position < items.size()) {
			Map map = (Map) items.get(position);
			String Name = map.get("Name").toString();// 书名
			String Author = map.get("Author").toString();// 作者
			String Price = map.get("Price").toString();// 价格
			String Introduction = map.get("Introduction").toString();// 简介
			String Img = map.get("Img").toString();// 图片

			// A new row is inflated on every call; the given convertView is not reused.
			convertView = inflater.inflate(R.layout.category_list, null);
			TextView ivName = (TextView) convertView.findViewById(R.id.ivName);
			TextView ivAuthor = (TextView) convertView
					.findViewById(R.id.ivAuthor);
			TextView ivPrice = (TextView) convertView.findViewById(R.id.ivPrice);
			TextView JBText = (TextView) convertView.findViewById(R.id.JBText);
			TextView tvIntroduction = (TextView) convertView
					.findViewById(R.id.tvIntroduction);
			ImageView imgUser = (ImageView) convertView
					.findViewById(R.id.imgUser);
			ivName.setText(Name);
			tvIntroduction.setText(Introduction);
			ivAuthor.setText(Author);
			ivPrice.setText(Price);
			// The price is written both to the price field and to JBText.
			JBText.setText(Price);
			// The image path is BASEIMGADDR followed by "img/bk/" and the Img file name.
			ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/bk/"+ Img,imgUser, Define.getDisplayImageOptions());

		}
		// For a position past the end of items, the incoming convertView is returned untouched,
		// which may be null.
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
