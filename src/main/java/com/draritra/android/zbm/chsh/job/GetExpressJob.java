/*
 * Fetches the express list from the app server on a background thread and reports it to a Handler.
 * Its only request field is the fixed ROLE FACTORY, so every run sends the same request. startJob
 * sets the inherited jobState to 1 and runs run on a new thread; run posts
 * expressService_fetchExpressList and sends one Message with a result code in what, plus DATA as
 * JSON on success or ERRORMSG on a failed reply. closeJob sets jobState to 2 and closes the HTTP
 * client.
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

public class GetExpressJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;

	public GetExpressJob(Activity activity, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		// 返回结果码
		Message message = new Message();
		// 返回值容器
		Bundle dataBundle = new Bundle();

		// Created per run, so it is null until run starts and closeJob skips it then.
		httpClientPart = new HttpClientPart();

		try {
			Map DATA = new HashMap();
			DATA.put("ROLE", "FACTORY");
			// 构造请求格式串
			String questData = StringUtil.buildRequest(
					"expressService_fetchExpressList", DATA, activity);
			// 提交url
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// 发送请求报文
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// The -1 fallback differs from 1, so a missing or unreadable RESULT is treated as a
			// failed request.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map data = (Map) response.get("DATA");

			if (RESULT == 1) {
				// 请求成功
				message.what = Constants.NET_REQUEST_CODE_OK;
				// Only the reply's DATA part is passed on, as a JSON string under key DATA.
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
		// No state check here, so a closed job still delivers its message.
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
	 * Requires a non-null activity; states 1 and 2 only log, so each instance runs at most once.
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

	public int getJobState() {
		return jobState;
	}

}
