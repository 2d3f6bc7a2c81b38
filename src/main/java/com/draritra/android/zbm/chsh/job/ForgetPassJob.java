/*
 * Asks the server to reset a factory user's password for a phone number, running the request on a
 * background thread and reporting to a caller-supplied Handler. startJob starts run once per
 * object. run creates the HTTP client before its try block, posts the phone and new password, and
 * sends one of the Constants codes, with ERRORMSG only on a server error. closeJob and getJobState
 * let the caller end the job and read its state.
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

public class ForgetPassJob extends QHJob {
	HttpClientPart httpClientPart = null;
	Activity activity;
	String PHONE;
	String NEWPASS;
	Handler mHandler;

	/**
	 * PHONE is sent as QTSPHONE and NEWPASS as QTSPASSWORD; neither value is checked here.
	 */
	public ForgetPassJob(Activity activity, String PHONE, String NEWPASS,
			Handler mHandler) {
		this.activity = activity;
		this.NEWPASS = NEWPASS;
		this.PHONE = PHONE;
		this.mHandler = mHandler;

	}

	@Override
	public void run() {
		// 用于通知界面线程的句柄
		Message message = new Message();
		// 用于存放数据
		Bundle dataBundle = new Bundle();

		// Created before the try, so closeJob finds a client to close as soon as run has started.
		httpClientPart = new HttpClientPart();

		try {
			// 接口需要的输入数据
			Map DATA = new HashMap();
			DATA.put("QTSPHONE", PHONE);
			DATA.put("QTSPASSWORD", NEWPASS);
			// 组合请求数据
			String questData = StringUtil.buildRequest(
					"factoryUserService_forgetPassword", DATA, activity);
			// 服务器地址
			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt((response.get("RESULT")),
					-1);
			Map data = (Map) response.get("DATA");

			// Success puts nothing in the bundle: the caller learns only NET_REQUEST_CODE_OK, and
			// the DATA map read above is not passed on.
			if (RESULT == 1) {
				message.what = Constants.NET_REQUEST_CODE_OK;
			} else {
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// 连接超时
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT;

		} catch (ConnectException e) {
			e.printStackTrace();
			// 没有网络连接
			message.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		}

		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (this.activity == null) {
			return;
		}
		if (jobState == 2) {
			Log.e("LoginBI", "LoginBI have overed!");
		} else if (jobState == 1) {
			Log.e("LoginBI", "LoginBI is running!");
		} else {
			jobState = 1;
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	public int getJobState() {
		return jobState;
	}

}
