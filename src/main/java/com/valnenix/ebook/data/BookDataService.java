/*
 * Sends POST requests to a remote book service and hands back the JSON each reply yields. Every
 * method builds a fresh list of NameValuePairEx entries from its arguments, turning each int into
 * its decimal string, and appends one endpoint path under the BookHome, Member or Pay prefix to
 * BASEURL. It passes both to HttpClientUtils.requestByPost and returns that call's JSONObject
 * unchanged. The class keeps no state of its own, so it needs no call order; whatever
 * requestByPost throws is not caught here and reaches the caller. Most pairs are TYPE_STRING, and
 * only updateMemberInfo and updateMemberIcon add a TYPE_FILE pair named Img.
 */
package com.valnenix.ebook.data;

import static com.valnenix.config.Define.BASEURL;

import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.net.HttpClientUtils;
import com.valnenix.utils.net.NameValuePairEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so nothing needs creating or setting up before a call.
 * Each method builds its own parameter list, and no call shares data with another inside this
 * class.
 */
public class BookDataService {
	/**
	 * 获取书本列表
	 * 
	 * @param Start
	 * @param Limit
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getBookList(int Start, int Limit,
			int MainColumnCode, int SubColumnCode)
			throws NetConnectionException, JSONException {
		// A new list is made on every call, so no parameters carry over from an earlier request.
		// Pairs keep the order they are added in, which here is Start, Limit, MainColumnCode,
		// SubColumnCode.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		// new Integer(x).toString() gives the plain decimal form, so Start = 0 and Limit = 20 are
		// sent as "0" and "20", and a negative value such as -1 becomes "-1".
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Start", new Integer(Start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Limit", new Integer(Limit).toString()));

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"MainColumnCode", new Integer(MainColumnCode).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"SubColumnCode", new Integer(SubColumnCode).toString()));

		// The endpoint string is BASEURL followed by "BookHome/getBookList?". The parameters
		// travel in the list, not in this string, so the trailing question mark is followed by
		// nothing here.
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/getBookList?", nameValuePairs);
		// The reply is returned as is, with no check of its fields, so any success or error flag
		// inside it must be read by the caller.
		return jsonobj;
	}

	/**
	 * 获取书籍详细
	 * 
	 * @param BookKey
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getBookDetail(int BookKey)
			throws NetConnectionException, JSONException {
		// The request holds exactly one pair, BookKey, so a book key of 42 goes out as
		// BookKey="42".
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"BookKey", new Integer(BookKey).toString()));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/getBookDetail?", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 登录
	 * @param UserName
	 * @param Pwd
	 * @param DevicePlatform
	 * @param DeviceCode
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject login(String UserName, String Pwd, int DevicePlatform, String DeviceCode)
			throws NetConnectionException, JSONException {
		// The four pairs go in the order UserName, Pwd, DevicePlatform, DeviceCode. DevicePlatform
		// is the only int and is turned into a string, and the three String arguments are added
		// exactly as passed, with no trimming or checks here.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"UserName", UserName));
		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Pwd", Pwd));
		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "DevicePlatform", new Integer(DevicePlatform).toString()));
		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "DeviceCode", DeviceCode));


		// Login goes to the Member prefix rather than BookHome, so changing BASEURL moves both
		// groups of endpoints together.
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/login?", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 获取用户详细
	 * @param MemberKey
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getMemberInfo(int MemberKey)
			throws NetConnectionException, JSONException {
		// Sends a single MemberKey pair. The member to look up is named only by this argument,
		// with no other user field added in this method.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"MemberKey", new Integer(MemberKey).toString()));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/getMemberInfo?", nameValuePairs);
		return jsonobj;
	}

	/**
	 * @param BookKey
	 * @param Start
	 * @param Limit
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getCommentList(int BookKey, int Start, int Limit)
			throws NetConnectionException, JSONException {
		// BookKey picks the book, and Start and Limit use the same pair names as in getBookList,
		// so a caller can page comments the same way it pages books.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"BookKey", new Integer(BookKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Start", new Integer(Start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Limit", new Integer(Limit).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/getCommentList?", nameValuePairs);
		return jsonobj;
	}

	/**
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getBookCategory() throws NetConnectionException,
			JSONException {
		// No parameters are added, yet an empty list rather than null is passed, so requestByPost
		// gets a list it can iterate over with zero entries.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/getBookCategory?", nameValuePairs);
		return jsonobj;
	}

	/**搜索书
	 * @param BookMainCategoryKey
	 * @param BookSubCategoryKey
	 * @param KeyWord
	 * @param startidx
	 * @param Limit
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject searchBookList(int BookMainCategoryKey,
			int BookSubCategoryKey, String KeyWord, int startidx, int Limit)
			throws NetConnectionException, JSONException {
		// The paging offset goes out under the name "startidx", not "Start" as in the other list
		// methods. Names are sent exactly as written, so renaming a key here changes what the
		// server receives.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		// Both category keys are ints converted to decimal strings, so 3 and 0 become "3" and "0".
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"BookMainCategoryKey", new Integer(BookMainCategoryKey)
						.toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"BookSubCategoryKey", new Integer(BookSubCategoryKey)
						.toString()));

		// KeyWord is added unchanged, and any escaping of spaces or non-ASCII text is left to the
		// code that encodes the list.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"KeyWord", KeyWord));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"startidx", new Integer(startidx).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Limit", new Integer(Limit).toString()));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/searchBookList?", nameValuePairs);
		return jsonobj;
	}

	/***
	 * 注册用户
	 * 
	 * @param UserName
	 * @param Pwd
	 * @param Phone
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject regMember(String UserName, String Pwd, String Phone)
			throws NetConnectionException, JSONException {
		// Pairs go in the order UserName, Pwd, Phone, then a fourth pair named "Sign" whose value
		// is the literal empty string.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"UserName", UserName));
		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Pwd", Pwd));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Phone", Phone));
		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Sign", ""));


		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/regMember?", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 添加评论
	 * @param BookKey
	 * @param Content
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject addComment(int BookKey, String Content)
			throws NetConnectionException, JSONException {
		// The "sign" pair with an empty value is added first here, before BookKey and Content.
		// This key is lowercase, while regMember and buyBook use "Sign", and both spellings are
		// sent as written.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"BookKey", new Integer(BookKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Content", Content));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/addComment?", nameValuePairs);

		return jsonobj;
	}

	/**
	 * 购买书
	 * 
	 * @param BookKey
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject buyBook(int BookKey) throws NetConnectionException,
			JSONException {
		// Only the book key and an empty "Sign" pair are sent. No member or price value is part of
		// this request.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"BookKey", new Integer(BookKey).toString()));
		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Sign", ""));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/buyBook?", nameValuePairs);

		return jsonobj;
	}

	/**
	 * 收藏书
	 * @param BookKey
	 * @param State
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject collectBook(int BookKey, int State)
			throws NetConnectionException, JSONException {
		// State is passed through as a number, so a caller's 1 or 0 arrives as "1" or "0". This
		// method puts no limit on which ints are accepted.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"BookKey", new Integer(BookKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"State", new Integer(State).toString()));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/collectBook?", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 用户信息更新
	 * 
	 * @param RealName
	 * @param Name
	 * @param Introduction
	 * @param Sex
	 * @param Img
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject updateMemberInfo(String RealName, String Name,
			String Introduction, int Sex, String Img)
			throws NetConnectionException, JSONException {
		// sign, RealName, Name, Introduction and Sex are always sent, and Sex is the only int
		// among them.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));
		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "RealName", RealName));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Name", Name));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Introduction", Introduction));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Sex", new Integer(Sex).toString()));

		// When Img is null, no Img pair is added at all, so the request carries five pairs instead
		// of six. Only a non-null Img adds a TYPE_FILE entry, which carries its value as a file
		// and not as text.
		if (Img != null) {
			nameValuePairs
					.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img", Img));
		}

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/updateMemberInfo?", nameValuePairs);
		return jsonobj;
	}

	/**
	 * Looks up one comment by CommentKey, sending an empty "sign" pair first and the key second to
	 * BookHome/getCommentDetail.
	 */
	public static JSONObject getCommentDetail(int CommentKey)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"CommentKey", new Integer(CommentKey).toString()));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/getCommentDetail?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * @param MemberKey
	 * @param Content
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject addFeedback(int MemberKey, String Content)
			throws NetConnectionException, JSONException {
		// Content is added before MemberKey, and the sign pair goes first, so the list order is
		// sign, Content, MemberKey.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));
		nameValuePairs
		.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Content", Content));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"MemberKey", new Integer(MemberKey).toString()));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/addFeedback?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getSearchKeyWord() throws NetConnectionException,
			JSONException {
		// Nothing is added to the list, unlike getSearchBookKeyWord, which sends a KeyWord pair to
		// a different endpoint.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();


		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/getSearchKeyWord?", nameValuePairs);

		return jsonobj;
	}
	
	/**
	 * 获取二级分类
	 * @param MainCategoryKey
	 * @param Start
	 * @param Limit
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getBookSubCategoryJson(int MainCategoryKey,
			int Start, int Limit) throws NetConnectionException, JSONException {
		// MainCategoryKey selects the parent category, and Start and Limit page through its
		// sub-categories, each turned into a decimal string.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"MainCategoryKey", new Integer(MainCategoryKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Start", new Integer(Start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Limit", new Integer(Limit).toString()));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/getBookSubCategoryJson?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * 更新用户头像
	 * @param MemberKey
	 * @param Img
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject updateMemberIcon(
			int MemberKey, String Img)
			throws NetConnectionException, JSONException {
		// Img is added as a TYPE_FILE pair with no null check, unlike updateMemberInfo, so
		// whatever is passed here goes straight to NameValuePairEx.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"MemberKey", new Integer(MemberKey).toString()));
		nameValuePairs
		.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img", Img));
		nameValuePairs
		.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/updateMemberIcon?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * @param Start
	 * @param Limit
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getNoticeList(int Start, int Limit)
			throws NetConnectionException, JSONException {
		// Only Start and Limit are sent, so the request carries nothing that picks out a member.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Start", new Integer(Start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Limit", new Integer(Limit).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/getNoticeList?", nameValuePairs);
		return jsonobj;
	}
	
	
	/**
	 * @param Start
	 * @param Limit
	 * @param memberkey
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getMemberBookList(int Start, int Limit, int memberkey)
			throws NetConnectionException, JSONException {
		// The member pair is named "memberkey" in lowercase here, while getMemberInfo and
		// getCollectBookList send "MemberKey".
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Start", new Integer(Start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Limit", new Integer(Limit).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", new Integer(memberkey).toString()));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/getMemberBookList?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * @param Point
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject exchange(int Point)
			throws NetConnectionException, JSONException {
		// A single Point pair goes to Member/exchange. The int is sent without any range check in
		// this method, so zero or negative values pass through as "0" or "-1".
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Point", new Integer(Point).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/exchange?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * @param Email
	 * @param UserName
	 * @param Pwd
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject regMemberByMail(String Email, String UserName, String Pwd)
			throws NetConnectionException, JSONException {
		// Pairs are Email, UserName, Pwd and an empty lowercase "sign", in that order. Unlike
		// regMember, no Phone pair is sent.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Email", Email));

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"UserName", UserName));

		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Pwd", Pwd));
		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/regMemberByMail?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * @param Phone
	 * @param ValCode
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject sendMessageValCode(String Phone, String ValCode)
			throws NetConnectionException, JSONException {
		// The caller supplies both Phone and ValCode, and this method sends them along with an
		// empty "sign" pair without producing or checking the code.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Phone", Phone));

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"ValCode", ValCode));

		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/sendMessageValCode?", nameValuePairs);
		return jsonobj;
	}
	
	
	/**
	 * @param Code
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject reqFindPwd(String Code)
			throws NetConnectionException, JSONException {
		// Code is the only caller value sent, besides the empty "sign" pair, so nothing else in
		// this request names the account.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Code", Code));

		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/reqFindPwd?", nameValuePairs);
		return jsonobj;
	}

	/**
	 * @param ValCode
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject checkValCodeForFindPwd(String ValCode)
			throws NetConnectionException, JSONException {
		// Like reqFindPwd, this sends one caller value, ValCode, plus the empty "sign" pair, and
		// nothing else that links it to an earlier request.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"ValCode", ValCode));

		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/checkValCodeForFindPwd?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * @param Pwd
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject setNewPwd(String Pwd)
			throws NetConnectionException, JSONException {
		// Only the new password and the empty "sign" pair are sent, and the account is not named
		// among the pairs built here.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Pwd", Pwd));

		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/setNewPwd?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * @param Code
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject valEmailOrPhone(String Code)
			throws NetConnectionException, JSONException {
		// Sends the caller's Code and the empty "sign" pair to Member/valEmailOrPhone, the same
		// pair layout as reqFindPwd but a different endpoint.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Code", Code));

		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/valEmailOrPhone?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * @param Type
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getBanner(int Type)
			throws NetConnectionException, JSONException {
		// Type is the only pair and goes out as a decimal string, so Type = 2 is sent as "2". No
		// range check is made here.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Type", new Integer(Type).toString()));
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/getBanner?", nameValuePairs);
		return jsonobj;
	}
	
	/**注销登陆
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject loginout()
			throws NetConnectionException, JSONException {
		// Logging out sends an empty list, so the request built here carries no member or device
		// value.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/loginout?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * @param BookKey
	 * @param CommentKey
	 * @param Content
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject addCommentReply(int BookKey, int CommentKey,
			String Content) throws NetConnectionException, JSONException {
		// Both keys are sent, BookKey first and CommentKey second, then Content and an empty
		// "sign" pair.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"BookKey", new Integer(BookKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"CommentKey", new Integer(CommentKey).toString()));
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Content", Content));

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/addCommentReply?", nameValuePairs);

		return jsonobj;
	}
	
	
	/**
	 * @param CommentKey
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject pariseComment(int CommentKey) throws NetConnectionException, JSONException {
		// The endpoint string "BookHome/pariseComment?" must keep this exact spelling, since it is
		// passed through as written and forms the request URL.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"CommentKey", new Integer(CommentKey).toString()));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/pariseComment?", nameValuePairs);

		return jsonobj;
	}
	
	/**
	 * @param Platform
	 * @param Uid
	 * @param Name
	 * @param DeviceCode
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject platformlogin(String Platform, String Uid,
			String Name, String DeviceCode) throws NetConnectionException, JSONException {
		// All four values are Strings and are added unchanged, followed by an empty "sign" pair.
		// Unlike login, there is no password pair.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Platform", Platform));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Uid", Uid));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Name", Name));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"DeviceCode", DeviceCode));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/platformlogin?", nameValuePairs);

		return jsonobj;
	}
	
	
	/**
	 * @param OldPwd
	 * @param NewPwd
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject changePwd(String OldPwd, String NewPwd) throws NetConnectionException, JSONException {
		// OldPwd goes before NewPwd, and both are sent as plain string pairs with no comparison or
		// checks done here.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"OldPwd", OldPwd));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"NewPwd", NewPwd));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", ""));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/changePwd?", nameValuePairs);

		return jsonobj;
	}
	
	/**
	 * @param MemberKey
	 * @param Start
	 * @param Limit
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getCollectBookList(int MemberKey, int Start,
			int Limit) throws NetConnectionException, JSONException {
		// MemberKey comes first here, then Start and Limit, while getMemberBookList adds its
		// paging pairs before the member key.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"MemberKey", new Integer(MemberKey).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Start", new Integer(Start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Limit", new Integer(Limit).toString()));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/getCollectBookList?", nameValuePairs);

		return jsonobj;
	}
	
	/**
	 * @param KeyWord
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getSearchBookKeyWord(String KeyWord) throws NetConnectionException, JSONException {
		// Sends the caller's KeyWord as the only pair, whereas getSearchKeyWord sends none.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"KeyWord", KeyWord));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/getSearchBookKeyWord?", nameValuePairs);

		return jsonobj;
	}

	/**
	 * @param Start
	 * @param Limit
	 * @param MemberKey
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getMemberComment(int Start, int Limit, int MemberKey)
			throws NetConnectionException, JSONException {
		// Although it concerns a member, this call goes under the BookHome prefix. It sends Start,
		// Limit, then MemberKey.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Start", new Integer(Start).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Limit", new Integer(Limit).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"MemberKey", new Integer(MemberKey).toString()));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/getMemberComment?", nameValuePairs);

		return jsonobj;
	}

	/**
	 * Registers a device code by sending it as the single DeviceCode pair to Member/initdevice and
	 * returning the reply unchanged.
	 */
	public static JSONObject initdevice(String DeviceCode)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"DeviceCode", DeviceCode));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/initdevice?", nameValuePairs);
		return jsonobj;
	}

	/**
	 * Uses the same single DeviceCode pair as initdevice but a different Member endpoint, so the
	 * two differ only in the path string.
	 */
	public static JSONObject getDeviceState(String DeviceCode)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"DeviceCode", DeviceCode));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/getDeviceState?", nameValuePairs);
		return jsonobj;
	}

	/**
	 * Sends an empty parameter list to Member/getNewPostState and returns the reply as is.
	 */
	public static JSONObject getNewPostState() throws NetConnectionException,
			JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/getNewPostState?", nameValuePairs);
		return jsonobj;
	}

	/**
	 * The Java parameter is lowercase type, but the pair is named "Type", followed by DeviceCode.
	 * For example, type = 1 goes out as Type="1".
	 */
	public static JSONObject updateState(int type, String DeviceCode)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Type", new Integer(type).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"DeviceCode", DeviceCode));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Member/updateState?", nameValuePairs);
		return jsonobj;
	}

	
	/**
	 * Platform is an int here, while platformlogin takes it as a String; here it is converted, so
	 * 2 goes out as "2". VerCode is sent as the caller gives it.
	 */
	public static JSONObject getversioninfo(int Platform, String VerCode)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Platform", new Integer(Platform).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"VerCode", VerCode));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/getversioninfo?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * Builds a one-pair request from the int argument, turned into a decimal string, for
	 * BookHome/downBook.
	 */
	public static JSONObject downBook(int BookKey)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Platform", new Integer(BookKey).toString()));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "BookHome/downBook?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * 获取购书订单价格
	 * @param BookList
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getBillPrice(String BookList)
			throws NetConnectionException, JSONException {
		// BookList is one preformatted string built by the caller. It is neither parsed nor
		// checked here and goes to the Pay prefix.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"BookList", BookList));
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Pay/getBillPrice?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * @param PayPrice
	 * @param BookList
	 * @param Sign
	 * @param PayCode
	 * @param Mode
	 * @param PayType
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject iospay(int PayPrice, String BookList, String Sign,
			String PayCode, String Mode, int PayType)
			throws NetConnectionException, JSONException {
		// Six pairs are sent. PayPrice and PayType are ints turned into strings, and unlike most
		// methods here, Sign carries the caller's value instead of an empty string.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"PayPrice", new Integer(PayPrice).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"BookList", BookList));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Sign", Sign));
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"PayCode", PayCode));
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Mode", Mode));
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"PayType", new Integer(PayType).toString()));
		
		// The reply is returned without checking whether the payment was accepted, so the caller
		// must read the result from the JSON.
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Pay/iospay?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * @param BillNo
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject paycomplete(String BillNo)
			throws NetConnectionException, JSONException {
		// Only BillNo is sent. It is a String, so a bill number with leading zeros keeps them,
		// which an int conversion would drop.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"BillNo", BillNo));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Pay/paycomplete?", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getmemberprice()
			throws NetConnectionException, JSONException {
		// No pairs are added, so this request is just the Pay/getmemberprice path with an empty
		// list.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Pay/getmemberprice?", nameValuePairs);
		return jsonobj;
	}
	
	
	/**
	 * @param PayType
	 * @param PayCode
	 * @param MemberType
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject prepayopenmember(int PayType, String PayCode, int MemberType)
			throws NetConnectionException, JSONException {
		// PayType and MemberType are ints turned into strings, and PayCode is passed unchanged
		// between them, giving the order PayType, PayCode, MemberType.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"PayType", new Integer(PayType).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"PayCode", PayCode));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"MemberType", new Integer(MemberType).toString()));
		
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Pay/prepayopenmember?", nameValuePairs);
		return jsonobj;
	}
	
	
	/**
	 * @param BillNo
	 * @param PayPrice
	 * @param MemberType
	 * @param sign
	 * @param PayCode
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject openmember(String BillNo, int PayPrice, int MemberType, String sign, String PayCode)
			throws NetConnectionException, JSONException {
		// Five pairs go out in the order BillNo, PayPrice, MemberType, sign, PayCode. Here the
		// lowercase "sign" carries the caller's value instead of the empty string used elsewhere.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"BillNo", BillNo));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"PayPrice", new Integer(PayPrice).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"MemberType", new Integer(MemberType).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"sign", sign));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"PayCode", PayCode));

		JSONObject jsonobj = HttpClientUtils.requestByPost(BASEURL
				+ "Pay/openmember?", nameValuePairs);
		return jsonobj;
	}
}
