package com.valnenix.utils.ui;

import android.content.Context;

/**
 * The main activity as seen by the windows (Application.appMain).
 */
public interface AppMainInterface {
	// 切换主菜单页面
	void setDialog(String key);

	void setSubDialog(String dlgKey, boolean isFastRefresh);

	void showWindow(WindowsBase win);

	void closeWindow(WindowsBase win);

	void showMainMenu(boolean visible);

	WindowsBase getCurrentWindow();

	Context getAppContext();
}
