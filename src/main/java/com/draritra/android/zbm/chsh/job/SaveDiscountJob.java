/*
 * Saves a discount by posting a caller-supplied map, plus ROLE=FACTORY, as a
 * discountService_saveDiscount request on a background thread, then reports back through a Handler
 * Message. startJob skips a null activity and any job whose jobState is already 1 or 2, and
 * otherwise starts run() on a new Thread. closeJob marks the job with state 2 and closes any HTTP
 * client that run has created.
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

public class SaveDiscountJob extends QHJob {
	Handler mHandler;// 主线程消息处理器
	Activity activity;								
	HttpClientPart httpClientPart = null;
	Map DATA = new HashMap();
	
	public SaveDiscountJob(Activity activity, Map dataMap, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
		// The caller's map object is kept, not copied, so the ROLE entry added in run also appears
		// in the caller's map. A null map makes that put throw, which is reported as
		// NET_REQUEST_CODE_UNKOWN_SERVICE.
		DATA = dataMap;

	}
	

	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();
		try {

			//请求数据包
			DATA.put("ROLE", "FACTORY");

			String questData = StringUtil.buildRequest(
					"discountService_saveDiscount", DATA, activity);// 数据请求包；
			String url = activity.getString(R.string.APP_SERVER_LOC);
		
			Map response = httpClientPart.post(url, questData);// json返回数据处理
																				
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));// 错误描述

			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);// 错误代码
	
			Map dataMap = (Map) response.get("DATA");

			// Only RESULT 1 is success; on success the response DATA is returned as JSON under the
			// Bundle key DATA.
			if (1 == RESULT) {										
				// 获取成功
				message.what = Constants.NET_REQUEST_CODE_OK;
				dataBundle.putString("DATA", StringUtil
						.mapToJson(dataMap));
			} else {
				// 获取失败
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		}catch (ConnectException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} 
		catch (Exception e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;// 服务器错误 未知异常
		} 

		// Posted on every branch; the exception branches attach an empty Bundle.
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
