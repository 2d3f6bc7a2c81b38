/*
 * Loads the whole list of applications of one type, without paging, whenever the fragment starts
 * or the user pulls to refresh. startGetAppJob shows the spinner and starts a GetApplicationJob
 * that replies to appHandler. appHandler stops the spinner and empties applicationList. On success
 * it copies every row map from the reply's DATALIST into the list and then builds and attaches the
 * adapter through initRecycler. No adapter exists before the first successful reply.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.adapter.LicenseApplicationAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.GetApplicationJob;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LicenseApplicationFragment extends Fragment {
	/**
	 * Sent with the request to choose which applications are listed; comes from the arguments.
	 */
	private String type;//理由申请分类
	private SwipeRefreshLayout refresh;
	private RecyclerView recycler;
	
	private List<Map> applicationList;//申请集合
	private LicenseApplicationAdapter applicationAdapter;//理由申请适配器
	
	/**
	 * Used when the system restores the fragment; type then comes from the arguments.
	 */
	public LicenseApplicationFragment(){
	}

	/**
	 * The type is also put in the arguments so onCreateView can read it back after the fragment is
	 * recreated through the no-arg constructor.
	 */
	public LicenseApplicationFragment(String type){
		this.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_relist, container, false);
		type = getArguments().getString("type");
		refresh=(SwipeRefreshLayout)rootView.findViewById(R.id.refresh_list);
		recycler = (RecyclerView)rootView.findViewById(R.id.recycler_list);
		
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				startGetAppJob();
			}
		});
		// Created here, before onStart starts the first request, because appHandler clears it on
		// every reply.
		applicationList = new ArrayList<>();
		return rootView;
	}
	/**
	 * RecyclerView初始化;
	 */
	private void initRecycler(){
		// Runs on every successful reply, replacing the adapter each time over the same list.
		applicationAdapter = new LicenseApplicationAdapter(getContext(), applicationList);
		recycler.setHasFixedSize(true);
		recycler.setAdapter(applicationAdapter);
		recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		startGetAppJob();
	}

	private GetApplicationJob getAppJob;
	private Handler appHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			resetJob();
			refresh.setRefreshing(false);
			// Cleared before the result code is checked, so a failed reload leaves an empty list
			// on screen.
			applicationList.clear();
			if (applicationAdapter != null) {
				applicationAdapter.notifyDataSetChanged();
			}
			Bundle bb = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				Map reMap = StringUtil.jsonToMapService(bb.getString("DATA"));
				List appLIST = (List)reMap.get("DATALIST");
				for (int i = 0; i < appLIST.size(); i++) {
					Map map = (Map) appLIST.get(i);
					applicationList.add(map);
				}
				initRecycler();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				// Server errors go through QHFragment.errorPick, while the network cases below use
				// toasts.
				QHFragment.errorPick(getActivity(), bb.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！",
						1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！",
						1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！",
						1, 2000);
			}
		};
		// Closes the job that just answered and nulls the field; it runs first in handleMessage.
		private void resetJob() {
			if (getAppJob != null) {
				getAppJob.closeJob();
				getAppJob = null;
			}
		}
	};
	
	/**
	 * 获取理由申请列表；
	 */
	private void startGetAppJob(){
		refresh.setRefreshing(true);
		// Only the type varies; the other two arguments are always empty strings here.
		getAppJob = new GetApplicationJob(getActivity(), 
				type, "", "", appHandler);
		getAppJob.startJob();
	}
}
