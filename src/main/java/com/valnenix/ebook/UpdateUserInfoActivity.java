/*
 * Shows and edits the logged-in member's profile: a background thread fetches it through
 * BookDataService, and a Runnable posted to mHandler fills the text fields, avatar and gender
 * highlight on the main thread. Three toggle views store 0, 1 or 2 in Sex, and the avatar can come
 * from the gallery or the camera, passing through the crop step in onActivityResult, which scales
 * the picture, writes it to disk and records that path in fileUlr. The save button checks the
 * nickname, then sends the three text fields, Sex and fileUlr on another thread and closes with
 * result 65535 when the server returns Res 0.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.user.ReSetPassActivity;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.CustomDialog;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DensityUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoActivity extends Activity {

	/**
	 * Gender code sent on save: 0 highlights btnnv, 1 btnnan, 2 btnbm; starts at 1 and is
	 * overwritten by the loaded profile and by each toggle tap.
	 */
	private int Sex = 1;
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler =new Handler();
	private File tempFile;
	private Bitmap bm;
	/**
	 * Path of the cropped avatar JPEG, set only by the crop result in onActivityResult and passed
	 * unchanged to updateMemberInfo.
	 */
	private String fileUlr;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	RoundAngleImageView btntx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final EditText btnzsxm;
		final EditText btnnc;
		final EditText btnsrnr;
		final TextView btnnv;
		final TextView btnbm;

		final TextView btnnan;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookgrzx);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		progressDlgEx =new ProgressDialogEx(this,mHandler);
		btnzsxm=(EditText)findViewById(R.id.btnzsxm);
		btnnc=(EditText)findViewById(R.id.btnnc);
		btnsrnr=(EditText)findViewById(R.id.btnsrnr);
		btnnv = (TextView) findViewById(R.id.btnnv);
		btnbm = (TextView) findViewById(R.id.btnbm);
		btntx = (RoundAngleImageView) findViewById(R.id.btntx);
	
		btnnan = (TextView) findViewById(R.id.btnnan);
		LinearLayout ReSetPass = (LinearLayout) findViewById(R.id.ReSetPass);
		LinearLayout layout=(LinearLayout)findViewById(R.id.LayoutSave);
		// The fetch runs off the main thread because Android rejects network calls there, so every
		// view update is posted back through mHandler.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					int MemberKey =Data.getInstance().MemberKey;
					JSONObject jsobj = BookDataService.getMemberInfo(MemberKey);
					// Only Res 0 fills the form; any other value leaves the fields empty and
					// isLogin unchanged.
					int res= jsobj.getInt("Res");
			        if(res==0)
			        {
			        	// Set before filling the form; the avatar click handler checks it and
			        	// refuses to open the picker until a profile load has succeeded.
			        	Data.getInstance().isLogin=true;
			        	JSONObject MemberInfo =jsobj.getJSONObject("MemberInfo");
			        	final Map map = JsonUtils.parseJson(MemberInfo);
			        	JsonUtils.parseJson(MemberInfo);
			        	mHandler.post(new Runnable() {
			        	public void run() {
			        		String UserIconAddr =map.get("UserIconAddr").toString();
			        		String Name =map.get("Name").toString();
			        		String RealName =map.get("RealName").toString();
			        		 // This local shadows the field, so it is copied into the field; save
			        		 // then sends the loaded value unless a toggle is tapped.
			        		 int Sex =new Integer(map.get("Sex").toString());
			        		UpdateUserInfoActivity.this.Sex = Sex;
			        		String Introduction =map.get("Introduction").toString();
			        		btnzsxm.setText(RealName);
			        		btnnc.setText(Name);
			        		btnsrnr.setText(Introduction);
			        		
		        			ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/member/" + UserIconAddr, btntx, Define.getDisplayImageOptions());
							
				        			// 30 dp is converted to pixels for the current screen density
				        			// before being passed to the rounded image view.
				        			int w = DensityUtil.dip2px(UpdateUserInfoActivity.this, 30);
									int h = DensityUtil.dip2px(UpdateUserInfoActivity.this, 30);
									btntx.setParam(w, h);
									btntx.setArc(true, true, true, true);
								
			        		// Highlights the view for the loaded code; a value outside 0 to 2
			        		// matches no branch and keeps the styling set earlier in onCreate.
			        		if(Sex==0)
			        		{
			        			btnnv.setBackgroundColor(Color.parseColor("#A61C23"));
							 	btnnv.setTextColor(Color.WHITE);
								btnbm.setBackgroundColor(Color.parseColor("#DCDCDC"));
								btnbm.setTextColor(Color.parseColor("#666666"));
								btnnan.setBackgroundColor(Color.parseColor("#DCDCDC"));
								btnnan.setTextColor(Color.parseColor("#666666"));
							}
			        	
			        		if(Sex==1)
			        		{
			        			 	btnnv.setBackgroundColor(Color.parseColor("#DCDCDC"));
								 	btnnv.setTextColor(Color.parseColor("#666666"));
								 	btnbm.setBackgroundColor(Color.parseColor("#DCDCDC"));
								 	btnbm.setTextColor(Color.parseColor("#666666"));
								 	btnnan.setBackgroundColor(Color.parseColor("#A61C23"));
								 	btnnan.setTextColor(Color.WHITE);
							}
			        		if(Sex==2)
			        		{
			        			btnnv.setBackgroundColor(Color.parseColor("#DCDCDC"));
								btnnv.setTextColor(Color.parseColor("#666666"));
								btnbm.setBackgroundColor(Color.parseColor("#A61C23"));
								btnbm.setTextColor(Color.WHITE);
								btnnan.setBackgroundColor(Color.parseColor("#DCDCDC"));
								btnnan.setTextColor(Color.parseColor("#666666"));
							}
			        		
			        }});
			        }
					
				} 
			    catch (NetConnectionException e) {
		        	DialogUtils.showPopMsgInHandleThread(UpdateUserInfoActivity.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
					return; 
				}
				catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(UpdateUserInfoActivity.this, mHandler, Text.ParseFault);
					e.printStackTrace();
					return;
				}
				finally{
					// Runs on success, on the early returns in the catch blocks and on a non-zero
					// Res, so the progress dialog never stays open.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
		btntx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Data.getInstance().isLogin==false)
				{
					DialogUtils.showPopMsgInHandleThread(UpdateUserInfoActivity.this, mHandler, "请先登录");	
				}
				else
				{
					  // Offers two sources; both paths end in crop(), whose result is handled
					  // under request code 3.
					  CustomDialog.Builder builder = new CustomDialog.Builder(UpdateUserInfoActivity.this);
				        builder.setTitle("提示");
				        builder.setPositiveButton("手机相册",
				                new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) { 
				                         dialog.dismiss();
				                        gallery();
				                    }
				                });
				        builder.setNegativeButton("拍照",
				                new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				                        dialog.dismiss();
				                        camera();
				                    }
				                });
				        builder.create(0).show();	
				}
			}
		});
		// Runs during onCreate, before the posted fill-in Runnable, which can replace these
		// colours; btnnan keeps its layout styling here.
		btnnv.setBackgroundColor(Color.parseColor("#DCDCDC"));
	 	btnnv.setTextColor(Color.parseColor("#666666"));
	 	btnbm.setBackgroundColor(Color.parseColor("#DCDCDC"));
	 	btnbm.setTextColor(Color.parseColor("#666666"));
		//返回
	    LinearLayout layoutBack = (LinearLayout)findViewById(R.id.layoutBack);
	    layoutBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Result code 99 tells the caller the user backed out without saving.
				setResult(99, intent);
				finish();
				SystemUtil.hideInputWindows(UpdateUserInfoActivity.this, btnzsxm.getWindowToken());
			}
		});
	    ReSetPass.setOnClickListener(new OnClickListener(){
	    	@Override
	    	public void onClick(View v)
	    	{
	    		 // Request code 0 matches none of the photo branches in onActivityResult; only the
	    		 // 0x0FF result code check there applies to it.
	    		 UpdateUserInfoActivity.this.startActivityForResult(new Intent(UpdateUserInfoActivity.this, ReSetPassActivity.class), 0) ;
			}
		});
		LinearLayout layoutSave = (LinearLayout)findViewById(R.id.layoutSave);
		btnnv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				btnnv.setBackgroundColor(Color.parseColor("#A61C23"));
			 	btnnv.setTextColor(Color.WHITE);
				btnbm.setBackgroundColor(Color.parseColor("#DCDCDC"));
				btnbm.setTextColor(Color.parseColor("#666666"));
				btnnan.setBackgroundColor(Color.parseColor("#DCDCDC"));
				btnnan.setTextColor(Color.parseColor("#666666"));
				Sex=0;
			}
		});
		
		btnbm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnnv.setBackgroundColor(Color.parseColor("#DCDCDC"));
				btnnv.setTextColor(Color.parseColor("#666666"));
				btnbm.setBackgroundColor(Color.parseColor("#A61C23"));
				btnbm.setTextColor(Color.WHITE);
				btnnan.setBackgroundColor(Color.parseColor("#DCDCDC"));
				btnnan.setTextColor(Color.parseColor("#666666"));
				Sex=2;
				
			}
		});
		
		btnnan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				btnnv.setBackgroundColor(Color.parseColor("#DCDCDC"));
				btnnv.setTextColor(Color.parseColor("#666666"));
				btnbm.setBackgroundColor(Color.parseColor("#DCDCDC"));
				btnbm.setTextColor(Color.parseColor("#666666"));
				btnnan.setBackgroundColor(Color.parseColor("#A61C23"));
				btnnan.setTextColor(Color.WHITE);
				Sex=1;
			}
		});
	    //保存
	    layoutSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks use the trimmed nickname: "   " counts as empty and "abcdefg" (seven
				// characters) exceeds the six-character limit.
				if("".equals(btnnc.getText().toString().trim())){
		            DialogUtils.showPopMsgInHandleThread(UpdateUserInfoActivity.this, mHandler, "请输入昵称");	
		            return;
		        }if(btnnc.getText().toString().trim().length()>6){
		        	 DialogUtils.showPopMsgInHandleThread(UpdateUserInfoActivity.this, mHandler, "请输入六个字以内的昵称");	
			            return;
		        }
				else{
				new Thread(new Runnable(){
					public void run(){
		        	try{		        		
		        		progressDlgEx.simpleModeShowHandleThread();
		        		// The untrimmed text of all three fields is sent, together with the
		        		// current Sex and fileUlr.
		        		JSONObject result =  BookDataService.updateMemberInfo(btnzsxm.getText().toString(),btnnc.getText().toString(),btnsrnr.getText().toString(),Sex,fileUlr);
			   			int Res = result.getInt("Res");
			   			// A non-zero Res shows no message and keeps the screen open for another
			   			// attempt.
			   			if(Res == 0){
			   				DialogUtils.showPopMsgInHandleThread(UpdateUserInfoActivity.this, mHandler, "保存成功");
			   				Intent intent = new Intent();
		   					intent.putExtra("Name","Seven");
		   					setResult(65535,intent);
			   				finish();			   				
			   			}	
		        	} 
				    catch (NetConnectionException e) {
			        	DialogUtils.showPopMsgInHandleThread(UpdateUserInfoActivity.this, mHandler, Text.NetConnectFault);
						e.printStackTrace();
						return; 
					}
					catch (JSONException e) {
						DialogUtils.showPopMsgInHandleThread(UpdateUserInfoActivity.this, mHandler,Text.ParseFault);
						e.printStackTrace();
						return;
					}
					finally{
					progressDlgEx.closeHandleThread();
				   }
				}
				}).start();	
				}
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comment, menu);
		return true;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // 0x0FF is 255; the result is forwarded to this activity's caller, and the photo branches
		 // below are still checked afterwards.
		 if (resultCode == 0x0FF) {
			  	Intent intent = new Intent();
				intent.putExtra("Name","Seven");
				setResult(0x0FF,intent);
				finish();	
		 }
		 
		 // Gallery pick: data is null when the user cancels, in which case no crop is started.
		 if (requestCode == 2) {
		        if (data != null) {
		            Uri uri = data.getData();
		            crop(uri);
		        }

		    } else if (requestCode == 1) {
		        // Camera: a result code of 0 means cancelled; otherwise the photo is in the
		        // external-storage file named in camera(), and without mounted storage nothing is
		        // cropped.
		        if (resultCode != 0) {  
		            if (hasSdcard()) {
		                tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
		                crop(Uri.fromFile(tempFile));
		            }
		        }
		    } else if (requestCode == 3) {
		        if (resultCode != 0) {
		        	// Crop result: the bitmap comes from the "data" extra because crop() sets
		        	// return-data, is scaled to 150 by 150, saved as a quality-100 JPEG at fileUlr
		        	// and shown in btntx.
		        	fileUlr = Define.getPathBase() + PHOTO_FILE_NAME;
				    bm = (Bitmap) data.getParcelableExtra("data");
					bm = ImageUtils.scaleBitmap(bm, 150, 150);
					ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);
					btntx.setImageBitmap(bm);	
		        }
		    }

		 }
	
		
		/**
		 * Starts the system picker for any image type; the chosen Uri returns under
		 * PHOTO_REQUEST_GALLERY.
		 */
		public void gallery() {
		    Intent intent = new Intent(Intent.ACTION_PICK);
		    intent.setType("image/*");
		    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		}

		/**
		 * With mounted storage the camera writes its photo to PHOTO_FILE_NAME in external storage,
		 * the same file onActivityResult later crops.
		 */
		public void camera() {
		    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    if (hasSdcard()) {
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		    }
		    startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
		}
		
		/**
		 * Requests a square 1:1 crop scaled to 250 by 250 and returned inline as a bitmap, which
		 * arrives under PHOTO_REQUEST_CUT.
		 */
		private void crop(Uri uri) {
		    Intent intent = new Intent("com.android.camera.action.CROP");
		    intent.setDataAndType(uri, "image/*");
		    intent.putExtra("crop", "true");
		    intent.putExtra("aspectX", 1);
		    intent.putExtra("aspectY", 1);
		    intent.putExtra("outputX",250);
		    intent.putExtra("outputY", 250);
		    intent.putExtra("outputFormat", "JPEG");
		    intent.putExtra("noFaceDetection", true) ;
		    intent.putExtra("return-data", true);			    
		    startActivityForResult(intent, PHOTO_REQUEST_CUT);
		}
		/**
		 * True only when external storage reports MEDIA_MOUNTED; read-only or missing storage
		 * returns false.
		 */
		private boolean hasSdcard() {
		    String state = Environment.getExternalStorageState();
		    if (state.equals(Environment.MEDIA_MOUNTED)) {
		        return true;
		    } else {
		        return false;
		    }
		}
		/**
		 * Request codes that onActivityResult compares against as the literals 1, 2 and 3.
		 */
		private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
		private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
		private static final int PHOTO_REQUEST_CUT = 3;// 结果
	}
