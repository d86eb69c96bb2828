package com.valnenix.config;

/**
 * Messages shown when a server call fails.
 */
public class Text {
	/**
	 * Shown when a call throws NetConnectionException. ParseFault is shown when a call throws
	 * JSONException.
	 */
	public static final String NetConnectFault = "网络连接失败，请检查网络";
	public static final String ParseFault = "数据解析错误";
}
