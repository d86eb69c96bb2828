/*
 * Lists forum posts matching a keyword across all columns, paged through BaseXListView with the
 * PostArray array name. It lives in the ForumFrameView stack, and its back button pops it with
 * closeWin. Rows show only the title and time. Tapping a row opens ForumDetailActivity with the
 * column keys taken from that post, since the results are not tied to one column.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.forum.data.BookForumService;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumSearchList extends BaseXListView {

	private ProgressDialogEx progressDlgEx;
	private String keyword = "";

	public ForumSearchList(Context context,String keyword) {
		super(context, R.layout.booklistview);
		super.setArrayName("PostArray");
		this.keyword = keyword;
		LinearLayout BtnBack = (LinearLayout) findViewById(R.id.BtnBack);
		BtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ForumFrameView.closeWin();
			}
		});
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);

		// Item ids outside items are ignored; for valid ids each numeric field is parsed with new
		// Integer, and the detail screen is started without requesting a result.
		setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (id >= 0 && id < items.size()) {
					Map map = (Map) items.get((int) id);
					
					final String Title = map.get("Title").toString();
					final String Content = map.get("Content").toString();
					final int LookNum = new Integer(map.get("LookNum").toString());
					final int ReplyNum = new Integer(map.get("ReplyNum").toString());
					final int ForumPostsKey = new Integer(map.get("ForumPostsKey").toString());
					final int ForumMainColumnKey = new Integer(map.get("ForumMainColumnKey").toString());
					final int ForumSubColumnKey = new Integer(map.get("ForumSubColumnKey").toString());
					
					Activity activity = (Activity) getContext();
					Intent intent = new Intent(activity, ForumDetailActivity.class);
					intent.putExtra("Title", Title);
					intent.putExtra("Content", Content);
					intent.putExtra("LookNum", LookNum);
					intent.putExtra("ReplyNum", ReplyNum);
					intent.putExtra("ForumPostsKey", ForumPostsKey);
					intent.putExtra("ForumMainColumnKey", ForumMainColumnKey);  //父类
					intent.putExtra("ForumSubColumnKey", ForumSubColumnKey);   //子类
					activity.startActivity(intent);
					
				}
			}
		});
		startRefresh();
	}

	protected void init() {
		startRefresh();
	}

	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException,JSONException {
		// Sends 0 for both column keys, Type and MemberKey, with only keyword set; page 2 at 20
		// per page starts at 20.
		int start = (page - 1) * Define.CountEveryPage;
		return BookForumService.getForumPostList(0,0,start,Define.CountEveryPage,keyword,0,0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,LayoutInflater inflater) {
		if (position < items.size()) {
			@SuppressWarnings("unchecked")
			Map map = (Map) items.get(position);
			// Each row is newly inflated from activity_huati, with the title placed in the
			// tvMember view.
			convertView = inflater.inflate(R.layout.activity_huati, null);
			String title = map.get("Title").toString();  //话题标题
			String time = map.get("TimeToNowText").toString();   //时间
			
			TextView tvMember = (TextView) convertView.findViewById(R.id.tvMember);  //话题标题
			TextView tvCreateDate = (TextView) convertView.findViewById(R.id.tvCreateDate);//时间
			tvMember.setText(title);
			tvCreateDate.setText(time);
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

	/**
	 * Results are ignored here; rows open the detail screen with startActivity rather than for a
	 * result.
	 */
	@Override
	public void onActivityResult(int requestCode, int ressultCode, Intent data) {
	}
}
