/*
 * Fetches one page of the discount list from the app server on a background thread and reports it
 * to a Handler. The request always carries ROLE FACTORY plus the page and size strings given to
 * the constructor. startJob sets the inherited jobState to 1 and runs run on a new thread; run
 * posts discountService_fetchDiscountList and sends one Message with a result code in what, plus
 * DATA as JSON on success or ERRORMSG on a failed reply. closeJob sets jobState to 2 and closes
 * the HTTP client that run created.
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

public class GetDiscountListJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;
	/**
	 * Page and size are kept as strings and sent unchanged, so any parsing or range checking is
	 * left to the server.
	 */
	private String page;
	private String size;

	public GetDiscountListJob(Activity activity, String page, String size,
			Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.page = page;
		this.size = size;
	}

	@Override
	public void run() {
		// 返回结果码
		Message message = new Message();
		// 返回值容器
		Bundle dataBundle = new Bundle();
		// Created at the start of run; closeJob before this point only changes the state.
		httpClientPart = new HttpClientPart();
		try {
			Map DATA = new HashMap();
			DATA.put("ROLE", "FACTORY");
			DATA.put("PAGE", page);
			DATA.put("SIZE", size);
			// 构造请求格式串
			String questData = StringUtil.buildRequest(
					"discountService_fetchDiscountList", DATA, activity);
			// 提交url
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// 发送请求报文
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// -1 is the fallback for an unreadable RESULT and differs from 1, so such replies
			// count as errors.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map data = (Map) response.get("DATA");

			if (RESULT == 1) {
				// 请求成功
				message.what = Constants.NET_REQUEST_CODE_OK;
				// On success only the reply's DATA map is forwarded, as a JSON string under key
				// DATA.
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
		// The message goes out whether or not closeJob was called meanwhile.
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
	 * Nothing happens without an activity; a job already in state 1 or 2 only logs, so a new page
	 * needs a new instance.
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
