/*
 * Sends a product name, product CNAME, size, class ID and factory ID to the server's
 * outStockReqService_addOutStock service on a background thread. run adds ROLE "FACTORY" to these
 * values, builds and posts the request, and turns the reply or any exception into a Constants code
 * on a Message for the Handler. On success the reply's DATA map comes back as JSON under "DATA".
 * On a server failure the bundle holds "ERRORMSG". startJob runs the job at most once, and
 * closeJob ends it and closes the HTTP client.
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

public class OutOfStockRegisterJob extends QHJob
{
	Activity activity = null;
	Handler mHandler = null;
	String QTSPRODUCTNAMEString = null;  /*商品名称*/
	String QTSPRODUCTCNAMEString = null; /*商品品名 */
	String QTSPRODUCTSIZEString = null;  /*商品规格 */
	String QTSPRODUCTCLASSIDString = null; /*商品分类ID */
	String QTSFACTORYIDString = null;   /*企业ID*/
	HttpClientPart httpClientPart = null;
	
	/**
	 * All five strings are stored as given. Null ones reach the request as null map values.
	 */
	public OutOfStockRegisterJob(Activity ins,String QTSPRODUCTNAMEString,String QTSPRODUCTCNAMEString,String QTSPRODUCTSIZEString,String QTSPRODUCTCLASSIDString,String QTSFACTORYIDString,final Handler mHandler)
	{
		this.activity = ins;
		this.mHandler = mHandler;
		this.QTSPRODUCTNAMEString = QTSPRODUCTNAMEString;
		this.QTSPRODUCTCNAMEString = QTSPRODUCTCNAMEString;
		this.QTSPRODUCTSIZEString = QTSPRODUCTSIZEString;
		this.QTSPRODUCTCLASSIDString = QTSPRODUCTCLASSIDString;
		this.QTSFACTORYIDString = QTSFACTORYIDString;
	}
	
	@Override
	public void run()
	{
		
		// The map is filled before the try, outside the exception handling. ROLE is fixed and is
		// not taken from the caller.
		Map DATA = new HashMap();
		DATA.put("ROLE", "FACTORY");
		DATA.put("QTSPRODUCTNAME", QTSPRODUCTNAMEString);
		DATA.put("QTSPRODUCTCNAME", QTSPRODUCTCNAMEString);
		DATA.put("QTSPRODUCTSIZE", QTSPRODUCTSIZEString);
		DATA.put("QTSPRODUCTCLASSID", QTSPRODUCTCLASSIDString);
		DATA.put("QTSFACTORYID", QTSFACTORYIDString);
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		
		try {
			String questData = StringUtil.buildRequest("outStockReqService_addOutStock", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			
			// The client is created after the request is built, so a closeJob called before this
			// point finds null and only sets the state.
			httpClientPart = new HttpClientPart();
			// 发送请求
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			// DATA is read on every reply but used only in the success branch.
			Map dataMap = (Map) response.get("DATA");
			
			//处理请求
			if (RESULT == 1) {
				message.what = Constants.NET_REQUEST_CODE_OK;
				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));
			}
			else {
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
			
		}catch (SocketTimeoutException e){ //请求超时
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT; //请求超时
			
			
		}catch (ConnectException e){
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP; //网络问题
			
			
		}catch (Exception e){
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE; //程序异常
		}
		
		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}
	public void closeJob(){
		
		// Setting state 2 stops any later startJob. The client is closed only if run has already
		// created it.
		this.jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}
	
	public void startJob(){
		if (activity != null) {
			if (this.jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
				
			}
			else if (this.jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
				
			}
			else {
				// The state stays 1 after run, so a second startJob only logs.
				this.jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}
}
