/*
 * Asks the server to delete one discount, identified by QTSDISCOUNTID, through
 * discountService_deleteDiscount on a worker thread and reports the outcome to the caller's
 * Handler. run creates the HTTP client before the try and sends ROLE FACTORY with the id. On
 * RESULT 1 it forwards the reply's DATA map as JSON; otherwise it forwards ERRORMSG. Timeouts,
 * refused connections and any other exception map to three separate what codes, each with an empty
 * Bundle. closeJob sets jobState to 2 and closes the client; startJob refuses to run while
 * jobState is 1 or 2.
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

//删除优惠
public class DeleteDiscountJob extends QHJob{

	Activity activity;
	String QTSDISCOUNTID;
	Handler mHandler;
	HttpClientPart httpClientPart = null;

	public DeleteDiscountJob(Activity activity,String QTSDISCOUNTID,Handler mHandler) {

		this.activity=activity;
		this.mHandler=mHandler;
		this.QTSDISCOUNTID=QTSDISCOUNTID;
		
	}


		@Override
		public void run() {
			Message message = new Message();
			Bundle dataBundle = new Bundle();
			String questData;
			httpClientPart = new HttpClientPart();
			try {
				Map DATA = new HashMap();
				
				DATA.put("ROLE", "FACTORY");
				DATA.put("QTSDISCOUNTID", QTSDISCOUNTID);
				
				questData = StringUtil.buildRequest("discountService_deleteDiscount", DATA, activity);
		 
				
				String url = activity.getString(R.string.APP_SERVER_LOC);
				Map response = httpClientPart.post(url, questData);
				String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
				// The -1 default cannot equal 1, so whenever it is used the deletion is reported
				// as an error.
				int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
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
				if (activity != null) {
				 if (jobState == 2) {
				 Log.e("LoginBI", "LoginBI have overed!");
				 } else if (jobState == 1) {
				 Log.e("LoginBI", "LoginBI is running!");
					} else {

						// jobState is set to 1 before the thread starts, so another startJob on
						// the same instance only logs "LoginBI is running!"; nothing in this class
						// sets it back.
						jobState = 1;
						Thread thread = new Thread(this);
						thread.start();

					  }
					  }
				}

			public int getJobState()
			{
				return jobState;
					}
}
