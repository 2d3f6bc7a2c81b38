/*
 * An exception that carries a server error code and an error message, both strings set through
 * setters after construction.
 */
package com.draritra.android.zbm.chsh.base;

public class QHException extends Exception {
	private static final long serialVersionUID = 4415298305432387211L;

	private String errorMessage;
	private String errorCode;

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
