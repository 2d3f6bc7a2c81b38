/*
 * Fetches one page of information entries for the factory role from the app server on a background
 * thread and reports the outcome to the caller's Handler as a Message. startJob checks the
 * inherited job state and starts a thread on this object. run then builds the request from the
 * fields the constructor set, posts it, and turns the reply or any exception into a what code plus
 * an optional Bundle string. closeJob marks the job closed and closes the connection, and run
 * checks that mark just before sending, so a job closed in time sends nothing.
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

public class GetMessageJob extends QHJob {

	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart=null;
	String QTNINFORMATIONTYPE;
	String PAGE;
	String SIZE;
	
	/**
	 * With this constructor QTNINFORMATIONTYPE, PAGE and SIZE all stay null and go into the
	 * request map as null values.
	 */
	public GetMessageJob(Activity activity,Handler handler){
		this.activity =activity;
		this.mHandler=handler;
	}
	/**
	 * page and size become decimal strings, e.g. page 2 and size 10 give "2" and "10".
	 */
	public GetMessageJob(Activity activity,String QTNINFORMATIONTYPE,int page,int size,Handler handler){
		
		this.activity =activity;
		this.QTNINFORMATIONTYPE=QTNINFORMATIONTYPE;
		this.mHandler=handler;
		PAGE=page+"";
		SIZE=size+"";
	}
	/**
	 * PAGE and SIZE stay null here and are put into the request map as null values.
	 */
	public GetMessageJob(Activity activity,String type,Handler handler){
		
		this.activity =activity;
		QTNINFORMATIONTYPE=type;
		this.mHandler=handler;
	}
	
	@Override
	public void run() {
		Message msg = new Message();
		Bundle b = new Bundle();
		httpClientPart = new HttpClientPart();
		try {
			Log.i("yhl","get infomations");
			Map<String, Object> DATA = new HashMap<String, Object>();
			DATA.put("QTNINFORMATIONTYPE", QTNINFORMATIONTYPE);
			DATA.put("ROLE", "FACTORY");
			DATA.put("PAGE", PAGE);
			DATA.put("SIZE", SIZE);
			String questData = StringUtil.buildRequest(
					"userInformationService_fetchInformationList", DATA,
					activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			Map<String, Object> dic = httpClientPart.post(url, questData);
			String errMsg = StringUtil.notNull(dic.get("ERRORMSG"));
			// Only a RESULT that parses to 1 counts as success; -1 is the fallback passed in, so a
			// missing or unparsable RESULT takes the error branch.
			int result = StringUtil.parseInt(dic.get("RESULT"), -1);
			Map<String, Object> data = (Map<String, Object>) dic.get("DATA");
			if (result ==1){
				msg.what = Constants.NET_REQUEST_CODE_OK;
				b.putString("DATA", StringUtil.mapToJson(data));
			}else{
				msg.what=Constants.NET_REQUEST_CODE_ERROR;
				b.putString("ERRORMSG", errMsg);
			}
		} catch (SocketTimeoutException e) {
			// The exception handlers put nothing in the Bundle, so the receiver gets only the what
			// code.
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		} catch (ConnectException e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		}
		// Every path reaches here because all exceptions are caught. A job closed for a newer
		// request reports nothing.
		msg.setData(b);
		if (jobState != 2) {
			mHandler.sendMessage(msg);
		}
	}
	
	public void closeJob() {
		// The state is set before the connection is closed, so if closing makes post throw, run
		// already sees 2 and sends nothing.
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (activity != null) {
			// State 2 (closed) and 1 (running) are refused. Nothing in this class sets 1 back, so
			// a second call on the same object is refused even after run has finished.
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
	public int getJobState() {
		return jobState;
	}

}
