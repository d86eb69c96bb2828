/*
 * A paged list of notices backed by BaseXListView. getDataSource turns a page number into an
 * offset for getNoticeList, and getView shows each item's title. Tapping a row passes the notice's
 * key, title, content and date to TzxqActivity. The list refreshes when it is built, on onInit and
 * on onResume.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TongzhiView extends BaseXListView {
	private ProgressDialogEx progressDlgEx = new ProgressDialogEx(
			getContext(), mHandler);

	public TongzhiView(Context context) {
		super(context, R.layout.collectview);   
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click id is used as the index into the inherited items list, and ids outside
				// its bounds are ignored.
				if (id >= 0 && id < items.size()) {
					Map map = (Map)items.get((int)id);
					final int NoticeKey = new Integer(map.get("NoticeKey").toString());
					final String Title = map.get("Title").toString();
					final String Content = map.get("Content").toString();
					final String CreateDate = map.get("CreateDate").toString();
					Activity activity = (Activity) getContext();
					Intent intent = new Intent(activity, TzxqActivity.class);
					intent.putExtra("NoticeKey", NoticeKey);
					intent.putExtra("Title", Title);
					intent.putExtra("Content", Content);
					intent.putExtra("CreateDate", CreateDate);
					activity.startActivityForResult(intent, 0);
				}

			}
		});
		startRefresh();
	}



	protected void init() {
		startRefresh();
	}

	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException,
			JSONException {
		// Pages count from 1; for example, with 10 per page, page 1 starts at 0 and page 3 starts
		// at 20.
		int start = (page - 1) * Define.CountEveryPage;
		return BookDataService.getNoticeList(start, Define.CountEveryPage);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		// Positions past the loaded items return convertView unchanged; otherwise a new row is
		// inflated each time and not recycled.
		if (position < items.size()) {

			final Map map = (Map) items.get(position);
			String  Title = map.get("Title").toString();
			convertView = inflater.inflate(R.layout.activity_tm, null);
			TextView tvMember=(TextView)convertView.findViewById(R.id.tvMember);
			tvMember.setText(Title);
		}
		return convertView;

	}

	@Override
	public void onInit() {
		init();

	}
	@Override
	public void onResume() {
		// Refreshes each time the host resumes, so returning from a notice reloads the list.
		init();    
	}
	@Override
	public void onActivityResult(int requestCode, int ressultCode, Intent data) {

	}
}
