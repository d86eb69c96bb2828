/*
 * Posts forum requests to the server. Each static method packs its arguments into a
 * NameValuePairEx list, posts it to Define.BASEURL plus a Forum/ path through
 * HttpClientUtils.requestByPost, and returns the JSON object as received. Integer arguments travel
 * as decimal strings, so 20 becomes "20". Only addForumPost adds file parts, for images and
 * voices. No state is kept between calls, and network or parse failures reach the caller as
 * NetConnectionException or JSONException.
 */
package com.valnenix.forum.data;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.net.HttpClientUtils;
import com.valnenix.utils.net.NameValuePairEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookForumService {
	//获取所有分类
	public static JSONObject getCategory() throws NetConnectionException,
			JSONException {
		
		// No parameters are needed here, so an empty list is posted.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		String url = Define.BASEURL + "Forum/getCategory?";
		JSONObject jsonobj = HttpClientUtils.requestByPost(url, nameValuePairs);

		return jsonobj;
	}
	
	//获取论坛帖子列表
	public static JSONObject getForumPostList(int ForumMainColumnKey,int ForumSubColumnKey,int Start,int Limit,String KeyWord,int Type,int MemberKey) throws NetConnectionException,
			JSONException {
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ForumMainColumnKey", new Integer(ForumMainColumnKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ForumSubColumnKey", new Integer(ForumSubColumnKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Start", new Integer(Start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Limit", new Integer(Limit).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Type", new Integer(Type).toString()));
		// KeyWord is added as given, with no conversion, unlike the integer fields around it.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "KeyWord", KeyWord));
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "MemberKey", new Integer(MemberKey).toString()));
		String url = Define.BASEURL + "Forum/getForumPostList?";
		JSONObject jsonobj = HttpClientUtils.requestByPost(url, nameValuePairs);

		return jsonobj;
	}
	
	//论坛版主管理
	public static JSONObject getFormManager(int ForumMainColumnKey,int ForumSubColumnKey) throws NetConnectionException,
			JSONException {
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ForumMainColumnKey", new Integer(ForumMainColumnKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ForumSubColumnKey", new Integer(ForumSubColumnKey).toString()));
		
		String url = Define.BASEURL + "Forum/getFormManager?";
		JSONObject jsonobj = HttpClientUtils.requestByPost(url, nameValuePairs);

		return jsonobj;
	}
	
	//发表论坛帖子
	public static JSONObject addForumPost(int ForumMainColumnKey,int ForumSubColumnKey,String Title,String Content,int Type,int ReplyPostsKey,int SrcForumPostsKey,List Image,List Voice,List TimeList) throws NetConnectionException,
			JSONException {
		
		// The plain fields come first; then come one file part per image and per voice, and last a
		// single TimeList string.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ForumMainColumnKey", new Integer(ForumMainColumnKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ForumSubColumnKey", new Integer(ForumSubColumnKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Title", Title));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Content", Content));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Type", new Integer(Type).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ReplyPostsKey", new Integer(ReplyPostsKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "SrcForumPostsKey", new Integer(SrcForumPostsKey).toString()));
		// Each Image entry must be a Map with a "file" key, whose string value becomes part Img0,
		// Img1 and so on in list order. A null list throws at size().
		for (int i = 0;i < Image.size();i++) {
			Map map = (Map)Image.get(i);
			String file = map.get("file").toString();
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img"+i, file));
		}
		
		// Voice entries are used through their toString value as the file for parts Voice0, Voice1
		// and so on.
		for (int i = 0;i < Voice.size();i++) {
			String strVoice = Voice.get(i).toString();
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Voice"+i, strVoice));
		}
		
		//时长以逗号分隔
		String str = "";
		// A comma goes before every element but the first, so [3, 12, 7] gives "3,12,7". An empty
		// list sends an empty string.
		for (int i = 0;i < TimeList.size();i++) {
			String strTime = TimeList.get(i).toString();
			if (i != 0) str += ",";
			str += strTime;
		}
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "TimeList", str));

		String url = Define.BASEURL + "Forum/addForumPost?";
		JSONObject jsonobj = HttpClientUtils.requestByPost(url, nameValuePairs);

		return jsonobj;
	}
	
	//论坛帖子详情
	public static JSONObject getForumPostDetail(int ForumPostsKey,int Start,int Limit) throws NetConnectionException,
			JSONException {
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		// The post key plus a Start and Limit pair, all sent as decimal strings.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ForumPostsKey", new Integer(ForumPostsKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Start", new Integer(Start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Limit", new Integer(Limit).toString()));
		
		String url = Define.BASEURL + "Forum/getForumPostDetail?";
		JSONObject jsonobj = HttpClientUtils.requestByPost(url, nameValuePairs);

		return jsonobj;
	}
	
	//论坛收藏
	public static JSONObject collectForumSubColumn(int ForumSubColumnKey,int State) throws NetConnectionException,
			JSONException {
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		// Both integer arguments are sent as decimal strings, and Sign is always posted with an
		// empty value.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ForumSubColumnKey", new Integer(ForumSubColumnKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "State", new Integer(State).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Sign", ""));

		String url = Define.BASEURL + "Forum/collectForumSubColumn?";
		JSONObject jsonobj = HttpClientUtils.requestByPost(url, nameValuePairs);

		return jsonobj;
	}
}
