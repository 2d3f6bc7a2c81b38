/*
 * Sends a phone number, password and verification code to the server's factoryUserService_register
 * service on a background thread. run builds and posts the request, then sends the Handler one
 * Message. Its what is NET_REQUEST_CODE_OK when RESULT is 1, NET_REQUEST_CODE_ERROR with ERRORMSG
 * for any other result, or a timeout, connection or generic code when an exception is thrown. No
 * reply data comes back. startJob guards against a second start through jobState, and closeJob
 * marks the job finished and closes the HTTP client.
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

//注册的异步操作
public class RegistJob extends QHJob
{
	Activity activity = null;
	Handler mHandler = null;
	HttpClientPart httpClientPart = null;

	String QTSPHONEString = null; //手机号
	String QTSPASSWORDString = null; //密码
	String CODEString = null; //验证码

	public RegistJob(Activity ins, String QTSPHONEString, String QTSPASSWORDString, String CODEString, final Handler mHandler)
	{
		this.activity = ins;
		this.QTSPHONEString = QTSPHONEString;
		this.QTSPASSWORDString = QTSPASSWORDString;
		this.CODEString = CODEString;
		this.mHandler = mHandler;
	}

	@Override
	public void run()
	{
		Message message = new Message();
		Bundle dataBundle = new Bundle();

		// The client is created before the try, so closeJob can close it as soon as run has begun.
		httpClientPart = new HttpClientPart();
		try {

			Map DATA = new HashMap();
			DATA.put("QTSPHONE", QTSPHONEString); 			/* 手机号 */
			DATA.put("QTSPASSWORD", QTSPASSWORDString);
			// The code is sent under the key QTSVERIFYCODE.
			DATA.put("QTSVERIFYCODE", CODEString);
			String questData = StringUtil.buildRequest("factoryUserService_register", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			/******  发送请求   ******/
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// RESULT 1 is the only success value. The -1 fallback and any other number take the
			// error branch.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map dataMap = (Map) response.get("DATA");
			/****** 返回请求  ******/
			
			if (RESULT == 1) {//成功
				message.what = Constants.NET_REQUEST_CODE_OK;

			}
			else {//失败
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}

		} catch (SocketTimeoutException e) {//请求超时
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT; // 请求超时

		} catch (ConnectException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP; // 网络问题

		} catch (Exception e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE; // 程序异常
		}

		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}

	public void closeJob()
	{
		// State 2 makes startJob refuse to run this instance.
		this.jobState = 2;
		if (httpClientPart != null) httpClientPart.close();
	}

	public void startJob()
	{
		if (activity != null) {
			if (this.jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");

			}
			else if (this.jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");

			}
			else {
				// The state stays 1 after run returns, so a repeated startJob only logs and does
				// not resend the request.
				this.jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}

	public int getJobState()
	{
		return this.jobState;
	}
}
