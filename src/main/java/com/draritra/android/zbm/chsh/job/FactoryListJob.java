/*
 * Fetches the factory list for the DTB role, filtered by a factory name, on a background thread
 * and reports the outcome to a Handler chosen by the caller. startJob launches run once per
 * object. run posts the request, maps the reply or a network failure to a Constants code with DATA
 * as JSON or ERRORMSG in the bundle, and sends it unless closeJob has marked the job closed.
 * closeJob also closes the HTTP client if run has created it.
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

public class FactoryListJob extends QHJob {
	HttpClientPart httpClientPart = null;
	Activity activity;

	/**
	 * Sent as QTSFACTORYNAME and put into the request map unchanged, null included.
	 */
	String QTSFACTORYNAMEString;

	Handler mHandler;

	public FactoryListJob(Activity activity, String QTSFACTORYNAMEString,
			Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.QTSFACTORYNAMEString = QTSFACTORYNAMEString;

	}

	@Override
	public void run() {
		// 接口需要的输入参数
		Map DATA = new HashMap();
		DATA.put("ROLE", "DTB");
		DATA.put("QTSFACTORYNAME", QTSFACTORYNAMEString);

		// 用于通知界面线程的句柄
		Message message = new Message();
		// 用于存放数据
		Bundle dataBundle = new Bundle();
		// Request building and the server address lookup sit inside the try, so a failure there is
		// reported as NET_REQUEST_CODE_UNKOWN_SERVICE instead of escaping the thread.
		try {

			// 组合请求数据
			String questData = StringUtil.buildRequest(
					"factoryService_listFactory", DATA, activity);

			// 服务器地址
			String url = activity.getString(R.string.APP_SERVER_LOC);

			httpClientPart = new HttpClientPart();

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
		// The state check comes after the catch blocks, so a job closed while post was running
		// sends nothing, whatever code the interrupted call produced.
		message.setData(dataBundle);
		// A job closed for a newer request reports nothing.
		if (jobState != 2) {
			mHandler.sendMessage(message);
		}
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

}
