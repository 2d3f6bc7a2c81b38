/*
 * QHException for server-side failures; the caller's detail text is appended to a fixed message,
 * and the code is SERVER_INER_ERROR.
 */
package com.draritra.android.zbm.chsh.net;

import com.draritra.android.zbm.chsh.base.QHException;

public class ServerInerException extends QHException {
	private static final long serialVersionUID = 3882209557144315269L;
	
	public ServerInerException(String errMsg) {
		setErrorMessage("服务器内部错误！详细："+errMsg);
		setErrorCode("SERVER_INER_ERROR");
	}
}
