/*
 * Shows the forum's category browser: a row of top-level category tabs above a ViewFlipper that
 * holds one page of subcategory rows per tab, plus buttons for searching and posting. show()
 * fetches the category tree from BookForumService on a worker thread and keeps the parsed list of
 * maps in mList. It then posts the view building to the UI thread through mHandler, where
 * showSubcolumn fills each page from mList. A tab click flips the pager with a direction-dependent
 * animation and moves the highlight, and a subcategory row click stores its keys in fields and
 * opens a ForumList window. The collect icon on each row toggles the collected state on another
 * worker thread and writes the new IsCollect back into the shared map, while onActivityResult
 * reruns show() when a result code of 1 arrives.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.bookhome.SearchersView;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.ebook.user.MyDialogUser;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.forum.data.BookForumService;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.TreeViewAdapter;
import com.valnenix.utils.ui.WindowsBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends WindowsBase, so this object is itself the container the inflated forumview layout is
 * added to, and findViewById on it searches that layout.
 */
public class ForumView extends WindowsBase {

	/**
	 * Bound to the thread that builds the view; worker threads post view updates through it, and
	 * ProgressDialogEx and DialogUtils are given it as well.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Tab layouts in category order, so a tab's tag (its index) also indexes this list, mList and
	 * the ViewFlipper's children.
	 */
	private List listMenu = new ArrayList();
	
	final int FLIP_DISTANCE = 50;
	/**
	 * Index of the currently shown tab and page, compared with a clicked tab's index to choose the
	 * slide direction.
	 */
	int lastidx = 0;
	LayoutInflater factory;
	Animation leftInAnimation, leftOutAnimation, rightInAnimation,rightOutAnimation;
	LinearLayout layoutList,MainList,layoutMianSub;
	LinearLayout ForumAll;
	ScrollView sv;
	ImageView imgcollection,editlink;
	private SearchersView searchersView;
	String name;
	/**
	 * Keys of the subcategory row last clicked in showSubcolumn, 0 until then; the post button
	 * forwards both to ForumReleaseActivity.
	 */
	int ForumMainColumnKey;
	private int  ForumSubColumnKey; 

