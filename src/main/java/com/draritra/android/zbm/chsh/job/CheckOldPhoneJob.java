/*
 * Submits a single verification code as a factoryUserService_checkChangePhoneCode request on a
 * worker thread and reports the server's verdict to the caller's Handler. No phone number is sent,
 * only the code. run creates the HTTP client before the try, posts the request to the
 * APP_SERVER_LOC URL and turns the reply or exception into one Message. closeJob sets jobState to
 * 2 and closes the client. startJob starts a thread only while jobState is neither 1 nor 2, and
 * getJobState lets callers read it.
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

//更换绑定的手机
public class CheckOldPhoneJob extends QHJob{
	Activity activity;
	HttpClientPart httpClientPart = null;
	String QTSVERIFYCODEString;
	
	Handler mHandler;

	public CheckOldPhoneJob(Activity activity,String QTSVERIFYCODEString,Handler mHandler) {
		
		this.activity=activity;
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
				DATA.put("QTSVERIFYCODE", QTSVERIFYCODEString);
			
				questData = StringUtil.buildRequest("factoryUserService_checkChangePhoneCode", DATA, activity);
		 
				
				String url = activity.getString(R.string.APP_SERVER_LOC);
				Map response = httpClientPart.post(url, questData);
				String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
				int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
				Map data = (Map) response.get("DATA");
				// RESULT 1 gives the OK code with an empty Bundle; any other value, including the
				// -1 default, gives the error code plus ERRORMSG.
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
				// With a null activity nothing happens and nothing is logged; run needs the
				// activity both for the request and for the URL.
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
