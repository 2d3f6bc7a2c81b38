/*
 * Fetches the products of one discount from the app server on a background thread and reports to a
 * Handler. The request carries ROLE FACTORY and the discount id given to the constructor. startJob
 * sets the inherited jobState to 1 and runs run on a new thread; run posts
 * discountService_fetchDiscountPrdList and sends one Message with a result code in what, plus DATA
 * as JSON on success or ERRORMSG on a failed reply. closeJob sets jobState to 2 and closes the
 * HTTP client created by run.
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

public class GetDiscountProductJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	/**
	 * Sent unchanged as the QTSDISCOUNTID request field.
	 */
	String QTSDISCOUNTID;
	Handler mHandler;

	public GetDiscountProductJob(Activity activity, String QTSDISCOUNTID,
			Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.QTSDISCOUNTID = QTSDISCOUNTID;
	}

	@Override
	public void run() {
		// 返回结果码
		Message message = new Message();
		// 返回值容器
		Bundle dataBundle = new Bundle();
		// Assigned at the start of run, so closeJob earlier than this has no client to close.
		httpClientPart = new HttpClientPart();
		try {
			Map DATA = new HashMap();
			DATA.put("ROLE", "FACTORY");
			DATA.put("QTSDISCOUNTID", QTSDISCOUNTID);
			// 构造请求格式串
			String questData = StringUtil.buildRequest(
					"discountService_fetchDiscountPrdList", DATA, activity);
			// 提交url
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// 发送请求报文
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// A RESULT that parseInt cannot read becomes -1 and is reported as an error, like any
			// value other than 1.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map data = (Map) response.get("DATA");

			if (RESULT == 1) {
				// 请求成功
				message.what = Constants.NET_REQUEST_CODE_OK;
				// The receiver gets the reply's DATA map serialized to JSON; ERRORMSG is added
				// only for a failed reply, and exceptions leave the Bundle empty.
				dataBundle.putString("DATA", StringUtil.mapToJson(data));
			} else {
				// 请求失败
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
		// Sent on every path through run, even after closeJob.
		mHandler.sendMessage(message);
	}

	public void closeJob() {
		// 2: 已结束
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	/**
	 * Only a fresh job with a non-null activity starts; state 1 or 2 is logged and ignored.
	 */
	public void startJob() {
		if (activity != null) {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
			} else {
				// 1: 运行中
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
