/*
 * Wraps each server call of a "square" feature as a static method. Each method packs its arguments
 * into a list of name/value pairs, posts them with HttpClientUtils.requestByPost to a script under
 * Define.BASEURL, and returns the JSONObject it gets back without reading it. Paged methods turn a
 * 1-based page number into a start offset and send Define.CountEveryPage as the limit. The upload
 * methods share and addquestion first write each Bitmap to a temporary JPEG under
 * Define.getPathBase(). They then add that path as a file pair, sending a count field ahead of
 * each run of numbered fields. The methods keep no fields and need no call order, though the
 * temporary file names are reused by every call.
 */
package com.valnenix.ebook.data;

import android.graphics.Bitmap;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.net.HttpClientUtils;
import com.valnenix.utils.net.NameValuePairEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder: nothing here catches exceptions, so any NetConnectionException or
 * JSONException from requestByPost, and any runtime exception from a bad argument, reaches the
 * caller.
 */
public class SquareData {

	/**
	 * Posts the share-list query with owner, viewer, type and category filters plus a paging
	 * window.
	 */
	public static JSONObject getShareInfo(int Type,int ShopUserkey,int Userkey,int page,int CategoryKey,int SubCategoryKey) throws NetConnectionException, JSONException{
		
		
		// Page numbers are 1-based. With a page size of 10, page 3 gives start (3-1)*10 = 20. Page
		// 1 gives start 0. Page 0 or below yields a negative start, which is sent unchecked.
		int start = (page-1)*Define.CountEveryPage;
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
		// Every int is sent as its decimal string, so the server always receives text fields.
		// TYPE_STRING marks a plain value rather than a file path.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"ShopUserkey",new Integer(ShopUserkey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Userkey",new Integer(Userkey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Type",new Integer(Type).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"CategoryKey",new Integer(CategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"SubCategoryKey",new Integer(SubCategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"start",new Integer(start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"limit",new Integer(Define.CountEveryPage).toString()));
		// The script and function are chosen by the fun query parameter in the URL, while the
		// pairs travel in the POST body.
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=getsharelist", nameValuePairs);
		
		return jsonobj;

	}
	/**
	 * Same request shape as getShareInfo without ShopUserkey, sent to the getfree function.
	 */
	public static JSONObject getFree(int Type,int Userkey,int page,int CategoryKey,int SubCategoryKey) throws NetConnectionException, JSONException{
		
		
		int start = (page-1)*Define.CountEveryPage;
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Userkey",new Integer(Userkey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Type",new Integer(Type).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"CategoryKey",new Integer(CategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"SubCategoryKey",new Integer(SubCategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"start",new Integer(start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"limit",new Integer(Define.CountEveryPage).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=getfree", nameValuePairs);
		
		return jsonobj;

	}
	/**
	 * The parameter order (categories first) differs from the other paged methods, so positional
	 * callers must match it. The field keys "type" and "userkey" are lower-case, unlike the "Type"
	 * and "Userkey" sent by getFree. The server sees these as different names, so they must not be
	 * unified.
	 */
	public static JSONObject getExpert(int CategoryKey,int SubCategoryKey,int type,int userkey,int page) throws NetConnectionException, JSONException{
		
		
		int start = (page-1)*Define.CountEveryPage;
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"type",new Integer(type).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"userkey",new Integer(userkey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"CategoryKey",new Integer(CategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"SubCategoryKey",new Integer(SubCategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"start",new Integer(start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"limit",new Integer(Define.CountEveryPage).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=getexpert", nameValuePairs);
		
		return jsonobj;

	}
	/**
	 * Single-field lookup keyed only by userkey.
	 */
	public static JSONObject getRepresent(int userkey) throws NetConnectionException, JSONException{
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"userkey",new Integer(userkey).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=getrepresent", nameValuePairs);
		
		return jsonobj;

	}
	/**
	 * Fetches one record by its mainkey. getQuestionDetail and getFreeCommodity send the same
	 * single field and differ only in the fun value.
	 */
	public static JSONObject getCommodity(int mainkey) throws NetConnectionException, JSONException{
		
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"mainkey",new Integer(mainkey).toString()));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=getcommodity", nameValuePairs);
		
		return jsonobj;

	}
	
	/**
	 * Same one-field request as getCommodity, routed to getquestiondetail.
	 */
	public static JSONObject getQuestionDetail(int mainkey) throws NetConnectionException, JSONException{
		
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"mainkey",new Integer(mainkey).toString()));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=getquestiondetail", nameValuePairs);
		
		return jsonobj;

	}
	/**
	 * Same one-field request as getCommodity, routed to getfreecommodity.
	 */
	public static JSONObject getFreeCommodity(int mainkey) throws NetConnectionException, JSONException{
		
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"mainkey",new Integer(mainkey).toString()));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=getfreecommodity", nameValuePairs);
		
		return jsonobj;

	}
	
	/**
	 * Sends userkey, imgkey, state and type as given to the parise function. No value is checked
	 * or mapped on the client side.
	 */
	public static JSONObject parise(int userkey,int imgkey,int state,int type) throws NetConnectionException, JSONException{
		
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"userkey",new Integer(userkey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"imgkey",new Integer(imgkey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"state",new Integer(state).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"type",new Integer(type).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=parise", nameValuePairs);
		
		return jsonobj;

	}
	
	/**
	 * Routed to comment.php rather than square.php, and paged the same way as the list methods.
	 */
	public static JSONObject getImgComment(int type,int imgkey,int page) throws NetConnectionException, JSONException{
		
		
		int start = (page-1)*Define.CountEveryPage;
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"imgkey",new Integer(imgkey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"type",new Integer(type).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"start",new Integer(start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"limit",new Integer(Define.CountEveryPage).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"comment.php?fun=getcomment", nameValuePairs);
		
		return jsonobj;

	}
	

	/**
	 * Posts to comment.php. The content string goes into the pair as given, with no trimming or
	 * length check, so any empty-text rule is the server's to enforce.
	 */
	public static JSONObject sendImgComment(int type,int imgkey,String content) throws NetConnectionException, JSONException{
		
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"imgkey",new Integer(imgkey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"type",new Integer(type).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"content",content));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"comment.php?fun=send", nameValuePairs);
		
		return jsonobj;

	}
	
	/**
	 * Sends the same three fields as sendImgComment but to square.php's report function, so the
	 * two requests differ only in their URL.
	 */
	public static JSONObject report(int type,int imgkey,String content) throws NetConnectionException, JSONException{
		
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"imgkey",new Integer(imgkey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"type",new Integer(type).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"content",content));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=report", nameValuePairs);
		
		return jsonobj;

	}
	/**
	 * All three values are ints sent as strings. isshare is passed through as a number, not a
	 * boolean.
	 */
	public static JSONObject support(int imgkey,int isshare,int targetuserkey) throws NetConnectionException, JSONException{
		
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"imgkey",new Integer(imgkey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"isshare",new Integer(isshare).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"targetuserkey",new Integer(targetuserkey).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=support", nameValuePairs);
		
		return jsonobj;

	}
	
	/**
	 * Paged list of applications for one free commodity, using the same start and limit scheme as
	 * the other list methods.
	 */
	public static JSONObject getApplyForInfo(int freecommoditykey,int page) throws NetConnectionException, JSONException{
		
		int start = (page-1)*Define.CountEveryPage;
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"freecommoditykey",new Integer(freecommoditykey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"start",new Integer(start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"limit",new Integer(Define.CountEveryPage).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=getapplyforinfo", nameValuePairs);
		
		return jsonobj;

	}
	
	/**
	 * Unpaged query filtered only by the two category keys.
	 */
	public static JSONObject getMatchInfoData(int CategoryKey,int SubCategoryKey) throws NetConnectionException, JSONException{
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"CategoryKey",new Integer(CategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"SubCategoryKey",new Integer(SubCategoryKey).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=getmatchinfo", nameValuePairs);
		
		return jsonobj;

	}
	
	/**
	 * Builds one upload request in a fixed order: scalar fields, then BuyLinkNum and one numbered
	 * triple per buy link, then RefImgNum and one numbered file per reference image. Both lists
	 * are raw Lists of Maps. A missing "desc" or "link" value, or a missing "img" Bitmap, throws a
	 * NullPointerException before anything is sent. A non-Bitmap value under "img" throws a
	 * ClassCastException.
	 */
	public static JSONObject share(int Type,String imgdir,
			int CategoryKey,int SubCategoryKey,String Name,String ImgDesc,String Link,String BuyLink,String Tab1,
			String Tab2,String Tab3, String MatchInfo,double Price,int FreeCommodityKey,int ShopUserkey,int RepresentKey,List listBuyLink,List listRefImg) throws NetConnectionException, JSONException{

		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Type",new Integer(Type).toString()));
		// The main image is a TYPE_FILE pair holding the caller's path, so that file must already
		// exist when the request is made. This method does not write it.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,"img",imgdir));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"CategoryKey",new Integer(CategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"SubCategoryKey",new Integer(SubCategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Name",Name));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"ImgDesc",ImgDesc));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Link",Link));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"BuyLink",BuyLink));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Tab1",Tab1));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Tab2",Tab2));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Tab3",Tab3));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"MatchInfo",MatchInfo));
		// Double.toString formats the price, so 12.5 becomes "12.5" and 3 becomes "3.0". Very
		// large or small values use exponent form.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Price",new Double(Price).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"FreeCommodityKey",new Integer(FreeCommodityKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"ShopUserkey",new Integer(ShopUserkey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"RepresentKey",new Integer(RepresentKey).toString()));
		// Tells the server how many numbered buy-link triples follow. It is taken from the same
		// list the loop walks, so the count and the fields always agree.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"BuyLinkNum",new Integer(listBuyLink.size()).toString()));
		
		for(int i=0;i<listBuyLink.size();i++){
			
			Map dict =(Map) listBuyLink.get(i);
			
			// Field names are 1-based, so index 0 produces buylinkimg1, buylinkdesc1 and buylink1.
			String buylinkimgname = "buylinkimg"+(i+1);
			String buylinkdescname = "buylinkdesc"+(i+1);
			String buylinkname = "buylink"+(i+1);
			
			String buylinkdesc = dict.get("desc").toString();
			String buylink = dict.get("link").toString();
			Bitmap image = (Bitmap)dict.get("img");
			
			// The temporary name depends only on the index, so every call overwrites the files an
			// earlier call left. Two share calls running at once would write the same files.
			String path = "temp_buylink"+(i+1)+".jpg";
			// Saves at the bitmap's own width and height with quality 100. The file is written
			// before its path is added, because the pair stores only the path and the file must
			// exist when requestByPost runs.
			ImageUtils.saveJPEGImage(Define.getPathBase() + path, image, image.getWidth(), image.getHeight(), 100);
			
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,buylinkimgname,Define.getPathBase() + path));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,buylinkdescname,buylinkdesc));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,buylinkname,buylink));
			
		}
		// The reference-image count is sent after all buy-link fields and before the refimg files.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"RefImgNum",new Integer(listRefImg.size()).toString()));
		for(int i=0;i<listRefImg.size();i++){
			
			// Only the "img" entry of each reference Map is read. Any other keys are ignored.
			Map dict =(Map) listRefImg.get(i);

			// Despite the variable name, this holds the field name refimg1, refimg2 and so on.
			String buylinkimgname = "refimg"+(i+1);
			Bitmap image = (Bitmap)dict.get("img");
			
			String path = "temp_refimg"+(i+1)+".jpg";
			ImageUtils.saveJPEGImage(Define.getPathBase() + path, image, image.getWidth(), image.getHeight(), 100);
			
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,buylinkimgname,Define.getPathBase() + path));
			
			
		}
		
		
		
		// String and file pairs go out together in one requestByPost call. The temporary JPEGs are
		// left on disk afterward.
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=share",nameValuePairs);

		return  jsonobj;
	}
	
	/**
	 * Unlike share, this method takes no Bitmaps. The single image is sent from the caller's
	 * existing path imgdir, and every other argument is a scalar field.
	 */
	public static JSONObject addFreeCommodiy(String imgdir,int CategoryKey,int SubCategoryKey,
			String Name,String ImgDesc,String Link,String Tab1,String Tab2,String Tab3,
			double Price,int Quantity,int SpaceNum,int SupportNum,int SupportLimitNum,int PublishDay,int TargetType,int SpaceLimitNum) throws NetConnectionException, JSONException{
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,"img",imgdir));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"CategoryKey",new Integer(CategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"SubCategoryKey",new Integer(SubCategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Name",Name));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"ImgDesc",ImgDesc));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Link",Link));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Tab1",Tab1));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Tab2",Tab2));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Tab3",Tab3));
		// Uses the same Double.toString formatting as share, so a whole-number price is sent with
		// a trailing ".0".
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Price",new Double(Price).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Quantity",new Integer(Quantity).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"SpaceNum",new Integer(SpaceNum).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"SupportNum",new Integer(SupportNum).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"SupportLimitNum",new Integer(SupportLimitNum).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"PublishDay",new Integer(PublishDay).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"TargetType",new Integer(TargetType).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"SpaceLimitNum",new Integer(SpaceLimitNum).toString()));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=addfreecommodity",nameValuePairs);

		return  jsonobj;
	}
	
	
	/**
	 * Two-field request keyed by imgkey and type, with no paging.
	 */
	public static JSONObject addsharenum(int imgkey,int type) throws NetConnectionException, JSONException{
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"imgkey",new Integer(imgkey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"type",new Integer(type).toString()));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=addsharenum",nameValuePairs);

		return  jsonobj;
		
	}
	
	/**
	 * The two name strings are passed through unchanged. A null value reaches NameValuePairEx as
	 * null.
	 */
	public static JSONObject sendApplyFor(int CommodityKey,String SpaceName1,String SpaceName2) throws NetConnectionException, JSONException{
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"CommodityKey",new Integer(CommodityKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"SpaceName1",SpaceName1));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"SpaceName2",SpaceName2));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=sendapplyfor",nameValuePairs);

		return  jsonobj;
		
	}
	
	/**
	 * Unfiltered paged list: only start and limit are sent.
	 */
	public static JSONObject getDynamic(int page) throws NetConnectionException, JSONException{
		
		
		int start = (page-1)*Define.CountEveryPage;
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"start",new Integer(start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"limit",new Integer(Define.CountEveryPage).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=getdynamic", nameValuePairs);
		
		return jsonobj;

	}
	
	/**
	 * Routed to user.php rather than square.php.
	 */
	public static JSONObject getuserrepresent(int userkey) throws NetConnectionException, JSONException{
		
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"userkey",new Integer(userkey).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"user.php?fun=getuserrepresent", nameValuePairs);
		
		return jsonobj;

	}
	/**
	 * Same single userkey field as getuserrepresent, sent to user.php's accessrepresent function.
	 */
	public static JSONObject accessrepresent(int userkey) throws NetConnectionException, JSONException{
		
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"userkey",new Integer(userkey).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"user.php?fun=accessrepresent", nameValuePairs);
		
		return jsonobj;

	}
	
	/**
	 * The key is spelled "Commoditykey" with a lower-case k, unlike the "CommodityKey" used by
	 * sendApplyFor. The server distinguishes the two, so the spelling must stay as it is.
	 */
	public static JSONObject editFreeCommodityUserInfo(int Commoditykey,String Address,String Mobile) throws NetConnectionException, JSONException{
		
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Commoditykey",new Integer(Commoditykey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Address",Address));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Mobile",Mobile));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=editfreecommodityuserinfo", nameValuePairs);

		return jsonobj;

	}
	
	/**
	 * Uses the lower-case keys "category" and "subcategory" instead of CategoryKey and
	 * SubCategoryKey, plus a free-text tag and the usual paging window.
	 */
	public static JSONObject getQuestion(String tag,int category,int subcategory,int page) throws NetConnectionException, JSONException{
		
		
		int start = (page-1)*Define.CountEveryPage;
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"tag",tag));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"category",new Integer(category).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"subcategory",new Integer(subcategory).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"start",new Integer(start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"limit",new Integer(Define.CountEveryPage).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=getquestion", nameValuePairs);

		return jsonobj;
	}
	/**
	 * Sends an empty parameter list, so only the fun value in the URL selects what comes back.
	 */
	public static JSONObject getTabList() throws NetConnectionException, JSONException{

		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=gettablist", nameValuePairs);

		return jsonobj;
	}
	/**
	 * Takes three raw lists. Each listItem element is a Map with a Bitmap under "img" and a
	 * non-null "title". Each listpic element is a Bitmap itself, not a Map. Each listItemText
	 * element is any object, sent through its toString. Each group is preceded by its count field,
	 * and its fields are numbered from 1.
	 */
	public static JSONObject addquestion(
			String Title,String Tab1,String Tab2,String Tab3,
			int CategoryKey,int SubCategoryKey,List listpic,List listItem,List listItemText) throws NetConnectionException, JSONException{
		
		
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"CategoryKey",new Integer(CategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"SubCategoryKey",new Integer(SubCategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Tab1",Tab1));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Tab2",Tab2));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Tab3",Tab3));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"Title",Title));
		
		
		// ItemImgNum counts listItem entries, each of which produces both a title field and an
		// image file.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"ItemImgNum",new Integer(listItem.size()).toString()));
		for(int i=0;i<listItem.size();i++){
			
			Map dict = (Map)listItem.get(i);
			
			Bitmap image = (Bitmap)dict.get("img");
			String title = dict.get("title").toString();
			// The title and image of one item share an index, so item 0 produces itemtitle1 and
			// itemimg1. The server can pair them by number.
			String titlename = "itemtitle"+(i+1);
			String path = Define.getPathBase();
			// The temp_itemimg prefix differs from the temp_img prefix used for listpic. This
			// keeps the two loops from overwriting each other's files within one call, though a
			// later call reuses both.
			String imgpath = path+"temp_itemimg"+(i+1)+".jpg";
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,titlename,title));
			

			// Written at full size and quality 100 before the path is added, as in share.
			ImageUtils.saveJPEGImage(imgpath, image,image.getWidth(), image.getHeight(), 100);
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,"itemimg"+(i+1),imgpath));
			
		}
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"ImgNum",new Integer(listpic.size()).toString()));
		for(int i=0;i<listpic.size();i++){
			
			// Cast straight to Bitmap. A Map here, as in listItem, would throw a
			// ClassCastException.
			Bitmap image = (Bitmap)listpic.get(i);
			String path = Define.getPathBase();
			// For example, the second picture is saved as temp_img2.jpg and sent as field img2.
			String imgpath = path+"temp_img"+(i+1)+".jpg";

			ImageUtils.saveJPEGImage(imgpath, image,image.getWidth(), image.getHeight(), 100);
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,"img"+(i+1),imgpath));
			
			
		}
		
		// ItemTextNum is sent before the itemtext fields, matching the count-then-fields order of
		// the two image groups.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"ItemTextNum",new Integer(listItemText.size()).toString()));
		for(int i=0;i<listItemText.size();i++){

			// A null list element throws a NullPointerException here, before the request is sent.
			String title = listItemText.get(i).toString();
			String titlename = "itemtext"+(i+1);
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,titlename,title));
			
			
		}
	
		// All three groups go out in one request only after every image has been written, so an
		// exception while saving any image means nothing is posted.
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL +"square.php?fun=addquestion", nameValuePairs);

		return jsonobj;
	}
}
