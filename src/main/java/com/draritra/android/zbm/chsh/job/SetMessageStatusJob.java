/*
 * Marks one user message as read by sending its id with ROLE=FACTORY as a
 * userInformationService_readInformation request on a background thread, then reports to the
 * Handler. The Message's what holds a Constants code, and its Bundle holds the response DATA as
 * JSON on success or ERRORMSG on failure. startJob starts run() on a new Thread unless activity is
 * null or jobState is 1 or 2. closeJob sets jobState to 2 and closes any HTTP client that run has
 * created.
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

/**
 * 设置消息已读业务
 * 
 **/
public class SetMessageStatusJob extends QHJob {
	Handler mHandler;// 主线程消息处理器
	Activity activity;
	HttpClientPart httpClientPart = null;
	String userinformationid;// 消息的id

	/**
	 * Leaves userinformationid null, so run sends QTSUSERINFORMATIONID with a null value, which
	 * HashMap accepts without error.
	 */
	public SetMessageStatusJob(Activity activity, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
	}

	public SetMessageStatusJob(Activity activity, String userinformationid,Handler mHandler) {
		this.activity = activity;
		this.userinformationid = userinformationid;
		this.mHandler = mHandler;
	}


	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		// The client is created at the start of run, so a closeJob call before the thread runs
		// finds null and only sets jobState.
		httpClientPart = new HttpClientPart();
		try {
			Log.i("yhl","set infomations status 已读");
			// 请求数据
			Map DATA = new HashMap();
			DATA.put("QTSUSERINFORMATIONID", userinformationid);
			DATA.put("ROLE", "FACTORY");
			String questData = StringUtil.buildRequest(
					"userInformationService_readInformation", DATA, activity);// 数据请求包；
			String url = activity.getString(R.string.APP_SERVER_LOC);
			Map response = httpClientPart.post(url, questData);// json返回数据处理
			// 返回数据结果处理
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));// 错误描述
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);// 错误代码

			Map dataMap = (Map) response.get("DATA");
			// Only RESULT 1 is success; any other value, including the -1 fallback, is treated as
			// an error.
			if (1 == RESULT) {
				message.what = Constants.NET_REQUEST_CODE_OK;
				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));
			} else {
				// 获取失败
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		}catch (ConnectException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} 
		catch (Exception e) {
			e.printStackTrace();
			// 服务器错误 未知异常
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		} 
		// Reached on every branch, so each run posts one Message; after an exception its Bundle is
		// empty.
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
		if (activity == null) {
			return;
		} else {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
				return;
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
				return;
			}
			jobState = 1;
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	public int getJobState() {
		return jobState;
	}
}
