/*
 * Fetches the factory user's home index on a background thread by posting factoryUserService_index
 * with an empty parameter map, and reports to the caller's Handler. Besides the usual OK and ERROR
 * outcomes it has a third one: RESULT 2 sends NET_REQUEST_CODE_TWO carrying QTSAUTHDESC and
 * QTNFACTORYSTATUS instead of DATA. Network exceptions map to timeout, connect and unknown-service
 * codes with an empty Bundle.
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

public class HomeIndexJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;
	public HomeIndexJob(Activity activity,Handler mHandler) {
		this.activity=activity;
		this.mHandler=mHandler;
	}

	@Override
	public void run() {
		Map DATA=new HashMap();
		Message msg = new Message();
		Bundle data = new Bundle();
		try {
			String questData = StringUtil.buildRequest("factoryUserService_index",
					DATA, activity);
			
			String url = activity.getString(R.string.APP_SERVER_LOC);
			
			// The client is created inside try, after the request is built, so a closeJob call
			// before this point finds null and closes nothing.
			httpClientPart = new HttpClientPart();
			Map map = httpClientPart.post(url, questData);
			
			String ERRORMSG = StringUtil.notNull(map.get("ERRORMSG"));
			
			int RESULT = StringUtil.parseInt(map.get("RESULT"), -1);
			
			String QTSAUTHDESC = StringUtil.notNull(map.get("QTSAUTHDESC"));

			// Falls back to -1 when the field is missing or not a number.
			int QTNFACTORYSTATUS = StringUtil.parseInt(map.get("QTNFACTORYSTATUS"), -1);
			
			Map dataMap = (Map) map.get("DATA");

			// Example: RESULT 2 with QTNFACTORYSTATUS "3" gives what NET_REQUEST_CODE_TWO and the
			// int 3 in the Bundle; RESULT 0 or a missing RESULT (parsed as -1) gives
			// NET_REQUEST_CODE_ERROR with ERRORMSG.
			if (RESULT == 1) {
				msg.what = Constants.NET_REQUEST_CODE_OK;
				data.putString("DATA", StringUtil.mapToJson(dataMap));
			} else if (RESULT == 2) {
				msg.what = Constants.NET_REQUEST_CODE_TWO;
				data.putString("QTSAUTHDESC", QTSAUTHDESC);
				data.putInt("QTNFACTORYSTATUS", QTNFACTORYSTATUS);
			} else {
				msg.what = Constants.NET_REQUEST_CODE_ERROR;
				data.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		} catch (ConnectException e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		}
		msg.setData(data);
		// The Handler passed to the constructor must be non-null.
		mHandler.sendMessage(msg);
	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}

	public void startJob() {
		// jobState 1 or 2 only logs; anything else sets 1 and starts the thread, and nothing
		// resets it afterwards.
		if (activity != null) {
			if (jobState == 2)
				Log.e("LoginBI", "LoginBI have overed!");
			else if (jobState == 1)
				Log.e("LoginBI", "LoginBI is running!");
			else {
				jobState = 1;
				Thread t = new Thread(this);
				t.start();
			}
		}
	}
}
