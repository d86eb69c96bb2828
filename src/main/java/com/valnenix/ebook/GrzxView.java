/*
 * A WindowsBase panel that shows the user's profile, settings switches and menu entries, and
 * refreshes them whenever show() runs. The constructor inflates the layout, restores two switch
 * preferences and calls show(0). show() looks up the views, attaches click handlers and starts
 * background threads that call BookDataService; results come back to the UI through mHandler, with
 * progressDlgEx opened and closed around each request. Changing the avatar is a chain: gallery()
 * or camera() starts an activity, onActivityResult passes the image to crop(), and the crop result
 * is saved and uploaded. The host must forward onActivityResult and onResume here for refreshes
 * and the avatar chain to happen.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.ebook.user.MyDialogUser;
import com.valnenix.ebook.user.UpdateManager;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.CustomDialog;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.CustomTextView;
import com.valnenix.utils.ui.DensityUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GrzxView extends WindowsBase{
	  /* 头像名称 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Created when the view is built, so its posted runnables run on that thread. Worker threads
	 * use it for popups, the progress dialog and every view change.
	 */
	private Handler mHandler = new Handler();
	private File tempFile;	
	private Bitmap bm;
	private GrzxFrame GrzxFrame;
	private ProgressDialogEx progressDlgEx;
	 /**
	  * Forum points from the last member-info load, set on the UI thread. The exchange button
	  * checks it before opening its dialog.
	  */
	 private int ForumPoint;
	 LinearLayout tvlogin;
	 LinearLayout Bottom;
	 TextView VipTime;
	 CustomTextView tvprice;
	 CustomTextView tvkejian;
	 CustomTextView btnjf;
	 CustomTextView CtHuati;
	 CustomTextView CtTUshu;
	 LinearLayout LoginOff;
	 LinearLayout OpenVip;
	 TextView tvuserName;
	 LinearLayout tvEdit;
	 Context context;
	 ImageView vip;
	 ImageView updateBJ;
	 LinearLayout hasnewfroum;
	 RoundAngleImageView ivHotread;
	 /**
	  * Display name passed in by a login result. show(2) puts it in the name field instead of the
	  * server's Name.
	  */
	 String  OtherName;
	/*
	 * 拍照的请求标识
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/*
	 * 从相册中选择
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/*
	 * 结果
	 */
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Preferences "SD" and "Wifi" hold "T" or "F", and each switch listener writes one of them.
	 * Any other stored value, such as the "" default on first run, leaves the switch as the layout
	 * set it.
	 */
	public GrzxView(final Context context) {
		super(context);
		this.context = context;
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		LinearLayout frame = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.moreframe, null);
		this.addView(frame,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		SwitchButtonSD sb1 =(SwitchButtonSD)findViewById(R.id.wiperSwitch1);
		String SD =SharedPreferencesUtils.getString(getContext(), "SD", "");
		String WIFI =SharedPreferencesUtils.getString(getContext(), "Wifi", "");
		SwitchButton wifi =(SwitchButton)findViewById(R.id.wiperSwitch2);
		sb1.setOnChangeListener(new SwitchButtonSD.OnChangeListener() {
			@Override
			public void onChange(SwitchButtonSD sb, boolean state) {
				if(state){
				SharedPreferencesUtils.put(getContext(), "SD", "T");
				}else{
					SharedPreferencesUtils.put(getContext(), "SD", "F");
				}
			}
		});		
		
		wifi.setOnChangeListener(new SwitchButton.OnChangeListener() {
			
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if(state){
					SharedPreferencesUtils.put(getContext(), "Wifi", "T");
					}else{
						SharedPreferencesUtils.put(getContext(), "Wifi", "F");
					}
			}
		});
		if(SD.equals("T")){
			sb1.setCheck(true);
		}
		if(SD.equals("F")){
			sb1.setCheck(false);
		}
		
		if(WIFI.equals("T")){
			wifi.setCheck(true);
		}
		if(WIFI.equals("F")){
			wifi.setCheck(false);
		}
        show(0);
	}
	/**
	 * The resultCode checks and the requestCode checks are separate, so one result can both
	 * refresh the panel and continue the avatar chain.
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// Codes 900, 65535 and 99 all redraw with idx 0. Code 1 uses idx 1, which show() treats
		// the same as 0.
		if(resultCode==900){
			this.show(0);
		}
		if(resultCode==65535){
			this.show(0);
		}
		if(resultCode==99){
			this.show(0);
		}
		if(resultCode==1){
			this.show(1);
		}
		// Code 2 carries the name to show in the "Name" extra, and the redraw uses it.
		if(resultCode==2){
			OtherName=data.getStringExtra("Name");
			this.show(2);
		}
		// A gallery pick returns the image URI in data; a cancelled pick with no data does
		// nothing.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if ( data != null ) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// The camera wrote to the fixed file given in camera(), so the crop reads that file
			// back instead of using data.
			if ( hasSdcard() ) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
				PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			}
		} else if(requestCode == PHOTO_REQUEST_CUT){
		
			try {
				final String fileUlr = Define.getPathBase()+ PHOTO_FILE_NAME;
				 // crop() asked for return-data, so the cropped bitmap comes back in the "data"
				 // extra rather than in a file.
				 bm = data.getParcelableExtra("data");
				 // The bitmap is scaled to 150×150 before it is saved, shown and uploaded,
				 // whatever size the crop returned.
				 bm =	ImageUtils.scaleBitmap(bm, 150, 150);
				ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);
				ivHotread.setImageBitmap(bm);
				// The upload runs off the UI thread. A success popup appears only when Res is 0;
				// other Res values close the progress dialog without a message.
				new Thread(new Runnable() {
					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject obj = BookDataService.updateMemberIcon(Data.getInstance().MemberKey,fileUlr);
							int res = obj.getInt("Res");
							if(res==0){
								DialogUtils.showPopMsgInHandleThread(getContext(),mHandler,"修改成功");
							}
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, Text.ParseFault);
							e.printStackTrace();
						}finally{
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
				tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Runs on every refresh. It looks up the views again, attaches new listeners and starts a
	 * version check. After that, the login state picks the branch: logged out shows the login
	 * entry, logged in loads member info. idx matters only when it equals 2.
	 */
	public void show(final int idx){
		 
	 final  LinearLayout btnyjfk =(LinearLayout)findViewById(R.id.btnyjfk);	
	
	 LinearLayout btnxttz =(LinearLayout)findViewById(R.id.btnxttz);
	 LinearLayout shareApp =(LinearLayout)findViewById(R.id.shareApp);
		LinearLayout CllectBook =(LinearLayout)findViewById(R.id.CllectBook);
            
		   LinearLayout btnkecheng =(LinearLayout)findViewById(R.id.btnkecheng);
		   
		   LinearLayout btnHuaTi =(LinearLayout)findViewById(R.id.btnHuaTi);
		  
		    
		   ivHotread=(RoundAngleImageView)findViewById(R.id.ivHotread);
		   tvlogin =(LinearLayout)findViewById(R.id.tvlogin);
		   LoginOff =(LinearLayout)findViewById(R.id.LoginOff);
		   tvEdit =(LinearLayout)findViewById(R.id.tvEdit);
		   Bottom =(LinearLayout)findViewById(R.id.Bottom);
		   updateBJ = (ImageView)findViewById(R.id.updateBJ);
		   hasnewfroum = (LinearLayout)findViewById(R.id.HasNewForum);
		   VipTime =(TextView)findViewById(R.id.VipTime);
		   LinearLayout GyOur =(LinearLayout)findViewById(R.id.GyOur);
		   final CustomTextView CtDuiHuan =(CustomTextView)findViewById(R.id.CTDuiHuan);
		   final  CustomTextView HasNewVer=(CustomTextView)findViewById(R.id.HasNewVer);
		  final  LinearLayout BanBen =(LinearLayout)findViewById(R.id.BanBen);
		   
		    
		   	CtDuiHuan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					// Points are checked in two places. Here the local ForumPoint must be at least
					// 50 before the dialog opens. After that the server can still refuse with Res
					// 1.
					if(!Data.getInstance().isLogin ){
				      DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, "请先登录");
					}else if(ForumPoint<50){ 
					 
					DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, "论坛积分不足");}
					 
					else{			
						final CustomDialog.Builder builder = new CustomDialog.Builder(getContext()); 
						builder.setTitle("提示"); 
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {      
							@Override      
							public void onClick(final DialogInterface dialog, int which) {      
							// Empty or non-numeric text counts as 0, which is refused like any
							// amount that is not a positive multiple of 50.
							String text = builder.getEditText().getText().toString();
							// The 9-digit limit keeps the value within int range, so new Integer
							// cannot overflow.
							final int Integral = text.matches("\\d{1,9}") ? new Integer(text) : 0;
							// For example, "120" gives 120 % 50 = 20 and is refused, while "150"
							// passes and is sent to the server.
							if(Integral<=0||Integral%50!=0){
								DialogUtils.showPopMsgInHandleThread(getContext(),mHandler,"请输入50的倍数");
							}
							else{
							    
							new Thread(new Runnable(){
								@Override
								public void run(){
									try {
										progressDlgEx.simpleModeShowHandleThread();
							 // The exchange runs on a worker thread. On Res 0 the dialog is closed
							 // and the panel redrawn, which reloads ForumPoint and the other
							 // counts.
							 JSONObject obj =	BookDataService.exchange(Integral);
							int res = obj.getInt("Res");
							if(res==1){
								DialogUtils.showPopMsgInHandleThread(getContext(),mHandler,"论坛积分不足");
							}
							if(res==0){
							DialogUtils.showPopMsgInHandleThread(getContext(),mHandler,"兑换成功");
							// Dismissing the dialog, hiding the keyboard and show(0) touch views,
							// so they run on mHandler.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
							dialog.dismiss(); 
							SystemUtil.hideInputWindows(getContext(),builder.getEditText().getWindowToken());
							show(0);
								}
							});
							}} catch (NetConnectionException e) {
								DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, Text.NetConnectFault);
								e.printStackTrace();
							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, Text.ParseFault);
								e.printStackTrace();
							}finally{
								progressDlgEx.closeHandleThread();
							}
								}
							}).start();}} });builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {     
							@Override      
							public void onClick(DialogInterface dialog, int which) {      
							dialog.dismiss();
							SystemUtil.hideInputWindows(getContext(),builder.getEditText().getWindowToken());
							}      
							});  
							builder.create(3).show();
							} 
							}                                                                                                                                               
			});
	
	   shareApp.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showShare();
		}
	});
	
	   GyOur.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Activity activity = (Activity) getContext();
			        Intent intent = new Intent(activity, AboutUsActivity.class);
			        activity.startActivityForResult(intent, 0);
			}
		});
	   
	   btnkecheng.setOnClickListener(new View.OnClickListener() {       
		@Override
		public void onClick(View v) {
			if(!Data.getInstance().isLogin ){
			      DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, "请先登录");
				}else{
		 Grzxkecheng view = new Grzxkecheng(getContext(),Data.getInstance().MemberKey);
         MoreFrame.addWin(view);
				}}
		     });
	   
	   btnHuaTi.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	       if(!Data.getInstance().isLogin ){
			      DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, "请先登录");
				}else{
					// Opening the topics window clears both new-post badges, this panel's and the
					// one on MainFrameActivity.
					HuaTi_View view = new HuaTi_View(getContext(),Data.getInstance().MemberKey,100);
					MoreFrame.addWin(view);
						hasnewfroum.setVisibility(View.INVISIBLE);
							MainFrameActivity.HasNewForum.setVisibility(View.GONE);
				}}
	   });
	   
	   CllectBook.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	if(!Data.getInstance().isLogin ){
			      DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, "请先登录");
				}else{
	CollectBookView view = new CollectBookView(getContext(), Data.getInstance().MemberKey);
	// When the collection window calls back, the panel redraws so the collected-book count is
	// current.
	view.setReback(new CollectBookView.SReback() {
		@Override
		public void sreback() {
			
			show(0);
		}
	});
	MoreFrame.addWin(view);
				}}
		});
	
	   btnyjfk.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	       if(!Data.getInstance().isLogin ){
			      DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, "请先登录");
				}else{
		GrzxFrame view = new GrzxFrame(getContext());
         MoreFrame.addWin(view);
				}}
	   });
	   btnxttz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			GrzxXttz view = new GrzxXttz(getContext());
            MoreFrame.addWin(view);
			}
	   });
	   LoginOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		// The confirm dialog is built in a posted runnable, so it is created on mHandler's thread.
		mHandler.post(new Runnable() {
		@Override
		public void run() {
			final CustomDialog.Builder builder = new CustomDialog.Builder(getContext()); 
			builder.setMessage("是否退出当前账号?"); 
			builder.setTitle("系统信息"); 
			
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {      
			@Override      
			public void onClick(DialogInterface dialog, int which) {      
			dialog.dismiss();
			new Thread(new Runnable() {
			public void run(){
		        //创建新的线程
				try {
				    progressDlgEx.simpleModeShowHandleThread();
				// The local session is cleared only after the server returns Res 0. On a network
				// or parse failure isLogin stays true.
				JSONObject obj =  BookDataService.loginout();  
				int res = obj.getInt("Res");
					if(res==0){
			      DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, "退出成功");
			      Data.getInstance().isLogin=false;
			      // LoginWay chooses which one ShareSDK platform account to remove, so a later
			      // third-party login asks for authorization again.
			      if(Data.getInstance().LoginWay.equals("QQ")){
			    	  Platform qq =ShareSDK.getPlatform(getContext(), QQ.NAME);
			    	  if(qq.isValid()&&qq!=null){
			         	  qq.removeAccount();
			    	  }
			      }
			      if(Data.getInstance().LoginWay.equals("WeChat")){
			    	  Platform wechat =ShareSDK.getPlatform(getContext(), Wechat.NAME);
			    	  if(wechat.isValid()&&wechat!=null){
			         	  wechat.removeAccount();
			    	  }
			      }
			      if(Data.getInstance().LoginWay.equals("SinaWeibo")){
			    	  Platform sinaWeibo =ShareSDK.getPlatform(getContext(), SinaWeibo.NAME);
			    	  if(sinaWeibo.isValid()&&sinaWeibo!=null){
			         	 sinaWeibo.removeAccount();
			    	  }
			      }
			      // View changes and clearing the saved userName, userPass and uid are posted to
			      // the UI thread. show(0) runs first, and with isLogin now false it switches the
			      // layout to the logged-out branch.
			      mHandler.post(new Runnable() {
					@Override
					public void run() {
						show(0);
						SharedPreferencesUtils.put(getContext(), "userName", "");
						SharedPreferencesUtils.put(getContext(), "userPass", "");	
						SharedPreferencesUtils.put(getContext(), "uid", "");
						ivHotread.setImageResource(R.drawable.mini_avatar_shadow);
						btnjf.setText("--");
						tvprice.setText("--");
						tvkejian.setText("--");
						CtHuati.setText("--");
						CtTUshu.setText("--");
						tvuserName.setText("个人中心");
						OpenVip.setVisibility(View.INVISIBLE);
						hasnewfroum.setVisibility(View.GONE);
						MainFrameActivity.HasNewForum.setVisibility(View.GONE);
					}
		    	   });
			      }} catch (NetConnectionException e) {
			    	  DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, Text.NetConnectFault);
					e.printStackTrace();
			      } catch (JSONException e) {
						DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, Text.ParseFault);
						e.printStackTrace();
				} 
				finally{
					progressDlgEx.closeHandleThread();
				}
	}}).start();
	}});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {     
				@Override      
				public void onClick(DialogInterface dialog, int which) {      
					dialog.dismiss();}      
			});
			builder.create(2).show();
		}
		});
		}
	   });
	   
	  // The version check runs on every show() call. Platform is 1 on a pad and 0 otherwise, and
	  // the current version is sent as "4.0".
	  new Thread(new Runnable(){
		  @Override
		  public void run(){
			  try {
				  int Platform=0;
				  
				  if(Define.isPad){
					  Platform =1;
				  }
				 final JSONObject	jsobj=BookDataService.getversioninfo(Platform,"4.0");
					final int res = jsobj.getInt("Res");
					// Res 0 means a newer version exists: the new-version marker is shown, and the
					// BanBen click later passes the returned Url and Version to UpdateManager.
					if(res==0){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								HasNewVer.setVisibility(View.VISIBLE);
							}
						});
					}
					 
					 BanBen.setOnClickListener(new  View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(res==0){
								String  version =null;
								try {
									version  =jsobj.getString("Version");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								String url =null;
								try {
									url = jsobj.getString("Url");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								 UpdateManager  um = new UpdateManager(getContext());
								 um.checkUpdateInfo( url, version);}
						// Res 1 gives an up-to-date popup on click. Any other Res leaves the click
						// doing nothing.
						if(res==1){
						     	DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "当前是最新版本");
						}
						}
					});
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, Text.ParseFault);
					e.printStackTrace();
				}
		  }
	  }).start();
       
	   
	   // Logged-out branch: the login entry is shown, the edit row and bottom area are hidden, and
	   // the avatar is sized to 30 dp with all four corners rounded.
	   if(!Data.getInstance().isLogin ){
		     tvlogin.setVisibility(View.VISIBLE);
		     tvEdit.setVisibility(View.GONE);
			 Bottom.setVisibility(View.GONE);
			 int w = DensityUtil.dip2px(getContext(), 30);
 	        int h = DensityUtil.dip2px(getContext(), 30);
 	       ivHotread.setParam(w, h);
 	        ivHotread.setArc(true, true, true, true);
 	       tvlogin.setOnClickListener(new View.OnClickListener() {
 	public void onClick(View v) {
 		// On a pad, login opens as a dialog whose result calls show(2) with the returned name.
 		// Elsewhere LoginActivity is started, and its result arrives through onActivityResult.
 		if(Define.isPad){
 	    MyDialogUser dialog= new MyDialogUser(getContext(), R.style.MyDialog);
		dialog.setDialogResult(new MyDialogUser.DialogResult() {
 		@Override
 		public void OnResult(int requestCode, int resultCode, String data) {
 			OtherName =data;
 			mHandler.post(new Runnable() {
 				@Override
 				public void run() {
 					show(2);	}
 			});
 			}
 		});dialog.show();
 		}else{
 		 Activity activity = (Activity) getContext();
	        Intent intent = new Intent(activity, LoginActivity.class);
	        activity.startActivityForResult(intent, 0);
 			}}
	     });
		   }
	   // Logged-in branch: the counter and VIP views are looked up here and only here. That is why
	   // the logout reset, which writes to them, only happens after a logged-in show().
	   if(Data.getInstance().isLogin ){
		   tvlogin.setVisibility(View.GONE);
		   btnjf =(CustomTextView)findViewById(R.id.btnjf);
		   tvprice= (CustomTextView)findViewById(R.id.tvprice);
		   tvkejian=(CustomTextView)findViewById(R.id.tvkejian);
		   CtHuati=(CustomTextView)findViewById(R.id.CtHuati);
		   CtTUshu=(CustomTextView)findViewById(R.id.CtTUshu);
		   vip =(ImageView)findViewById(R.id.vip);
		
		   OpenVip =(LinearLayout)findViewById(R.id.OpenVip);
		   tvuserName =(TextView)findViewById(R.id.tvuserName);
		   tvEdit.setVisibility(View.VISIBLE);
		   Bottom.setVisibility(View.VISIBLE);
		   if(Define.isPad){
			   updateBJ.setVisibility(View.GONE);}
	             // Member info loads on a worker thread and is parsed into a map. All widgets are
	             // filled in a posted runnable.
	             new Thread(new Runnable() {
	 			public void run(){
	 				//创建新的线程
	 				try {
	 					progressDlgEx.simpleModeShowHandleThread();
	 					JSONObject jsobj = BookDataService.getMemberInfo(Data.getInstance().MemberKey);
	 					final int res = jsobj.getInt("Res");
	 					if(res==0){
	 						JSONObject MemberInfo =jsobj.getJSONObject("MemberInfo");
	 						final Map map = JsonUtils.parseJson(MemberInfo);
	 						final String UserIconAddr  =map.get("UserIconAddr").toString();
	 						mHandler.post(new Runnable() {
	 							@Override
	 							public void run() {
	 							 // Each count comes as text and is parsed with new Integer, so the
	 							 // map values must be decimal integers.
	 							 ForumPoint =new Integer(map.get("ForumPoint").toString());
	 							final  int type=new Integer(map.get("Type").toString());
	 							final int MyPostNum=new Integer(map.get("MyPostNum").toString());
 							    final int MySourceNum=new Integer(map.get("MySourceNum").toString());
 							    final int MyCollectNum=new Integer(map.get("MyCollectNum").toString());
	 							btnjf.setText(""+ForumPoint);
	 							// Type 0 shows the non-member icon and an "open membership" label.
	 							// Any other Type shows the VIP icon and remaining time.
	 							if(type!=0){
	 								final int Year =new Integer(map.get("MemberYear").toString());
	 								final int Day =new Integer(map.get("MemberDay").toString());
	 								// For example, Year 0 and Day 45 give "45天", while Year 1 and
	 								// Day 3 give "1年3天".
	 								if(Year==0){
	 									VipTime.setText(Day+"天");
	 								}else{
	 								VipTime.setText(Year+"年"+Day+"天");
	 								}
	 								vip.setImageResource(R.drawable.vip);
	 								
	 							}else{
	 								vip.setImageResource(R.drawable.vipp2);
	 								VipTime.setText("开通会员");
	 							}
	 							final	String UserName  =map.get("UserName").toString();
	 							final	String Name  =map.get("Name").toString();
	 							final String Gold =map.get("Gold").toString();
	 							tvkejian.setText(""+MySourceNum);
	 							CtHuati.setText(""+MyPostNum);
	 							CtTUshu.setText(""+MyCollectNum);
	 							tvprice.setText(Gold);
	 							// idx 2 keeps the name passed in by a login result. Other values
	 							// show the server's Name.
	 							if(idx==2){
	 							tvuserName.setText(OtherName);
	 							}else{
	 								tvuserName.setText(Name);}
	 								OpenVip.setVisibility(View.VISIBLE);
	 							try {
	 								// The avatar URL is Define.BASEIMGADDR + "img/member/" +
	 								// UserIconAddr. ImageLoader loads it asynchronously into
	 								// ivHotread.
	 								ImageLoader.getInstance().displayImage(Define.BASEIMGADDR+"img/member/"+UserIconAddr, ivHotread,Define.getDisplayImageOptions());
									 }
								    catch(Exception e){
								    e.printStackTrace();
								  }
								// The avatar is set to 30 dp with rounded corners after the image
								// request, the same as in the logged-out branch.
								int w = DensityUtil.dip2px(getContext(), 30);
					 	         int h = DensityUtil.dip2px(getContext(), 30);
					 	          ivHotread.setParam(w, h);
					 	         ivHotread.setArc(true, true, true, true);
	 							}
	 							});}
	 						
								} catch (NetConnectionException e) {
									DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, Text.NetConnectFault);
									e.printStackTrace();
								} catch (JSONException e) {
									DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, Text.ParseFault);
									e.printStackTrace();
								}finally{
									progressDlgEx.closeHandleThread();
								}
							}
			   	 }).start();
	             
	                         tvEdit.setOnClickListener(new View.OnClickListener() {
 	 	public void onClick(View v) {
 	 		Activity activity = (Activity) getContext();
 	        Intent intent = new Intent(activity, UpdateUserInfoActivity.class);
 	        activity.startActivityForResult(intent, 0);
 	 	}
 	     });
	             vip.setOnClickListener(new View.OnClickListener() {
	 	public void onClick(View v) {
	 		Activity activity = (Activity) getContext();
	        Intent intent = new Intent(activity, VipOpenActivity.class);
	        activity.startActivityForResult(intent, 0);
	 	}
 	     });
	             VipTime.setOnClickListener(new View.OnClickListener() {
	 	 	public void onClick(View v) {
	 	 		Activity activity = (Activity) getContext();
	 	        Intent intent = new Intent(activity, VipOpenActivity.class);
	 	        activity.startActivityForResult(intent, 0);
	 	 	}
	  	     });
	             }
				   

				}
    /**
     * Every resume redraws with idx 0, which reloads member info and shows the server name.
     */
    @Override
    public void onResume(){
		show(0);
	}	
                          /**
                           * Builds a OnekeyShare menu with a fixed title, text, link and icon, and
                           * shows it. ShareSDK is initialized first, on each call.
                           */
                          private void showShare() {
                             ShareSDK.initSDK(getContext());
                         	  OnekeyShare oks = new OnekeyShare();
                         	 // Authorization goes through the SDK's web flow instead of an
                         	 // installed client app.
                         	 oks.disableSSOWhenAuthorize();
                          		oks.setNotification(R.drawable.icon, "一呼百应在线教育");
                          		oks.setTitle("一呼百应教育");
                          		oks.setTitleUrl("http://app.example/share");
                          		oks.setText("一呼百应在线教育");
                          		oks.setImageUrl(Define.BASEIMGADDR+"img/bk/icon.png");
                          		oks.setUrl("http://app.example/share");
                          		 oks.setSite("");
                          		// Douban, Renren and KaiXin are hidden from the share menu.
                          		oks.addHiddenPlatform(Douban.NAME);
                          		oks.addHiddenPlatform(Renren.NAME);
                          		oks.addHiddenPlatform(KaiXin.NAME);
                          		oks.show(getContext());
                         	}
