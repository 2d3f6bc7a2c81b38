/*
 * Saves a single factory field. run puts one key/value pair, chosen by the caller, into a
 * factoryService_saveFactory request, sends it on a background thread and reports the result code
 * to the Handler. startJob starts run() on a new Thread unless activity is null or jobState is 1
 * or 2. closeJob sets jobState to 2 and closes the HTTP client once run has created it.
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
 * 保存工厂单项信息业务
 */
public class SaveInformationJob extends QHJob {
	Handler mHandler;// 主线程消息处理器
	Activity activity;
	HttpClientPart httpClientPart = null;
	String infor;
	String field;

	/**
	 * field becomes the request key and infor its value, so the caller picks which server field
	 * this updates; the key comes before the value in the argument list.
	 */
	public SaveInformationJob(Activity activity,String field, String infor, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.infor = infor;
		this.field = field;
		

	}

	@Override
	public void run() {
		// 请求数据
		Map DATA = new HashMap();
		DATA.put(field, infor);

		Message message = new Message();
		Bundle dataBundle = new Bundle();

		try {
			String questData = StringUtil.buildRequest("factoryService_saveFactory",
					DATA, activity);// 数据请求包；
			String url = activity.getString(R.string.APP_SERVER_LOC);

			// The client is created after buildRequest and getString, so a failure in either
			// leaves httpClientPart null for closeJob.
			httpClientPart = new HttpClientPart();
			Map response = httpClientPart.post(url, questData);// json返回数据处理
																// 返回数据结果处理
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));// 错误描述

			// Only RESULT 1 is success, and no response DATA is passed on; a failure carries
			// ERRORMSG.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);// 错误代码

			if (1 == RESULT) {
				message.what = Constants.NET_REQUEST_CODE_OK;
			} else {
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		}catch (ConnectException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			e.printStackTrace();
			// 服务器错误 未知异常
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		} 
		// Every branch reaches here; the exception branches post an empty Bundle.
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
			Thread thread = new Thread(this);// 开启线程
			thread.start();// 开始
		}
	}
}
