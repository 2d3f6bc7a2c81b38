/*
 * Fetches one page of the factory's revenue list for a given time and month on a background thread
 * and reports it to a Handler as a Message. The constructor stores the four request values,
 * startJob starts a thread if the inherited state allows, and run posts them and maps the reply or
 * any exception to a what code. closeJob marks the job closed and closes the connection, which run
 * creates first thing.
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

public class GetOrderRevenueJob extends QHJob {

	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	String MONTH;
	String SIZE;
	String PAGE;
	String TIME;

	/**
	 * Arguments arrive as time, month, size, page, which is not the field order. Swapping size and
	 * page would send size and page under each other's keys.
	 */
	public GetOrderRevenueJob(Activity activity, String time, String month, String size, String page, Handler handler) {
		this.activity = activity;
		this.mHandler = handler;
		this.TIME = time;
		this.SIZE = size;
		this.PAGE = page;
		this.MONTH = month;
	}

	@Override
	public void run() {
		Message msg = new Message();
		Bundle b = new Bundle();
		// Created before the request is built, so from early in run closeJob has a connection to
		// close.
		httpClientPart = new HttpClientPart();
		try {
			Log.i("yhl", "get noread");
			Map<String, Object> DATA = new HashMap<String, Object>();
			DATA.put("ROLE", "FACTORY");
			// TIME is sent under the key QTDREVENUETIME; MONTH, PAGE and SIZE go under their own
			// names.
			DATA.put("QTDREVENUETIME", TIME);
			DATA.put("SIZE", SIZE);
			DATA.put("PAGE", PAGE);
			DATA.put("MONTH", MONTH);
			String questData = StringUtil.buildRequest(
					"revenueService_fetchRevenueList", DATA, activity);

			String url = activity.getString(R.string.APP_SERVER_LOC);
			Map<String, Object> dic = httpClientPart.post(url, questData);
			String errMsg = StringUtil.notNull(dic.get("ERRORMSG"));
			int result = StringUtil.parseInt(dic.get("RESULT"), -1);
			Map<String, Object> data = (Map<String, Object>) dic.get("DATA");
			// Only a RESULT that parses to 1 is success; the -1 fallback puts a missing or
			// unparsable value in the error branch.
			if (result == 1) {
				msg.what = Constants.NET_REQUEST_CODE_OK;
				b.putString("DATA", StringUtil.mapToJson(data));
			} else {
				msg.what = Constants.NET_REQUEST_CODE_ERROR;
				b.putString("ERRORMSG", errMsg);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		} catch (ConnectException e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			// Also reached by a null reply or a DATA value that is not a map.
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		}
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public void closeJob() {
		// The state is set to 2 even if run has not yet made its connection.
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {

		if (activity != null) {
			// A null activity means nothing runs and no message arrives. A job already started or
			// closed is refused.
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
