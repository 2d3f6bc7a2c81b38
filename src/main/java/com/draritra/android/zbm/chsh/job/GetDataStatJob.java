/*
 * Requests order statistics from the app server with service orderService_statOrder for a role and
 * a time, on a background thread, and reports to a Handler. startJob sets the inherited jobState
 * to 1 and runs run on a new thread. run posts the request, then sends one Message whose what
 * field holds the outcome and whose Bundle holds the reply's DATA as JSON on success or ERRORMSG
 * on a failed reply. closeJob sets jobState to 2 and closes the HTTP client, but run does not
 * consult the state before sending.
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

public class GetDataStatJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;
	private String ROLE;
	private String TIME;

	public GetDataStatJob(Activity activity, String ROLE, String TIME,
			Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.ROLE = ROLE;
		this.TIME = TIME;
	}

	@Override
	public void run() {
		// 返回结果码
		Message message = new Message();
		// 返回值容器
		Bundle dataBundle = new Bundle();

		// Assigned only here, so closeJob before this line has nothing to close.
		httpClientPart = new HttpClientPart();

		try {
			Map DATA = new HashMap();
			DATA.put("ROLE", ROLE);
			DATA.put("TIME", TIME);

			// 构造请求格式串
			String questData = StringUtil.buildRequest("orderService_statOrder",
					DATA, activity);
			// 提交url
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// 发送请求报文
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// With fallback -1, a missing or unreadable RESULT never equals 1 and goes to the
			// error branch.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map data = (Map) response.get("DATA");

			if (RESULT == 1) {
				// 请求成功
				message.what = Constants.NET_REQUEST_CODE_OK;
				// Only the DATA part of the reply is forwarded, serialized to a JSON string
				// because the Bundle holds strings here.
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
		// Sent even after closeJob, since nothing here checks jobState.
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
	 * A non-null activity is required; a running or finished job is not restarted, only logged.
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
