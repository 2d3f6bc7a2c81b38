package com.draritra.android.zbm.chsh.base;

import android.app.Application;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.db.DAO;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class QHApp extends Application {
	private static QHApp qhApp = null;

	private IWXAPI wxApi = null;

	/**
	 * The push registration id sent at login. No push service is registered, so it stays empty.
	 */
	private String pushToken = "";

	@Override
	public void onCreate() {
		super.onCreate();
		qhApp = this;
		// The download jobs write into the project's temp and cache folders.
		DAO.makeProjectDir();
		wxApi = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID);
	}

	public static QHApp getQhApp() {
		return qhApp;
	}

	public IWXAPI getWxApi() {
		return wxApi;
	}

	public String getPushToken() {
		return pushToken;
	}
}
