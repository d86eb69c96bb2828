/*
 * Runs the app's main screen: a ViewFlipper that shows one tab page at a time, a bottom menu of
 * four tabs, and a stack of child windows pushed over the current page. Tab buttons and startup
 * logic go through setDialog, which pauses and clears the flipper, builds or reuses the requested
 * page and highlights its tab through setMenuState. showWindow and closeWindow push and pop
 * WindowsBase views with slide animations. Two timers started in onCreate poll the server every 30
 * seconds for new-book and new-post flags and check every 3 seconds for a restored network;
 * onDestroy cancels both. Network calls run on worker threads and touch views only through
 * mHandler, while the Data singleton holds the shared login, member key, banner and connectivity
 * state.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.bookhome.MyEducationPadView;
import com.valnenix.ebook.bookhome.MyEducationView;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.AnimationRes;
import com.valnenix.utils.CustomDialog;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.AppMainInterface;
import com.valnenix.utils.ui.Application;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.FrameParent;
import com.valnenix.utils.ui.WindowsBase;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets itself as Application.appMain in onCreate, so other views reach setDialog, showWindow and
 * closeWindow through that static reference.
 */
public class MainFrameActivity extends Activity implements AppMainInterface {
	private static String TAG = "MainFrameActivity";
	private String currentDlgKey = null;
	private LinearLayout layoutMainmenu;
	private BookHomeFrame homeFrame = null;
	private ForumFrameView forumView = null;
	private MoreFrame moreFrame = null;
	private ViewFlipper vfMain = null;
	private MyEducationView myEducationView = null;
	private MyEducationPadView myEducationPadView=null;
	/**
	 * Created while the activity is built on the main thread, so runnables posted here from Timer
	 * and worker threads run on the UI thread; every view change made by background code in this
	 * class goes through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Launch extra; the value "1" opens the personal tab and then the notification window at
	 * startup.
	 */
	public String notice = "";
	public static Activity mainActivity;
	public  LinearLayout HasNewCourse;
	/**
	 * Static so the polling task can reach the forum badge and the personal-tab frame; HmoreFrame
	 * stays null until the MoreFrame page is first built, which is why the polling callbacks check
	 * it.
	 */
	public static LinearLayout HasNewForum;
	public static MoreFrame HmoreFrame=null;
	/**
	 * Launch extra; "Yes" makes startup open the personal tab instead of the course tab.
	 */
	public String isLogin="";
	/**
	 * Launcher component named in the badge broadcasts, combined with the package name as
	 * "package/class" in the fallback broadcast.
	 */
	private String lancherActivityClassName="com.valnenix.ebook.LaunchActivity";
	/**
	 * timer drives the 30-second server polling, timer1 the 3-second network check; both are
	 * cancelled in onDestroy.
	 */
	private Timer timer;
	private Timer timer1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mainframe);
		
		// Either extra may be absent and therefore null; the comparisons below put the literal
		// first, so null simply fails to match.
		notice = getIntent().getStringExtra("notice");
		isLogin= getIntent().getStringExtra("isLogin");
		mainActivity = this;

		// Must be set before the startup setDialog calls, because the runnables posted below call
		// back through Application.appMain.
		Application.appMain = this;
		HasNewCourse= (LinearLayout) findViewById(R.id.HasNewCourse);
		HasNewForum = (LinearLayout) findViewById(R.id.HasNewForum);
		vfMain = (ViewFlipper) findViewById(R.id.vf_main);
		layoutMainmenu = (LinearLayout) findViewById(R.id.layoutMainmenu);
		View btnHome = (View) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDialog("HomeFrame");
			}
		});

		View btnService = (View) findViewById(R.id.btnService);
		btnService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the new-course badge at once, then reports in the background that it was
				// seen; state type 0 is sent here for courses and 1 in the More handler for the
				// forum badge.
				mHandler.post(new Runnable()
				{
					public void run()
					{
						HasNewCourse.setVisibility(View.GONE);
					}
				});
				
				new Thread(new Runnable()
				{

					@Override
					public void run() {
						try {

							TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							String DeviceId = tm.getDeviceId();//获取智能设备唯一编号
							
							JSONObject jsobj = BookDataService.updateState(0, DeviceId);
							// The value is discarded; the call only makes a reply without Res
							// throw JSONException, which shows the parse-failure popup. A network
							// failure here is only logged.
							jsobj.getInt("Res");

						} catch (NetConnectionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,Text.ParseFault);
							e.printStackTrace();
						}									
					}

				}).start();
				
				// The shared connectivity flag decides the outcome: offline, the tab stays
				// unchanged and a popup appears instead.
				if(!Data.getInstance().isNetAvailable)
				{
					DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,"离线模式");
				}
				else
				{
					setDialog("ServiceFrame");
				}
				
				
			}
		});

		View btnNotices = (View) findViewById(R.id.btnNotices);
		btnNotices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Data.getInstance().isNetAvailable)
				{
					DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,"离线模式");
				}
				else
				{
					// Opens the community page; unlike the other two tab handlers it does not
					// clear a badge or report state.
					setDialog("ForumView");
				}
			}
		});

		View btnMore = (View) findViewById(R.id.btnMore);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.post(new Runnable()
				{
					public void run()
					{
						HasNewForum.setVisibility(View.GONE);
					}
				});
				
				new Thread(new Runnable()
				{

					@Override
					public void run() {
						try {

							TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							String DeviceId = tm.getDeviceId();//获取智能设备唯一编号
							
							JSONObject jsobj = BookDataService.updateState(1, DeviceId);
							jsobj.getInt("Res");

						} catch (NetConnectionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,Text.ParseFault);
							e.printStackTrace();
						}									
					}

				}).start();
				if(!Data.getInstance().isNetAvailable)
				{
					DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,"离线模式");
				}
				else
				{
					setDialog("MoreFrame");
				}
				
			}
		});
		// Startup routing, traced: online with isLogin "Yes" and notice "1" opens MoreFrame now
		// and posts MoreFrame then GrzxXttz; online with neither extra opens HomeFrame; online
		// with only "Yes" opens MoreFrame.
		if(Data.getInstance().isNetAvailable){
			if("Yes".equals(isLogin))
			{
				setDialog("MoreFrame");
			}
			if ("1".equals(notice))
			{
				// Posted rather than called directly, so the two pages open after onCreate returns
				// and in this order, with the notification window pushed over the personal tab.
				mHandler.post(new Runnable()
				{
					@Override
					public void run() {
						Application.appMain.setDialog("MoreFrame");
					}

				});
				mHandler.post(new Runnable()
				{

					@Override
					public void run() {
						Application.appMain.setDialog("GrzxXttz");
					}

				});
			}
			else if (!"Yes".equals(isLogin))
			{
				setDialog("HomeFrame");
			}
		}
		// Offline always lands on the course tab, whatever the extras say.
		if(!Data.getInstance().isNetAvailable){
			setDialog("HomeFrame");
		}
		timer = new Timer();  
	      TimerTask task = new TimerTask() 
	      {  
	    	  @Override
				public void run() 
				{
	    		  // Runs on the Timer's own thread; the request goes to a separate worker so a
	    		  // slow reply does not delay the next tick.
	    		  new Thread(new Runnable()
					{

						@Override
						public void run() {
							try {

								TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
								String DeviceId = tm.getDeviceId();//获取智能设备唯一编号
								
								JSONObject jsobj = BookDataService.getDeviceState(DeviceId);
								jsobj.getInt("Res");
								int HasNewBook=jsobj.getInt("HasNewBook");
								// HasNewBook 1 shows the course badge and posts an app-icon badge,
								// 0 hides the course badge, and any other value leaves the views
								// unchanged.
								if (HasNewBook == 1) 
								{
									mHandler.post(new Runnable()
									{
										public void run()
										{
											HasNewCourse.setVisibility(View.VISIBLE);
											sendBadgeNumber();
										}
									});							
								}
								if (HasNewBook == 0) 
								{
									mHandler.post(new Runnable()
									{
										public void run()
										{
											HasNewCourse.setVisibility(View.GONE);
										}
									});							
								}
								

							} catch (NetConnectionException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,Text.ParseFault);
								e.printStackTrace();
							}									
						}

					}).start();
					
					// Post polling is skipped while logged out, so the forum badge keeps its last
					// state until login.
					if(Data.getInstance().isLogin)//如果用户登录
					{
						new Thread(new Runnable()
						{

							@Override
							public void run() {
								try {
									
									JSONObject jsobj = BookDataService.getNewPostState();
									int HasNewPost=jsobj.getInt("HasNewPost");
									if (HasNewPost == 1) 
									{
										mHandler.post(new Runnable()
										{
											public void run()
											{
												HasNewForum.setVisibility(View.VISIBLE);
												// The personal page may not exist yet; without the
												// check the first poll before MoreFrame is opened
												// would throw on the UI thread.
												if(HmoreFrame!=null)
												{
													HmoreFrame.grzxView.showHasNewFroum();
												}											  
											}
										});							
									}
									if (HasNewPost == 0) 
									{
										mHandler.post(new Runnable()
										{
											public void run()
											{
												HasNewForum.setVisibility(View.GONE);
												if (HmoreFrame!=null)
												{
													HmoreFrame.grzxView.hasnewfroum.setVisibility(View.GONE);
												}										
												
											}
										});							
									}
									
								} catch (NetConnectionException e) {
									// Unlike the device-state request, a network failure here
									// shows a popup, and that can recur on every 30-second tick
									// while the server is unreachable.
									DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,Text.NetConnectFault);
									e.printStackTrace();
								} catch (JSONException e) {
									DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,Text.ParseFault);
									e.printStackTrace();
								}									
							}

						}).start();
					}

				}
	      };  
	      // No initial delay, then every 30 * 1000 = 30000 ms for the life of the activity.
	      timer.schedule(task, 0l,30*1000);
	      
	      timer1 = new Timer();  
	      TimerTask task1 = new TimerTask() 
	      {
			@Override
			public void run() {
				// Network came back while running offline: reload data and log in again
				if (!Data.getInstance().isNetAvailable && getConnectedType(MainFrameActivity.this)!=-1) {
					// Setting the flag before gotoMain stops the next 3-second tick from starting
					// a second reload; getConnectedType returns -1 only when no active, available
					// network exists.
					Data.getInstance().isNetAvailable=true;
					gotoMain();
				}
			}
		};
		// Starts at once and repeats every 3000 ms until onDestroy cancels it.
		timer1.schedule(task1, 0,3000);
			
	}

	public void showMenu() {
		layoutMainmenu.setVisibility(View.VISIBLE);
	}

	public void hiddenMenu() {
		layoutMainmenu.setVisibility(View.GONE);
	}

	@Override
	public void setSubDialog(String dlgKey, boolean isFastRefresh) {

	}

	@Override
	public void setDialog(String key) {		
		// Read from the analytics library's online parameters on every call. When it is "0", every
		// flipper page except HomeFrame is refused with a popup; the three Grzx keys are checked
		// before that test and are not affected.
		String android_enable=MobclickAgent.getConfigParams(MainFrameActivity.this,"android_enable");
		if(key.equals("GrzxXttz")){
			// Reuses the notification view if it is still attached to a window and just shows it;
			// otherwise a new GrzxXttz is pushed onto MoreFrame's window stack.
			if(Xttz_View.xttz_View==null || !Xttz_View.xttz_View.isAttachedToWindow()){
				GrzxXttz view = new GrzxXttz(this);
				MoreFrame.addWin(view);
			}else{
				Xttz_View.xttz_View.show();
			}
			
		}
		else if(key.equals("GrzxKecheng"))
		{
			 // Logged out, the login screen opens with request code 255, and onActivityResult
			 // opens Grzxkecheng only if the login succeeded. GrzxHt below does the same with code
			 // 254 and HuaTi_View.
			 if (Data.getInstance().isLogin == false)
	            {
	                Intent intent = new Intent(this, LoginActivity.class);
	                intent.putExtra("source", "bookdetail");
	                startActivityForResult(intent,255);
	            }
			 else
			 {
				Grzxkecheng view = new Grzxkecheng(this,Data.getInstance().MemberKey);
				MoreFrame.clearWin();
				MoreFrame.addWin(view);
			 }
		}
		else if(key.equals("GrzxHt"))
		{
			 if (Data.getInstance().isLogin == false)
	            {
	                Intent intent = new Intent(this, LoginActivity.class);
	                intent.putExtra("source", "bookdetail");
	                startActivityForResult(intent,254);
	            }
			 else
			 {
				HuaTi_View view = new HuaTi_View(this,Data.getInstance().MemberKey,0);
				MoreFrame.clearWin();
				MoreFrame.addWin(view);
			 }
		}
		else if (key.equals(currentDlgKey) == false) {
			if (android_enable.equals("0") && !"HomeFrame".equals(key)) {
				DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,"应用禁止使用，请于应用开发商联系");
				return;
			}
			// The old page gets onPause before removal so it can stop its work; the cast requires
			// every flipper child to be a WindowsBase.
			WindowsBase currentView = (WindowsBase) vfMain.getCurrentView();
			if (currentView != null)
				currentView.onPause();
			vfMain.removeAllViews();
			
			// The home view for the device type is created here even for other keys, so it exists
			// once any page has been opened.
			if(Define.isPad)
			{
				if (myEducationPadView==null)
				{
					myEducationPadView = new MyEducationPadView(this);
				}
			}
			else
			{
				if (myEducationView==null)
				{
					myEducationView = new MyEducationView(this);
				}
			}
			// Pages are cached in fields and re-added on later switches, so each keeps its state;
			// HomeFrame, ForumView and MoreFrame are resumed after being added, ServiceFrame is
			// not.
			if ("HomeFrame".equals(key)) {
				if(Define.isPad)
				{
					if (myEducationPadView==null)
					{
						myEducationPadView = new MyEducationPadView(this);
					}
					vfMain.addView(myEducationPadView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					myEducationPadView.onResume();
				}
				else
				{
					if (myEducationView==null)
					{
						myEducationView = new MyEducationView(this);
					}
					vfMain.addView(myEducationView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					myEducationView.onResume();
				}				
			}
			if ("ServiceFrame".equals(key)) {
				if (homeFrame == null)
					homeFrame = new BookHomeFrame(this);
				vfMain.addView(homeFrame, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			if ("ForumView".equals(key)) {
				if (forumView == null)
					forumView = new ForumFrameView(this);
				vfMain.addView(forumView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				forumView.onResume();
			}
			if ("MoreFrame".equals(key)) {
				if (moreFrame == null){
					moreFrame = new MoreFrame(this);
					HmoreFrame=moreFrame;
				}				
				vfMain.addView(moreFrame, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				moreFrame.onResume();

			}
			// Reached for any key not handled above; a key matching none of the four pages leaves
			// the flipper empty and every tab unhighlighted.
			setMenuState(key);
		}
	}

	/**
	 * Resets all four tabs to plain icons and white text (-1 is the ARGB int for white), then
	 * highlights at most one: "ForumView", for example, gives the community icon its selected
	 * drawable and a red label.
	 */
	private void setMenuState(String currentKey) {
		ImageView imgCourse = (ImageView) findViewById(R.id.imgCourse);
		ImageView imgEducation = (ImageView) findViewById(R.id.imgEducation);
		ImageView imgCommunity = (ImageView) findViewById(R.id.imgCommunity);
		ImageView imgPersonal = (ImageView) findViewById(R.id.imgPersonal);

		TextView tvCourse = (TextView) findViewById(R.id.tvCourse);
		TextView tvEducation = (TextView) findViewById(R.id.tvEducation);
		TextView tvCommunity = (TextView) findViewById(R.id.tvCommunity);
		TextView tvPersonal = (TextView) findViewById(R.id.tvPersonal);

		imgCourse.setImageResource(R.drawable.course);
		imgEducation.setImageResource(R.drawable.education);
		imgCommunity.setImageResource(R.drawable.community);
		imgPersonal.setImageResource(R.drawable.personal);

		tvCourse.setTextColor(-1);
		tvEducation.setTextColor(-1);
		tvCommunity.setTextColor(-1);
		tvPersonal.setTextColor(-1);

		if (currentKey.equals("HomeFrame"))
		{
			imgCourse.setImageResource(R.drawable.coursesel);
			tvCourse.setTextColor(Color.parseColor("#A91C23"));
		}
		if (currentKey.equals("ServiceFrame"))
		{
			imgEducation.setImageResource(R.drawable.educationsel);
			tvEducation.setTextColor(Color.parseColor("#A91C23"));
		}

		if (currentKey.equals("ForumView"))
		{
			imgCommunity.setImageResource(R.drawable.communitysel);
			tvCommunity.setTextColor(Color.parseColor("#A91C23"));
		}

		if (currentKey.equals("MoreFrame"))
		{
			imgPersonal.setImageResource(R.drawable.personalsel);
			tvPersonal.setTextColor(Color.parseColor("#A91C23"));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void showWindow(WindowsBase win) {
		// Needs a page already showing. Pausing it, appending win as the last child and calling
		// showNext makes win current, so windows stack in push order; the menu bar then follows
		// win's isShowMainMenu.
		WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
		currentWin.onPause();
		vfMain.addView(win, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		vfMain.setInAnimation(AnimationRes.inFromRightAnimation());
		vfMain.setOutAnimation(AnimationRes.outToLeftAnimation());
		vfMain.showNext();

		Application.appMain.showMainMenu(win.isShowMainMenu);
		win.onResume();
	}

	@Override
	public void closeWindow(WindowsBase win) {
		// Reverse of showWindow: showPrevious runs before removeView so the window underneath
		// becomes current, and that window then decides menu visibility and is resumed.
		win.onPause();
		vfMain.setInAnimation(AnimationRes.inFromLeftAnimation());
		vfMain.setOutAnimation(AnimationRes.outToRightAnimation());
		vfMain.showPrevious();
		vfMain.removeView(win);

		WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
		Application.appMain.showMainMenu(currentWin.isShowMainMenu);

		currentWin.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 255 and 254 come from the login screens started in setDialog: 255 opens
		// Grzxkecheng, 254 HuaTi_View, and only if Data shows a successful login. If the user
		// backed out, nothing opens.
		if (255 == requestCode || 254 == requestCode)
        {
            if (Data.getInstance().isLogin)
            	MoreFrame.addWin(255 == requestCode ? new Grzxkecheng(this,Data.getInstance().MemberKey) : new HuaTi_View(this,Data.getInstance().MemberKey,0));
        } 
        else
        {
		super.onActivityResult(requestCode, resultCode, data);
		// Every other result is forwarded to the page or window currently shown in the flipper.
		WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
		currentWin.onActivityResult(requestCode, resultCode, data);
        }
	}

	@Override
	public void showMainMenu(boolean visable) {
		if (visable)
			layoutMainmenu.setVisibility(View.VISIBLE);
		else
			layoutMainmenu.setVisibility(View.GONE);

	}

	@Override
	public WindowsBase getCurrentWindow() {
		// Root pages are FrameParent containers, so the dialog they are showing is returned
		// instead of the container itself.
		WindowsBase currentView = (WindowsBase) vfMain.getCurrentView();
		if (currentView.isRootWindow) {
			FrameParent frame = (FrameParent) currentView;
			return frame.getCurrentDialog();
		}
		return currentView;
	}
	    
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back first goes to the current window: if its onBack returns true, the key counts as
		// handled there and false is returned. Otherwise the first back press (repeat count 0)
		// opens the exit dialog, and any other key falls through to default handling.
		WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();		
		if(keyCode != KeyEvent.KEYCODE_BACK || !currentWin.onBack())
		{
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
			{  
				ExitDialog(MainFrameActivity.this);
				return true;
		    }  
			return super.onKeyDown(keyCode, event); 
		}
		else
		{
			return false;
		}
    }  
	/**
	 * Confirming ends the whole process with System.exit(0); cancelling only dismisses the dialog.
	 */
	private void ExitDialog(Context context) 
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定要退出程序吗?");
		builder.setTitle("系统信息");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				dialog.dismiss();
				System.exit(0);
			}
		});
		
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener()
		{	
			public void onClick(DialogInterface dialog,int which)
			{
			dialog.dismiss();
			}
			});
		builder.create(2).show();	
	}
	
	/**
	 * Returns a ConnectivityManager type constant for the active network, or -1 when the context
	 * is null, no network is active or it is unavailable.
	 */
	public int getConnectedType(Context context) 
	{
		if (context != null) 
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) 
			{
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}

	@Override
	public Context getAppContext() {
		
		return this;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Push and analytics lifecycle calls are paired with those in onPause.
		JPushInterface.resumePush(this);
		MobclickAgent.onResume(this);
	}
	


	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Without cancelling, both timers would keep firing and posting to views of a destroyed
		// activity.
		if (timer != null)
			timer.cancel();
		if (timer1 != null)
			timer1.cancel();
		super.onDestroy();
	}
	
	public void gotoMain()
	{
		
		// Called from the 3-second timer when the network returns. It reloads banners and then
		// repeats the saved-credential login on the same worker thread.
		new Thread(new Runnable()  // 获取banner接口
		{
			@Override
			public void run() {
				try 
				{

					JSONObject jsobj = BookDataService.getBanner(Define.PLATFORM);
					int Res = jsobj.getInt("Res");
					if (Res == 0) 
					{
						ArrayList<Map<String, Object>> books = new ArrayList<Map<String, Object>>();
						JSONArray jsonArray = jsobj.getJSONArray("Array");
						// With 8 banner entries, indices 0 to 4 are appended to Data's listBanner
						// and the loop stops at i == 5.
						for (int i = 0; i < jsonArray.length(); i++)
						{
							if(i==5)//避免banner 大于5
							{
								break;
							}
							JSONObject jo = jsonArray.getJSONObject(i);
							Map map = JsonUtils.parseJson(jo);
							Data.getInstance().listBanner.add(map);
						}	
						
						// Auto-login runs only when a username was saved and the app is still
						// online; an empty stored password is still sent.
						String username = SharedPreferencesUtils.getString(MainFrameActivity.this, "userName","");
						String userpass= SharedPreferencesUtils.getString(MainFrameActivity.this, "userPass","");
						if (!username.equals("")&& Data.getInstance().isNetAvailable) 
						{
							login(username,userpass);
						}
					}

				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,Text.ParseFault);
					e.printStackTrace();
				}
			}

		}).start();

	}
	
	public void GetId()
	{
		// Registers the device identifier with the server; as elsewhere, Res is read only so that
		// a reply without it shows the parse-failure popup.
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				try {

					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String DeviceId = tm.getDeviceId();//获取智能设备唯一编号

					JSONObject jsobj = BookDataService.initdevice(DeviceId);
					jsobj.getInt("Res");

				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,Text.ParseFault);
					e.printStackTrace();
				}									
			}

		}).start();
	}

	public void login(String userName,String userPass)
    {
    	// The device identifier is read on the calling thread before the worker starts; the worker
    	// captures it together with the credentials.
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);     
        String DeviceId = tm.getDeviceId();
    	new Thread(new Runnable()
    	{

			@Override
			public void run() {
				try {

					JSONObject jsobj = BookDataService.login(userName,userPass,0,DeviceId);
					int Res=jsobj.getInt("Res");
					// MemberInfo is read before Res is checked, so a reply without it ends in the
					// parse-failure popup whatever Res says.
					JSONObject objMemberInfo= jsobj.getJSONObject("MemberInfo");
					Map MemberInfo=JsonUtils.parseJson(objMemberInfo);
					if (Res == 0)
					{
						// Only Res 0 marks the user logged in and stores the member key as an
						// Integer; any other code leaves Data unchanged and shows nothing.
						Data.getInstance().isLogin=true;
						String MemberKey =MemberInfo.get("MemberKey").toString();
						Data.getInstance().MemberKey=new Integer(MemberKey);
					}
					
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler,Text.ParseFault);
					e.printStackTrace();
				}									
			}
    		
    	}).start();
    	
    }
	

	 /**
	  * Chooses a badge method from Build.MANUFACTURER: two exact case-insensitive matches and one
	  * substring match on the lower-cased name; any other device gets no badge. The count is
	  * always "1", so the badge marks new content rather than an amount.
	  */
	 private void sendBadgeNumber() {
			String number = "1";
			if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				sendToXiaoMi(number);
			} else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
				sendToSamsumg(number);
			} else if (Build.MANUFACTURER.toLowerCase().contains("sony")) {
				sendToSony(number);
			}
		}

		/**
		 * Builds a vendor-specific notification object by reflection, sets its messageCount field
		 * and attaches it through the notification's extraNotification field. If the class or
		 * either field is missing, or any other step throws, the catch sends the badge broadcast
		 * instead.
		 */
		private void sendToXiaoMi(String number) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(this);
			try {
				Class miuiNotificationClass = Class.forName("android.app.MiuiNotification");
				Object miuiNotification = miuiNotificationClass.newInstance();
				Field field = miuiNotification.getClass().getDeclaredField("messageCount");
				field.setAccessible(true);
				field.set(miuiNotification, Integer.valueOf(number));
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, LaunchActivity.class), 0);
				builder.setContentIntent(pendingIntent);
				builder.setSmallIcon(R.drawable.video_btn_down);
				builder.setTicker("您有新通知");
				builder.setContentTitle("示例学堂");
				builder.setContentText("新书上线通知");
				builder.setContentInfo("");
				builder.setSubText("");
				Notification notification = builder.build();
				Field extra = notification.getClass().getDeclaredField("extraNotification");
				extra.setAccessible(true);
				extra.set(notification, miuiNotification);
				
				nm.notify(101013, notification);
			} catch (Exception e) {
				e.printStackTrace();
				// Fallback when the MIUI notification class is not available
				Intent localIntent = new Intent(
						"android.intent.action.APPLICATION_MESSAGE_UPDATE");
				localIntent.putExtra(
						"android.intent.extra.update_application_component_name",
						getPackageName() + "/" + lancherActivityClassName);
		         localIntent.putExtra("android.intent.extra.update_application_message_text", number);
		         sendBroadcast(localIntent);
			}
		}

		private void sendToSony(String number) {
			// "0" hides the badge; any other count string shows it.
			boolean isShow = true;
			if ("0".equals(number)) {
				isShow = false;
			}
			Intent localIntent = new Intent();
			localIntent.putExtra(
					"com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE",
					isShow);//是否显示  
			localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
			localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", lancherActivityClassName);//启动页  
			localIntent.putExtra(
					"com.sonyericsson.home.intent.extra.badge.MESSAGE", number);//数字  
			localIntent
					.putExtra(
							"com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
							getPackageName());//包名  
			sendBroadcast(localIntent);
		}

		private void sendToSamsumg(String number) {
			// Sends the count as a string, together with the package and launcher class that
			// identify which icon gets the badge.
			Intent localIntent = new Intent(
					"android.intent.action.BADGE_COUNT_UPDATE");
			localIntent.putExtra("badge_count", number);//数字 
			localIntent.putExtra("badge_count_package_name", getPackageName());//包名  
			localIntent.putExtra("badge_count_class_name", lancherActivityClassName);//启动页  
			sendBroadcast(localIntent);
		}
}
