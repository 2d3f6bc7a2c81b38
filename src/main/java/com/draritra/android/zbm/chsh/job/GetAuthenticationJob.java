/*
 * Retrieves the factory user's certification details on a background thread and reports them to a
 * caller-supplied Handler. The request carries no input fields, only the service name, which
 * buildRequest receives along with the activity. startJob starts run once per object. run posts
 * the request, then sends NET_REQUEST_CODE_OK with DATA as JSON, NET_REQUEST_CODE_ERROR with
 * ERRORMSG, or a network failure code. closeJob marks the job closed and closes the client if run
 * has created it.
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

public class GetAuthenticationJob extends QHJob {
	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;

	public GetAuthenticationJob(Activity activity, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {

		// 接口需要的输入参数
		Map DATA = new HashMap();
		// 用于通知界面线程的句柄
		Message message = new Message();
		// 用于存放数据
		Bundle dataBundle = new Bundle();
		// DATA is empty at this point, so this log prints {} on every run.
		Log.i("DevTrace", "data = " + DATA);
		try {

			// 组合请求数据
			String questData = StringUtil.buildRequest(
					"factoryUserService_getCertification", DATA, activity);

			// 服务器地址
			String url = activity.getString(R.string.APP_SERVER_LOC);

			// The client is created only after the request is built, so a closeJob before this
			// point finds it null and only marks the state.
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

}
