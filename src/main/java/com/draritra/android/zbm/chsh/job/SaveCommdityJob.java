/*
 * Sends a product's new original price, packaging and stock to the server as a
 * productService_saveFctPrd request on a background thread, then posts the outcome to the caller's
 * Handler. startJob starts run() on a new Thread unless activity is null or jobState already marks
 * the job as running (1) or closed (2). closeJob sets jobState to 2 and closes the HTTP client if
 * one exists. On success the Message Bundle holds the response DATA as JSON; on failure it holds
 * ERRORMSG.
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

/**
 * 修改商品业务
 **/
public class SaveCommdityJob extends QHJob {
	Handler mHandler;// 主线程消息处理器
	Activity activity;			
	HttpClientPart httpClientPart = null;
	String QTSPRODUCTIDString;// 商品ID
	String QTNPRICEString;// 原价
	String QTNCOUNTString;// 库存
	String QTSPACKAGE;// 包装

	/**
	 * Leaves all four product fields null, so run would send a request whose map holds only null
	 * values.
	 */
	public SaveCommdityJob(Activity activity, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
	}
	/**
	 * 修改原价，包装，库存
	 * */
	public SaveCommdityJob(Activity activity, String QTSPRODUCTIDString,
			String QTNPRICEString, String QTSPACKAGE, String QTNCOUNTString,
			Handler mHandler) {
		this.activity = activity;
		this.QTSPRODUCTIDString = QTSPRODUCTIDString;
		this.QTNPRICEString = QTNPRICEString;
		// The parameter order puts packaging before stock, unlike the field order above.
		this.QTSPACKAGE = QTSPACKAGE;
		this.QTNCOUNTString = QTNCOUNTString;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();
		try {
			// 请求数据
			Map DATA = new HashMap();
			// 商品ID
			DATA.put("QTSPRODUCTID", QTSPRODUCTIDString);
			// 商品价格（原价）
			DATA.put("QTNPRICE", QTNPRICEString);
			DATA.put("QTSPACKAGE", QTSPACKAGE);
			DATA.put("QTNCOUNT", QTNCOUNTString);
			String questData = StringUtil.buildRequest(
					"productService_saveFctPrd", DATA, activity);// 数据请求包；
			String url = activity.getString(R.string.APP_SERVER_LOC);
			Map response = httpClientPart.post(url, questData);// json返回数据处理
			// 返回数据结果处理
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));// 错误描述
			// Only 1 is success; any other parsed value, including the -1 fallback, sends
			// NET_REQUEST_CODE_ERROR with ERRORMSG.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);// 错误代码
			Map dataMap = (Map) response.get("DATA");
			if (1 == RESULT) {
				message.what = Constants.NET_REQUEST_CODE_OK;
				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));
			} else {
				// 获取失败
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// Timeouts and refused connections each get their own code; Java requires these
			// narrower catches to come before the Exception catch.
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		}catch (ConnectException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} 		

		catch (Exception e) {
			e.printStackTrace();
			// 服务器错误 未知异常
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		} 
		// Every branch falls through to here, so one Message is posted per run; the exception
		// paths leave the Bundle empty.
		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (activity == null) {
			return;
		} else {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
				return;
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
				return;
			}
			jobState = 1;
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	public int getJobState() {
		return jobState;
	}
}
