/*
 * Backs an expandable list whose group rows come from treeNodes and whose child rows come from the
 * separate array of maps. Group text is each TreeNode parent's toString, and child counts come
 * from each node's childs list. Child name, key and collect flag come from the "SubCategory" list
 * at the same group index in array, so the two lists must stay aligned by index. Tapping a child's
 * icon toggles its collect state through BookForumService on a worker thread. Icon and message
 * updates are then posted back through mHandler.
 */
package com.valnenix.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.forum.data.BookForumService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TreeViewAdapter extends BaseExpandableListAdapter{
	
	/**
	 * Row height handed to AbsListView.LayoutParams, which takes pixels.
	 */
	public static final int ItemHeight = 48;
	public static final int PaddingLeft = 36; 
	/**
	 * Base left indent for group rows; getGroupView adds 18 to it.
	 */
	private int myPaddingLeft = 0;
		
	/**
	 * Each element is a Map whose "SubCategory" entry is a List of Maps holding "Name",
	 * "IsCollect" and "ForumSubColumnKey".
	 */
	List array=new ArrayList();
	 Context parentContext;
	 /**
	  * The child at (selParentIdx, selChildIdx) is drawn in red; both start at 0, so the first
	  * child of the first group is highlighted until changed.
	  */
	 public int selParentIdx=0;
	 public int selChildIdx=0;
	 
	/**
	 * Field initializers run before this body, so mHandler already exists when the progress dialog
	 * is built. The list is kept by reference.
	 */
	public TreeViewAdapter(Context view, int paddingLeft, List	Array) {
		
		this.parentContext = view;
		this.myPaddingLeft = paddingLeft;
		this.array=Array;
		progressDlgEx = new ProgressDialogEx(parentContext, mHandler);
		
	}
	List<TreeNode> treeNodes = new ArrayList<TreeNode>();
	
	public List<TreeNode> GetTreeNode(){
		return treeNodes;
	}
	
	/**
	 * Replaces the list reference; the passed list is not copied.
	 */
	public void UpdateTreeNode(List<TreeNode> nodes){
		treeNodes = nodes;
	}
	
	public void RemoveAll(){
		treeNodes.clear();
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	/**
	 * Builds a new full-width row of fixed height with green, left-aligned, vertically centred
	 * text.
	 */
	public static TextView getTextView(Context context) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ItemHeight);
		TextView textView = new TextView(context);
		textView.setTextColor(Color.parseColor("#32CD32"));
		textView.setLayoutParams(lp);
		// 设置textview的对齐方式
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		return textView;
	}
	public Handler mHandler = new Handler();
	public ProgressDialogEx progressDlgEx ;
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call instead of reusing convertView.
		LinearLayout act = (LinearLayout)LayoutInflater.from(parentContext).inflate(R.layout.forum_listview, null);
		
		List ary = (List)((Map)array.get(groupPosition)).get("SubCategory");
		final Map amap=(Map) ary.get(childPosition);
		// The flag is parsed from its string form. Only 0 and 1 pick an icon; any other value
		// keeps the layout's default image.
		final int IsCollect=  new Integer(amap.get("IsCollect").toString());
		final int ForumSubColumnKey=  new Integer(amap.get("ForumSubColumnKey").toString());
		final ImageView GuanZHu =(ImageView)act.findViewById(R.id.GuanZHu);
		final TextView llAllList = (TextView)act.findViewById(R.id.llAllList);
		if(groupPosition==selParentIdx&&childPosition==selChildIdx) llAllList.setTextColor(Color.parseColor("#FF0000"));
		
		final String name=amap.get("Name").toString();
		llAllList.setText(name);
		
		// Logged-out users always see the unselected icon, whatever the flag says.
		if(!Data.getInstance().isLogin){
			GuanZHu.setImageResource(R.drawable.gz);
		} else if(IsCollect==0){
			GuanZHu.setImageResource(R.drawable.gz);
		}else if(IsCollect==1){
			GuanZHu.setImageResource(R.drawable.gz_sel);
		}
		
		GuanZHu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The network call runs off the UI thread; every UI change goes through mHandler.
				new Thread(new Runnable(){
					public void run() {
						
						try {
							progressDlgEx.simpleModeShowHandleThread();
							
							// Re-read the current state, it may have been toggled since the view was built
							int IsCollect=  new Integer(amap.get("IsCollect").toString());
							
							// Requests the opposite state: a flag of 0 sends 1, and any other
							// value sends 0.
							JSONObject result = BookForumService.collectForumSubColumn(ForumSubColumnKey, IsCollect==0?1:0);
							final int res = result.getInt("Res");
							// Res 100 opens the login screen; this cast requires parentContext to
							// be an Activity.
							if(res==100){
								Activity activity = (Activity)parentContext;
								Intent intent = new Intent(activity,LoginActivity.class);
								activity.startActivityForResult(intent, 0);
							}
									
							// Res 0 flips the stored flag, so the next tap requests the reverse (0
							// → stored 1 → next tap sends 0). The icon and message are chosen from
							// the old value.
							if(res==0){
								
								if(IsCollect==0)amap.put("IsCollect", 1);
								if(IsCollect==1)amap.put("IsCollect", 0);
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										if(IsCollect==0){
											GuanZHu.setImageResource(R.drawable.gz_sel);
										}else if(IsCollect==1){
											GuanZHu.setImageResource(R.drawable.gz);
										}
									}
								});
								
								
								if(IsCollect==0)DialogUtils.showPopMsgInHandleThread(parentContext, mHandler, "收藏成功");
								if(IsCollect==1)DialogUtils.showPopMsgInHandleThread(parentContext, mHandler, "取消收藏");
							}
								
								
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(parentContext, mHandler, Text.NetConnectFault);
							e.printStackTrace();
							
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(parentContext, mHandler, Text.ParseFault);
							e.printStackTrace();
							
						}finally{
							// Closes the dialog after success and after either caught failure.
							progressDlgEx.closeHandleThread();
						}
						
						
					}
				
				}).start();
			
				
			}
		});
		
		
		return act;
	}

	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	public int getGroupCount() {
		return treeNodes.size();
	}

	/**
	 * Ids are just positions, yet hasStableIds reports true.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public boolean hasStableIds() {
		return true;
	}
	
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		TextView textView = getTextView(parentContext);
		textView.setText(getGroup(groupPosition).toString());
		// Indents group text 18 beyond the base padding.
		textView.setPadding(myPaddingLeft + 18, 0, 0, 0);
		return textView;
	}
	
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/**
	 * One group: the object shown as its row text plus its child items.
	 */
	public static class TreeNode {
		public Object parent;
		public List<Object> childs = new ArrayList<Object>();
	}
}
