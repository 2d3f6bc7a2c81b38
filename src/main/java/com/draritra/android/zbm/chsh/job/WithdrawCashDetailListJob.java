/*
 * Loads one page of the factory's cash-withdrawal records from the app server on a worker thread,
 * then applies the result on the thread that built the job. run() posts the request through
 * HttpClientPart. It turns the outcome into one of five message codes plus a Bundle and sends that
 * to jobHandler. The handler replaces the list for page 1, appends rows for later pages, and stops
 * the refresh spinner. startJob starts run() on a new thread only when jobState is neither 1
 * (running) nor 2 (closed); closeJob sets it to 2.
 */
package com.draritra.android.zbm.chsh.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHJob;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.fragment.WithdrawCashDetailListFragment;
import com.draritra.android.zbm.chsh.net.HttpClientPart;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawCashDetailListJob extends QHJob {
	/**
	 * Created inside run() so that closeJob can reach the live client; it stays null until the job
	 * has run.
	 */
	HttpClientPart httpClientPart = null;
	WithdrawCashDetailListFragment withdrawCashDetailListFragment;
	int PAGE;

	public WithdrawCashDetailListJob(WithdrawCashDetailListFragment withdrawCashDetailListFragment, int PAGE) {
		super();
		this.withdrawCashDetailListFragment = withdrawCashDetailListFragment;
		this.PAGE = PAGE;
	}

	@Override
	public void run() {
		// The page size is fixed at 10, and PAGE is sent as text.
		Map DATA = new HashMap();
		DATA.put("ROLE", "FACTORY");
		DATA.put("PAGE", PAGE + "");
		DATA.put("SIZE", "10");

		String url = withdrawCashDetailListFragment.getActivity().getString(R.string.APP_SERVER_LOC);

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();
		try {
			String questData = StringUtil.buildRequest("cashReqService_fetchCashReqList", DATA,
					withdrawCashDetailListFragment.getActivity());
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// A missing or unparseable RESULT becomes -1, so only an explicit 1 counts as success.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map data = (Map) response.get("DATA");
			if (RESULT == 1) {
				message.what = Constants.NET_REQUEST_CODE_OK;
				// The data map travels as a JSON string because the Bundle holds strings; the
				// handler parses it back into a map.
				dataBundle.putString("DATA", StringUtil.mapToJson(data));
			} else {
				message.what = Constants.NET_REQUEST_CODE_ERROR;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// Both network exceptions are caught before the general Exception, which would
			// otherwise absorb them; their message carries an empty Bundle.
			message.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		} catch (ConnectException e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			e.printStackTrace();
			message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		}
		message.setData(dataBundle);
		jobHandler.sendMessage(message);
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the job; that thread must have one, and the UI updates below run there.
	 */
	private Handler jobHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				Map DATA = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				List<Map<String, Object>> DATALIST = (List<Map<String, Object>>) DATA.get("DATALIST");
				// An empty page shows a toast: on page 1 there are no records at all, and on later
				// pages the end has been reached.
				if (DATALIST.size() == 0) {
					if (PAGE == 1) {
						QHToast.show(
								withdrawCashDetailListFragment.getActivity(),
								"没有提现记录。",
								2, 2000);
					}else{
						QHToast.show(
								withdrawCashDetailListFragment.getActivity(),
								"提现记录加载完成。",
								2, 2000);
					}
				}
				if (PAGE == 1) {
					withdrawCashDetailListFragment.getWithdrawCashDetailListAdapter().getOrderGoodsList().clear();
				}
				if (DATALIST.size() > 0) {
					// The fragment's page moves to this page only when rows arrived, so an empty
					// later page leaves it unchanged.
					withdrawCashDetailListFragment.setPAGE(PAGE);
					withdrawCashDetailListFragment.getWithdrawCashDetailListAdapter().getOrderGoodsList()
							.addAll(DATALIST);
					withdrawCashDetailListFragment.getWithdrawCashDetailListAdapter().notifyDataSetChanged();
				}
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				String ERRORMSG = dataBundle.getString("ERRORMSG");
				withdrawCashDetailListFragment.errorPick(ERRORMSG);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(withdrawCashDetailListFragment.getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(withdrawCashDetailListFragment.getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(withdrawCashDetailListFragment.getActivity(), "请稍后重试！", 1, 2000);
			}
			// Runs for every outcome, including a code that none of the branches above matches.
			withdrawCashDetailListFragment.getSwipeRefreshLayout().setRefreshing(false);
		};
	};

	public void closeJob() {
		// Marks the job closed so that a later startJob refuses to run it again.
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (withdrawCashDetailListFragment != null) {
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
