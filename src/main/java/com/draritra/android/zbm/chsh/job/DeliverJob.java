/*
 * Sends an orderService_deliverGoods request for one order on a worker thread and reports the
 * outcome to the caller's Handler. The constructor takes five strings in a fixed order, and run
 * puts each under its matching key together with ROLE FACTORY, so swapping two arguments sends
 * them under the wrong keys. Success sends only the OK what code with an empty Bundle. A RESULT
 * other than 1 adds ERRORMSG, and exceptions map to timeout, connection or generic codes. closeJob
 * sets jobState to 2 and closes the HTTP client, and getJobState returns that state.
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

//发货
public class DeliverJob extends QHJob {
	Activity activity;
	HttpClientPart httpClientPart = null;
	String QTSORDERIDString;
	String QTNEXPRESSTYPEString;
	String QTSEXPRESSIDString;
	String QTSORDEREXPRESSString;
	String QTSORDEREXPRESSNOString;
	Handler mHandler;

	public DeliverJob(Activity activity, String QTSORDERIDString,String QTNEXPRESSTYPEString,
			String QTSEXPRESSIDString, String QTSORDEREXPRESSString,String QTSORDEREXPRESSNOString,Handler mHandler) {

		this.activity = activity;
		this.QTSORDERIDString = QTSORDERIDString;
		this.QTNEXPRESSTYPEString =QTNEXPRESSTYPEString;
		this.QTSEXPRESSIDString = QTSEXPRESSIDString;
		this.QTSORDEREXPRESSString =QTSORDEREXPRESSString;
		this.QTSORDEREXPRESSNOString = QTSORDEREXPRESSNOString;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		String questData;
		// The client is created before the try, so closeJob can close it even while the request is
		// still being built.
		httpClientPart = new HttpClientPart();
		try {
			Map DATA = new HashMap();

			DATA.put("ROLE", "FACTORY");
			DATA.put("QTSORDERID", QTSORDERIDString);
			DATA.put("QTNEXPRESSTYPE",QTNEXPRESSTYPEString);
			DATA.put("QTSEXPRESSID", QTSEXPRESSIDString);
			DATA.put("QTSORDEREXPRESS",QTSORDEREXPRESSString );
			DATA.put("QTSORDEREXPRESSNO", QTSORDEREXPRESSNOString);

			questData = StringUtil.buildRequest("orderService_deliverGoods", DATA, activity);

			String url = activity.getString(R.string.APP_SERVER_LOC);
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map data = (Map) response.get("DATA");
			// Only RESULT 1 is success, so the -1 default passed to parseInt always leads to the
			// error branch.
			if (RESULT == 1) {
				message.what = Constants.NET_REQUEST_CODE_OK;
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
		message.setData(dataBundle);
		mHandler.sendMessage(message);

	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}

	public void startJob() {
		// A null activity makes startJob return silently; otherwise states 2 and 1 only log, and
		// any other value starts the thread.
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
