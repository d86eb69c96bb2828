/*
 * Receives the payment result that IWXAPI delivers through the launching intent and, on success,
 * confirms it with the server on a worker thread. The branch is chosen by the static field
 * WXPayActivity.type: types 0 and 1 call BookDataService.paycomplete with WXPayActivity.billno,
 * and type 2 calls openmember. Only when the server answers Res 0 is the outcome handed to the
 * static WeChatBuy or VipOpenActivity instance through onActivityResult, after which the activity
 * finishes. For type 1, payShow first writes every cart entry into BookDb. A non-zero errCode
 * skips the server entirely and just finishes.
 */
package com.valnenix.ebook.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.R;
import com.valnenix.ebook.VipOpenActivity;
import com.valnenix.ebook.WeChatBuy;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.db.BookDb;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DrawableLoadUtils;
import com.valnenix.utils.FileUtils;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    
	/**
	 * Passed to ProgressDialogEx and DialogUtils, which the worker threads call with it to show
	 * progress and error popups.
	 */
	private Handler			mHandler	= new Handler();
	private ProgressDialogEx progressDlgEx;
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    /**
     * Set in onCreate and reused by onNewIntent, so both intent paths dispatch through the same
     * instance.
     */
    private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        // handleIntent parses the intent and calls back onReq or onResp on this activity, so the
        // payment handling below starts here.
        api.handleIntent(getIntent(), this);
        Log.e(TAG, "onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery when the existing activity
		// instance is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
        Log.e(TAG, "onNewIntent");
	}

	@Override
	public void onReq(BaseReq req) {
		
        // Requests are only logged; nothing else is done with them.
        Log.e(TAG, "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only responses whose getType() is 5 are handled; any other type leaves the activity open
		// without finishing.
		Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		//支付结果回调
		if (resp.getType() == 5) {
			
			// Any errCode other than 0 goes straight to finish(), with no server call and no
			// toast.
			if(resp.errCode == 0){
				//按订单
        		if (WXPayActivity.type == 0) {
	      			new Thread(new Runnable() {
	    				@Override
	    				public void run() {
	    					try {
	    						// The progress dialog is closed in the finally block on every
	    						// path, including a JSONException from getInt when "Res" is
	    						// absent. If Res is not 0, nothing is forwarded and the activity
	    						// stays open.
	    						progressDlgEx.simpleModeShowHandleThread();
	    						JSONObject jsobj = BookDataService.paycomplete(WXPayActivity.billno);
	    						int res = jsobj.getInt("Res");
	    						if (res == 0) {
	    							Intent data = new Intent();
	    							// The result is delivered by calling onActivityResult on the
	    							// static WeChatBuy instance directly, so that instance must
	    							// already exist.
	    							WeChatBuy.mWeChatBuy.onActivityResult(0,9000, data);
	    							finish();
	    						}
	    					} catch (NetConnectionException e) {
	    						DialogUtils.showPopMsgInHandleThread(WXPayEntryActivity.this, mHandler, Text.NetConnectFault);
	    						e.printStackTrace();
	    					} catch (JSONException e) {
	    						DialogUtils.showPopMsgInHandleThread(WXPayEntryActivity.this, mHandler, Text.ParseFault);
	    						e.printStackTrace();
	    					} finally {
	    						progressDlgEx.closeHandleThread();
	    					}
	
	    				}
	    			}).start();
        		}
	      		//购物车
        		if (WXPayActivity.type == 1) {
        			new Thread(new Runnable() {
        				@Override
        				public void run() {
        					try {
        						progressDlgEx.simpleModeShowHandleThread();
        						JSONObject jsobj = BookDataService.paycomplete(WXPayActivity.billno);
        						int res = jsobj.getInt("Res");
        						if (res == 0) {
        	    					// payShow iterates ListCarBook, so it has to run before the
        	    					// clear on the next line; swapping the two would record no
        	    					// books.
        	    					WXPayEntryActivity.this.payShow(WXPayActivity.billno, WXPayActivity.price);
        	    					Data.getInstance().ListCarBook.clear();
        							Intent data = new Intent();
        			    			WeChatBuy.mWeChatBuy.onActivityResult(0, 153, data);
        			    			finish();
        			            }
        					} catch (NetConnectionException e) {
        						DialogUtils.showPopMsgInHandleThread(WXPayEntryActivity.this, mHandler, Text.NetConnectFault);
        						e.printStackTrace();
        					} catch (JSONException e) {
        						DialogUtils.showPopMsgInHandleThread(WXPayEntryActivity.this, mHandler, Text.ParseFault);
        						e.printStackTrace();
        					} finally {
        						progressDlgEx.closeHandleThread();
        					}

        				}
        			}).start();
        		}
	      		//开通会员
        		if (WXPayActivity.type == 2) {
        			new Thread(new Runnable() {
        				@Override
        				public void run() {
        					try {
        						progressDlgEx.simpleModeShowHandleThread();
        						JSONObject jsobj = BookDataService.openmember(WXPayActivity.billno, WXPayActivity.price, WXPayActivity.IsWay,"","");
        						int res = jsobj.getInt("Res");
        						if (res == 0) {
        							// VipType is updated before VipOpenActivity is notified, so
        							// the receiver already sees the new member type.
        							int Type = jsobj.getInt("Type");
        							Data.getInstance().VipType = Type;
        							
        							Intent data = new Intent();
        			    			VipOpenActivity.mVipOpenActivity.onActivityResult(0, 900, data);
        			    			finish();
        			            }
        					} catch (NetConnectionException e) {
        						DialogUtils.showPopMsgInHandleThread(WXPayEntryActivity.this, mHandler, Text.NetConnectFault);
        						e.printStackTrace();
        					} catch (JSONException e) {
        						DialogUtils.showPopMsgInHandleThread(WXPayEntryActivity.this, mHandler, Text.ParseFault);
        						e.printStackTrace();
        					} finally {
        						progressDlgEx.closeHandleThread();
        					}

        				}
        			}).start();
        		}
				
				// The toast appears as soon as the worker thread is started, before the server
				// call in that thread has returned.
				Toast.makeText(this,"支付成功",Toast.LENGTH_SHORT).show();
			}
			else{
				finish();
			}
		}
	}

	
	//支付成功处理
	public void payShow(String BillNo,int PayPrice) {
		// Runs on the caller's worker thread. For each cart map it parses the fields and makes
		// sure the temp directory chain exists. It then inserts either a folder plus one row per
		// sub-book (type 1) or a single book row (any other type) through BookDb.
		List list = Data.getInstance().ListCarBook;
		
    	for (int i = 0; i < list.size(); i++) {
    		Map map = (Map) list.get(i);
    		
    		String img = map.get("ImgSrc").toString();
    		String author = map.get("author").toString();
    		String androidPhoneUrl = map.get("androidPhoneUrl").toString();
    		String name = map.get("BookName").toString();
    		// Values are parsed through toString, so "42" becomes 42. A missing key gives null and
    		// then a NullPointerException, and a non-numeric string gives a NumberFormatException;
    		// the callers' catch blocks handle neither.
    		int bookkey = new Integer(map.get("Bookkey").toString());
    		int HasAndroidPhone = new Integer(map.get("HasAndroidPhone").toString());
    		int type = new Integer(map.get("type").toString());
    		
	        // The four paths are checked from the outermost inward, and isExist is called for each
	        // one that is missing. The innermost path gets a trailing slash added for that call.
	        String TempDir = Environment.getExternalStorageDirectory().getPath() + "/Android";
	        if(!FileUtils.isDirExist(TempDir)){ 
	        	FileUtils.isExist(TempDir);
	        }
	        TempDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/";
	        if(!FileUtils.isDirExist(TempDir)){ 
	        	FileUtils.isExist(TempDir);
	        }
	        TempDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/.tmp/";
	        if(!FileUtils.isDirExist(TempDir)){ 
	        	FileUtils.isExist(TempDir);
	        }
	        TempDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/.tmp/.tt";
	        if(!FileUtils.isDirExist(TempDir)){ 
	        	FileUtils.isExist(TempDir+"/");
	        }
	        
    		// Each cart item gets its own BookDb instance, and MemberKey ties every inserted row
    		// to the current member.
    		BookDb db = new BookDb(this);
    		int MemberKeys = Data.getInstance().MemberKey;

	    	//套书：建文件夹并加入每本子书
			if (type == 1) {
	    		List SubBookList = (List) map.get("SubBookList");
	    		db.addBookFolder(MemberKeys, name, bookkey);
				
				// The new folder's key is read back as the last folder key, so no other folder
				// insert may happen between addBookFolder and this call.
				int AppFolderkey = db.getLastBookFolderKey();
				for (int k = 0;k < SubBookList.size();k++) {
					Map Submap = (Map) SubBookList.get(k);
					String SubName = Submap.get("Name").toString();
					String SubImg = Submap.get("Img").toString();
					String Subauthor = Submap.get("Author").toString();
					int hasAndroidPhone = new Integer(Submap.get("HasAndroidPhone").toString());
					String androidPhoneUrll = "";
					// Define.isPad chooses between the AndroidPadUrl and AndroidPhoneUrl fields of
					// the sub-book.
					if (Define.isPad) {
						androidPhoneUrll = Submap.get("AndroidPadUrl").toString();
					} else {
						androidPhoneUrll = Submap.get("AndroidPhoneUrl").toString();
					}
					int Bookkey = new Integer(Submap.get("BookKey").toString());
					
					// If the cover can't be loaded, no JPEG is written, but the row below still
					// stores the path under Define.getPathBase().
					Drawable drawable = DrawableLoadUtils.loadDrawable(Define.BASEIMGADDR+"img/bk/"+SubImg);
					if (drawable != null) {
						Bitmap bm = ImageUtils.convertBitmapToDrawable(drawable);
						ImageUtils.saveJPEGImage(Define.getPathBase() + SubImg, bm, bm.getWidth(), bm.getHeight(), 100);
					}
					//加入数据库
					int isSd = 0;
					// isSd is 1 only if external storage reports MEDIA_MOUNTED at the moment of
					// insert; otherwise it is 0.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						isSd = 1;
					}
					else {
						isSd = 0;
					}
			    	db.addBook(AppFolderkey, MemberKeys, SubName, Bookkey, 0, "", Define.getPathBase() + SubImg, Subauthor, isSd, androidPhoneUrll, hasAndroidPhone);
				  	Data.iSBuy = true;
			    	
					progressDlgEx.closeHandleThread();
				}
			}
	    	//单本
			else {				
	    		//下载封面
				Drawable drawable = DrawableLoadUtils.loadDrawable(Define.BASEIMGADDR+"img/bk/"+img);
				if (drawable != null) {
					Bitmap bm = ImageUtils.convertBitmapToDrawable(drawable);
					ImageUtils.saveJPEGImage(Define.getPathBase() + img, bm, bm.getWidth(), bm.getHeight(), 100);
				}

				//加入数据库
	    		int isSd = 0;
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					isSd = 1;
				}
				else {
					isSd = 0;
				}
		    	// Passes 0 in the position where the set branch passes AppFolderkey.
		    	db.addBook(0, MemberKeys, name, bookkey, 0, "", Define.getPathBase() + img, author, isSd, androidPhoneUrl, HasAndroidPhone);
			  	Data.iSBuy = true;
		    	
				progressDlgEx.closeHandleThread();
	    	}		    	
    	}
	}

}
