/*
 * Fetches one page of the factory's orders filtered by order status on a background thread and
 * reports it to a Handler as a Message. The constructor stores the filter and paging values,
 * startJob starts a thread if the inherited state allows, and run posts the request and maps the
 * reply or any exception to a what code. closeJob marks the job closed and closes the connection
 * once run has made it.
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

public class GetOrderInfoJob extends QHJob {

	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart=null;
	
	int QTNORDERSTATUS;
	String PAGE;
	String SIZE;
	
	/**
	 * page and size arrive already as strings and are sent unchanged; only the status is
	 * converted, inside run.
	 */
	public GetOrderInfoJob(Activity activity,int orderStatus,String page,String size,Handler handler){
		this.activity =activity;
		this.mHandler = handler;
		this.PAGE=page;
		this.QTNORDERSTATUS=orderStatus;
		this.SIZE=size;
	}
	@Override
	public void run() {
		Map<String, Object> DATA = new HashMap<String, Object>();
		DATA.put("ROLE", "FACTORY");
		// The status becomes a decimal string, e.g. 3 gives "3".
		DATA.put("QTNORDERSTATUS", QTNORDERSTATUS+"");
		DATA.put("PAGE", PAGE);
		DATA.put("SIZE", SIZE);
		Message msg = new Message(); 
		Bundle b = new Bundle();
		try {
			String questData = StringUtil.buildRequest(
					"orderService_fetchOrderList", DATA,
					activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// closeJob can only close the connection after this line; earlier it just sets the
			// state.
			httpClientPart = new HttpClientPart();
			Map<String, Object> dic = httpClientPart.post(url, questData);
			String errMsg =StringUtil.notNull(dic.get("ERRORMSG"));
			int result = StringUtil.parseInt(dic.get("RESULT"),-1);
			Map<String, Object> data=(Map<String, Object>) dic.get("DATA");
			// Success needs RESULT to parse to 1. The DATA map is then turned back into JSON for
			// the receiver.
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
			// Anything else lands here, such as a null reply or a DATA value that is not a map.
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
		// A null activity starts nothing. A job already started (1) or closed (2) is refused with
		// a log line.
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