	/**
	 * Loads the four slide animations, inflates forumview into this window and wires the search
	 * and post buttons, then calls show(), so the category fetch starts as soon as the view is
	 * constructed.
	 */
	public ForumView(final Context context) {
		super(context);
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		leftInAnimation = AnimationUtils.loadAnimation(getContext(),
				R.drawable.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(getContext(),
				R.drawable.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(getContext(),
				R.drawable.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(getContext(),
				R.drawable.right_out);
		
		factory = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) factory.inflate(
				R.layout.forumview, null);
		addView(layout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		layoutMianSub = (LinearLayout) findViewById(R.id.layoutMianSub);
		ImageView btnsearch = (ImageView) layout.findViewById(R.id.btnsearch);
		editlink=(ImageView) layout.findViewById(R.id.editlink);
		btnsearch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each tap creates a new SearchersView and pushes it as a window through
				// ForumFrameView.addWin.
				SearchersView view=new SearchersView(getContext());
				ForumFrameView.addWin(view);
			}
			
		});
		
		editlink.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// When not logged in, tablets get an in-place login dialog and phones start
				// LoginActivity; a logged-in user goes to ForumReleaseActivity with the stored
				// name and keys. Both activities use request code 0, and onActivityResult reloads
				// the categories when either returns result code 1.
				if(Data.getInstance().isLogin==false){
					if(Define.isPad){
						MyDialogUser user=new MyDialogUser(getContext(),R.style.MyDialog);
						user.show();
					}else{
						// The cast requires that this view was created with an Activity context;
						// any other context throws ClassCastException here.
						Activity activity = (Activity) getContext();
						Intent intent = new Intent(activity, LoginActivity.class);
						activity.startActivityForResult(intent, 0);
					}
				}else{
					Activity activity = (Activity) getContext();
					Intent intent = new Intent(activity, ForumReleaseActivity.class);
					intent.putExtra("Name", name);
					intent.putExtra("ForumMainColumnKey",ForumMainColumnKey);
					intent.putExtra("ForumSubColumnKey",ForumSubColumnKey);
					activity.startActivityForResult(intent, 0);
				}
			}
			
		});


		setLine("RemmonedView");
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		ForumAll=(LinearLayout)layout.findViewById(R.id.ForumAll);
		sv=(ScrollView)layout.findViewById(R.id.ForumSv);
		MainList=(LinearLayout)layout.findViewById(R.id.MainList);
		// Called last because it clears MainList and viewFlipper, which are looked up just above.
		show();
	}

	float lastX = 0;
	float lastY = 0;

	/**
	 * Returns true for every event, so touches reaching this view are not passed on. ACTION_DOWN
	 * records the press position and sets isDown, and ACTION_UP clears it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float curX, curY;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isDown = true;
			lastX = event.getX();
			lastY = event.getY();
			break;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			curX = event.getX();
			curY = event.getY();
			isDown = false;
			break;
		}
       
		return true;
	}

	private boolean isDown = false;

	private void setLine(String tag) {

	}

	ViewFlipper viewFlipper;
	public String[] groups = new String[] {

	};
	public String[][] child = new String[][] {

	};
	public String[] parent = new String[] { "xxxx好友", "xxxx同学" };
	/**
	 * Each entry is {{label}, {names...}}; ClickEvent reads only element [i][0][0] of each.
	 */
	public String[][][] child_grandson = new String[][][] {

	{ { "A君" }, { "AA", "AAA" } }, { { "B君" }, { "BBB", "BBBB", "BBBBB" } },
			{ { "C君" }, { "CCC", "CCCC" } },
			{ { "D君" }, { "DDD", "DDDD", "DDDDD" } }, };

	/**
	 * Returning false reports the click to ExpandableListView as unhandled.
	 */
	ExpandableListView.OnChildClickListener stvClickEvent = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			String msg = "parent id:" + String.valueOf(groupPosition)
					+ ",children id:" + String.valueOf(childPosition);
			return false;
		}
	};

	TreeViewAdapter adapter;
	ExpandableListView expandableList;
	LinearLayout act;
	/**
	 * Rebuilds the tree adapter from groups and child, where child[i] holds the children of
	 * groups[i], so child needs at least groups.length rows. It expands group 0 and shows a
	 * ForumList in LinearLayout01 inside act. adapter, expandableList, act and mList must be set
	 * beforehand.
	 */
	public void ClickEvent() {
		adapter.RemoveAll();
		adapter.notifyDataSetChanged();
		List<TreeViewAdapter.TreeNode> treeNode = adapter.GetTreeNode();

		for (int i = 0; i < groups.length; i++) {
			TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
			node.parent = groups[i];

			for (int ii = 0; ii < child[i].length; ii++) {
				node.childs.add(child[i][ii]);
			}
			treeNode.add(node);
		}
		adapter.UpdateTreeNode(treeNode);
		expandableList.setAdapter(adapter);
		expandableList.expandGroup(0);
		expandableList.setGroupIndicator(null);

		LinearLayout mod = (LinearLayout) act.findViewById(R.id.LinearLayout01);
		mod.removeAllViews();	

		// Default content is mList[0].SubCategory[0]; this throws if mList is empty or that
		// category has no subcategories. The sub key passed is the field, so it holds whatever a
		// row click last stored.
		List SubCategory=(List) ((Map) mList.get(0)).get("SubCategory");
		Map mapSubCategory=(Map)SubCategory.get(0);
		String sname=(String)mapSubCategory.get("Name").toString();
		int ForumMainColumnKey=new Integer(mapSubCategory.get("ForumMainColumnKey")
				.toString());
		ForumList view=new ForumList(getContext(),ForumMainColumnKey,ForumSubColumnKey,sname,1);
		mod.addView(view);
		
		// Later child clicks repeat that lookup with the clicked positions, e.g. group 1, child 2
		// loads mList[1].SubCategory[2], so the tree's positions must match mList's layout.
		expandableList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {			
						LinearLayout mod = (LinearLayout) act
								.findViewById(R.id.LinearLayout01);	
						mod.removeAllViews();	
						List SubCategory=(List) ((Map) mList.get(groupPosition)).get("SubCategory");
						Map mapSubCategory=(Map)SubCategory.get(childPosition);
						String sname=(String)mapSubCategory.get("Name").toString();
						int ForumMainColumnKey=new Integer(mapSubCategory.get("ForumMainColumnKey")
								.toString());
						ForumList view=new ForumList(getContext(),ForumMainColumnKey,ForumSubColumnKey,sname,1);
						mod.addView(view);
						String msg = "parent id:"
								+ String.valueOf(groupPosition)
								+ ",children id:" + String.valueOf(childPosition);					
						// The selection indexes are stored in the adapter, and
						// notifyDataSetChanged redraws the rows with them.
						adapter.selParentIdx = groupPosition;
						adapter.selChildIdx = childPosition;
						adapter.notifyDataSetChanged();
						return false;
					}
				});

		for (int i = 0; i < child_grandson.length; i++) {
			TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
			node.parent = child_grandson[i][0][0];
		}
	}

	private List mList;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Clears both containers, then fetches the categories on a new thread. On Res 0 the parsed
	 * list replaces mList and the tabs and pages are built in a Runnable posted to mHandler; any
	 * other Res leaves the views empty without a message.
	 */
	private void show() {
		MainList.removeAllViews();
		viewFlipper.removeAllViews();	
		// The tab list is rebuilt from scratch, so forget the previous tabs and selection
		listMenu.clear();
		lastidx = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj =BookForumService.getCategory();
					int res = jsobj.getInt("Res");
					if (res == 0) {
						JSONArray jArray = jsobj.getJSONArray("Array");
						List array = JsonUtils.parseJsonArray(jArray);
						// Assigned before the post, so showSubcolumn, which reads mList inside the
						// posted Runnable, sees the new list.
						mList=array;
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								layoutMianSub.setVisibility(View.VISIBLE);
								// Index i ties together the tab's tag, its position in listMenu
								// and the flipper page added in the same iteration.
								for (int i = 0; i < array.size(); i++) {

									String name = ((Map) array.get(i)).get("Name")
											.toString();
									LinearLayout layout = (LinearLayout) factory.inflate(
											R.layout.forum_s_view, null);							
									MainList.addView(layout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
											LayoutParams.FILL_PARENT));
									TextView smallList=(TextView) layout
											.findViewById(R.id.smallList);	
									LinearLayout smallListLine=(LinearLayout) layout
											.findViewById(R.id.smallListLine);	
									smallList.setText(name);
									smallListLine.setVisibility(View.INVISIBLE);
									layout.setTag(i);
									listMenu.add(layout);
									
									layoutList = (LinearLayout) factory.inflate(
											R.layout.forumcolumnlist, null);
									viewFlipper.addView(layoutList);
									// Fills this page from mList[i].SubCategory; it runs on the UI
									// thread because it is inside the posted Runnable.
									showSubcolumn(i, layoutList);
									layout.setOnClickListener(new OnClickListener() {
													
															@Override														
									public void onClick(View v) {												
									// page is the tag set when the tab was built, and clicking the
									// current tab does nothing. Example: from lastidx 0, tapping
									// tab 2 uses the left animations; from 2, tapping tab 1 uses
									// the right ones.
									int page = (Integer)v.getTag();											
									if(lastidx!=page){															
                   					    if(page>lastidx){														
									viewFlipper.setInAnimation(leftInAnimation);														
									viewFlipper.setOutAnimation(leftOutAnimation);													
									}else if(page<lastidx){														
									viewFlipper.setInAnimation(rightInAnimation);														
									viewFlipper.setOutAnimation(rightOutAnimation);													
									}					
									// Every tab is reset first and then this one is highlighted.
									// After the loop, smallListLine and smallList are the views
									// captured for the clicked tab, while the loop's variables of
									// the same names are local to it.
									for (int j = 0; j < listMenu.size(); j++) {
													
									LinearLayout Slayout = (LinearLayout) listMenu.get(j);
									LinearLayout smallListLine = (LinearLayout) Slayout.findViewById(R.id.smallListLine);																								
									smallListLine.setVisibility(View.INVISIBLE);																							
									TextView smallList = (TextView) Slayout.findViewById(R.id.smallList);																								
									smallList.setTextColor(Color.BLACK);																						
									}																					
									// lastidx is updated after the flip so that the next click
									// compares against this page.
									viewFlipper.setDisplayedChild((Integer) (v.getTag()));																				
									lastidx = (Integer) (v.getTag());																					
																										
											
									/*设置选中状态*/																				
									smallListLine.setVisibility(View.VISIBLE);																						
									smallList.setTextColor(Color.parseColor("#A91C23"));																					
									} 																					}
													
														}); 

									/*设置铺显第一行选中状*/
									LinearLayout Slayout = (LinearLayout) listMenu.get(0);		
									((LinearLayout) Slayout.findViewById(R.id.smallListLine)).setVisibility(View.VISIBLE);
									// Runs once per tab inside the loop, re-highlighting tab 0
									// each time; listMenu.get(0) exists because the first
									// iteration has already added it.
									TextView smallLists = (TextView) Slayout.findViewById(R.id.smallList);
									smallLists.setTextColor(Color.parseColor("#A91C23"));
		
								}

									}
									
				});
					}

		} catch (NetConnectionException e) {
			// Network failures and unparsable JSON each show their own popup through mHandler, and
			// the tabs stay empty.
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					Text.NetConnectFault);

			e.printStackTrace();
		} catch (JSONException e) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					Text.ParseFault);

			e.printStackTrace();
		} finally {
			// Runs on every exit path, so the progress dialog opened at the start is closed even
			// when an exception escapes.
			progressDlgEx.closeHandleThread();
		}

	}

}).start();

}

	/**
	 * Adds one row per entry of mList[idx].SubCategory to the page's layoutMain, each showing the
	 * name and a collect icon and keeping its entry map for the click handlers. It must run on the
	 * UI thread after mList is set, as show() does.
	 */
	public void showSubcolumn(int idx, LinearLayout layoutList) {

		LinearLayout layoutMain = (LinearLayout) layoutList.findViewById(R.id.layoutMain);
		List SubCategory=(List)((Map) mList.get(idx)).get("SubCategory");

		for (int k = 0; k < SubCategory.size(); k++) {
			final Map mapSubCategory=(Map)SubCategory.get(k);
			String name = mapSubCategory.get("Name").toString();
			final int IsCollect = new Integer(mapSubCategory.get("IsCollect")
					.toString());
			LinearLayout layout = (LinearLayout) factory.inflate(
					R.layout.forum_l_view, null);						
			layoutMain.addView(layout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));	
			TextView llAllList=(TextView) layout
					.findViewById(R.id.llAllList);	
			final ImageView GuanZHu=(ImageView) layout.findViewById(R.id.GuanZHu);
	         // Logged-out users always see the plain icon. Otherwise IsCollect 1 shows the
	         // selected icon and 0 the plain one, and any other value leaves the layout's default
	         // image.
	         if(Data.getInstance().isLogin==false){
	         GuanZHu.setImageResource(R.drawable.gz);
			}else if(IsCollect==0){
			GuanZHu.setImageResource(R.drawable.gz);
			}else if(IsCollect==1){
			GuanZHu.setImageResource(R.drawable.gz_sel);
			}
			
			llAllList.setText(name);
			layout.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Stores the keys in the fields so the post button later targets this
					// subcategory, then opens its ForumList window.
					ForumMainColumnKey= new Integer(mapSubCategory.get("ForumMainColumnKey")
							.toString());
					ForumSubColumnKey= new Integer(mapSubCategory.get("ForumSubColumnKey")
							.toString());
					String Name=mapSubCategory.get("Name").toString();
					ForumList view=new ForumList(getContext(),ForumMainColumnKey,ForumSubColumnKey,Name,0);
					ForumFrameView.addWin(view);
				}
				
			});
			
			GuanZHu.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								// Reads IsCollect from the map rather than the value captured when
								// the row was built, so repeated taps alternate: 0 sends 1 and
								// flips the map to 1, and the next tap sends 0.
								int IsCollect = new Integer(mapSubCategory.get("IsCollect")
										.toString());
								int ForumSubColumnKey= new Integer(mapSubCategory.get("ForumSubColumnKey")
										.toString());
								JSONObject jsobj =BookForumService.collectForumSubColumn(ForumSubColumnKey, (IsCollect==0?1:0));
								int res = jsobj.getInt("Res");
								// Res 100 opens the login screen, and because 100 is not 0 nothing
								// else changes.
								if(res==100){
									Activity activity = (Activity) getContext();
									Intent intent = new Intent(activity, LoginActivity.class);
									activity.startActivityForResult(intent, 0);									
								}
								if (res == 0) {	
									// The map is updated on the worker thread before the icon
									// post, so a later tap reads the new state even if the post
									// has not run yet.
									if(IsCollect==0){
										mapSubCategory.put("IsCollect", 1);
									}if(IsCollect==1){
									mapSubCategory.put("IsCollect", 0);
									}
									// The icon change is posted because it touches a view; the
									// popups go through DialogUtils with mHandler instead.
									mHandler.post(new Runnable(){
										public void run() {	
											if(IsCollect==0){
											GuanZHu.setImageResource(R.drawable.gz_sel);
											}else if(IsCollect==1){
											GuanZHu.setImageResource(R.drawable.gz);
											}
										}
									});
									if(IsCollect==0){
										DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
												"收藏成功");
									}
									if(IsCollect==1){
										DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
												"取消收藏");
									};
							}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
							Text.NetConnectFault);

					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
							Text.ParseFault);

					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}							
											
								
	}			
								
}).start();						
								
}
							
		});
							
	}	
					
}
		
							
				
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 from the login or posting screens triggers a full reload through
		// show(), which clears the tabs and pages, resets lastidx and highlights the first tab
		// again.
		if (resultCode == 1) {
			show();
		}
	}


}
