/*
 * Sends one product ID with a price, a US-dollar price and a count to the server's
 * productService_onFctPrd service on a background thread, then reports the result to a Handler.
 * The fields hold the request values until run packs them into the request and posts it to the
 * address held in string resources. On success, the reply's DATA map goes back as JSON under the
 * "DATA" key. A server failure returns "ERRORMSG", and an exception returns only a Constants code
 * in the message's what field. startJob and closeJob guard and end the job through the shared
 * jobState.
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

public class OnshelfJob extends QHJob
{
	Activity activity = null;
	Handler mHandler = null;
	
	String QTSPRODUCTIDString = null;	/* 商品ID */
	String QTNPRICEString = null;		/* 商品价格 */
	String QTNUSDString = null;			/* 美元价格 */
	String QTNCOUNTString = null;		/* 商品数量 */
	
	HttpClientPart httpClientPart = null;

	/**
	 * 
	 * @param ins
	 * @param QTSPRODUCTIDString	商品ID
	 * @param QTNPRICEString		价格
	 * @param QTNUSDString			美元价格
	 * @param QTNCOUNTString		数量
	 * @param mHandler
	 */
	public OnshelfJob(Activity ins,
			String QTSPRODUCTIDString,
			String QTNPRICEString,
			String QTNUSDString,
			String QTNCOUNTString,
			final Handler mHandler)
	{
		this.activity = ins;
		this.QTSPRODUCTIDString = QTSPRODUCTIDString;
		this.QTNPRICEString = QTNPRICEString;
		this.QTNUSDString = QTNUSDString;
		this.QTNCOUNTString = QTNCOUNTString;
		this.mHandler = mHandler;
	}
	
	/**
	 * 
	 * @param ins
	 * @param mHandler
	 */
	public OnshelfJob(Activity ins, Handler mHandler)
	{
		this.activity = ins;
		this.mHandler = mHandler;
	}

	@Override
	public void run()
	{
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();
		
		try {
			Map DATA = new HashMap();
			DATA.put("QTSPRODUCTID", QTSPRODUCTIDString);	/* 商品ID */
			// The prices and the count travel as the caller's strings. Nothing here parses or
			// checks them.
			DATA.put("QTNPRICE", QTNPRICEString);			/* 商品价格 */
			DATA.put("QTNUSD", QTNUSDString);				/* 美元价格 */
			DATA.put("QTNCOUNT", QTNCOUNTString);			/* 商品数量 */
			
			String questData = StringUtil.buildRequest("productService_onFctPrd", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			/******  发送请求   ******/
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map dataMap = (Map) response.get("DATA");
			/****** 返回请求  ******/
			
			if (RESULT == 1) {//成功
				message.what = Constants.NET_REQUEST_CODE_OK;
				// The handler must read "DATA" on success and "ERRORMSG" on failure. Only one of
				// the two keys is ever set, and the reply map is converted only in this branch.
				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));
				
			} else {//失败
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
			
		} catch (SocketTimeoutException e) {
			// Exception paths set only the code and send an empty bundle, so the handler must not
			// expect either key then.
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
		// The null check covers a close before run has created the client. The state still becomes
		// 2, so a later startJob will not run.
		this.jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}
	
	public void startJob()
	{
		if (activity != null) {
			if (this.jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
				
			} else if (this.jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
				
			} else {
				// The state is set before the thread starts, so a second startJob on this thread
				// sees 1 and only logs.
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
