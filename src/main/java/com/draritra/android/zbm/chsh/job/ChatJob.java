/*
 * Asks the server for the factoryUserService_getList data on a worker thread and passes the result
 * to the caller's Handler. startJob starts run only when the inherited jobState is not 1 or 2.
 * closeJob sets jobState to 2 and closes the HTTP client if run has made one. The outcome arrives
 * as one Message whose what code marks success, a server error, a timeout, a refused connection or
 * any other failure.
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

/*
 * 
 * 聊天
 * */
public class ChatJob extends QHJob{
	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	
	public ChatJob(Activity activity,Handler mHandler)
	{
		this.activity=activity;
		this.mHandler = mHandler;
	}
	
	
	@Override
	public void run() {
		// No parameters are added; the request is built from the service name, this empty map and
		// the activity.
		Map DATA = new HashMap();
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		String questData;
		try {
			questData = StringUtil.buildRequest("factoryUserService_getList", DATA, activity);

			String url = activity.getString(R.string.APP_SERVER_LOC);
			httpClientPart = new HttpClientPart();
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map data = (Map) response.get("DATA");
			// On RESULT 1 the DATA map is re-encoded as JSON under the DATA key; otherwise only
			// ERRORMSG is sent.
			if (RESULT == 1) {
				message.what = Constants.NET_REQUEST_CODE_OK;
				dataBundle.putString("DATA", StringUtil.mapToJson(data));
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
}
