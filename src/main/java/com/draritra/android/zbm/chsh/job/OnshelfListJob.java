/*
 * Fetches a product list from the server's productService_fetchFctPrdList service on a background
 * thread, filtered by status with an optional name, page, size and sort order. The three
 * constructors fill different subsets of the fields. Anything left unset goes into the request as
 * null, except ORDER, which defaults to "1". run always adds ROLE "FACTORY", posts the request,
 * and sends the Handler a Message with a Constants code in what. The bundle carries the reply's
 * DATA map as JSON on success, or ERRORMSG on failure.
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

public class OnshelfListJob extends QHJob
{
	Activity activity = null;
	Handler mHandler = null;
	String QTNSTATUSString = null;
	String QTSPRODUCTCNAMEString = null;
	String PAGE = null;
	String SIZE = null;
	/**
	 * This default sort order is kept by the first and third constructors. Only the int
	 * constructor overrides it.
	 */
	String ORDER = "1";
	
	HttpClientPart httpClientPart = null;
	
	/**
	 * 
	 * @param ins
	 * @param QTNSTATUSString	商品状态
	 * @param QTSPRODUCTCNAMEString
	 * @param PAGE
	 * @param SIZE
	 * @param mHandler
	 */
	public OnshelfListJob(Activity ins,
			String QTNSTATUSString,
			String QTSPRODUCTCNAMEString,
			String PAGE,
			String SIZE,
			final Handler mHandler)
	{
		this.activity = ins;
		this.mHandler = mHandler;
		this.QTNSTATUSString = QTNSTATUSString;
		this.QTSPRODUCTCNAMEString = QTSPRODUCTCNAMEString;
		this.PAGE = PAGE;
		this.SIZE = SIZE;
	}
	
	/**
	 * 
	 * @param ins
	 * @param QTNSTATUSString 商品状态
	 * @param ORDER 排序
	 * @param mHandler
	 */
	public OnshelfListJob(Activity ins,
			String QTNSTATUSString,
			final int ORDER,
			final Handler mHandler)
	{
		this.activity = ins;
		this.mHandler = mHandler;
		this.QTNSTATUSString = QTNSTATUSString;
		// Concatenation turns the int into its decimal text (for example 2 becomes "2"), because
		// the request carries ORDER as a string.
		this.ORDER = ORDER + "";
	}
	
	/**
	 * 
	 * @param ins
	 * @param QTNSTATUSString 商品状态
	 * @param mHandler
	 */
	public OnshelfListJob(Activity ins,
			String QTNSTATUSString,
			final Handler mHandler)
	{
		this.activity = ins;
		this.mHandler = mHandler;
		this.QTNSTATUSString = QTNSTATUSString;
	}
	
	@Override
	public void run()
	{
		// The map is filled before the try, so this step is outside the exception handling. The
		// null fields left by the shorter constructors are sent as null values.
		Map DATA = new HashMap();
		DATA.put("QTNSTATUS", QTNSTATUSString);
		DATA.put("QTSPRODUCTCNAME", QTSPRODUCTCNAMEString);
		DATA.put("SIZE", SIZE);
		DATA.put("PAGE", PAGE);
		DATA.put("ORDER", ORDER);
		DATA.put("ROLE", "FACTORY");
		
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		
		try {
			String questData = StringUtil.buildRequest("productService_fetchFctPrdList", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// The client is created only after the request string and URL are built. A closeJob in
			// that window finds no client and only sets the state.
			httpClientPart = new HttpClientPart();
			
			// 发送请求
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map dataMap = (Map) response.get("DATA");
			
			// 处理请求
			if (RESULT == 1) {
				message.what = Constants.NET_REQUEST_CODE_OK;
				// On success the handler reads the list from the "DATA" string, since only the
				// reply's DATA map is passed on.
				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));
			} else {
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
			
		} catch (SocketTimeoutException e) {
			// The specific network exceptions must precede the generic Exception catch. Each
			// exception path sends an empty bundle.
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT; // 请求超时
			
		} catch (ConnectException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP; // 网络问题
			
		} catch (Exception e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE; // 程序异常
		}
		
		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}
	
	public void closeJob()
	{
		// Marks the job finished. startJob rejects state 2, so a closed job cannot be restarted.
		this.jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}
	
	public void startJob()
	{
		if (activity != null) {
			if (this.jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
				
			} else if (this.jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
				
			} else {
				// jobState is not reset when run returns, so each instance fetches at most once. A
				// new page needs a new job.
				this.jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}
}