public void gallery(){
    // 激活系统图库，选择一张图片
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");
    // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
    ((Activity) context).startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
}
public void camera() {
	// When storage is mounted, the photo is written to temp_photo.jpg at the storage root, where
	// the PHOTO_REQUEST_CAMERA result reads it. Without storage, that result skips the crop.
	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	if ( hasSdcard() ) {
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
		Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
		PHOTO_FILE_NAME)));
	}
	((Activity) context).startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }
    /**
     * 裁剪
     */
	private void crop(Uri uri) {
		// No action is set; the "crop" extras and the image type pick the handler. The result
		// returns with PHOTO_REQUEST_CUT.
		Intent intent = new Intent();
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect 1:1 with 250×250 output gives a square avatar, which the result handler then
		// scales to 150×150.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		// return-data sends the bitmap back in the result Intent, which the PHOTO_REQUEST_CUT
		// branch reads as "data".
		intent.putExtra("return-data", true);
		((Activity) context).startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	/*
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// Only MEDIA_MOUNTED counts as available; read-only and every other storage state return
		// false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
	 		return false;
		}}
 /**
  * Shows this panel's new-post badge. It stays until the topics entry is opened.
  */
 public   void showHasNewFroum(){
	 LinearLayout hasnewfroum = (LinearLayout)findViewById(R.id.HasNewForum);
	 hasnewfroum.setVisibility(View.VISIBLE);
 }
	}
