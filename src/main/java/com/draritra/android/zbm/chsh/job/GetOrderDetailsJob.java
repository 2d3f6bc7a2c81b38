/*
 * Fetches one order by its id for the factory role on a background thread and passes the result to
 * a Handler as a Message. The constructor stores the id, startJob starts a thread on this object
 * if the inherited state allows, and run posts the request and maps the reply or any exception to
 * a what code. closeJob marks the job closed and closes the connection once run has created it.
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

public class GetOrderDetailsJob extends QHJob{

	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	String QTSORDERID;
	/**
	 * The id is stored as given and sent under QTSORDERID; a null id goes into the map as a null
	 * value.
	 */
	public GetOrderDetailsJob(Activity activity,String orderId,Handler handler){
		this.activity =activity;
		this.mHandler = handler;
		this.QTSORDERID=orderId;
	}
	@Override
	public void run() {
		Map<String, Object> DATA = new HashMap<String, Object>();
		DATA.put("ROLE", "FACTORY");
		DATA.put("QTSORDERID", QTSORDERID);
		Message msg = new Message(); 
		Bundle b = new Bundle();
		try {
			String questData = StringUtil.buildRequest(
					"orderService_getOrder", DATA,
					activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// Before this line closeJob only changes the state, because there is no connection yet
			// to close.
			httpClientPart = new HttpClientPart();
			Map<String, Object> dic = httpClientPart.post(url, questData);
			String errMsg =StringUtil.notNull(dic.get("ERRORMSG"));
			int result = StringUtil.parseInt(dic.get("RESULT"),-1);
			Map<String, Object> data=(Map<String, Object>) dic.get("DATA");
			// A RESULT that does not parse to 1, including the -1 fallback for a missing one,
			// yields the error code and the server's message.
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
			// Null replies and a DATA value that is not a map also end up here.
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
		// State 2 and state 1 both refuse to start, so each object runs its request at most once
		// through this method.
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
