/*
 * Checks a phone number and a verification code with the server through
 * factoryUserService_checkForgetPasswordCode on a worker thread and reports the verdict to the
 * caller's Handler. On success the Message carries only the OK what code with an empty Bundle;
 * failures carry ERRORMSG or a network error code. The HTTP client is created at the start of run,
 * before the try, so closeJob can close it even if building the request fails. startJob runs the
 * job while jobState is not 1 or 2, and getJobState exposes that state.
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

//验证忘记密码提交的验证码是否正确
public class CheckFogetPassJob extends QHJob{
	Activity activity;
	String  QTSPHONE;
	String QTSVERIFYCODEString;
	Handler mHandler;
	HttpClientPart httpClientPart = null;

	public CheckFogetPassJob(Activity activity,String  QTSPHONE,String QTSVERIFYCODEString,Handler mHandler) {

		
		this.activity=activity;
		this.QTSPHONE=QTSPHONE;
		this.QTSVERIFYCODEString=QTSVERIFYCODEString;
		this.mHandler=mHandler;
}
		@Override
		public void run() {
			Message message = new Message();
			Bundle dataBundle = new Bundle();
			String questData;
			httpClientPart = new HttpClientPart();
			try {
				Map DATA = new HashMap();

				// The phone goes under QTSPHONE and the code under QTSVERIFYCODE, matching the
				// constructor's argument order of phone then code.
				DATA.put("QTSPHONE", QTSPHONE);
				DATA.put("QTSVERIFYCODE", QTSVERIFYCODEString);
				
				questData = StringUtil.buildRequest("factoryUserService_checkForgetPasswordCode", DATA, activity);
				String url = activity.getString(R.string.APP_SERVER_LOC);
				Map response = httpClientPart.post(url, questData);
				String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
				int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
				Map data = (Map) response.get("DATA");
				// Success puts nothing in the Bundle; the receiver learns the verdict from
				// message.what only.
				if (RESULT == 1) {
					message.what = Constants.NET_REQUEST_CODE_OK;
				} else {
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
			mHandler.sendMessage(message);

			}

			public void closeJob() {
				jobState = 2;
				if (httpClientPart != null)
					httpClientPart.close();
				}

				public void startJob() {
					if (activity != null) {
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

			public int getJobState()
			{
				return jobState;
			}

}
