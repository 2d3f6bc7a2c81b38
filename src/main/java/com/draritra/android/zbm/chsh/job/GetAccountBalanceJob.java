/*
 * Requests the factory role's revenue cash total on a background thread and reports it to a
 * caller-supplied Handler. startJob runs run on a new thread once per object. run posts a request
 * whose only input is ROLE, then sends NET_REQUEST_CODE_OK with the reply's DATA as JSON,
 * NET_REQUEST_CODE_ERROR with ERRORMSG, or a network failure code. closeJob marks the job closed
 * and closes the client, and getJobState exposes the state.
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

public class GetAccountBalanceJob extends QHJob {
	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;

	public GetAccountBalanceJob(Activity activity, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		// 用于通知界面线程的句柄
		Message message = new Message();
		// 用于存放数据
		Bundle dataBundle = new Bundle();

		// Made before the try, so a closeJob call during post has a client to close.
		httpClientPart = new HttpClientPart();

		try {
			// 接口需要的输入数据
			Map DATA = new HashMap();
			DATA.put("ROLE", "FACTORY");

			// 组合请求数据
			String questData = StringUtil.buildRequest(
					"revenueService_sumRevenueCash", DATA, activity);
			// 服务器地址
			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt((response.get("RESULT")),
					-1);
			Map data = (Map) response.get("DATA");

			if (RESULT == 1) {
				message.what = Constants.NET_REQUEST_CODE_OK;
				// The reply's DATA map is converted to a JSON string under the bundle's DATA key;
				// a missing DATA entry reaches mapToJson as null.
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
		// The message is sent whether or not closeJob has run in the meantime.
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
