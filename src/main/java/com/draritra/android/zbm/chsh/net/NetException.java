/*
 * Preset QHException for network failures, carrying a fixed user-facing message and the code
 * NET_ERROR.
 */
package com.draritra.android.zbm.chsh.net;

import com.draritra.android.zbm.chsh.base.QHException;

public class NetException extends QHException {
	private static final long serialVersionUID = -4982642693198702022L;
	
	public NetException() {
		setErrorMessage("网络连接失败！");
		setErrorCode("NET_ERROR");
	}
}
