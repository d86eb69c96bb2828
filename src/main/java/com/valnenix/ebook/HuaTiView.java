/*
 * Shows a paged list of one member's forum posts, fetched from BookForumService.getForumPostList
 * with the given member key and type. Each row shows the title, a relative time and a badge when
 * HasNewReply is 1. Tapping a row opens ForumDetailActivity with that post's keys and counts, and
 * the list refreshes on construction, onInit and onResume.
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

public class HuaTiView extends BaseXListView{
	public HuaTiView(Context context,int Memberkey,int type) {
		super(context, R.layout.collectview);
		super.setArrayName("PostArray");
		memberkey=Memberkey;
		Type=type;
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg3 is the row id; ids outside items, such as those of header or footer rows,
				// are ignored.
				if(arg3 < 0 || arg3 >= items.size()) return;
				Map map=(Map) items.get((int)arg3);
				// Hides the new-reply badge of the tapped row.
				arg1.findViewById(R.id.HasNewForum).setVisibility(View.GONE);
				int SrcForumPostsKey= new Integer(map.get("SrcForumPostsKey").toString());
				int ForumMainColumnKey= new Integer(map.get("ForumMainColumnKey").toString());
				int ForumSubColumnKey= new Integer(map.get("ForumSubColumnKey").toString());
				int ForumPostsKey= new Integer(map.get("ForumPostsKey").toString());
				int LookNum= new Integer(map.get("LookNum").toString());
				int ReplyNum= new Integer(map.get("ReplyNum").toString());
				
				// A SrcForumPostsKey of 0 sends the row's own key: Src 0 with ForumPostsKey 57
				// opens 57, while Src 12 opens 12 whatever ForumPostsKey is.
				if(SrcForumPostsKey==0){
					SrcForumPostsKey=ForumPostsKey;
				}
				
				Activity act = (Activity)getContext();
				
				Intent intent = new Intent(act, ForumDetailActivity.class);
				intent.putExtra("ForumPostsKey", SrcForumPostsKey);
				intent.putExtra("ForumMainColumnKey",ForumMainColumnKey);
				intent.putExtra("ForumSubColumnKey",ForumSubColumnKey);
				intent.putExtra("LookNum", LookNum);
				intent.putExtra("ReplyNum", ReplyNum);
				act.startActivityForResult(intent, 0);
			}
		});
		startRefresh();
	}
	
	protected void init(){
		startRefresh();
	}
	
	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException, JSONException {
		// Pages count from 1, so with CountEveryPage 10, page 1 starts at 0 and page 3 at 20.
		int KeyEnd = (page - 1) * Define.CountEveryPage;
		return BookForumService.getForumPostList(0, 0, KeyEnd, Define.CountEveryPage, "", Type, memberkey);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		if(position < items.size()){
			// A new row is inflated on every call instead of reusing convertView. The badge
			// therefore starts from the layout's own state and is only switched on, never left on
			// from another post.
			convertView = inflater.inflate(R.layout.activity_huati, null);
			Map map=(Map) items.get(position);
			String title = map.get("Title").toString();
			String TimeToNowText = map.get("TimeToNowText").toString();

			TextView tvMember=(TextView) convertView.findViewById(R.id.tvMember);
			TextView tvCreateDate=(TextView) convertView.findViewById(R.id.tvCreateDate);
			// Overwritten for every row built, so it only refers to the latest row's badge.
			ReplayAlert =(LinearLayout) convertView.findViewById(R.id.HasNewForum);
			
			tvCreateDate.setText(TimeToNowText);
			int hasnew = new Integer(map.get("HasNewReply").toString());
			if (hasnew == 1) {
				ReplayAlert.setVisibility(View.VISIBLE);
			}
			tvMember.setText(title);
			
		}
		return convertView;
	}
	
	private int memberkey;
	private int Type;
	LinearLayout ReplayAlert;
	private ProgressDialogEx progressDlgEx;

	@Override
	public void onInit() {
		init();
	}
	@Override
	public void onResume() {
		// Refreshes again whenever the host resumes, for example after ForumDetailActivity
		// returns.
		init();
	}
	@Override
	public void onActivityResult(int requestCode, int ressultCode, Intent data) {
	}
}
