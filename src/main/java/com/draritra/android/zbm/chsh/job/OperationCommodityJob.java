/*
 * Calls whichever server service the caller names, passing only a product ID, on a background
 * thread, and reports success or failure to a Handler. run wraps the ID in a request for
 * SERVICEString, posts it to the address held in string resources, and maps the reply or any
 * exception to a Constants code in the message's what field. No reply data comes back on success.
 * On a server failure the bundle carries ERRORMSG.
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

//对商品调用指定的服务
public class OperationCommodityJob extends QHJob
{
	Activity activity = null;
	Handler mHandler = null;
	String QTSPRODUCTIDString = null; // 商品ID
	String SERVICEString = null; // web service
	HttpClientPart httpClientPart = null;

	/**
	 * The argument order is the service name first, then the product ID.
	 */
	public OperationCommodityJob(Activity ins, String SERVICEString, String QTSPRODUCTIDString, final Handler mHandler)
	{
		this.activity = ins;
		this.QTSPRODUCTIDString = QTSPRODUCTIDString;
		this.mHandler = mHandler;
		this.SERVICEString = SERVICEString;
	}

	@Override
	public void run()
	{
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();

		try {
			Map DATA = new HashMap();
			DATA.put("QTSPRODUCTID", QTSPRODUCTIDString);

			// The service name is used exactly as given, so any service whose request needs only
			// QTSPRODUCTID can go through this job.
			String questData = StringUtil.buildRequest(SERVICEString, DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			/******  发送请求   ******/
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// RESULT 1 is the only success. The -1 fallback passed to parseInt falls into the
			// error branch.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			/****** 返回请求  ******/

			if (RESULT == 1) {//成功
				message.what = Constants.NET_REQUEST_CODE_OK;

			}
			else {//失败
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}

		} catch (SocketTimeoutException e) {// 请求超时
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT; // 请求超时

		} catch (ConnectException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP; // 网络问题

		} catch (Exception e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE; // 程序异常
		}

		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}

	public void closeJob()
	{
		// State 2 blocks any later startJob. The client is closed only if run has already created
		// it.
		this.jobState = 2;
		if (httpClientPart != null) httpClientPart.close();
	}

	public void startJob()
	{
		if (activity != null) {
			if (this.jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");

			}
			else if (this.jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");

			}
			else {
				// The state stays 1 after run ends, so a repeated startJob only logs and never
				// sends a second request.
				this.jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}

	public int getJobState()
	{
		return this.jobState;
	}
}
