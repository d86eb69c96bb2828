/*
 * Shows a paged list of books found by main category, sub category and keyword, and opens a book's
 * detail window when a row is tapped. The base list class calls getDataSource for each page and
 * getView for each row, and both use the shared items list of maps. startRefresh runs at
 * construction and on every onInit and onResume. The type argument fits the screen to its host:
 * "bookSeach" hides the title frame, while "forum" and "book" select which window stack the back
 * button closes.
 */
package com.valnenix.ebook.bookhome;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.ebook.BookHomeFrame;
import com.valnenix.ebook.ForumFrameView;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 展示所有图书的ListView
 */
public class CategoryDetailView extends BaseXListView {

	private int bookMainCategoryKey = 0;
	private int bookSubCategoryKey = 0;
	/**
	 * Search keyword, passed straight through to searchBookList with every page request.
	 */
	private String keyword = "";
	private ProgressDialogEx progressDlgEx;

	public CategoryDetailView(Context context, int bookMainCategoryKey,
			int bookSubCategoryKey, String SubCategoryName, String keyword,
			final String type) {
		super(context, R.layout.booklistview);
		this.keyword = keyword;
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		LinearLayout BtnBack = (LinearLayout) findViewById(R.id.BtnBack);
		FrameLayout fra = (FrameLayout) findViewById(R.id.FrameTitle);


		// The type string is compared exactly, so any other value keeps the title frame visible;
		// type must not be null.
		if (type.equals("bookSeach")) {
			fra.setVisibility(View.GONE);
		}


		if (!SubCategoryName.equals("")) {
			tvTitle.setText(SubCategoryName);
		}

		BtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any type other than "forum" or "book" leaves the back button with no effect.
				if (type.equals("forum")) {
					//处理论坛单击事件
					ForumFrameView.closeWin();
				}

				if (type.equals("book")) {
					//home界面单击类别返回的
					BookHomeFrame.closeWin();
				}

			}
		});
		this.bookMainCategoryKey = bookMainCategoryKey;
		this.bookSubCategoryKey = bookSubCategoryKey;

		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);

		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The row id is used as the index into items, and taps outside the loaded range
				// are ignored.
				if (id >= 0 && id < items.size()) {
					Map map = (Map) items
							.get((int) id);
					int Bookkey = new Integer(map.get("BookKey").toString());
				
					BookDetailView detail=new BookDetailView(getContext(),Bookkey,0);
					// The detail window always goes onto the BookHomeFrame stack, whatever the
					// type.
					BookHomeFrame.addWin(detail);
									
				}
			}

		});
		
		startRefresh();
	}

	protected void init() {
		startRefresh();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {

		if (position < items.size()) {
			Map paiMap = (Map) items.get(position);
			String Name = paiMap.get("Name").toString();// 书名
			String Author = paiMap.get("Author").toString();// 作者
			String Price = paiMap.get("Price").toString();// 价格
			String Introduction = paiMap.get("Introduction").toString();// 简介
			String Img = paiMap.get("Img").toString();// 图片
			
			// On tablets the image container is sized from the screen width: a screen 1280 pixels
			// wide gives 384 by 256 pixels, a 3:2 shape on any width.
			if(Define.isPad)
			{
				convertView = inflater.inflate(R.layout.category_pad_list,null);	
				LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.LayoutImg);
				DisplayMetrics dm2 = getResources().getDisplayMetrics();
				int width = dm2.widthPixels;
				layout.getLayoutParams().width = (int)((double)width * 0.3d);
				layout.getLayoutParams().height = (int)((double)width * 0.2d);				
			}
			else
			{
				// Phones use the same row layout as the column list, sized by the layout itself.
				convertView = inflater.inflate(R.layout.category_list,null);						
			}
			
			TextView ivName = (TextView) convertView.findViewById(R.id.ivName);
			TextView ivAuthor = (TextView) convertView.findViewById(R.id.ivAuthor);
			TextView ivPrice = (TextView) convertView.findViewById(R.id.ivPrice);
			TextView tvIntroduction = (TextView) convertView.findViewById(R.id.tvIntroduction);
			TextView JBText = (TextView) convertView.findViewById(R.id.JBText);
			ImageView imgUser = (ImageView) convertView.findViewById(R.id.imgUser);
			ivName.setText(Name);
			tvIntroduction.setText(Introduction);
			ivAuthor.setText(Author);
			ivPrice.setText(Price);
			JBText.setText(Price);
			// A failing image load is only logged, so the row still shows its text.
			try {
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/bk/"+ Img,imgUser, Define.getDisplayImageOptions());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// For a position past the end of items, the incoming convertView is returned as is, which
		// may be null.
		return convertView;
	}

	public JSONObject getDataSource(int page) throws NetConnectionException, JSONException {
		// Pages start at 1: page 2 with CountEveryPage 10 gives start 10.
		int start = (page-1)*Define.CountEveryPage;  
		return BookDataService.searchBookList(bookMainCategoryKey, bookSubCategoryKey, keyword,start,Define.CountEveryPage);
	}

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
