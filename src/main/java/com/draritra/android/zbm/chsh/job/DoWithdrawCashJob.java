/*
 * Submits a cash withdrawal request for the factory role and reacts to the reply on the screen
 * that asked for it. startJob checks the job state and runs run on a new thread. run posts the
 * amount and password to the server, turns the reply or a network failure into a Constants message
 * code, and hands it to jobHandler. jobHandler closes the job, then shows a toast, passes the
 * server's error to the fragment, or on success opens the withdrawal detail list and finishes the
 * current activity.
 */
package com.draritra.android.zbm.chsh.job;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.WithdrawCashDetailListActivity;
import com.draritra.android.zbm.chsh.base.QHJob;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.fragment.WithdrawCashFragment;
import com.draritra.android.zbm.chsh.net.HttpClientPart;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class DoWithdrawCashJob extends QHJob {
	HttpClientPart httpClientPart = null;
	String QTSPASSWORD;
	String money;
	/**
	 * Supplies the Activity used for the server address, request building and toasts, and receives
	 * errorPick callbacks; startJob does nothing when it is null.
	 */
	WithdrawCashFragment withdrawCashFragment;

	public DoWithdrawCashJob(
			WithdrawCashFragment withdrawCashFragment,
			String money, String QTSPASSWORD) {
		this.withdrawCashFragment = withdrawCashFragment;
		this.money = money;
		this.QTSPASSWORD = QTSPASSWORD;
	}

	@Override
	public void run() {
		// 接口需要的输入数据
		Map DATA = new HashMap();
		DATA.put("ROLE", "FACTORY");
		DATA.put("QTNCASHREQTOTAL", "" + money);
		DATA.put("QTSPASSWORD", "" + QTSPASSWORD);

		// 服务器地址
		String url = withdrawCashFragment.getActivity().getString(
				R.string.APP_SERVER_LOC);

		// 用于通知界面线程的句柄
		Message message = new Message();
		// 用于存放数据
		Bundle dataBundle = new Bundle();

		httpClientPart = new HttpClientPart();

		// The two network exceptions are caught before the general Exception so that timeouts and
		// refused connections get their own codes. Any other failure, including one while building
		// the request, ends as NET_REQUEST_CODE_UNKOWN_SERVICE.
		try {

			String questData = StringUtil.buildRequest("cashReqService_addCashReq", DATA,
					withdrawCashFragment.getActivity());
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// The second argument is the fallback value; anything other than 1, including that -1,
			// takes the error path.
			int RESULT = StringUtil.parseInt((response.get("RESULT")), -1);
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

		// The bundle is attached even when it is empty, as on the exception paths; the handler's
		// getString calls then return null for the absent keys.
		message.setData(dataBundle);
		jobHandler.sendMessage(message);

	}

	public int getJobState() {
		return jobState;
	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (this.withdrawCashFragment == null) {
			return;
		}
		// jobState 1 means started and 2 means closed, and only another value starts a thread.
		// Setting 1 before the thread starts makes a repeated call on this object log instead of
		// starting a second request.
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

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs the
	 * job. The job must therefore be built on the UI thread for the toasts and activity calls
	 * below to run there.
	 */
	private Handler jobHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The reply ends the job, so the screen may submit again.
			closeJob();
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));

				QHToast.show(withdrawCashFragment.getActivity(), "提现申请已提交！", 2,2000);
				withdrawCashFragment.startActivity(new Intent(withdrawCashFragment.getActivity(),
						WithdrawCashDetailListActivity.class));
				// Finishing the hosting activity after starting the list removes the withdrawal
				// form from the back stack.
				withdrawCashFragment.getActivity().finish();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				
				String ERRORMSG = dataBundle.getString("ERRORMSG");
				withdrawCashFragment.errorPick(ERRORMSG);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(withdrawCashFragment.getActivity(), "没有网络连接！", 1,2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(withdrawCashFragment.getActivity(), "网络超时，请稍后重试！",
						1,2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(withdrawCashFragment.getActivity(), "请稍后重试！", 1,2000);
			}
		}
	};
}
