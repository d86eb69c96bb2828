/*
 * Shows a paged list of posts for one forum column, loaded through BaseXListView from
 * BookForumService.getForumPostList with this view's column keys, KeyWord, Type and MemberKey. The
 * base class calls getDataSource for each page and getView for each row, reading rows from its
 * items list under the PostArray array name. Each row's tap area opens ForumDetailActivity for a
 * result. A returned 0xffff restarts the load, and onInit and onResume restart it too.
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

public class ForumListView extends BaseXListView {


	private ProgressDialogEx progressDlgEx;
	private int MemberKey;
	private String KeyWord;
	private int Type;
	private int ForumMainColumnKey;
	private int ForumSubColumnKey;
	private String Name;
	/**
	 * Type selects the listing sent to the service; ForumList passes 0, 1 or 2. The constructor
	 * calls startRefresh itself, so loading begins as soon as the view is built.
	 */
	public ForumListView(Context context, int ForumMainColumnKey,int ForumSubColumnKey,String ForumSubColumnName,String KeyWord, int Type,int MemberKey,String name) {
		super(context, R.layout.forumpostlist);
		setArrayName("PostArray");
		this.Name = name;
		this.ForumMainColumnKey = ForumMainColumnKey;
		this.ForumSubColumnKey = ForumSubColumnKey;
		this.Type = Type;
		this.MemberKey = MemberKey;
		this.KeyWord = KeyWord;
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		
		setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (id >= 0 && id < items.size()) {
					Map map = (Map) items.get((int) id);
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
		// page counts from 1: with 20 posts per page, page 1 asks from start 0 and page 3 from
		// start 40.
		int start = (page - 1) * Define.CountEveryPage;
		return BookForumService.getForumPostList(ForumMainColumnKey, ForumSubColumnKey, start,Define.CountEveryPage, KeyWord, Type, MemberKey);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,LayoutInflater inflater) {
		// A fresh row is inflated for every position inside items; positions beyond it get
		// convertView back unchanged.
		if (position < items.size()) {
			@SuppressWarnings("unchecked")
			Map map = (Map) items.get(position);
			convertView = inflater.inflate(R.layout.post_list, null);
			TextView ivTitle = (TextView) convertView.findViewById(R.id.ivTitle);//标题
			TextView ReplyUser = (TextView) convertView.findViewById(R.id.ReplyUser);
			TextView ForumUser = (TextView) convertView.findViewById(R.id.ForumUser);
			TextView Replydate = (TextView) convertView.findViewById(R.id.Replydate);
			TextView ForumReplyCon = (TextView) convertView.findViewById(R.id.ForumReplyCon);
			ImageView img = (ImageView) convertView.findViewById(R.id.ReplyMc);
			final ImageView ReplayAlert = (ImageView) convertView.findViewById(R.id.ReplayAlert);
			LinearLayout postTodetail = (LinearLayout) convertView.findViewById(R.id.postTodetail);
			LinearLayout IsReplay = (LinearLayout) convertView.findViewById(R.id.IsReplay);
			TextView FTtime = (TextView) convertView.findViewById(R.id.FTdate);
			
			final String Title = map.get("Title").toString();
			final String Content = map.get("Content").toString();
			final String TimeToNow = map.get("TimeToNowText").toString();
			final String MemberName = map.get("MemberName").toString();
			// These fields must hold integer text, since new Integer throws NumberFormatException
			// otherwise.
			final int LookNum = new Integer(map.get("LookNum").toString());
			final int ReplyNum = new Integer(map.get("ReplyNum").toString());
			int HasLastReply = new Integer(map.get("HasLastReply").toString());
			int HasNewReply = new Integer(map.get("HasNewReply").toString());//是否有最新评论
			
			FTtime.setText(TimeToNow);
			
			
			if(HasNewReply == 1){ReplayAlert.setVisibility(View.VISIBLE);}
			
			// Reply details come from the nested LastReply map only when HasLastReply is 1; an
			// empty reply Content hides the text and shows the ReplyMc image instead.
			if(HasLastReply ==1){
			Map mapR = (Map) map.get("LastReply");
			String UserName = mapR.get("UserName").toString();//最新回复人
			String Rcontent = mapR.get("Content").toString();//最新回复内容
			String TimeToNowText = mapR.get("TimeToNowText").toString();//最新回复时间
				
			Replydate.setText(TimeToNowText);
			ReplyUser.setText(UserName);
			if(!Rcontent.equals("")){
				ForumReplyCon.setText(Rcontent);
				}
			if(Rcontent.equals("")){
				ForumReplyCon.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				}
			}
			
			final int ForumPostsKey = new Integer(map.get("ForumPostsKey").toString());
			
			ivTitle.setText(Title);
			ForumUser.setText(MemberName);
			// INVISIBLE rather than GONE keeps the reply block's space in the row.
			if(HasLastReply == 0){
				IsReplay.setVisibility(View.INVISIBLE);
			}
			
			// Only the postTodetail area opens the detail screen; it hides this row's new-reply
			// badge first and uses request code 1.
			postTodetail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplayAlert.setVisibility(View.GONE);// 回复详情一进来就不显示提示信息
					Activity activity = (Activity) getContext();
					Intent intent = new Intent(activity,ForumDetailActivity.class);
					intent.putExtra("Title", Title);
					intent.putExtra("Content", Content);
					intent.putExtra("LookNum", LookNum);
					intent.putExtra("ReplyNum", ReplyNum);
					intent.putExtra("Name", Name);
					intent.putExtra("ForumPostsKey", ForumPostsKey);	
					intent.putExtra("ForumMainColumnKey", ForumMainColumnKey);
					intent.putExtra("ForumSubColumnKey", ForumSubColumnKey);
					activity.startActivityForResult(intent, 1);
				}
			});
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
		// Only 0xffff reloads; 0xfff, which ForumList also forwards, does nothing here.
		if(ressultCode==0xffff){
			startRefresh();
		}
	}
}
