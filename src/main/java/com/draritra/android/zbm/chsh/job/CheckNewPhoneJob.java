/*
 * Sends a verification code and a new phone number as a factoryUserService_changePhone request on
 * a worker thread and reports the result to the caller's Handler. The constructor takes the code
 * before the phone, the reverse of CheckFogetPassJob, so swapped arguments would send the number
 * as the code. run creates the HTTP client before the try, builds and posts the request, and turns
 * the reply or exception into one Message. closeJob sets jobState to 2 and closes that client,
 * while startJob and getJobState use the same inherited values: 1 once started, 2 once closed.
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
public class CheckNewPhoneJob extends QHJob{

	Activity activity;
	HttpClientPart httpClientPart = null;
	String QTSVERIFYCODEString;
	String phone;
	Handler mHandler;

	public CheckNewPhoneJob(Activity activity,String QTSVERIFYCODEString,String phone,Handler mHandler) {
		
		this.activity=activity;
		this.QTSVERIFYCODEString=QTSVERIFYCODEString;
		this.mHandler=mHandler;
		this.phone=phone;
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
				DATA.put("QTSPHONE", phone);
			
				questData = StringUtil.buildRequest("factoryUserService_changePhone", DATA, activity);
				
				

				
				String url = activity.getString(R.string.APP_SERVER_LOC);
				Map response = httpClientPart.post(url, questData);
				String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
				int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
				Map data = (Map) response.get("DATA");
				// A success Message carries an empty Bundle; only failures add ERRORMSG, taken
				// from the reply through notNull.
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
			// Reached after the try or any catch, so each run sends one Message; when an exception
			// was caught the Bundle is still empty.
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
