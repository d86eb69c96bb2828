/*
 * Holds process-wide state for the app in one lazily created instance: login and user fields,
 * cart, shelves, banners and network status. It also keeps a registry of download tasks, each a
 * map with keys bookcode and thread. Nothing here synchronizes access.
 */
package com.valnenix.ebook.data;

import com.valnenix.ebook.bookhome.DownLoadImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {
	private static Data data = null;

	// 是否已登录
	public boolean isLogin = false;
	public String LoginWay = "";
	public int VipType;
	public String DeviceId;
	public int IsFirstLogin = 0;
	// 图片
	public Map mapImgData = new HashMap();
	// 登陆用户
	public Map mapUser = new HashMap();
	// 购物车
	public List ListCarBook = new ArrayList();

	// 我的书架
	public List listBm = new ArrayList();

	// 本地
	public List listMc = new ArrayList();

	public static Data getInstance() {
		// The instance is created on the first call and the same one is returned afterwards.
		if (data == null) {
			data = new Data();
		}
		return data;
	}

	// 网络状态是否可用
	public boolean isNetAvailable = false;

	// 顶部图片
	public List listBanner = new ArrayList();

	// 下载任务集合
	public List listThread = new ArrayList();

	public static boolean iSBuy = false;
	public String name;
	public int sex;
	public String birthday;
	public String usericonaddr;
	public int type;
	public int MemberKey;

	public int mainkey;

	// 添加
	public void addThread(int bookcode, DownLoadImp downLoadImp) {
		// Nothing checks for an existing entry, so the same bookcode can be registered more than
		// once.
		Map map = new HashMap();
		map.put("bookcode", bookcode);
		map.put("thread", downLoadImp);
		listThread.add(map);
	}

	public void delThread(int bookcode) {
		// The loop does not stop at a match, so the last matching index wins. With matches at 1
		// and 3, only index 3 is removed.
		int sel = -1;
		for (int i = 0; i < listThread.size(); i++) {
			Map map = (Map) listThread.get(i);
			// The value is unboxed as an Integer, so every entry must have the shape addThread
			// gives it.
			int _bookcode = (Integer) map.get("bookcode");
			if (bookcode == _bookcode) {
				sel = i;
			}
		}
		if (sel >= 0) {
			listThread.remove(sel);
		}
	}

	public Map getThread(int bookcode) {
		Map map = null;
		for (int i = 0; i < listThread.size(); i++) {
			map = (Map) listThread.get(i);
			int _bookcode = (Integer) map.get("bookcode");
			// Returns the first matching entry, which is the earliest one added for that bookcode.
			if (bookcode == _bookcode)
				return map;
		}
		return null;
	}
}
