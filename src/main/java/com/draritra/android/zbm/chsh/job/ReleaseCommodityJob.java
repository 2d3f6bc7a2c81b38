/*
 * Sends one product's price, discount, stock, packaging and status to the server as a
 * productService_addFctPrd request on a background thread, and reports the outcome to the caller's
 * Handler as one Message. startJob returns early when activity is null or jobState is already 1 or
 * 2, and otherwise runs run() on a new Thread. closeJob sets jobState to 2 and closes the HTTP
 * client if run has created it. The Message's what carries a Constants code, and its Bundle
 * carries either the response DATA as JSON or the server's ERRORMSG.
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

/**
 * 发布商品业务
 */
public class ReleaseCommodityJob extends QHJob {
	Handler mHandler;// 主线程消息处理器
	Activity activity;
	HttpClientPart httpClientPart = null;
	 String QTSPRODUCTIDString;//商品ID
	 String QTNPRICEString;//原价
	 String QTNUSDString;//折扣
	 String QTNCOUNTString;//库存
	 String QTNSTATUSString;//上下架
	 String QTSPACKAGE;//包装
	public ReleaseCommodityJob(Activity activity,String QTSPRODUCTIDString,String QTNPRICEString,String QTNUSDString,String QTNCOUNTString,String QTNSTATUSString,String QTSPACKAGE, Handler mHandler) {
		this.activity = activity;
		this.QTSPRODUCTIDString = QTSPRODUCTIDString;
		this.QTNPRICEString = QTNPRICEString;
		this.QTNUSDString = QTNUSDString;
		this.QTNCOUNTString = QTNCOUNTString;
		this.QTNSTATUSString = QTNSTATUSString;
		this.QTSPACKAGE = QTSPACKAGE;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		// The client is created only when run starts, so a closeJob call before this point just
		// changes jobState.
		httpClientPart = new HttpClientPart();
		try {
			Log.i("tianzhen", "ddddddddddd");
			// 请求数据
			Map DATA = new HashMap();
			// 商品ID
			DATA.put("QTSPRODUCTID", QTSPRODUCTIDString);
			// 商品价格（原价）
			DATA.put("QTNPRICE", QTNPRICEString);
			// 折扣
			DATA.put("QTNUSD", QTNUSDString);
			// 库存
			DATA.put("QTNCOUNT", QTNCOUNTString);
			// 商品包装
			DATA.put("QTSPACKAGE", QTSPACKAGE);
			// 商品状态
			DATA.put("QTNSTATUS", QTNSTATUSString);


			String questData = StringUtil.buildRequest(
					"productService_addFctPrd", DATA, activity);// 数据请求包；
			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map response = httpClientPart.post(url, questData);// json返回数据处理
			// 返回数据结果处理
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));// 错误描述
			// Only a RESULT of exactly 1 counts as success; any other value, including the -1
			// fallback, takes the error branch.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);// 错误代码
			// A DATA value that is not a Map makes this cast throw, which lands in the generic
			// catch as NET_REQUEST_CODE_UNKOWN_SERVICE.
			Map dataMap = (Map) response.get("DATA");
			if (1 == RESULT) {

				message.what = Constants.NET_REQUEST_CODE_OK;
				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));

			} else {
				// 获取失败
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		}catch (ConnectException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP;
		}catch (Exception e) {
			e.printStackTrace();
			// 服务器错误 未知异常
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		} 
		// All branches reach here, so a run posts one Message; after an exception its Bundle is
		// empty.
		message.setData(dataBundle);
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
		} else {
			// State 2 comes from closeJob and state 1 from the line below; this class never resets
			// either, so a repeat call logs and returns.
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
				return;
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
				return;
			}
			jobState = 1;
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	public int getJobState() {
		return jobState;
	}
}
