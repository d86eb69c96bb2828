/*
 * Builds a book search window that switches between four panes by visibility: a grid of
 * hot-keyword tiles, search history rows, suggestion rows and a result pane holding a
 * CategoryDetailView. A worker thread fills the tile grid once and posts the tiles through
 * mHandler. Each non-blank text change starts another worker that fetches suggestions, and
 * keyWordSeq drops replies that a newer change has replaced. History is stored in
 * SharedPreferences under "KeyWord" as one string joined with ",,,", newest first and capped at
 * seven entries. Once any action runs the tile grid is hidden, and nothing in this view shows it
 * again.
 */
package com.valnenix.ebook.bookhome;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.ebook.BookHomeFrame;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.WindowsBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearcherView extends WindowsBase {
	
	/**
	 * Created while the view is being constructed, so it posts to that thread's looper; the worker
	 * threads below hand every view update and error popup to it.
	 */
	private Handler mHandler = new Handler();
    /**
     * Only a hot-keyword tile click sets it, right before its own setText, and the next
     * onTextChanged resets it.
     */
    boolean isFlag = false;//为true时跳过下一次文本变化触发的搜索
    /**
     * Counts non-blank text changes; each lookup keeps the value it started with, and its reply is
     * dropped if the count has moved on. For example, typing "ab" quickly starts lookups 1 and 2,
     * and only reply 2 builds rows.
     */
    int keyWordSeq = 0;
	LayoutInflater factory;
	LinearLayout layoutMain;
	public SearcherView(Context context) {
		super(context);
		factory = LayoutInflater.from(context);
		// Inflated without a parent, so the params passed to addView below set its size.
		LinearLayout layout= (LinearLayout) factory.inflate(R.layout.activity_seacher, null);
		layoutMain = (LinearLayout) layout.findViewById(R.id.layoutMain);
		
		this.addView(layout,new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.FILL_PARENT,   
				LinearLayout.LayoutParams.FILL_PARENT));
  
		final LinearLayout LayoutBack = (LinearLayout)findViewById(R.id.LayoutBack);//返回
		final ImageView tvSEACH = (ImageView)findViewById(R.id.tvSEACH);//搜索
		final LinearLayout SeacherHistory = (LinearLayout)findViewById(R.id.SeacherHistory);//历史记录最多展示七条
		final LinearLayout SeacherResult = (LinearLayout)findViewById(R.id.SeacherResult);//搜索结果
		final ScrollView SeacherList = (ScrollView)findViewById(R.id.SeacherList);//搜索关键字列表
		final ScrollView ScSeacherHistory = (ScrollView)findViewById(R.id.ScSeacherHistory);//历史搜索记录背景
		final LinearLayout SercherListlayout = (LinearLayout)findViewById(R.id.SercherListlayout);//搜索关键字列表
		final TextView CleanHisTory = (TextView)findViewById(R.id.CleanHisTory); //清空历史记录
		final LineBreakLayout fixGridLayout = (LineBreakLayout) findViewById(R.id.FixGrid);
		final EditText editSeach = (EditText)findViewById(R.id.editSeach);
		
		editSeach.setOnKeyListener(new OnKeyListener() {                         
	           @Override  
	           public boolean onKey(View v, int keyCode, KeyEvent event) {  
	               if(keyCode==KeyEvent.KEYCODE_DEL){  //删除键手动处理，每次按下删除一个字符
	            	   // Deletion happens on key down only, and always from the end of the text
	            	   // whatever the cursor position; returning true for both down and up keeps
	            	   // the default handler from deleting a second character. The setText also
	            	   // fires the text watcher, so each delete refreshes the suggestions or the
	            	   // history.
	            	   if(event.getAction()==KeyEvent.ACTION_DOWN){
	            	   if(editSeach.getText().toString().length()>0){
	       					editSeach.setText(editSeach.getText().toString().substring(0, editSeach.getText().toString().length()-1));
	       				}
	       				editSeach.requestFocus();
	       				// Puts the cursor back after the last character so further typing appends.
	       				editSeach.setSelection(editSeach.getText().toString().length());
	            	   }
	                   return true;  
	               }  else{
	                  return false;  
	               }                             
	           }  
	      });  

		// Hot keywords load once per view. A nonzero Res leaves the grid empty with no message,
		// while network and JSON failures show a popup through mHandler.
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
											// Set before setText so the text watcher skips the
											// suggestion lookup that this change would otherwise
											// start.
											isFlag = true;
											SeacherResult.removeAllViews();
											fixGridLayout.setVisibility(View.GONE);
											ScSeacherHistory.setVisibility(View.GONE);
											SeacherList.setVisibility(View.GONE);
											SeacherResult.setVisibility(View.VISIBLE);
											editSeach.setText(name);
											// The old result view was removed above, so only this
											// search's view is in the pane.
											CategoryDetailView view = new CategoryDetailView(getContext(),0,0,"",name,"bookSeach");
											SeacherResult.addView(view,new LinearLayout.LayoutParams(  
													LinearLayout.LayoutParams.FILL_PARENT,   
													LinearLayout.LayoutParams.FILL_PARENT));
										}
									});
									// Backgrounds cycle through five drawables by index; for
									// example, tile 7 gives 7%5=2 and gets background_with_d.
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
				// Closes this window in BookHomeFrame, then hides the soft keyboard tied to the
				// editor's window token.
				BookHomeFrame.closeWin();
				SystemUtil.hideInputWindows(getContext(), editSeach.getWindowToken());
			}
		});
		
		CleanHisTory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the rows shown on screen and stores an empty string. On the next read
				// that string splits into one empty segment, which the filter drops, so the
				// history comes back empty.
				SeacherHistory.removeAllViews();
				fixGridLayout.setVisibility(View.GONE);
				SeacherResult.setVisibility(View.GONE);
				ScSeacherHistory.setVisibility(View.VISIBLE);
				SeacherList.setVisibility(View.GONE);
				SharedPreferencesUtils.put(getContext(), "KeyWord", "");
			}
		});

		editSeach.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus with an empty editor shows the history pane; gaining focus with
				// text in the editor changes nothing.
				if(hasFocus){
					String keyWord = editSeach.getText().toString().trim();
					if(keyWord.equals("")){
						// Rows are removed first because this rebuild runs on every qualifying
						// focus or text change, and the rows would otherwise pile up.
						SeacherHistory.removeAllViews();
						fixGridLayout.setVisibility(View.GONE);
						SeacherResult.setVisibility(View.GONE);
						ScSeacherHistory.setVisibility(View.VISIBLE);
						SeacherList.setVisibility(View.GONE);
						String keywordstr = SharedPreferencesUtils.getString(getContext(), "KeyWord","");
						// Empty segments, such as those left by a cleared history, are skipped.
						final String[] keywordArr = keywordstr.split(",,,");
						final List listKeyword = new ArrayList();
						for(int i=0;i<keywordArr.length;i++){
							if(!("".equals(keywordArr[i]))){
								listKeyword.add(keywordArr[i]);
							}
						}
						// The empty current keyword takes slot 0, so the cap of seven together
						// with the loop starting at 1 shows at most six stored entries. For
						// example, stored a..g become "",a..g, which is trimmed to "",a..f and
						// shows rows a..f.
						listKeyword.add(0,keyWord);
						while(listKeyword.size()>7){
							listKeyword.remove(listKeyword.size()-1);
						}
						
						for(int i=1;i<listKeyword.size();i++){
							final String KeyWordS = listKeyword.get(i).toString();
							LinearLayout layout= (LinearLayout) factory.inflate(R.layout.act_searchhistory, null);
							SeacherHistory.addView(layout,new LinearLayout.LayoutParams(  
									LinearLayout.LayoutParams.FILL_PARENT,   
									LinearLayout.LayoutParams.FILL_PARENT));
						    TextView BookKeyWord = (TextView) layout.findViewById(R.id.BookKeyWord);
						    BookKeyWord.setText(KeyWordS);
							BookKeyWord.setOnClickListener(new OnClickListener() {
								
								@Override
				    			public void onClick(View v) {
									// setText runs first and, with isFlag unset, makes the text
									// watcher show the suggestion pane and start a lookup; the
									// visibility calls after it override that, so the result pane
									// ends up shown.
									editSeach.setText(KeyWordS);
									SeacherResult.removeAllViews();
									fixGridLayout.setVisibility(View.GONE);
									SeacherResult.setVisibility(View.VISIBLE);
									ScSeacherHistory.setVisibility(View.GONE);
									SeacherList.setVisibility(View.GONE);
									CategoryDetailView view = new CategoryDetailView(getContext(),0,0,"",KeyWordS,"bookSeach");
									SeacherResult.addView(view);
				    			}
							});
						} 	
					}
				}	
			}
		});
		
		// Only onTextChanged does work. The setText calls from the key listener, the tiles and the
		// history rows all pass through it as well.
		editSeach.addTextChangedListener(new TextWatcher() {  
			  
			@Override  
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if(isFlag){
					isFlag = false;
				}else{
				final String keyWord = editSeach.getText().toString().trim();
				// Blank text after trimming rebuilds the history rows in the same way as the focus
				// listener and leaves keyWordSeq unchanged.
				if(keyWord.equals("")){
					SeacherHistory.removeAllViews();
					fixGridLayout.setVisibility(View.GONE);
					SeacherResult.setVisibility(View.GONE);
					ScSeacherHistory.setVisibility(View.VISIBLE);
					SeacherList.setVisibility(View.GONE);
					String keywordstr = SharedPreferencesUtils.getString(getContext(), "KeyWord","");
					final String[] keywordArr = keywordstr.split(",,,");
					final List listKeyword = new ArrayList();
					for(int i=0;i<keywordArr.length;i++){
						if(!("".equals(keywordArr[i]))){
							listKeyword.add(keywordArr[i]);
						}
					}
					listKeyword.add(0,keyWord);
					while(listKeyword.size()>7){
						listKeyword.remove(listKeyword.size()-1);
					}
					
					for(int i=1;i<listKeyword.size();i++){
						final String KeyWordS = listKeyword.get(i).toString();
						LinearLayout layout= (LinearLayout) factory.inflate(R.layout.act_searchhistory, null);
						SeacherHistory.addView(layout,new LinearLayout.LayoutParams(  
								LinearLayout.LayoutParams.FILL_PARENT,   
								LinearLayout.LayoutParams.FILL_PARENT));
					    TextView BookKeyWord = (TextView) layout.findViewById(R.id.BookKeyWord);
					    BookKeyWord.setText(KeyWordS);
					    BookKeyWord.setOnClickListener(new OnClickListener() {
							
		    			public void onClick(View v) {
								editSeach.setText(KeyWordS);
								SeacherResult.removeAllViews();
								fixGridLayout.setVisibility(View.GONE);
								SeacherResult.setVisibility(View.VISIBLE);
								ScSeacherHistory.setVisibility(View.GONE);
								SeacherList.setVisibility(View.GONE);
								CategoryDetailView view = new CategoryDetailView(getContext(),0,0,"",KeyWordS,"bookSeach");
								SeacherResult.addView(view);
		    		    }
					 });
					 } 
					}else{
						// Any non-blank text clears the suggestion rows and starts a new lookup.
						// Replies from lookups that a newer one has replaced are dropped.
						final int seq = ++keyWordSeq;
						SercherListlayout.removeAllViews();
						fixGridLayout.setVisibility(View.GONE);
						SeacherResult.setVisibility(View.GONE);
						ScSeacherHistory.setVisibility(View.GONE);
						SeacherList.setVisibility(View.VISIBLE);
						// The worker uses the keyWord captured at this change, not the editor's
						// later text.
						new Thread(new Runnable() {
				            @Override
				            public void run()
				            {
				            	  JSONObject jsobj;
								try {
									jsobj = BookDataService.getSearchBookKeyWord(keyWord);
									// Only Res 0 builds rows; any other value leaves the
									// suggestion pane empty with no message.
									int res = jsobj.getInt("Res");
				            	if(res == 0){
				            	JSONArray Array = jsobj.getJSONArray("Array");
				            	final List<Map<String, Object>> ListArray = JsonUtils.parseJsonArray(Array);
				            	mHandler.post(new Runnable()
				            	{
				            		public void run()
				            		{
				            			// A stale reply returns before touching the list, so rows
				            			// for an older keyword never mix with the current ones.
				            			if(seq != keyWordSeq){
				            				return;
				            			}
				            			// One row per returned item. Each row shows the typed
				            			// keyWord with that item's Count as "about N results", so
				            			// several rows can carry the same keyword text.
				            			for(int i=0;i<ListArray.size();i++){
											String Count = ListArray.get(i).get("Count").toString();
											 LinearLayout layout= (LinearLayout) factory.inflate(R.layout.act_searchlist, null);
											 SercherListlayout.addView(layout,new LinearLayout.LayoutParams(  
													 LinearLayout.LayoutParams.FILL_PARENT,   
													 LinearLayout.LayoutParams.FILL_PARENT));
					                	    TextView BookKeyWord = (TextView) layout.findViewById(R.id.BookKeyWord);
					                	    LinearLayout LayoutSearchList = (LinearLayout)layout.findViewById(R.id.LayoutSearchList);
					                	    TextView BookDaYue = (TextView)layout.findViewById(R.id.BookDaYue);
					                	    BookDaYue.setText("约"+Count+"个结果");
					                	    BookKeyWord.setText(keyWord);
					                	    LayoutSearchList.setOnClickListener(new OnClickListener() {
												
					                	    	@Override
												public void onClick(View v) {	
					                	    		// Reads the editor at click time rather than the
					                	    		// row's keyword, so whatever the editor holds when
					                	    		// the row is tapped is searched and saved.
					                	    		String keyName = editSeach.getText().toString().trim();
							    					SeacherResult.removeAllViews();
													fixGridLayout.setVisibility(View.GONE);
													SeacherResult.setVisibility(View.VISIBLE);
													ScSeacherHistory.setVisibility(View.GONE);
													SeacherList.setVisibility(View.GONE);
													String keywordstr = SharedPreferencesUtils.getString(getContext(), "KeyWord","");
													final String[] keywordArr = keywordstr.split(",,,");
													final List listKeyword = new ArrayList();
													for(int i=0;i<keywordArr.length;i++){
														if(!("".equals(keywordArr[i]))){
															listKeyword.add(keywordArr[i]);
														}
													}
													// Saves history in the same way as the search button
													// below.
													listKeyword.add(0,keyName);
													while(listKeyword.size()>7){
														listKeyword.remove(listKeyword.size()-1);
													}
													String strRes = "";
													for(int i=0;i<listKeyword.size();i++){
														String str = (String)listKeyword.get(i);
														if(i!=0){
															strRes = strRes+",,,";
														}
														strRes = strRes+str;
													}	
													SharedPreferencesUtils.put(getContext(), "KeyWord", strRes);
													CategoryDetailView view = new CategoryDetailView(getContext(),0,0,"",keyName,"bookSeach");
													SeacherResult.addView(view);
													// The keyboard is hidden after the result view is
													// added, as on the search button path.
													SystemUtil.hideInputWindows(getContext(), editSeach.getWindowToken());
					                	    	}
					                	    });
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
		        }
			 }
			}  
			  
			@Override  
			public void beforeTextChanged(CharSequence s, int start, int count,  
			        int after) {  
			} 
			@Override  
			public void afterTextChanged(Editable s) {  
			}  
		});
		
		tvSEACH.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty keyword is still searched, and it is stored as an empty first segment,
				// which later reads skip.
				String keyName = editSeach.getText().toString().trim();
				SeacherResult.removeAllViews();
				fixGridLayout.setVisibility(View.GONE);
				SeacherResult.setVisibility(View.VISIBLE);
				ScSeacherHistory.setVisibility(View.GONE);
				SeacherList.setVisibility(View.GONE);
				String keywordstr = SharedPreferencesUtils.getString(getContext(), "KeyWord","");
				final String[] keywordArr = keywordstr.split(",,,");
				final List listKeyword = new ArrayList();
				for(int i=0;i<keywordArr.length;i++){
					if(!("".equals(keywordArr[i]))){
						listKeyword.add(keywordArr[i]);
					}
				}
				// The new keyword goes first with no duplicate check, then the list is cut to
				// seven and joined with ",,,". For example, stored "b,,,c" and keyword "a" give
				// "a,,,b,,,c", and searching "b" next gives "b,,,a,,,b,,,c".
				listKeyword.add(0,keyName);
				while(listKeyword.size()>7){
					listKeyword.remove(listKeyword.size()-1);
				}
				String strRes = "";
				for(int i=0;i<listKeyword.size();i++){
					String str = (String)listKeyword.get(i);
					if(i!=0){
						strRes = strRes+",,,";
					}
					strRes = strRes+str;
				}	
				// Overwrites the whole stored string; the cap applied above keeps it at seven
				// entries or fewer.
				SharedPreferencesUtils.put(getContext(), "KeyWord", strRes);
				CategoryDetailView view = new CategoryDetailView(getContext(),0,0,"",keyName,"bookSeach");
				SeacherResult.addView(view);
				SystemUtil.hideInputWindows(getContext(), editSeach.getWindowToken());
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
