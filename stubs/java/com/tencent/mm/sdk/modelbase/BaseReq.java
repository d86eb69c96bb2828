/* Stand-in for the WeChat SDK's BaseReq: a request sent with IWXAPI.sendReq (see WXAPIFactory). */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here, unlike the SDK's BaseReq, which declares getType and checkArgs.
 */
public abstract class BaseReq {
}
