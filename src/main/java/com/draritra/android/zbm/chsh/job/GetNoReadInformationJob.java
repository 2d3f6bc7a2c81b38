/*
 * Asks the app server for the factory role's unread count on a background thread and hands the
 * outcome to a Handler as a Message. startJob checks the inherited job state and starts a thread
 * on this object. run builds and posts the request, then turns the reply or any exception into a
 * what code plus an optional Bundle string. closeJob marks the state closed and closes the
 * connection if run has created it. run sends its message whatever the state.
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

public class GetNoReadInformationJob extends QHJob {

	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;

	public GetNoReadInformationJob(Activity activity, Handler handler) {
		this.activity = activity;
		this.mHandler = handler;
	}

	@Override
	public void run() {
		Message msg = new Message();
		Bundle b = new Bundle();
		httpClientPart = new HttpClientPart();
		try {
			Log.i("yhl", "get noread");
			Map<String, Object> DATA = new HashMap<String, Object>();
			DATA.put("ROLE", "FACTORY");
			String questData = StringUtil.buildRequest(
					"userInformationService_countUnread", DATA, activity);

			String url = activity.getString(R.string.APP_SERVER_LOC);
			Map<String, Object> dic = httpClientPart.post(url, questData);
			String errMsg = StringUtil.notNull(dic.get("ERRORMSG"));
			int result = StringUtil.parseInt(dic.get("RESULT"), -1);
			Map<String, Object> data = (Map<String, Object>) dic.get("DATA");
			// Success needs RESULT to parse to 1. On success DATA is turned back into JSON under
			// "DATA"; otherwise the server's ERRORMSG goes under "ERRORMSG".
			if (result == 1) {
				msg.what = Constants.NET_REQUEST_CODE_OK;
				b.putString("DATA", StringUtil.mapToJson(data));
			} else {
				msg.what = Constants.NET_REQUEST_CODE_ERROR;
				b.putString("ERRORMSG", errMsg);
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		} catch (ConnectException e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			// Any other failure ends here, such as a null reply map or a DATA value that is not a
			// map and fails the cast.
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		}
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {

		// With a null activity nothing starts and no message is ever sent.
		if (activity != null) {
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

	public int getJobState() {
		return jobState;
	}

}
