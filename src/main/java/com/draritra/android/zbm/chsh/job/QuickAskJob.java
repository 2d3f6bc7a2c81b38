/*
 * Submits a question, built from a caller-supplied map, to the server's
 * farmQuestionService_addQuestion service on a background thread. It then reports the new
 * question's ID or an error to a Handler. run adds the app's push token and fixed question-type
 * and vet entries to the map, posts it, and on success puts the reply's QTSFARMQUESTIONID into the
 * bundle. Reply codes and exceptions map to Constants codes in the message's what field.
 */
package com.draritra.android.zbm.chsh.job;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHApp;
import com.draritra.android.zbm.chsh.base.QHJob;
import com.draritra.android.zbm.chsh.net.HttpClientPart;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;

public class QuickAskJob extends QHJob
{
	Activity activity = null;
	Handler mHandler = null;
	
	/**
	 * The caller's map is used directly, not copied, and run adds keys to it.
	 */
	Map askData = null;
	
	HttpClientPart httpClientPart = null;
	
	public QuickAskJob(Activity ins,
			Map askData,
			final Handler mHandler)
	{
		this.activity = ins;
		this.askData = askData;
		this.mHandler = mHandler;
	}

	@Override
	public void run()
	{
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();
		
		try {
			// These puts change the caller's own map and overwrite any values already under these
			// three keys. A null askData, or an Application that is not a QHApp, throws here and
			// ends as NET_REQUEST_CODE_UNKOWN_SERVICE.
			askData.put("QTSMESSAGEID", ((QHApp)activity.getApplication()).getPushToken());
			askData.put("QTNQUESTIONTYPE", "1");
			askData.put("QTSVETID", "");
			
			String questData = StringUtil.buildRequest("farmQuestionService_addQuestion", askData, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			/******  发送请求   ******/
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map dataMap = (Map) response.get("DATA");
			/****** 返回请求  ******/
			
			if (RESULT == 1) {//成功
				message.what = Constants.NET_REQUEST_CODE_OK;
				// If the reply lacks a DATA map or that key, the NullPointerException lands in the
				// generic catch. The handler then gets NET_REQUEST_CODE_UNKOWN_SERVICE, because
				// what is overwritten after being set to OK.
				dataBundle.putString("QTSFARMQUESTIONID", dataMap.get("QTSFARMQUESTIONID").toString());
				
			} else {//失败
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT; // 请求超时
			
		} catch (ConnectException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP; // 网络问题
			
		} catch (Exception e) {
			// Exception paths leave the bundle empty, so the question ID key is present only after
			// a full success.
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE; // 程序异常
		}
		
		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}
	
	public void closeJob()
	{
		this.jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}
	
	public void startJob()
	{
		if (activity != null) {
			if (this.jobState == 2) {
				Log.e("QuickAskJob", "QuickAskJob have overed!");
				
			} else if (this.jobState == 1) {
				Log.e("QuickAskJob", "QuickAskJob is running!");
				
			} else {
				// The state is set before the thread starts and is never reset, so each instance
				// submits at most once.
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
