/*
 * Fetches one page of agent requests for the factory role and reports the result to a
 * caller-supplied Handler. startJob runs run on a new thread once per object. run posts TYPE, SIZE
 * and PAGE, then sends a Constants code, with the reply's DATA as JSON on success or ERRORMSG on a
 * server error. closeJob marks the job closed and closes the HTTP client, and getJobState exposes
 * the state.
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

public class GetApplicationJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;
	/**
	 * TYPE, SIZE and PAGE are kept as strings and sent unparsed, TYPE under the key
	 * QTNAGENTREQSTATUS. For example, PAGE "2" and SIZE "10" go out exactly as those texts, with
	 * no range check here.
	 */
	String TYPE;
	String SIZE;
	String PAGE;

	public GetApplicationJob(Activity activity, String TYPE, String SIZE,
			String PAGE, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.TYPE = TYPE;
		this.SIZE = SIZE;
		this.PAGE = PAGE;

	}

	@Override
	public void run() {

		// 用于通知界面线程的句柄
		Message message = new Message();
		// 用于存放数据
		Bundle dataBundle = new Bundle();

		httpClientPart = new HttpClientPart();

		try {
			Log.i("DevInfo", "get noread");
			// 接口需要的输入参数
			Map DATA = new HashMap();

			DATA.put("ROLE", "FACTORY");
			DATA.put("QTNAGENTREQSTATUS", TYPE);
			DATA.put("SIZE", SIZE);

			DATA.put("PAGE", PAGE);

			// 组合请求数据
			String questData = StringUtil.buildRequest(
					"agentReqService_fetchAgentReqList", DATA, activity);

			// 服务器地址
			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt((response.get("RESULT")),
					-1);
			Map data = (Map) response.get("DATA");

			if (RESULT == 1) {
				message.what = Constants.NET_REQUEST_CODE_OK;
				dataBundle.putString("DATA", StringUtil.mapToJson(data));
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
		// Sent even if closeJob ran meanwhile, so a caller that starts a newer page job can still
		// receive this older job's reply.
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
			// Setting state 1 before the thread starts makes a second startJob on this object log
			// instead of launching another request.
			jobState = 1;
			Thread thread = new Thread(this);
			thread.start();
		}

	}

	public int getJobState() {
		return jobState;
	}

}
