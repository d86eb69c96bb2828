/* Stand-in for ShareSDK's KaiXin platform: only its name (the app hides it from sharing). */
package cn.sharesdk.kaixin;

public class KaiXin {
	public static final String NAME = "KaiXin";
}
