/*
 * Reuses the phone recovery step and only relabels the destination address.
 */
package com.valnenix.ebook.user;

/**
 * 邮箱找回密码第二步：同 RetrievePassMb（服务器把验证码发到邮箱），只是显示邮箱地址。
 */
public class RetrievePassEm extends RetrievePassMb {
	@Override
	String showWay(String Etuseway) {
		return "邮箱["+Etuseway+"]";
	}
}
