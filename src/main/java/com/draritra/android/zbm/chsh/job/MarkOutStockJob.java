/*
 * Sends an order ID and its detail list to the server's orderService_dtbConfirmOutStock service on
 * a background thread, then reports the outcome to a Handler. startJob launches run on a new
 * thread. run builds the request, posts it to the address held in string resources, and turns the
 * reply or any thrown exception into a Message whose what is one of the Constants request codes.
 * closeJob marks the job finished through the inherited jobState and closes the HTTP client.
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
import java.util.List;
import java.util.Map;

//确认出库
public class MarkOutStockJob extends QHJob
{
	Activity activity = null;
	Handler mHandler = null;
	String QTSORDERIDString = null;
	List<Map> detailsList = null;
	HttpClientPart httpClientPart = null;

	/**
	 * The detail list is kept by reference and read only when run builds the request, so changes
	 * the caller makes before then are what get sent.
	 */
	public MarkOutStockJob(Activity ins, String QTSORDERIDString, List<Map> detailsList, Handler mHandler)
	{
		this.activity = ins;
		this.QTSORDERIDString = QTSORDERIDString;
		this.detailsList = detailsList;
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
			DATA.put("QTSORDERID", QTSORDERIDString); // 订单号
			DATA.put("QHTORDERDETAIL", detailsList); // 明细

			String questData = StringUtil.buildRequest("orderService_dtbConfirmOutStock", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			/******  发送请求   ******/
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// Only RESULT equal to 1 counts as success. Any other value, including the -1 fallback
			// handed to parseInt, takes the error branch, which passes back the server's ERRORMSG.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map dataMap = (Map) response.get("DATA");
			/****** 返回请求  ******/

			if (RESULT == 1) {//成功
				message.what = Constants.NET_REQUEST_CODE_OK;

			}
			else {//失败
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
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE; // 程序异常
		}

		// Each path through the try and its catches reaches this single send, so the handler gets
		// one message per run.
		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}

	public void closeJob()
	{
		// State 2 means finished. startJob refuses to run a job in that state.
		this.jobState = 2;
		if (httpClientPart != null) httpClientPart.close();
	}

	public void startJob()
	{
		// The thread starts only when jobState is neither 1 nor 2. run never resets the state from
		// 1, so each instance runs at most once.
		if (activity != null) {
			if (this.jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");

			}
			else if (this.jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");

			}
			else {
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
