/*
 * Logs a factory user in on a background thread: run sends phone, password and the app's push
 * token to factoryUserService_login. On RESULT 1 it saves the returned QTSLASTLOGIN value through
 * DAO.writeSP under the key TOKEN and also hands it to the caller's Handler as TOKEN. Other
 * results send NET_REQUEST_CODE_ERROR with the server's ERRORMSG, and network exceptions map to
 * timeout, connect and unknown-service codes. startJob, closeJob and getJobState read or change
 * the shared jobState.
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
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.net.HttpClientPart;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 用户登录请求类
 */
public class LoginJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;
	String QTSPHONEString;
	String QTSPASSWORDString;

	public LoginJob(Activity activity, String QTSPHONEString,
			String QTSPASSWORDString, Handler mHandler) {
		this.activity = activity;
		this.QTSPHONEString = QTSPHONEString;
		this.QTSPASSWORDString = QTSPASSWORDString;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message msg = new Message();
		Bundle data = new Bundle();

		httpClientPart = new HttpClientPart();
		try {

			Map DATA = new HashMap();
			DATA.put("QTSPHONE", QTSPHONEString);
			DATA.put("QTSPASSWORD", QTSPASSWORDString);
			// The Activity's Application must be a QHApp; otherwise the cast throws, and the
			// generic catch turns that into NET_REQUEST_CODE_UNKOWN_SERVICE.
			String QTSMESSAGEID = ((QHApp) activity.getApplication())
					.getPushToken();

			DATA.put("QTSMESSAGEID", QTSMESSAGEID);

			String questData = StringUtil.buildRequest(
					"factoryUserService_login", DATA, activity);

			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map map = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(map.get("ERRORMSG"));

			// A missing or unparsable RESULT becomes -1 and takes the error branch.
			int RESULT = StringUtil.parseInt(map.get("RESULT"), -1);

			Map dataMap = (Map) map.get("DATA");

			if (RESULT == 1) {
				msg.what = Constants.NET_REQUEST_CODE_OK;
				// If DATA or QTSLASTLOGIN is missing, toString throws before anything is put; what
				// was already set to OK, but the catch overwrites it with
				// NET_REQUEST_CODE_UNKOWN_SERVICE.
				data.putString("TOKEN", dataMap.get("QTSLASTLOGIN")
						.toString());

				// The token goes into the Bundle before it is saved; if saving throws, the code
				// becomes NET_REQUEST_CODE_UNKOWN_SERVICE while TOKEN stays in the Bundle.
				DAO.writeSP(activity, "TOKEN",
						 dataMap.get("QTSLASTLOGIN")
						.toString());
			} else {
				msg.what = Constants.NET_REQUEST_CODE_ERROR;
				data.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		} catch (ConnectException e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		}
		msg.setData(data);
		// The Handler given to the constructor must be non-null.
		mHandler.sendMessage(msg);
	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}

	public void startJob() {
		// jobState 2 (closed) or 1 (started) only logs; otherwise it sets 1 and starts the thread,
		// and nothing resets it.
		if (activity != null) {
			if (jobState == 2)
				Log.e("LoginBI", "LoginBI have overed!");
			else if (jobState == 1)
				Log.e("LoginBI", "LoginBI is running!");
			else {
				jobState = 1;
				Thread t = new Thread(this);
				t.start();
			}
		}
	}

	/**
	 * 此方法用来获取当前服务的执行状态
	 */
	public int getJobState() {
		return jobState;
	}
}
