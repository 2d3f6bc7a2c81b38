/*
 * QHException for failed authentication, with a fixed prompt to log in again and the code
 * UNLOGIN_ERROR.
 */
package com.draritra.android.zbm.chsh.net;

import com.draritra.android.zbm.chsh.base.QHException;

public class UnloginedException extends QHException {
	private static final long serialVersionUID = -4530694924564805262L;
	
	public UnloginedException() {
		setErrorMessage("身份验证失败！请重新登陆！");
		setErrorCode("UNLOGIN_ERROR");
	}
}
