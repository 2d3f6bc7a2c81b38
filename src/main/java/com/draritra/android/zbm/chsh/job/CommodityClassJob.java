/*
 * Requests the product class list through productClassService_listProductClass on a worker thread,
 * filtered by a class name and a parent class id, and hands the result to the caller's Handler.
 * run sends ROLE FACTORY with the two values, posts them to the APP_SERVER_LOC URL and converts
 * the reply's DATA map to JSON on success. Exceptions map to timeout, connection or generic codes;
 * the generic case also logs the exception under the devtag tag. startJob and closeJob drive the
 * inherited jobState: 1 while started, 2 once closed.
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

 //商品分类显示
public class CommodityClassJob extends QHJob{
	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	String QTSPRODUCTCLASSNAMEString;
	String QTSPRODUCTCLASSPIDString;
	public CommodityClassJob(Activity activity,String QTSPRODUCTCLASSNAMEString,String QTSPRODUCTCLASSPIDString,Handler mHandler)
	{
		this.activity=activity;
		this.mHandler = mHandler;
		this.QTSPRODUCTCLASSNAMEString=QTSPRODUCTCLASSNAMEString;
		this.QTSPRODUCTCLASSPIDString=QTSPRODUCTCLASSPIDString;
		
	}
	@Override
	public void run() {
		Map DATA = new HashMap();
		// ROLE is fixed to FACTORY here; the name and id go in as given, null included, since
		// HashMap accepts null values.
		DATA.put("ROLE", "FACTORY");
		DATA.put("QTSPRODUCTCLASSNAME", QTSPRODUCTCLASSNAMEString);
		DATA.put("QTSPRODUCTCLASSPID", QTSPRODUCTCLASSPIDString);
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		String questData;
		try {
			questData = StringUtil.buildRequest("productClassService_listProductClass", DATA, activity);

			String url = activity.getString(R.string.APP_SERVER_LOC);
			httpClientPart = new HttpClientPart();
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map data = (Map) response.get("DATA");
			// On RESULT 1 the reply's DATA map is re-encoded as JSON under the DATA key; any other
			// result sends ERRORMSG instead.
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
			Log.i("devtag","异常+++++++++"+e.toString());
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

			jobState = 1;
			Thread thread = new Thread(this);
			thread.start();

			  }
			  }
		}
}
