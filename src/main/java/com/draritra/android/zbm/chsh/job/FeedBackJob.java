/*
 * Sends a user's feedback text, phone number and five image entries for the factory role, then
 * reports the outcome to a caller-supplied Handler. The constructor only stores values. startJob
 * runs run on a new thread, which fills the request map, posts it, and turns the reply or any
 * exception into a Constants code, with DATA or ERRORMSG in the bundle. closeJob marks the job
 * closed and closes the HTTP client once run has created it.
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

public class FeedBackJob extends QHJob {
	private HttpClientPart httpClientPart = null;
	private Activity activity;
	private String phone;
	private String opinion;
	private String res1;
	private String imgid1;
	private String res2;
	private String imgid2;
	private String res3;
	private String imgid3;
	private String res4;
	private String imgid4;
	private String res5;
	private String imgid5;
	private Handler mHandler;

	/**
	 * The order matters: opinion comes before phone here, and each resN is followed by its imgidN.
	 * Swapped arguments would send the wrong fields without any error.
	 */
	public FeedBackJob(Activity activity, String opinion, String phone,
			String res1, String imgid1, String res2, String imgid2,
			String res3, String imgid3, String res4, String imgid4,
			String res5, String imgid5, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.phone = phone;
		this.opinion = opinion;
		this.res1 = res1;
		this.imgid1 = imgid1;
		this.res2 = res2;
		this.imgid2 = imgid2;
		this.res3 = res3;
		this.imgid3 = imgid3;
		this.res4 = res4;
		this.imgid4 = imgid4;
		this.res5 = res5;
		this.imgid5 = imgid5;
	}

	@Override
	public void run() {
		// Each image slot n is sent as QTSFEEDBACKIMGn, with its id as QTSFEEDBACKIMGn_ID. HashMap
		// accepts null values, so unused slots are still put in the map, as null.
		Map DATA = new HashMap();
		DATA.put("QTSFEEDBACKMEMO", this.opinion);
		DATA.put("QTSUSERPHONE", this.phone);
		DATA.put("ROLE", "FACTORY");
		DATA.put("QTSFEEDBACKIMG1", this.res1);
		DATA.put("QTSFEEDBACKIMG1_ID", this.imgid1);
		DATA.put("QTSFEEDBACKIMG2", this.res2);
		DATA.put("QTSFEEDBACKIMG2_ID", this.imgid2);
		DATA.put("QTSFEEDBACKIMG3", this.res3);
		DATA.put("QTSFEEDBACKIMG3_ID", this.imgid3);
		DATA.put("QTSFEEDBACKIMG4", this.res4);
		DATA.put("QTSFEEDBACKIMG4_ID", this.imgid4);
		DATA.put("QTSFEEDBACKIMG5", this.res5);
		DATA.put("QTSFEEDBACKIMG5_ID", this.imgid5);

		// 用于通知界面线程的句柄
		Message message = new Message();
		// 用于存放数据
		Bundle dataBundle = new Bundle();
		try {
			// 组合请求数据
			String questData = StringUtil.buildRequest(
					"feedBackService_addFeedBack", DATA, activity);

			// 服务器地址
			String url = activity.getString(R.string.APP_SERVER_LOC);

			httpClientPart = new HttpClientPart();

			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// Logs the whole server reply before RESULT is checked, so it appears for failures as
			// well as successes.
			Log.i("DevTrace", "&&responese&&" + response.toString());
			int RESULT = StringUtil.parseInt((response.get("RESULT")),
					-1);
			Map data = (Map) response.get("DATA");

			if (RESULT == 1) {
				message.what = Constants.NET_REQUEST_CODE_OK;
				dataBundle.putString("DATA", StringUtil.mapToJson(data));
			} else {
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// 连接超时
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT;

		} catch (ConnectException e) {
			e.printStackTrace();
			// 没有网络连接
			message.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		}
		message.setData(dataBundle);
		// Unlike FactoryListJob, no jobState check guards this send, so the handler gets a message
		// even after closeJob.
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
		}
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
