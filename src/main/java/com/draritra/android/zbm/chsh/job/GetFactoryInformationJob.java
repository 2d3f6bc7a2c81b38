/*
 * Loads the factory user's details from the app server on a background thread and reports them to
 * a Handler. The request map stays empty, so only the service name
 * factoryUserService_getFactoryUser distinguishes it. startJob sets the inherited jobState to 1
 * and runs run on a new thread; run sends one Message with a result code in what, plus DATA as
 * JSON on success or ERRORMSG on a failed reply. closeJob sets jobState to 2 and closes the client
 * if run has created it.
 */
package com.draritra.android.zbm.chsh.job;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHJob;
import com.draritra.android.zbm.chsh.net.HttpClientPart;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class GetFactoryInformationJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;

	public GetFactoryInformationJob(Activity activity, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {

		Map DATA = new HashMap();
		Message message = new Message();
		Bundle dataBundle = new Bundle();

		try {
			String questData = StringUtil.buildRequest(
					"factoryUserService_getFactoryUser", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// Created only after the request string and URL are built, so if either step throws,
			// the field stays null and closeJob has nothing to close.
			httpClientPart = new HttpClientPart();
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// With fallback -1, an unreadable RESULT is never 1 and is reported as an error.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map data = (Map) response.get("DATA");

			if (RESULT == 1) {
				// 请求成功
				message.what = Constants.NET_REQUEST_CODE_OK;
				// On success the reply's DATA map goes to the receiver as JSON under key DATA;
				// exceptions leave the Bundle empty.
				dataBundle.putString("DATA", StringUtil.mapToJson(data));
			} else {
				// 请求失败
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		} catch (ConnectException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		}
		message.setData(dataBundle);
		// Sent even if closeJob ran meanwhile, since jobState is not checked.
		mHandler.sendMessage(message);

	}

	public void closeJob() {
		// 2: 已结束
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	/**
	 * Starts only from the initial state with a non-null activity; otherwise it logs or does
	 * nothing.
	 */
	public void startJob() {
		if (activity != null) {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
			} else {
				// 1: 运行中
				jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}

}
