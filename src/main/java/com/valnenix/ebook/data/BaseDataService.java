/*
 * Builds form requests for a remote JSON service and returns its replies, with one static method
 * per server call. Most methods fill a list of NameValuePairEx fields, send it with
 * HttpClientUtils.requestByPost to an endpoint under Define.BASEURL, Define.BASEADDR or
 * Define.BASEADDR1, and return the JSONObject that call hands back. The .html?fileType=json
 * endpoints also post Define.key (or key1) and a "sign" field, which is the SystemUtil.Md5 hash of
 * some request values followed by the key and the matching skey, which itself is never posted. The
 * .php?fun= endpoints post their fields unsigned. The only state shared is read from Define, so no
 * call depends on another having run first, and network or parse failures reach the caller as the
 * declared exceptions.
 */
package com.valnenix.ebook.data;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.net.HttpClientUtils;
import com.valnenix.utils.net.NameValuePairEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class is never instantiated here, so each method builds its own
 * field list and shares nothing with the others except the Define constants.
 */
public class BaseDataService {
	private static final String TAG = "BaseDataService";
	
	
	/**
	 * The count argument is posted as given and is also part of the signature.
	 */
	public static JSONObject getAppNewsList(int count,int page,String type,String column) throws NetConnectionException, JSONException{
		// The order of the fields in this list has no effect on the signature, because the sign is
		// built below from the raw arguments in a fixed order and not from the list.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		// new Integer(count).toString() gives the plain decimal text, for example 10 becomes "10",
		// which is the same text the string concatenation in the sign produces for count.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "count", ( new Integer(count) ).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "page", ( new Integer(page) ).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
		
		// key travels in the request as its own field, while skey is only mixed into the hash, so
		// the server can check the sign without skey ever being sent.
		String key=Define.key;
		String skey=Define.skey;
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
		// type comes first, so the rest of the expression joins as text rather than adding as
		// numbers: with type "1", count 10 and page 2 the hashed input is "1102" followed by key
		// and skey.
		String sign=SystemUtil.Md5(type+count+page+key+skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
		// Starts as the empty string so that, if encoding failed, an empty column would still be
		// posted rather than no column field at all.
		String columnRes="";
		try {
			// URLEncoder turns spaces into "+", and the last replace turns those back into spaces:
			// "a b&c" encodes to "a+b%26c" and is posted as "a b%26c", while a literal "+" in the
			// input has already become "%2B" and is left alone. A null column throws
			// NullPointerException, which this catch does not handle.
			columnRes = URLEncoder.encode(column, "utf-8").replace("*", "*").replace("~", "~").replace("+", " ");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "column", columnRes));
		// This call uses BASEURL, and the fileType=json query asks for a JSON reply, which
		// requestByPost returns as a JSONObject.
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "getAppNewsList.html?fileType=json", nameValuePairs);
		return jsonobj;
	}

	/**
	 * Sends a submission, optionally with a picture file, to BASEADDR. Only type goes into the
	 * signature, so title, content, phone, contactor and appointdate are not covered by the sign.
	 */
	public static JSONObject uploadInfo(String title,String picture,String content,String type,String phone,String contactor,String appointdate) throws NetConnectionException, JSONException{
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		// Only the empty string skips the file part: a null picture passes this test and is still
		// added as a TYPE_FILE field.
		if(!"".equals(picture)){
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "picture", picture));
		}
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "phone", phone));
		// appointdate is optional in the same way, omitted for "" but added for any other value
		// including null.
		if(!"".equals(appointdate)){
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "appointdate", appointdate));
		}
        // title, content and contactor are percent-encoded and then have "+" turned back into
        // spaces, as in getAppNewsList. If any of the three is null, URLEncoder throws
        // NullPointerException, which escapes this block because only UnsupportedEncodingException
        // is caught.
        try {
        	String stitle = URLEncoder.encode(title, "utf-8").replace("*", "*").replace("~", "~").replace("+", " ");
        	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "title", stitle));
        	
        	String scontent = URLEncoder.encode(content, "utf-8").replace("*", "*").replace("~", "~").replace("+", " ");
        	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", scontent));
        	
        	String scontactor = URLEncoder.encode(contactor, "utf-8").replace("*", "*").replace("~", "~").replace("+", " ");
        	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "contactor", scontactor));
        	
        } catch (UnsupportedEncodingException e) {
        	// UTF-8 is a charset every Java runtime must support, so this handler is not reached
        	// in practice; if it were, the fields after the failing one would simply be missing.
        	e.printStackTrace();
        }
        String key=Define.key;
        String skey=Define.skey;
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
		// The hashed input is type, key and skey joined as text, for example type "2" gives "2"
		// followed by key and skey.
		String sign=SystemUtil.Md5(type+key+skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEADDR + "uploadInfo.html?fileType=json", nameValuePairs);
		return jsonobj;
	}
	/**
	 * Posts feedback to BASEADDR, signed over channel only.
	 */
	public static JSONObject sendAppFeedback(String fileType,String comment,String username,String channel) throws NetConnectionException, JSONException{
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "comment", comment));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "username", username));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "channel", channel));
        try {
        	// The encoded values are posted under different names from the raw ones: comment goes
        	// out as "title", username as "content" and channel as "contactor", alongside the
        	// unencoded fields added above.
        	String stitle = URLEncoder.encode(comment, "utf-8").replace("*", "*").replace("~", "~").replace("+", " ");
        	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "title", stitle));
        	
        	String scontent = URLEncoder.encode(username, "utf-8").replace("*", "*").replace("~", "~").replace("+", " ");
        	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", scontent));
        	
        	String scontactor = URLEncoder.encode(channel, "utf-8").replace("*", "*").replace("~", "~").replace("+", " ");
        	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "contactor", scontactor));
        	
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
        String key=Define.key;
        String skey=Define.skey;
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
		// channel is the only request value in the hash, so the same channel always yields the
		// same sign regardless of comment or username.
		String sign=SystemUtil.Md5(channel+key+skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEADDR + "sendAppFeedback.html?fileType=json", nameValuePairs);
		return jsonobj;
	}

	/**
	 * Posts an empty field list, with no key and no sign, and returns the reply as a raw string
	 * from requestByPostStr instead of a JSONObject.
	 */
	public static String getTPVegetablePrices() throws NetConnectionException, JSONException{
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        String key=Define.key;
        String skey=Define.skey;
		String res = HttpClientUtils.requestByPostStr(Define.BASEADDR + "getTPVegetablePrices.html", nameValuePairs);
		return res;
	}
	
	
	public static JSONObject getAppDownloadList(String value) {
		return null;
	}
	
	/**
	 * Uses the same field set and signature order as getAppNewsList but sends to BASEADDR and has
	 * no column field.
	 */
	public static JSONObject getAppDownloadList(int count,int page,String type) throws NetConnectionException, JSONException{
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "count", ( new Integer(count) ).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "page", ( new Integer(page) ).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
		String key=Define.key;
		String skey=Define.skey;
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
		// With type "news", count 20 and page 1 the hashed input is "news201" followed by key and
		// skey, because type starts the concatenation as a string.
		String sign=SystemUtil.Md5(type+count+page+key+skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEADDR+"getAppDownloadList.html?fileType=json", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * Requests a journal list from BASEADDR1 using the second credential pair, key1 and skey1.
	 */
	public static JSONObject getJouralList(int count,int page,int listType,int classId,int mobileType,int width) throws NetConnectionException, JSONException{
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "count", ( new Integer(count) ).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "page", ( new Integer(page) ).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "listType", ( new Integer(listType) ).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "classId", ( new Integer(classId) ).toString()));
		// width is posted but does not take part in the signature below.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "width", ( new Integer(width) ).toString()));
		
		// This family of calls uses key1/skey1 and BASEADDR1, whereas the news and feedback calls
		// use key/skey with BASEURL or BASEADDR.
		String key=Define.key1;
		String skey=Define.skey1;
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
		// The leading empty string makes Java join the four ints as text instead of adding them:
		// listType 1, classId 2, count 10 and page 1 give "12101", whereas without it the sum 14
		// would be hashed.
		String sign=SystemUtil.Md5(""+listType+classId+count+page+key+skey);
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEADDR1+"getJouralList.html?fileType=json", nameValuePairs);
		return jsonobj;
	}
	/**
	 * Requests the issues of one journal from BASEADDR1, always posting mobileType "0".
	 */
	public static JSONObject getIssueList(int count,int page,String jouralId,int width) throws NetConnectionException, JSONException{
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "mobileType", ( new Integer(0) ).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "count", ( new Integer(count) ).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "page", ( new Integer(page) ).toString()));
		// new Integer(jouralId) parses the string, so jouralId must be a decimal integer or this
		// throws NumberFormatException before any request is sent; "007" would be posted as "7".
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "jouralId", ( new Integer(jouralId) ).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "width", ( new Integer(width) ).toString()));
		
		String key=Define.key1;
		String skey=Define.skey1;
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
		// The hash uses jouralId exactly as passed, not the parsed form posted above, so "007" is
		// hashed as "007" even though "7" is sent.
		String sign=SystemUtil.Md5(jouralId+count+page+key+skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEADDR1+"getIssueList.html?fileType=json", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * Requests the articles of one issue; jouralId and issueId are posted exactly as given here,
	 * without parsing.
	 */
	public static JSONObject getIssueArticleList(int count,int page,String jouralId,String issueId,int width) throws NetConnectionException, JSONException{
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "mobileType", ( new Integer(0) ).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "count", ( new Integer(count) ).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "page", ( new Integer(page) ).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "jouralId", jouralId));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "issueId", issueId));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "width", ( new Integer(width) ).toString()));
		
		String key=Define.key1;
		String skey=Define.skey1;
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
		// page is posted but not part of the hash: with jouralId "3", issueId "15" and count 20
		// the input is "31520" followed by key1 and skey1.
		String sign=SystemUtil.Md5(jouralId+issueId+count+key+skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEADDR1+"getIssueArticleList.html?fileType=json", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * Fetches one news item from BASEURL; the sign is the hash of id, key and skey joined in that
	 * order.
	 */
	public static JSONObject getAppNewsDetail(String id) throws NetConnectionException, JSONException{
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id));
		String key=Define.key;
		String skey=Define.skey;
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
		String sign=SystemUtil.Md5(id+key+skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"getAppNewsDetail.html?fileType=json", nameValuePairs);
		return jsonobj;
	}

	/**
	 * Asks BASEURL whether a newer version exists for the given platform and version.
	 */
	public static JSONObject getTPUpdateVersion(String platform,String version) throws NetConnectionException, JSONException{
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "platform", platform));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "version", version));
		String key=Define.key;
		String skey=Define.skey;
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
		// Both arguments are strings, so they join directly: platform "p" and version "2.1" give
		// "p2.1" followed by key and skey.
		String sign=SystemUtil.Md5(platform+version+key+skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"getTPUpdateVersion.html?fileType=json", nameValuePairs);
		return jsonobj;
	}

	/**
	 * Posts feedback to BASEURL with a fixed channel literal, which is also the only request value
	 * in the sign.
	 */
	public static JSONObject sendAppFeedback(String comment,String username) throws NetConnectionException, JSONException{
		String channel="tpjddsf";
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		try{
			// Both values are encoded before either is added, so if the encoding failed neither
			// comment nor username would be posted, and a null argument throws
			// NullPointerException out of the method.
			String scomment = URLEncoder.encode(comment, "utf-8").replace("*", "*").replace("~", "~").replace("+", " ");
			String susername = URLEncoder.encode(username, "utf-8").replace("*", "*").replace("~", "~").replace("+", " ");
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "comment", scomment));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "username", susername));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "channel", channel));
		String key=Define.key;
		String skey=Define.skey;
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
		String sign=SystemUtil.Md5(channel+key+skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"sendAppFeedback.html?fileType=json", nameValuePairs);
		return jsonobj;
	}

	/**
	 * Unlike getAppNewsList, column is posted here exactly as given, without URL encoding.
	 */
	public static JSONObject getAppFristPage(String type,String column) throws NetConnectionException, JSONException{
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "column", column));
		String key=Define.key;
		String skey=Define.skey;
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
		// The sign covers type and column joined as text, so the server sees the same raw column
		// that was hashed.
		String sign=SystemUtil.Md5(type+column+key+skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"getAppFristPage.html?fileType=json", nameValuePairs);
		return jsonobj;
	}

	/**
	 * The sign here is the hash of key and skey alone, so it is the same for every code value.
	 */
	public static JSONObject getAppWeather(String code) throws NetConnectionException, JSONException{
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "code", code));
		String key=Define.key;
		String skey=Define.skey;
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
		String sign=SystemUtil.Md5(key+skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"getAppWeather.html?fileType=json", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * Posts the username and password unsigned and as given to the user.php login function under
	 * BASEURL.
	 */
	public static JSONObject login(String username, String pwd) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "username", username) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd", pwd) );
		
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=login", nameValuePairs );
		return jsonobj;
	}
	
	
	/**
	 * type is posted as its decimal text; the other fields go out unchanged and unsigned.
	 */
	public static JSONObject reg(int type, String username, String pwd,String name) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "username", username) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd", pwd) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "name", name) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", ( new Integer(type) ).toString()));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=reg", nameValuePairs );
		return jsonobj;
	}
	
	
	/**
	 * Only the old and new password are posted; no user identifier is added to the field list
	 * here.
	 */
	public static JSONObject changePwd(String OldPswd, String NewPswd ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "OldPswd", OldPswd) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "NewPswd", NewPswd) );

		
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=changepwd", nameValuePairs );
		return jsonobj;
	}
	
	
	public static JSONObject getUserInfo(int userkey ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// The int key is sent as decimal text, for example 42 becomes "42".
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userkey", ( new Integer(userkey) ).toString()) );
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=getinfo", nameValuePairs );
		return jsonobj;
	}
	
	
	public static JSONObject getSearchWebSite(String param) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// param is posted as given, without the URL encoding the url-based calls below apply.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "param", param) );
		
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "etao.php?fun=getsearchwebsite", nameValuePairs );
		return jsonobj;
	}
	
	
	public static JSONObject getWebData(String platform) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		
		// Sends an empty field list to BASEADDR rather than BASEURL.
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEADDR + "webdata.php?fun=GetWebDataIphone", nameValuePairs );
		return jsonobj;
	}
	
	
	
	public static JSONObject cancelCollect( int mainkey ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// mainkey is sent as decimal text to the cancelcollection function.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "mainkey", ( new Integer(mainkey) ).toString()) );

		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "commodity.php?fun=cancelcollection", nameValuePairs );
		return jsonobj;
	}
	
	public static JSONObject getCategory(  ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();

		// Sends no fields; the reply depends only on the endpoint.
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "commodity.php?fun=getcategory", nameValuePairs );
		return jsonobj;
	}
	
	public static JSONObject report(  String content ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// content is posted unencoded and unsigned.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content) );

		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=report", nameValuePairs );
		return jsonobj;
	}
	
	//商品详情
	public static JSONObject collection(String url) throws NetConnectionException, JSONException
	{
		// The one-argument URLEncoder.encode uses the platform default charset, and the
		// percent-encoded url is what gets posted, for example "a b?x=1" becomes "a+b%3Fx%3D1". A
		// null url throws NullPointerException.
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		
		String param = URLEncoder.encode(url);
		
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "url", param) );

		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "commodity.php?fun=getcommodityinfo", nameValuePairs );
		return jsonobj;
	}
	//访问网页
	public static JSONObject getshopsrcurl(String url) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		
		// Encodes the url the same way as collection before posting it to the etao.php
		// getshopsrcurl function.
		String param = URLEncoder.encode(url);
		
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "url", param) );

		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "etao.php?fun=getshopsrcurl", nameValuePairs );
		return jsonobj;
	}
	
	//比价
	public static JSONObject compareprice(String url) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		
		// Same url encoding again, sent to the compareprice function.
		String param = URLEncoder.encode(url);
		
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "url", param) );

		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "etao.php?fun=compareprice", nameValuePairs );
		return jsonobj;
	}
	
	//收藏列表
	public static JSONObject getCollectionList( int page ) throws NetConnectionException, JSONException
	{
		// Converts a 1-based page number into a 0-based row offset: page 1 gives 0, and page 3
		// with a page size of 20 gives 40. Page 0 or below yields a negative start, which is sent
		// unchanged.
		int start = (page-1)*Define.CountEveryPage;
		
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "start", ( new Integer(start) ).toString()) );
		// limit is always Define.CountEveryPage, so the page size cannot be chosen by the caller.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "limit", ( new Integer(Define.CountEveryPage) ).toString()) );

		
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "commodity.php?fun=getcollectionlist", nameValuePairs );
		return jsonobj;
	}
	
	//店主商品类别
	public static JSONObject getShopCommodityType(  ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();

		// Sends no fields to the getshopcommoditytype function.
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "commodity.php?fun=getshopcommoditytype", nameValuePairs );
		return jsonobj;
	}
	
	
	//店主商品列表
	public static JSONObject getShopCommodity( int page,int type ) throws NetConnectionException, JSONException
	{
		// Same offset rule as getCollectionList; type is posted first as decimal text, followed by
		// start and limit.
		int start = (page-1)*Define.CountEveryPage;
		
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", ( new Integer(type) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "start", ( new Integer(start) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "limit", ( new Integer(Define.CountEveryPage) ).toString()) );

		
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "commodity.php?fun=getshopcommodity", nameValuePairs );
		return jsonobj;
	}
	
	
	//广告列表
	public static JSONObject getAd( ) throws NetConnectionException, JSONException
	{

		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		
		// Sends no fields to the getad function.
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "commodity.php?fun=getad", nameValuePairs );
		return jsonobj;
	}
	//编辑用户信息
	public static JSONObject editUserInfo(String name, int sex,String icon, String birthday,String tab1,String tab2,String tab3,String desc,String introduction,String skill,int age, String WebSite1, String WebSite2, String WebSite3, String WebSite4, String WebSite5, int IsWebSiteiOpen, int Height, int Weight, int ChestWidth, int Waist, int Hip, int LegLength, int ShoesCode,String Photo ) throws NetConnectionException, JSONException
	{
		// icon and Photo are file paths sent as file parts named "img" and "photo", and each is
		// skipped when null or empty, so a profile update can leave either image untouched.
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		if(icon!=null && "".equals(icon)==false)
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_FILE, "img", icon) );
		if(Photo!=null && "".equals(Photo)==false)
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_FILE, "photo", Photo) );

		// Every other argument is always posted, strings as given and ints as decimal text, so a
		// null string here is passed on to NameValuePairEx as is.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "name", name) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sex", ( new Integer(sex) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "birthday", birthday) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "tab1", tab1) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "tab2", tab2) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "tab3", tab3) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "desc", desc) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "introduction", introduction) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "skill", skill) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "age", ( new Integer(age) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "WebSite1", WebSite1) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "WebSite2", WebSite2) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "WebSite3", WebSite3) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "WebSite4", WebSite4) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "WebSite5", WebSite5) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "IsWebSiteiOpen", ( new Integer(IsWebSiteiOpen) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Height", ( new Integer(Height) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Weight", ( new Integer(Weight) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ChestWidth", ( new Integer(ChestWidth) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Waist", ( new Integer(Waist) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Hip", ( new Integer(Hip) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "LegLength", ( new Integer(LegLength) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ShoesCode", ( new Integer(ShoesCode) ).toString()) );


		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=edituserinfo", nameValuePairs );
		return jsonobj;
	}
	
	//关注
	public static JSONObject attention( int userkey,int state ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// userkey and state are both sent as decimal text to the attention function.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userkey", ( new Integer(userkey) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "state", ( new Integer(state) ).toString()) );

		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=attention", nameValuePairs );
		return jsonobj;
	}
	
	//申请代言人
	public static JSONObject reqrepresent( int userkey,int state ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// Shares the reqrepresent endpoint with the six-argument overload below, and differs only
		// in posting just userkey and state.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userkey", ( new Integer(userkey) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "state", ( new Integer(state) ).toString()) );

		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=reqrepresent", nameValuePairs );
		return jsonobj;
	}
	
	
	//第三方登陆
	public static JSONObject platformlogin(String platform, String uid,String name, String icon,String url ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// All five values are posted unencoded and unsigned to the platformlogin function.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "platform", platform) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "uid", uid) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "name", name) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "icon", icon) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "url", url) );

		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=platformlogin", nameValuePairs );
		return jsonobj;
	}
	
	//第三方绑定
	public static JSONObject platformbind(String platform, String uid,String name, String icon,String url ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// Posts exactly the same five fields as platformlogin, to the platformbind function
		// instead.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "platform", platform) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "uid", uid) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "name", name) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "icon", icon) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "url", url) );

		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=platformbind", nameValuePairs );
		return jsonobj;
	}
	
	
	
	//注销登录
	public static JSONObject loginout(  ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();

		// Sends no fields to the loginout function.
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=loginout", nameValuePairs );
		return jsonobj;
	}	

	//修改用户类型
	public static JSONObject editusertype( int type  ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// Only the new type, as decimal text, is posted.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", ( new Integer(type) ).toString()) );

		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=editusertype", nameValuePairs );
		return jsonobj;
	}	
	//同意／取消代言人关系
	public static JSONObject reqrepresent(int type,int userkey,int state,String RepresentDesc,int Price,int Days  ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// Posts type, userkey, state, RepresentDesc, Price and Days to the same reqrepresent
		// function as the two-argument overload; Price and Days are ints sent as decimal text.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", ( new Integer(type) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userkey", ( new Integer(userkey) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "state", ( new Integer(state) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "RepresentDesc", RepresentDesc) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Price", ( new Integer(Price) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Days", ( new Integer(Days) ).toString()) );

		
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=reqrepresent", nameValuePairs );
		return jsonobj;
	}	
	
	//删除代言人关系
	public static JSONObject delrepresent(int userkey  ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// Only userkey is posted to the delrepresent function.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userkey", ( new Integer(userkey) ).toString()) );

		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=delrepresent", nameValuePairs );
		return jsonobj;
	}	


	//申请店主
	public static JSONObject shopreg(String code, String addr) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// code and addr are posted as given to the shopreg function.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "code", code) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "addr", addr) );

		
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=shopreg", nameValuePairs );
		return jsonobj;
	}
	
	
	//静态信息
	public static JSONObject getstaticinfo(int type, int subtype, int imgkey) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// imgkey is added before type and subtype; all three are ints sent as decimal text.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "imgkey", ( new Integer(imgkey) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", ( new Integer(type) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "subtype", ( new Integer(subtype) ).toString()) );


		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "user.php?fun=getstaticinfo", nameValuePairs );
		return jsonobj;
	}
	
	//获取消息列表
	public static JSONObject getMessage(  ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();

		// Sends no fields to the getmessage function of message.php.
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "message.php?fun=getmessage", nameValuePairs );
		return jsonobj;
	}
	
	//获取详细消息
	public static JSONObject getMessageDetail( int type, int targetkey  ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// type and targetkey are both posted as decimal text to getmessagedetail.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", ( new Integer(type) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "targetkey", ( new Integer(targetkey) ).toString()) );

		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "message.php?fun=getmessagedetail", nameValuePairs );
		return jsonobj;
	}
	
	//获取群最后一条消息
	public static JSONObject getGroupLastMsg( int groupkey  ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// groupkey is the only field sent to getgrouplastmsg.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "groupkey", ( new Integer(groupkey) ).toString()) );
	
		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "message.php?fun=getgrouplastmsg", nameValuePairs );
		return jsonobj;
	}
	
	//发送消息
	public static JSONObject sendMessage( int type,int msgtype,int res,int targetuserkey,String content  ) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs =  new ArrayList<NameValuePairEx>();
		// The four ints go out as decimal text and content is posted as given, all to the send
		// function of message.php.
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", ( new Integer(type) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "msgtype", ( new Integer(msgtype) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "res", ( new Integer(res) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "targetuserkey", ( new Integer(targetuserkey) ).toString()) );
		nameValuePairs.add( new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content) );

		JSONObject jsonobj = HttpClientUtils.requestByPost( Define.BASEURL + "message.php?fun=send", nameValuePairs );
		return jsonobj;
	}	

}
