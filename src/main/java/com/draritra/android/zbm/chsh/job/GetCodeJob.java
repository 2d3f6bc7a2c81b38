/*
 * Asks the app server to send a verification code to one phone number on a background thread and
 * reports the outcome to a Handler. startJob moves the inherited jobState to 1 and runs run on a
 * new thread. run posts a factoryUserService_sendVerifyCode request and sends one Message whose
 * what field carries the result code. closeJob sets jobState to 2 and closes the HTTP client that
 * run created, so a job can be started at most once.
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

public class GetCodeJob extends QHJob {

	/**
	 * Assigned only inside run, so a closeJob call before run has reached that line finds null and
	 * only changes the state.
	 */
	HttpClientPart httpClientPart = null;
	Activity activity;
	String QTSPHONEString;
	Handler mHandler;

	public GetCodeJob(Activity activity, String QTSPHONEString,
			Handler mHandler) {
		this.activity = activity;
		this.QTSPHONEString = QTSPHONEString;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		// 返回结果码
		Message message = new Message();
		// 返回值容器
		Bundle dataBundle = new Bundle();

		httpClientPart = new HttpClientPart();

		try {
			Map DATA = new HashMap();
			// The phone number is the only request field and is put into the map exactly as the
			// caller passed it.
			DATA.put("QTSPHONE", QTSPHONEString);

			// 构造请求格式串
			String questData = StringUtil.buildRequest(
					"factoryUserService_sendVerifyCode", DATA, activity);
			// 提交url
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// 发送请求报文
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// The fallback -1 is not 1, so a result that parseInt cannot read lands in the error
			// branch.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map map = (Map) response.get("DATA");

			// Success carries no payload: the Bundle stays empty and only message.what tells the
			// receiver the code was sent.
			if (RESULT == 1) {
				// 请求成功
				message.what = Constants.NET_REQUEST_CODE_OK;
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
		// Sent on every path that reaches here, even if closeJob ran while the request was in
		// flight.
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
	 * With a null activity the call does nothing and logs nothing; in state 1 or 2 it only logs,
	 * so a finished job needs a new instance.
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
