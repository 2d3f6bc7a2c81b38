/*
 * Uploads a local image as the factory's sign picture. run reads the file at imgres into Base64,
 * sends it with imgId as a factoryService_saveFactory request on a background thread, and posts a
 * Message to the Handler. On success only the what code is set; on failure the Bundle also holds
 * ERRORMSG. startJob starts run() on a new Thread unless activity is null or jobState is 1 or 2,
 * and closeJob sets jobState to 2 and closes the HTTP client if it has been created.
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
import com.draritra.android.zbm.chsh.util.FileUtil;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存广告牌图片信息
 * 
 */
public class SaveInformationBoardJob extends QHJob {
	private Handler mHandler;// 主线程消息处理器
	private Activity activity;
	private HttpClientPart httpClientPart = null;
	private String imgres;// 本地文件路径
	private String imgId;

	public SaveInformationBoardJob(Activity activity, String imgres,
			String imgId, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.imgres = imgres;
		this.imgId = imgId;
	}

	@Override
	public void run() {

		// This call sits before the try block, so an exception thrown while reading the file is
		// not turned into a Handler message by the catches below.
		String res = FileUtil.fileToBase64(imgres);
		Map DATA = new HashMap();// 请求数据
		// 图片数据（Base64）
		DATA.put("QTSFACTORYSIGN", res);
		DATA.put("QTSFACTORYSIGN_ID", imgId);

		Message message = new Message();
		Bundle dataBundle = new Bundle();

		try {
			// Logs the whole request map, including the Base64 image text, which can be large.
			Log.i("tianzhen", "&&DATA&&" + DATA.toString());
			String questData = StringUtil.buildRequest("factoryService_saveFactory",
					DATA, activity);// 数据请求包；
			String url = activity.getString(R.string.APP_SERVER_LOC);

			// The client is created only after the request is built, so a closeJob call before
			// this point only sets jobState.
			httpClientPart = new HttpClientPart();
			Map response = httpClientPart.post(url, questData);// json返回数据处理
																// 返回数据结果处理
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));// 错误描述
			Log.i("tianzhen", "&&responese&&" + response.toString());
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);// 错误代码

			// Only RESULT 1 is success; the response DATA is not read for this upload.
			if (1 == RESULT) {
				message.what = Constants.NET_REQUEST_CODE_OK;
			} else {
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		}catch (ConnectException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			e.printStackTrace();
			// 服务器错误 未知异常
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		}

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

}
