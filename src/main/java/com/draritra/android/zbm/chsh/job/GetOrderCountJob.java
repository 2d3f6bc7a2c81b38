/*
 * Requests the factory role's order count from the app server on a background thread and reports
 * it to a Handler as a Message. startJob starts a thread on this object only when the inherited
 * state allows it. run builds and posts the request, and maps the reply or any exception to a what
 * code. closeJob marks the state closed and closes the connection once run has made one.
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

public class GetOrderCountJob extends QHJob{

	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	public GetOrderCountJob(Activity activity,Handler handler){
		this.activity =activity;
		this.mHandler = handler;
	}
	@Override
	public void run() {
		Map<String, Object> DATA = new HashMap<String, Object>();
		DATA.put("ROLE", "FACTORY");
		Message msg = new Message(); 
		Bundle b = new Bundle();
		try {
			String questData = StringUtil.buildRequest(
					"orderService_countOrder", DATA,
					activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// The connection exists only from here on; closeJob called before this just marks the
			// state and has nothing to close.
			httpClientPart = new HttpClientPart();
			Map<String, Object> dic = httpClientPart.post(url, questData);
			String errMsg =StringUtil.notNull(dic.get("ERRORMSG"));
			// RESULT must parse to 1 for success; the -1 fallback sends a missing or unparsable
			// value to the error branch.
			int result = StringUtil.parseInt(dic.get("RESULT"),-1);
			Map<String, Object> data=(Map<String, Object>) dic.get("DATA");
			if (result ==1){
				msg.what = Constants.NET_REQUEST_CODE_OK;
				b.putString("DATA", StringUtil.mapToJson(data));
			}else{
				msg.what=Constants.NET_REQUEST_CODE_ERROR;
				b.putString("ERRORMSG", errMsg);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		} catch (ConnectException e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			// This also catches failures from building the request, which runs before any
			// connection is made.
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		}
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}
	public void startJob() {
		// A null activity means no thread and no message. A closed job (2) or one already started
		// (1) is refused.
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
