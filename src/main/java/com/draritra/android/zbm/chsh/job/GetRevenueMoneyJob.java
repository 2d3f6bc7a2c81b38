/*
 * Requests the revenue total for the time value given at construction, on a background thread, and
 * posts the outcome to the caller's Handler. run posts revenueService_sumRevenueTotal with role
 * FACTORY and maps RESULT 1 to NET_REQUEST_CODE_OK with DATA as JSON, and any other result to
 * NET_REQUEST_CODE_ERROR with the server's ERRORMSG. Timeouts, connect failures and other
 * exceptions map to their own codes with an empty Bundle.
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

public class GetRevenueMoneyJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;

	String QTDREVENUETIME;

	public GetRevenueMoneyJob(Activity activity, String QTDREVENUETIME,
			Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.QTDREVENUETIME = QTDREVENUETIME;

	}

	@Override
	public void run() {
		Message msg = new Message();
		Bundle data = new Bundle();

		httpClientPart = new HttpClientPart();
		try {

			Map DATA = new HashMap();
			DATA.put("ROLE", "FACTORY");
			DATA.put("QTDREVENUETIME", QTDREVENUETIME);
			String questData = StringUtil.buildRequest(
					"revenueService_sumRevenueTotal", DATA, activity);

			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map map = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(map.get("ERRORMSG"));

			// A missing or unparsable RESULT becomes -1 and so takes the error branch.
			int RESULT = StringUtil.parseInt(map.get("RESULT"), -1);

			Map dataMap = (Map) map.get("DATA");

			if (RESULT == 1) {
				msg.what = Constants.NET_REQUEST_CODE_OK;
				// The DATA map is turned into a JSON string because a Bundle carries strings, not
				// maps.
				data.putString("DATA", StringUtil.mapToJson(dataMap));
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
		// The Handler given to the constructor must be non-null, since it is used here without a
		// check.
		mHandler.sendMessage(msg);
	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}

	public void startJob() {
		// jobState 2 means closed and 1 means started; only another value starts a thread, and
		// nothing here resets it.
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

	public int getJobState() {
		return jobState;
	}
}
