/*
 * Requests order statistics from the app server with service orderService_statOrderDay for a given
 * role, time and type, on a background thread, and hands the outcome to a Handler as one Message.
 * startJob sets the inherited jobState to 1 and runs run on a new thread. run posts the request
 * and maps the reply or the exception to message.what. On success the Bundle gets the reply's DATA
 * map as JSON; on a failed reply it gets ERRORMSG. closeJob sets jobState to 2, which run checks
 * before sending, and closes the HTTP client.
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

public class GetDataStatDetailsJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;
	private String ROLE;
	private String TIME;
	private String TYPE;

	public GetDataStatDetailsJob(Activity activity, String ROLE, String TIME,
			String TYPE, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.ROLE = ROLE;
		this.TIME = TIME;
		this.TYPE = TYPE;
	}

	@Override
	public void run() {
		// 返回结果码
		Message message = new Message();
		// 返回值容器
		Bundle dataBundle = new Bundle();

		// Created per run, so closeJob can only close it once run has started.
		httpClientPart = new HttpClientPart();

		try {
			Map DATA = new HashMap();
			DATA.put("ROLE", ROLE);
			DATA.put("TIME", TIME);
			DATA.put("TYPE", TYPE);

			// 构造请求格式串
			String questData = StringUtil.buildRequest(
					"orderService_statOrderDay", DATA, activity);
			// 提交url
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// 发送请求报文
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// A RESULT that parseInt cannot read becomes -1, which is not 1, so it is reported as
			// an error.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map data = (Map) response.get("DATA");

			if (RESULT == 1) {
				// 请求成功
				message.what = Constants.NET_REQUEST_CODE_OK;
				// The receiver reads the key DATA on success and ERRORMSG on failure; the catch
				// branches leave the Bundle empty and rely on message.what alone.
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
		// A job closed for a newer request reports nothing.
		if (jobState != 2) {
			mHandler.sendMessage(message);
		}
	}

	public void closeJob() {
		// 2: 已结束
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	/**
	 * Starts only from the initial state with a non-null activity; state 1 or 2 just logs, so each
	 * instance serves one request.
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
