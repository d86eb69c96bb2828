/* Stand-in for ShareSDK's Douban platform: only its name (the app hides it from sharing). */
package cn.sharesdk.douban;

public class Douban {
	public static final String NAME = "Douban";
}
