/*
 * Builds one forum column screen: a header with the column name, a moderator strip filled in from
 * the network, a post button, and three tabs that each show a ForumListView over the same column
 * keys. The constructor starts a background fetch that posts UI work through mHandler, wires the
 * buttons, and ends by selecting the MoRen tab. setDialog swaps the single list inside vfMain and
 * recolors the tabs through setMenuState. onActivityResult hands selected results to whichever
 * list is shown.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.ebook.user.MyDialogUser;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.forum.data.BookForumService;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumList extends WindowsBase {
	public ForumList(final Context context, final int ForumMainColumnKey, final int ForumSubColumnKey, final String Name,int State) {
		super(context);
		this.ForumMainColumnKey = ForumMainColumnKey;
		this.ForumSubColumnKey = ForumSubColumnKey;
		final LayoutInflater factory = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) factory.inflate(R.layout.forumlistview, null);
		addView(layout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		final FrameLayout show = (FrameLayout) findViewById(R.id.State);
		// State 1 hides the State frame; any other value leaves it as laid out.
		if(State==1){
			show.setVisibility(View.GONE);
		}
		LinearLayout layoutBtnback = (LinearLayout) findViewById(R.id.layoutBtnback);
		final LinearLayout layoutBZhu = (LinearLayout) findViewById(R.id.layoutBZhu);
		// The moderator request runs off the UI thread; when Res is 0 the parsed Array list is
		// kept in bList and rows are built on the main thread through mHandler, while any other
		// Res adds nothing to layoutBZhu.
		new Thread(new Runnable() {
			@Override
			public void run() {
			try {
				JSONObject jsobj = BookForumService.getFormManager(ForumMainColumnKey, ForumSubColumnKey);
				int res = jsobj.getInt("Res");
				if (res == 0) {
					JSONArray jArray = jsobj.getJSONArray("Array");
					final List array = JsonUtils.parseJsonArray(jArray);
					bList = array;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Each entry inflates one forum_banzhu_view row showing its Name and
							// the icon loaded from Define.BASEIMGADDR plus img/member/ plus
							// UserIconAddr.
							for (int i = 0; i < array.size(); i++) {
							Map map = (Map) array.get(i);
    						String name = map.get("Name").toString();
							final String UserIconAddr = map.get("UserIconAddr").toString();
							LinearLayout layout = (LinearLayout) factory.inflate(R.layout.forum_banzhu_view, null);
							layoutBZhu.addView(layout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	    						
							final ImageView imgBanzhu = (ImageView) layout.findViewById(R.id.imgBanzhu);
							TextView tvBanzhu = (TextView) layout.findViewById(R.id.tvBanzhu);
	    						
							tvBanzhu.setText(name);
							ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/member/"+UserIconAddr, imgBanzhu,Define.getDisplayImageOptions());
							}
						}
					});
				}
			} catch (NetConnectionException e) {
				// Network and JSON failures are reported as a popup posted through mHandler,
				// because this code runs on the worker thread.
				DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
				e.printStackTrace();
			} catch (JSONException e) {
				DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
				e.printStackTrace();
				}
			}
		}).start();	
		layoutBtnback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ForumFrameView.closeWin();
			}
		});

		LinearLayout tvFaBiao = (LinearLayout) findViewById(R.id.tvFaBiao);
		tvFaBiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without a login, pads get a MyDialogUser dialog and other devices start
				// LoginActivity; with one, ForumReleaseActivity is started with the column name
				// and both keys, both paths using request code 0.
				if (Data.getInstance().isLogin == false) {
					if (Define.isPad) {
						MyDialogUser dialog = new MyDialogUser(getContext(), R.style.MyDialog);
						dialog.show();
					} else {
						Activity activity = (Activity) getContext();
						Intent intent = new Intent(activity, LoginActivity.class);
						activity.startActivityForResult(intent, 0);
					}
				}else{
				Activity activity = (Activity) getContext();
				Intent intent = new Intent(activity,ForumReleaseActivity.class);
				intent.putExtra("Name", Name);
				intent.putExtra("ForumMainColumnKey", ForumMainColumnKey);
				intent.putExtra("ForumSubColumnKey", ForumSubColumnKey);
				activity.startActivityForResult(intent, 0);
				}
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		vfMain = (ViewFlipper) findViewById(R.id.vf_main);
		tvTitle.setText(Name);
		this.ForumMainColumnKey = ForumMainColumnKey;
		this.ForumSubColumnKey = ForumSubColumnKey;
		this.Name = Name;
		View tvMoRen = findViewById(R.id.tvMoRen);
		tvMoRen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDialog("MoRen");
			}
		});
		
		View tvZuiXin = findViewById(R.id.tvZuiXin);
		tvZuiXin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDialog("ZuiXin");
			}
		});
		
		View tvJingPin = findViewById(R.id.tvJingPin);
		tvJingPin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDialog("JingPin");
			}
		});
		
		// Opens the MoRen list as soon as the screen is built.
		setDialog("MoRen");
	}
	
	private List bList;
	
	private ViewFlipper vfMain = null;
	/**
	 * Field initializers run before the constructor body, so mHandler already exists when the
	 * worker thread started there posts to it.
	 */
	private Handler mHandler = new Handler();
	private String currentDlgKey;
	
	private ForumListView forumListView1;
	private ForumListView forumListView2;
	private ForumListView forumListView3;
	private int ForumMainColumnKey;
	private int ForumSubColumnKey;
	private String Name;
	
	public void setDialog(String key) {
		// Choosing the key equal to currentDlgKey returns before anything is paused or rebuilt.
		if (key.equals(currentDlgKey))
			return;
		
		// The shown list is paused before removeAllViews, so after a switch vfMain holds only the
		// list built here, created anew each time.
		WindowsBase currentView = (WindowsBase) vfMain.getCurrentView();
		if (currentView != null)
			currentView.onPause();

		vfMain.removeAllViews();
		
		// The key picks the ForumListView Type: MoRen 0, ZuiXin 1, JingPin 2, each with empty
		// KeyWord and MemberKey 0; an unrecognized key leaves vfMain empty.
		if ("MoRen".equals(key)) {
			forumListView1 = new ForumListView(getContext(),ForumMainColumnKey,ForumSubColumnKey,"","",0,0,Name);
			vfMain.addView(forumListView1,
					new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
		}
		
		if ("ZuiXin".equals(key)) {
			forumListView2 = new ForumListView(getContext(),ForumMainColumnKey,ForumSubColumnKey,"","",1,0,Name);
			vfMain.addView(forumListView2,
					new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
		}
		
		if ("JingPin".equals(key)) {
			forumListView3 = new ForumListView(getContext(),ForumMainColumnKey,ForumSubColumnKey,"","",2,0,Name);//JingPing
			vfMain.addView(forumListView3,
					new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
		}
		
		setMenuState(key);
	}

	private void setMenuState(String key) {
		LinearLayout lineMoren = (LinearLayout) findViewById(R.id.lineMoren);
		LinearLayout lineZuiXin = (LinearLayout) findViewById(R.id.lineZuiXin);
		LinearLayout lineJingPin = (LinearLayout) findViewById(R.id.lineJingPin);
		TextView tvMoren = (TextView) findViewById(R.id.tvMoRen);
		TextView tvZuiXin = (TextView) findViewById(R.id.tvZuiXin);
		TextView tvJingPin = (TextView) findViewById(R.id.tvJingPin);
		
		// All three tabs are first reset to the plain line color and black text, then the tab
		// matching key gets the highlight color on both line and text; an unknown key leaves none
		// highlighted.
		lineMoren.setBackgroundColor(Color.parseColor("#CCCCCC"));
		lineZuiXin.setBackgroundColor(Color.parseColor("#CCCCCC"));
		lineJingPin.setBackgroundColor(Color.parseColor("#CCCCCC"));
		tvMoren.setTextColor(Color.BLACK);
		tvZuiXin.setTextColor(Color.BLACK);
		tvJingPin.setTextColor(Color.BLACK);
		
		if (key.equals("MoRen")){
			lineMoren.setBackgroundColor(Color.parseColor("#A91C23"));
			tvMoren.setTextColor(Color.parseColor("#A91C23"));
		}
		if (key.equals("ZuiXin")){
			lineZuiXin.setBackgroundColor(Color.parseColor("#A91C23"));
			tvZuiXin.setTextColor(Color.parseColor("#A91C23"));
		}
		if (key.equals("JingPin")){
			lineJingPin.setBackgroundColor(Color.parseColor("#A91C23"));
			tvJingPin.setTextColor(Color.parseColor("#A91C23"));
		}
		
		
	}


	@Override
	public void onActivityResult(int requestCode, int ressultCode, Intent data) {
		// Only result codes 0xffff and 0xfff are forwarded to the list currently in vfMain; other
		// codes are dropped.
		if(ressultCode==0xffff || ressultCode==0xfff){
		WindowsBase currentView = (WindowsBase) vfMain.getCurrentView();
		currentView.onActivityResult(requestCode, ressultCode, data);
		}
	}
}
