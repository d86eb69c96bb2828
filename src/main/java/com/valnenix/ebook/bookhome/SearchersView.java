/*
 * Builds a forum search window with the same kind of hot-keyword tile grid as SearcherView, but it
 * keeps no history and fetches no suggestions. A worker thread loads the hot keywords and posts
 * them through mHandler as tiles in five rotating backgrounds. A tile tap or the search button
 * opens a ForumSearchList for the keyword through ForumFrameView.addWin. The back button closes
 * the current window with ForumFrameView.closeWin and hides the keyboard.
 */
package com.valnenix.ebook.bookhome;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.ebook.ForumFrameView;
import com.valnenix.ebook.ForumSearchList;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.WindowsBase;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchersView extends WindowsBase {
	
	/**
	 * Created while the view is being constructed, so it posts to that thread's looper; the loader
	 * posts the tiles and any error popups through it.
	 */
	private Handler mHandler = new Handler();
	
	LayoutInflater factory;
	LinearLayout layoutMain;
	public SearchersView(Context context) {
		super(context);
		factory = LayoutInflater.from(context);
		LinearLayout layout= (LinearLayout) factory.inflate(R.layout.activity_searchers, null);
		layoutMain = (LinearLayout) layout.findViewById(R.id.layoutMain);
		
		this.addView(layout,new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.FILL_PARENT,   
				LinearLayout.LayoutParams.FILL_PARENT));
  
		final LinearLayout LayoutBack = (LinearLayout)findViewById(R.id.LayoutBack);//返回
		final ImageView tvSEACH = (ImageView)findViewById(R.id.tvSEACH);//搜索
		final LineBreakLayout fixGridLayout = (LineBreakLayout) findViewById(R.id.FixGrid);
		final EditText editSeach = (EditText)findViewById(R.id.editSeach);

		editSeach.setOnKeyListener(new OnKeyListener() {                         
	           @Override  
	           public boolean onKey(View v, int keyCode, KeyEvent event) {  
	               if(keyCode==KeyEvent.KEYCODE_DEL){  //删除键手动处理，每次按下删除一个字符
	            	   // Deletes one character from the end on key down, whatever the cursor
	            	   // position; returning true for both down and up keeps the default handler
	            	   // from deleting again.
	            	   if(event.getAction()==KeyEvent.ACTION_DOWN){
	            	   if(editSeach.getText().toString().length()>0){
	       					editSeach.setText(editSeach.getText().toString().substring(0, editSeach.getText().toString().length()-1));
	       				}
	       				editSeach.requestFocus();
	       				editSeach.setSelection(editSeach.getText().toString().length());
	            	   }
	                   return true;  
	               }  else{
	                  return false;  
	               }                             
	           }  
	      });  

		// Hot keywords load once per view. A nonzero Res leaves the grid empty with no message,
		// while network or JSON failures show a popup.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jsobj;
				try {
					jsobj = BookDataService.getSearchKeyWord();
					int res = jsobj.getInt("Res");
					if(res == 0){
						JSONArray Array = jsobj.getJSONArray("Array");
						final List<Map<String, Object>> ListArray = JsonUtils.parseJsonArray(Array);
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// Runs on the handler's thread, where views may be touched; each
								// entry's "Name" becomes one tile.
								for(int i=0;i<ListArray.size();i++){
									final String name = ListArray.get(i).get("Name").toString();
									LinearLayout layout= (LinearLayout) factory.inflate(R.layout.activity_fix_grid, null);
									fixGridLayout.addView(layout,new LinearLayout.LayoutParams(  
											LinearLayout.LayoutParams.FILL_PARENT,   
											LinearLayout.LayoutParams.FILL_PARENT));
									TextView tvFixGrid = (TextView)layout.findViewById(R.id.tvFixGrid);
									LinearLayout layoutFrame = (LinearLayout)layout.findViewById(R.id.layoutFrame);
									layoutFrame.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// A tile opens the forum results directly, without
											// writing the name into the editor or hiding the
											// keyboard.
											ForumSearchList view = new ForumSearchList(getContext(),name);
											ForumFrameView.addWin(view);
										}
									});
									// Uses the same five-way cycle as SearcherView; for example,
									// the sixth tile (i=5) gets background_with_b.
									if(i%5==0){
										layoutFrame.setBackgroundResource(R.drawable.background_with_b);	
									}
									if(i%5==1){
										layoutFrame.setBackgroundResource(R.drawable.background_with_c);
									}
									if(i%5==2){
										layoutFrame.setBackgroundResource(R.drawable.background_with_d);
									}
									if(i%5==3){
										layoutFrame.setBackgroundResource(R.drawable.background_with_e);
									}
									if(i%5==4){
										layoutFrame.setBackgroundResource(R.drawable.background_with_a);
									}
									tvFixGrid.setText(name);
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
					e.printStackTrace();
				}
			}
		}).start();

		LayoutBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForumFrameView.closeWin();
				SystemUtil.hideInputWindows(getContext(), editSeach.getWindowToken());
			}
		});
		
		tvSEACH.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String keyName = editSeach.getText().toString().trim();
				// Blank or whitespace-only input shows a prompt asking for a keyword instead of
				// opening a search.
				if(keyName.equals("")){
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "请输入关键词");
				}else{
					ForumSearchList view = new ForumSearchList(getContext(),keyName);
					ForumFrameView.addWin(view);
					// The keyboard is hidden only after the result window has been added.
					SystemUtil.hideInputWindows(getContext(), editSeach.getWindowToken());
				}

			}
		});
		// A tap on the tile grid itself hides the soft keyboard.
		fixGridLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtil.hideInputWindows(getContext(), editSeach.getWindowToken());
			}
		});
	}
}
