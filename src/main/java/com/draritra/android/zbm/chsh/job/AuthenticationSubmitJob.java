/*
 * Submits a factory's certification details to the app server on a background thread and reports
 * the outcome to a Handler. The constructor stores the administrator's name and ID number, the
 * company name, the licence number, and a URL-or-id pair for each of five document images. run
 * packs these into a factoryUserService_certification request, posts it, and turns the response or
 * the exception into a Message code. startJob and closeJob handle jobState as the other jobs do: 1
 * while started, 2 after closing.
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

public class AuthenticationSubmitJob extends QHJob {

	private HttpClientPart httpClientPart = null;
	private Activity activity;
	private Handler mHandler;

	private String cardid;
	private String username;
	private String companyname;
	private String licenceid;
	private String frontRes;
	private String frontResid;
	private String backRes;
	private String backResid;
	private String GSPRes;
	private String GSPResid;
	private String GMPRes;
	private String GMPResid;
	private String LicenceRes;
	private String LicenceResid;
	

	

	/**
	 * The parameters come in a different order from the fields: username before cardid, and GMP
	 * before GSP. Callers must match this order exactly, since every value is a String.
	 */
	public AuthenticationSubmitJob(Activity activity,String username, String cardid, String companyname, String licenceid,
			String frontRes, String frontResid, String backRes, String backResid, String GMPRes, String GMPResid,
			String GSPRes, String GSPResid, String LicenceRes, String LicenceResid, String AreaCode, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;		
		this.cardid = cardid;
		this.username = username;
		this.companyname = companyname;
		this.licenceid = licenceid;
		this.frontRes = frontRes;
		this.frontResid = frontResid;
		this.backRes = backRes;
		this.backResid = backResid;
		this.GSPRes = GSPRes;
		this.GSPResid = GSPResid;
		this.GMPRes = GMPRes;
		this.GMPResid = GMPResid;
		this.LicenceRes = LicenceRes;
		this.LicenceResid = LicenceResid;
	}

	@Override
	public void run() {
		// 接口接收参数
		Map DATA = new HashMap();
		DATA.put("QTSADMINNAME", username); // 管理员姓名
		DATA.put("QTSADMINID", cardid); // 身份证号
		DATA.put("QTSFACTORYNAME", companyname); // 实体名 如 公司或 个人户等
		DATA.put("QTSFACTORYBNO", licenceid); // 营业执照号
		DATA.put("QTSADMINIDIMG1", frontRes); // 身份证正面URL或 id
		DATA.put("QTSADMINIDIMG1_ID", frontResid); // 身份证正面URL或 id
		DATA.put("QTSADMINIDIMG2", backRes); // 身份证反面URL或 id
		DATA.put("QTSADMINIDIMG2_ID", backResid); // 身份证反面URL或 id
		DATA.put("QTSFACTORYGSP", GSPRes); // GSP证URL或 id
		DATA.put("QTSFACTORYGSP_ID", GSPResid); // GSP证URL或 id
		DATA.put("QTSFACTORYGMP", GMPRes); // GMP证URL或 id
		DATA.put("QTSFACTORYGMP_ID", GMPResid); // GMP证URL或 id
		DATA.put("QTSFACTORYBNOIMG", LicenceRes); // 营业执照URL或 id
		DATA.put("QTSFACTORYBNOIMG_ID", LicenceResid); // 营业执照URL或 id

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		try {
			// 调用接口
			String questData = StringUtil.buildRequest("factoryUserService_certification", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// The client is created only after the request is built, so a closeJob before this
			// point has no connection to close and only sets the state to 2.
			httpClientPart = new HttpClientPart();
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// Logs the whole server response at info level.
			Log.i("AuthenticationSubmitJob", "&&responese&&" + response.toString());
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);

			// Success carries no data in the bundle; only a failure adds ERRORMSG.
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
		if (null != httpClientPart) {
			httpClientPart.close();
		}
	}

	/**
	 * The class has no getJobState, so callers cannot check through this class whether the job is
	 * running.
	 */
	public void startJob() {
		if (activity == null) {
			return;
		}

		if (jobState == 2) {
			Log.e("LoginBI", "LoginBI have overed!");
			return;
		}

		if (jobState == 1) {
			Log.e("LoginBI", "LoginBI is running!");
			return;
		}

		jobState = 1;

		Thread thread = new Thread(this);
		thread.start();
	}

}
