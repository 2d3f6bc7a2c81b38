/*
 * Sends two password strings as a factoryUserService_updatePassword request on a worker thread and
 * reports the outcome to the caller's Handler as one Message. startJob launches run only while the
 * inherited jobState is neither 1 nor 2. run posts to the URL in the APP_SERVER_LOC string
 * resource and maps the reply, or the exception, to a what code plus a Bundle. closeJob sets
 * jobState to 2, which blocks later starts, and closes the HTTP client if run has already created
 * it.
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

/*
 * 
 * 修改手机密码
 * */
public class ChangePasswordJob extends QHJob {
	Activity activity;
	HttpClientPart httpClientPart = null;
	Handler mHandler;
	String QTSPASSWORD1;
	String QTSPASSWORD2;

	public ChangePasswordJob(Activity activity, Handler mHandler,String QTSPASSWORD1, String QTSPASSWORD2) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.QTSPASSWORD1=QTSPASSWORD1;
		this.QTSPASSWORD2=QTSPASSWORD2;
	}

	@Override
	public void run() {
		Map DATA = new HashMap();
		 DATA.put("QTSPASSWORD1", QTSPASSWORD1);
		DATA.put("QTSPASSWORD2", QTSPASSWORD2);
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		String questData;
		try {
			questData = StringUtil.buildRequest("factoryUserService_updatePassword", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			httpClientPart = new HttpClientPart();
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// The -1 default is not 1, so whenever it is used the reply falls into the error
			// branch.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map data = (Map) response.get("DATA");
			// Only RESULT 1 counts as success, and then the DATA map is turned back into a JSON
			// string; any other value forwards the server's ERRORMSG text instead.
			if (RESULT == 1) {
				message.what = Constants.NET_REQUEST_CODE_OK;
				dataBundle.putString("DATA", StringUtil.mapToJson(data));
			} else {
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		} catch (ConnectException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		}
		// Reached after the try or any catch, so each run sends one Message; after an exception
		// its Bundle is empty.
		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}

	public void startJob() {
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
}
