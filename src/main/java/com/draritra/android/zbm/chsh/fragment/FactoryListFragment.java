/*
 * Lets the user pick a factory from a server-backed list and hands the choice back to the hosting
 * activity as its result. Each load runs through a FactoryListJob that replies on factoryHandler.
 * A load starts on every resume, on pull-to-refresh and on a tap of the search icon, using the
 * text last captured in factoryname as the filter. The handler rebuilds the shared factoryMessage
 * list from the reply and binds a fresh adapter to the RecyclerView, or shows a toast or error for
 * the failure codes. Tapping a row sets result code 319 with the name and id extras and finishes
 * the activity.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.adapter.FactoryListAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.FactoryListJob;
import com.draritra.android.zbm.chsh.refresh.FactoryMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FactoryListFragment extends QHFragment {
	private ImageView imgbtn_search;
	private RecyclerView factorylist;
	private FactoryListAdapter factoryAdapter;
	private SwipeRefreshLayout mSwipeRefresh;
	private List<FactoryMessage> factoryMessage;
	
	private EditText et_search;
	private TextView tvbtn_submit;
	private RelativeLayout btn_back;
	private TextView tv_homeTitle;
	private TextView tv_tip;
	private FactoryListJob factoryjob;
	
	/**
	 * Null until the search icon is first tapped, so loads from onResume or pull-to-refresh before
	 * any search pass null as the filter; after that they reuse the last searched text.
	 */
	private String factoryname = null; 
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_factory_list,null);
		tvbtn_submit = (TextView)rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView)rootView.findViewById(R.id.homeTitle);
		btn_back = (RelativeLayout)rootView.findViewById(R.id.backBtn);
		et_search = (EditText)rootView.findViewById(R.id.et_search_factory);
		imgbtn_search = (ImageView)rootView.findViewById(R.id.imgbtn_search_factory);
		tv_tip = (TextView)rootView.findViewById(R.id.tv_tip_nofactory);
		mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_factory_list);
		factorylist = (RecyclerView)rootView.findViewById(R.id.recycler_list);
		factoryMessage = new ArrayList<FactoryMessage>();
	     
		
		imgbtn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The filter is captured here so later refreshes repeat the same search; an empty
				// box gives an empty string rather than null.
				factoryname = et_search.getText().toString();
				
				mSwipeRefresh.setRefreshing(true);
				factoryjob = new FactoryListJob(getActivity(), factoryname, factoryHandler);
				factoryjob.startJob();
				
			}
		});
		
		fitHeader(rootView);
		
		
		initView();
		
		
		
		initrefresh();
		return rootView;
	}
	
	private void initrefresh()
	{
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				startgetfactoryjob();
				
			}
		});
		mSwipeRefresh.setColorScheme(R.color.purple);
		// Sets the spinner's end offset to 24dp converted to pixels for the current screen, e.g.
		// 48 px at a display density of 2.0.
		mSwipeRefresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
	}
	
		
	/**
	 * Runs on every resume and every pull-to-refresh, so coming back to this screen reloads the
	 * list with the current filter.
	 */
	private void startgetfactoryjob() {
		mSwipeRefresh.setRefreshing(true);
		// A newer request replaces a pending one, whose reply is dropped.
		closejob();
		factoryHandler.removeCallbacksAndMessages(null);
		factoryjob = new FactoryListJob(getActivity(), factoryname, factoryHandler);
		factoryjob.startJob();
	}
	
	private void initView()
	{
		tv_homeTitle.setText("厂        家");
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
	}

	
	@Override
	public void onResume() {
		super.onResume();
		startgetfactoryjob();
	}


	private Handler factoryHandler = new Handler() {
		
		
		// Handles one reply per job. It first closes the job and empties the list and the current
		// adapter, so every outcome, failures included, clears the old rows; only the success code
		// refills the list.
		public void handleMessage(Message msg)
		{
			closejob();
			mSwipeRefresh.setRefreshing(false);
			factoryMessage.clear();
			if (factoryAdapter != null) {
				factoryAdapter.notifyDataSetChanged();
			}
			Bundle dataBundle = msg.getData();
			if(msg.what==Constants.NET_REQUEST_CODE_OK)
			{
				Map<String, Object> backMap = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				// The cast assumes DATALIST holds a list of maps; the loop builds one
				// FactoryMessage per entry.
				List<Map<String,Object>> onshelfLIST = (List<Map<String, Object>>) backMap.get("DATALIST");
	   			for (int i=0; i<onshelfLIST.size();i++) {
	   				Map<String,Object> onshelfMap = onshelfLIST.get(i);
	   				// Concatenating with an empty string turns a missing key into the text "null"
	   				// instead of a null field.
	   				String fname = ""+ onshelfMap.get("QTSFACTORYNAME");
	   				String faddr = ""+ onshelfMap.get("QTSFACTORYADDRESS");
	   				String fid = ""+ onshelfMap.get("QTSFACTORYID");
	   				factoryMessage.add(new FactoryMessage(fname, faddr, fid));
					Log.i("devlog",""+ onshelfMap.toString());
					
				}
	   			// The empty-result tip is updated only on success; after a failure it keeps
	   			// whatever visibility it had before.
	   			if(factoryMessage.size()==0){
	   				tv_tip.setVisibility(View.VISIBLE);
				}else{
					 tv_tip.setVisibility(View.GONE);
				}
				Log.i("devlog",""+factoryMessage.size());
				
				// A new adapter wrapping the same factoryMessage list is built and attached to the
				// RecyclerView on every successful reply.
				initAdapter();
				initrecycler();
				
			}
			else if (msg.what==Constants.NET_REQUEST_CODE_ERROR) {
				errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
				
			}
			else if (msg.what==Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
				
			}
			else if (msg.what==Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			}
			else if (msg.what==Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
												
			}
			
		}
	};
	
	private void initrecycler() {
    	factorylist.setHasFixedSize(true);
    	factorylist.setAdapter(factoryAdapter);
    	factorylist.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    	
    }
	
	private void initAdapter() {
		factoryAdapter = new FactoryListAdapter(getContext(), factoryMessage);
		factoryAdapter.notifyDataSetChanged();
		factoryAdapter.setitemoclick(new FactoryListAdapter.FactoryOnclick() {
			
			@Override
			public void itemclick(View view, int position,String fname,String fid) {
				
				Intent data = new Intent();
				data.putExtra("fname", fname);
				data.putExtra("fid", fid);
				// The calling activity receives result code 319 along with the fname and fid
				// extras.
				getActivity().setResult(319,data);
				getActivity().finish();
				
			}
		});
		
    }
	
	/**
	 * Stops the current job, if any, and clears the reference, so a second call in a row does
	 * nothing.
	 */
	private void closejob(){
		if(factoryjob!=null){
			factoryjob.closeJob();
			factoryjob = null;
		}
		
	}
}
