/*
 * Loads the list of couriers and lets the user pick one to enter a waybill number for.
 * GetExpressJob starts as soon as the view is built, with the spinner shown. expressHandler closes
 * the job, turns each DATALIST row into a map keyed EXPRESSID and EXPRESSNAME, and only then
 * builds the recycler. Tapping a courier pushes ExpressOrderidFragment with that courier's name
 * and id; that fragment, not this one, sets the activity result.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.adapter.ExpressAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.GetExpressJob;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择物流
 */
public class ExpressSelectFragment extends QHFragment {

	private TextView tv_homeTitle,tvbtn_submit;
	private RelativeLayout imgbtn_back;
	private SwipeRefreshLayout refresh;
	private RecyclerView recycler;
	private ExpressAdapter expressAdapter;
	private List<Map> expresslist;
	private GetExpressJob expressJob;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_express_select, null);
		tvbtn_submit=(TextView)rootView.findViewById(R.id.submitBtn);
		tv_homeTitle=(TextView)rootView.findViewById(R.id.homeTitle);
		imgbtn_back=(RelativeLayout)rootView.findViewById(R.id.backBtn);
		recycler=(RecyclerView)rootView.findViewById(R.id.recycler_express);
		refresh=(SwipeRefreshLayout)rootView.findViewById(R.id.refresh_express);
		// The spinner is shown from code while loading. Disabling the layout stops the user from
		// starting a refresh by pulling down.
		refresh.setRefreshing(true);
		refresh.setEnabled(false);
		expresslist=new ArrayList<Map>();
		// The job reports back through expressHandler. Field initializers run before onCreateView,
		// so the handler already exists when the request starts.
		expressJob=new GetExpressJob(getActivity(),expressHandler);
		expressJob.startJob();
		fitHeader(rootView);
		initView();
		return rootView;
	}

	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText("快递选择");
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
	}
	
	private void initRecycler(){
		expressAdapter = new ExpressAdapter(getContext(), expresslist);
		expressAdapter.setExpressClick(new ExpressAdapter.ExpressClickListener() {
			
			@Override
			public void expressclick(String id, String name) {
				ExpressOrderidFragment exid = new ExpressOrderidFragment();
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("id", id);
				exid.setArguments(bundle);
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// Hiding instead of replacing keeps this fragment and its list alive. With the
				// back stack entry, Back removes the added fragment and shows this one again.
				transaction.hide(ExpressSelectFragment.this);
				transaction.add(R.id.container, exid);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		recycler.setHasFixedSize(true);
		recycler.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false));
		recycler.setAdapter(expressAdapter);
	}
	
	private Handler expressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Closing and nulling the job first means a later message will not close it a second
			// time.
			if (expressJob != null) {
				expressJob.closeJob();
				expressJob = null;
			}
			refresh.setRefreshing(false);
			// The list is emptied on every reply, including error replies.
			expresslist.clear();
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				Map map1 = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				List orderList = (List) map1.get("DATALIST");
				for (int i = 0; i < orderList.size(); i++) {
					Map infordata = (Map) orderList.get(i);
					String id = "" + infordata.get("QTSEXPRESSID");
					String name = "" + infordata.get("QTSEXPRESSNAME");
					Map expressmap = new HashMap();
					expressmap.put("EXPRESSID", id);
					expressmap.put("EXPRESSNAME", name);
					expresslist.add(expressmap);
				}
				// The recycler gets an adapter only after a successful reply, so after an error it
				// has no adapter attached.
				initRecycler();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				// The error branches only show a message; the job is not restarted here, and
				// pull-to-refresh is disabled.
				errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG,2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG,2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG,2000);
			}
		}
	};
	

}
