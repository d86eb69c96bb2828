/*
 * Stand-in for ShareSDK's PlatformDb: the signed-in account of a stand-in Platform
 * (all null when none; no avatar, so getUserIcon is "").
 */
package cn.sharesdk.framework;

public class PlatformDb {
	private final String userId;
	private final String userName;

	PlatformDb(String[] account) {
		userId = account == null ? null : account[0];
		userName = account == null ? null : account[1];
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return "";
	}
}
