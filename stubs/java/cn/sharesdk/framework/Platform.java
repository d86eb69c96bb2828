/*
 * Stand-in for ShareSDK's Platform (third-party sign-in). There is no login screen: showUser
 * answers onCancel unless a test called setTestIdentity for this platform; then that identity is
 * stored as the signed-in account and the answer is onComplete(ACTION_USER_INFOR), with getDb()
 * returning it. isValid() is true while an account is stored; removeAccount() clears it.
 * The listener is called at once on the caller's thread (the real SDK uses a worker thread): the
 * callers' listeners only log or call platformlogin, which starts its own thread, so they run
 * correctly either way, and the caller's thread keeps tests in order.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	/** Identity the sign-in of each platform returns, set by tests: name -> {userId, userName}. */
	private static final Map<String, String[]> testIdentities = new HashMap<String, String[]>();
	/** Signed-in accounts: name -> {userId, userName}. */
	private static final Map<String, String[]> accounts = new HashMap<String, String[]>();

	private final String name;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
	}

	/**
	 * Test hook: the identity a sign-in on the platform named platformName (e.g. QQ.NAME) returns
	 * from now on; a null userId makes sign-ins cancel again. Either way it signs that platform out.
	 */
	public static synchronized void setTestIdentity(String platformName, String userId, String userName) {
		accounts.remove(platformName);
		if (userId == null) {
			testIdentities.remove(platformName);
		} else {
			testIdentities.put(platformName, new String[] { userId, userName });
		}
	}

	public boolean isValid() {
		synchronized (Platform.class) {
			return accounts.containsKey(name);
		}
	}

	public void removeAccount() {
		synchronized (Platform.class) {
			accounts.remove(name);
		}
	}

	public PlatformDb getDb() {
		synchronized (Platform.class) {
			return new PlatformDb(accounts.get(name));
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	/** Signs in and reports the user's info; account is ignored (callers pass null). */
	public void showUser(String account) {
		String[] identity;
		synchronized (Platform.class) {
			identity = testIdentities.get(name);
			if (identity != null) {
				accounts.put(name, identity);
			}
		}
		if (listener == null) {
			return;
		}
		if (identity == null) {
			listener.onCancel(this, ACTION_USER_INFOR);
		} else {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
		}
	}
}
