/*
 * Shows one main book category as a paged list in which each row is a subcategory with a title, a
 * few book covers and a More button. BaseXListView drives the paging: it calls getDataSource with
 * a page number to fetch subcategory JSON from BookDataService, keeps the parsed rows in items,
 * and calls getView to build each row from one map. Tapping a cover pushes a BookDetailView and
 * tapping More pushes a CategoryDetailView, both through BookHomeFrame.addWin, while the back
 * button pops with closeWin. The list is refreshed on construction, on onInit and on onResume.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.ebook.bookhome.BookDetailView;
import com.valnenix.ebook.bookhome.CategoryDetailView;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreCategoryView extends BaseXListView {
	/**
	 * Main category key sent with every page request and passed on to each CategoryDetailView.
	 */
	private int MainCategoryKey;
	private String name;
	/**
	 * Scratch holders that getView overwrites for every book; the click handlers capture the final
	 * local BookKye instead, so the next book does not change a handler already set.
	 */
	private String Author;
	private String Img;
	private String MName;
	private ProgressDialogEx progressDlgEx;
	
	/**
	 * Fourth cover slot, looked up only in the pad layout; each getView call on a pad rebinds
	 * these fields to the row just inflated and uses them within that same call.
	 */
	LinearLayout layoutClass3;
	ImageView ivHotread3;
	TextView ivTitle3;
	TextView ivAuthor3;
	
	public MoreCategoryView(Context context,int bookMainCategoryKey,String name) {
		super(context,R.layout.booklistview);
		this.MainCategoryKey = bookMainCategoryKey;
		this.name = name;
		progressDlgEx = new ProgressDialogEx(getContext(),mHandler);						
		LinearLayout BtnBack = (LinearLayout)findViewById(R.id.BtnBack);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(this.name);
		BtnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				BookHomeFrame.closeWin();
			}
        });
		
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		  if(id >= 0 && id < items.size()) {
        			  Map map = (Map)items.get((int)id);
        		  }	
			}             	
        });		
	    // Starts loading data as soon as the view is built; onInit and onResume each start another
	    // refresh.
	    startRefresh();
	    
	}
		
	protected void init() {
		startRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int ressultCode, Intent data) {
		
	}

	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException,JSONException {
		// Turns a 1-based page number into a record offset, e.g. with CountEveryPage of 10, page 1
		// gives start 0 and page 3 gives start 20.
		int start = (page - 1) * Define.CountEveryPage;
		return BookDataService.getBookSubCategoryJson(MainCategoryKey, start,Define.CountEveryPage);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,LayoutInflater inflater) {
		// Positions at or past the end of items return convertView untouched. A new row is
		// inflated on every call, so a recycled convertView is never reused.
		if(position < items.size()) {
			Map map = (Map)items.get(position);
			final String Name = map.get("Name").toString();
			// Books of this subcategory, each a map with Author, Img, Name and BookKey entries.
			List BookArry =   (ArrayList) map.get("BookArray");
			if(Define.isPad){
				convertView = inflater.inflate(R.layout.activity_category_gengduo_pad, null);
				ivHotread3 = (ImageView)convertView.findViewById(R.id.ivHotread3);
				layoutClass3 = (LinearLayout)convertView.findViewById(R.id.layoutClass3);
				ivTitle3 = (TextView)convertView.findViewById(R.id.ivTitle3);
				ivAuthor3 = (TextView)convertView.findViewById(R.id.ivAuthor3);
			}else{
				convertView = inflater.inflate(R.layout.activity_category_gengduo, null);
			}
			
			LinearLayout btnMore = (LinearLayout)convertView.findViewById(R.id.btnMore);					
			LinearLayout layoutClass0,layoutClass1,layoutClass2;
			 layoutClass0 = (LinearLayout)convertView.findViewById(R.id.layoutClass0);
			 layoutClass1 = (LinearLayout)convertView.findViewById(R.id.layoutClass1);
			 layoutClass2 = (LinearLayout)convertView.findViewById(R.id.layoutClass2);
			ImageView ivHotread0,ivHotread1,ivHotread2;
			 ivHotread0 = (ImageView)convertView.findViewById(R.id.ivHotread0);
			 ivHotread1 = (ImageView)convertView.findViewById(R.id.ivHotread1);
			 ivHotread2 = (ImageView)convertView.findViewById(R.id.ivHotread2);
			 
			 if(Define.isPad){
				 DisplayMetrics dm2 = getResources().getDisplayMetrics();
				 int width = dm2.widthPixels;
				 // Cover height is 60% of a quarter of the screen width, e.g. a 1280 px wide
				 // screen gives (int)(1280 * 0.25 * 0.6) = 192 px, the same for all four pad
				 // covers.
				 ivHotread0.getLayoutParams().height = (int)(width * 0.25 * 0.6); 
				 ivHotread1.getLayoutParams().height = (int)(width * 0.25 * 0.6);
				 ivHotread2.getLayoutParams().height = (int)(width * 0.25 * 0.6); 
				 ivHotread3.getLayoutParams().height = (int)(width * 0.25 * 0.6);
			 }
			 
			 TextView ivTitle0 = (TextView)convertView.findViewById(R.id.ivTitle0),
					 ivTitle1 = (TextView)convertView.findViewById(R.id.ivTitle1),
					 ivTitle2 = (TextView)convertView.findViewById(R.id.ivTitle2);			
			 TextView ivAuthor0 = (TextView)convertView.findViewById(R.id.ivAuthor0),
					 ivAuthor1 = (TextView)convertView.findViewById(R.id.ivAuthor1),
					 ivAuthor2 = (TextView)convertView.findViewById(R.id.ivAuthor2);
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			
			tvName.setText(Name);
			// Only indexes 0 to 2 fill slots on phones and 0 to 3 on pads; the checks below end
			// the loop at index 4 on phones and index 5 on pads.
			for(int i=0;i<BookArry.size();i++){
				// limit how many books of the category are shown in the row
				if(Define.isPad & i>4){
					break;
				}else if(!Define.isPad & i>3){
					break;
				}
				Map mBookarry = (Map)BookArry.get(i);
				Author = mBookarry.get("Author").toString();
				Img = mBookarry.get("Img").toString();
				MName = mBookarry.get("Name").toString();
				// new Integer parses the text, so a non-numeric BookKey or BookSubCategoryKey
				// throws NumberFormatException and the row is not finished.
				final int BookKye = new Integer(mBookarry.get("BookKey").toString());
				final  int bookSubCategoryKey = new Integer(map.get("BookSubCategoryKey").toString());
				
				// Each slot shows title, author and a cover loaded from BASEIMGADDR plus img/bk/
				// plus the Img file name, and opens BookDetailView for that book with 0 as the
				// third argument.
				if(i==0){		
					ivAuthor0.setText(Author);
					ivTitle0.setText(MName);
					ImageLoader.getInstance().displayImage(Define.BASEIMGADDR+"img/bk/"+Img, ivHotread0, Define.getDisplayImageOptions());
					layoutClass0.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {			
							BookDetailView view = new BookDetailView(getContext(), BookKye,0);
							BookHomeFrame.addWin(view);
						}
					});
					// The More handler is set again for each book shown, always with the same
					// subcategory key and name, so it is attached only when the row has at least
					// one book; a row with an empty BookArray gets no More handler.
					btnMore.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {							
							CategoryDetailView view = new CategoryDetailView(getContext(),MainCategoryKey,bookSubCategoryKey,Name,"","book");
							BookHomeFrame.addWin(view);
						}
					});
				}
				if(i==1){		
					ivAuthor1.setText(Author);
					ivTitle1.setText(MName);
					ImageLoader.getInstance().displayImage(Define.BASEIMGADDR+"img/bk/"+Img, ivHotread1, Define.getDisplayImageOptions());
					layoutClass1.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {			
							BookDetailView view = new BookDetailView(getContext(), BookKye,0);
							BookHomeFrame.addWin(view);
						}
					});
					btnMore.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							CategoryDetailView view = new CategoryDetailView(getContext(),MainCategoryKey,bookSubCategoryKey,Name,"","book");
							BookHomeFrame.addWin(view);
						}
					});
				}
				if(i==2){		
					ivAuthor2.setText(Author);
					ivTitle2.setText(MName);
					ImageLoader.getInstance().displayImage(Define.BASEIMGADDR+"img/bk/"+Img, ivHotread2, Define.getDisplayImageOptions());
					layoutClass2.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {			
							BookDetailView view = new BookDetailView(getContext(), BookKye,0);
							BookHomeFrame.addWin(view);
						}
					});
					btnMore.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							CategoryDetailView view = new CategoryDetailView(getContext(),MainCategoryKey,bookSubCategoryKey,Name,"","book");
							BookHomeFrame.addWin(view);
						}
					});
				}
				// Slot 3 exists only in the pad layout, so this branch is guarded by isPad; on
				// phones index 3 is read but never displayed.
				if(Define.isPad & i==3){
					ivAuthor3.setText(Author);
					ivTitle3.setText(MName);
					ImageLoader.getInstance().displayImage(Define.BASEIMGADDR+"img/bk/"+Img, ivHotread3, Define.getDisplayImageOptions());
					layoutClass3.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {			
							BookDetailView view = new BookDetailView(getContext(), BookKye,0);
							BookHomeFrame.addWin(view);
						}
					});
					btnMore.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							CategoryDetailView view = new CategoryDetailView(getContext(),MainCategoryKey,bookSubCategoryKey,Name,"","book");
							BookHomeFrame.addWin(view);
						}
					});
				}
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
		// Coming back to this view fetches the list again through init.
		init();
	}

}
