/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), an outside sign-in service that cannot be had
 * here: only the members the app calls.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
