/*
 * Lets the user pick discount products from a paged list of on-shelf products and hands the picks
 * back to the calling activity. onstartsearchjob sends a request for page PAGE of SIZE rows.
 * onshelfHandler receives the reply on the main thread, closes the job, then rebuilds or extends
 * onshelfmessage and refreshes the adapter. Pull-to-refresh restarts at page 1, and reaching the
 * bottom while scrolling down requests the next page. Checked rows collect in selectshelfmessag,
 * which the confirm button returns with result code 1001.
 */
package com.draritra.android.zbm.chsh.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.adapter.OnShelfSelectAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.OnshelfListJob;
import com.draritra.android.zbm.chsh.refresh.OnShelfMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择商品
 */
public class DiscountSelectManagementFragment extends QHFragment {

	private TextView tv_homeTitle,tv_confirm;
	private RelativeLayout imgbtn_back;
	private RecyclerView recycler;
	private SwipeRefreshLayout refresh;
	private OnShelfSelectAdapter adapter;
	/**
	 * onshelfmessage is the list the adapter displays; the handler changes it in place.
	 * selectshelfmessag holds only the rows the user has checked.
	 */
	private List<OnShelfMessage> onshelfmessage,selectshelfmessag;
	private OnshelfListJob onshelfjob;

	/**
	 * PAGE is 1-based and is read when onstartsearchjob builds the request, so it must be set
	 * before each call. SIZE is both the requested page size and the threshold used to detect the
	 * last page.
	 */
	private int PAGE=1;
	private int SIZE=10;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_discount_selectlist, null);
		tv_homeTitle=(TextView)rootView.findViewById(R.id.homeTitle);
		tv_confirm=(TextView)rootView.findViewById(R.id.tv_confirm);
		imgbtn_back=(RelativeLayout)rootView.findViewById(R.id.backBtn);
		recycler=(RecyclerView)rootView.findViewById(R.id.recycler);
		refresh=(SwipeRefreshLayout)rootView.findViewById(R.id.refresh);

		//初始化list
		onshelfmessage=new ArrayList<OnShelfMessage>();
		selectshelfmessag=new ArrayList<OnShelfMessage>();
		fitHeader(rootView);
		// The handler dereferences adapter, so this first reply must arrive after initRecycler
		// below has run.
		onstartsearchjob();
		initRefresh();
		initRecycler();
		initView();
		return rootView;
	}
	
	private void initRefresh() {
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the handler clear the old rows before adding the fresh
				// ones, so a refresh replaces the list instead of appending to it.
				PAGE=1;
				onstartsearchjob();
			}

		});
		refresh.setColorScheme(R.color.purple);
		// The end offset is 24dp converted to pixels for the current screen, for example 48 px at
		// density 2.0.
		refresh.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));// 设置进度条位置
	}
	private void initRecycler() {
		adapter = new OnShelfSelectAdapter(getActivity(), onshelfmessage,false);
		adapter.setshelfclick(new OnShelfSelectAdapter.ShelfAdapterClick() {

			@Override
			public void ondelitem(OnShelfMessage onshelfmessage) {
			}

			@Override
			public void onadditem(OnShelfMessage onshelfmessage,boolean flag) {
				// flag is true when a row is checked and false when it is unchecked. List.remove
				// drops the first element that equals the row, so unchecking relies on
				// OnShelfMessage equality.
				if(flag){
					selectshelfmessag.add(onshelfmessage);
				}else{
					selectshelfmessag.remove(onshelfmessage);
				}
			}
		});
		recycler.setHasFixedSize(true);
		recycler.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false));
		recycler.setAdapter(adapter);
		new Thread(adapter).start();
		recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// The next page loads only when the final item is fully visible and the last
					// scroll moved downward. With 10 rows, position 9 equals 10 - 1, which
					// triggers page 2.
					int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
					int totalItemCount = manager.getItemCount();
					if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
						PAGE++;
						onstartsearchjob();
						// Clearing the flag stops another idle event at the bottom from requesting
						// yet another page until the user drags down again.
						isSlidingToLast = false;
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
			    manager.findLastCompletelyVisibleItemPosition();
				// Upward or zero vertical movement clears the flag, so reaching the end by
				// scrolling up does not load more.
				if (dy > 0) {
					isSlidingToLast = true;
				} else {
					isSlidingToLast = false;
				}
			}
		});
	}
	
	boolean isSlidingToLast = false;

	private void initView() {
		tv_homeTitle.setText("选择商品");
		
		
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectshelfmessag.size()>0){
					//打折商品确认选择
					
					Intent intent=new Intent();
					// The cast is needed because a plain List does not match the Serializable
					// overload of putExtra; the runtime object is an ArrayList.
					intent.putExtra("selectshelfmessag", (Serializable)selectshelfmessag);
					getActivity().setResult(1001, intent);
					getActivity().finish();
				}else{
					QHToast.show(getActivity(), "请选择折扣商品！", 2, 2000);
				}
			}
		});

	}


	private Handler onshelfHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			// noMore is reset on every reply and set again below only when this page shows it is
			// the last.
			adapter.setNoMore(false);
			refresh.setRefreshing(false);
			// Each reply closes and drops the finished job before its rows are processed.
			resetshelfJob();
			// On page 1 the old rows are discarded before msg.what is checked, so an error reply
			// on refresh leaves the list empty.
			if(PAGE==1){
				onshelfmessage.clear();
			}
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				Map map1 = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				List onshelfLIST = (List) map1.get("DATALIST");
				for (int i = 0; i < onshelfLIST.size(); i++) {
					Map onshelfMap = (Map) onshelfLIST.get(i);
					Log.d("onshelfMap", onshelfMap.toString());
					// 添加上架商品列表
					OnShelfMessage onshelf = new OnShelfMessage();
					// String concatenation turns a missing key into the text "null" rather than a
					// null field. Only the picture goes through StringUtil.notNullNoTrim instead.
					onshelf.setId("" + onshelfMap.get("QTSPRODUCTID"));
					onshelf.setName("" + onshelfMap.get("QTSPRODUCTNAME"));
					onshelf.setCname("" + onshelfMap.get("QTSPRODUCTCNAME"));
					onshelf.setPrice("" + onshelfMap.get("QTNPRICE"));
					onshelf.setUnit("" + onshelfMap.get("QTSPRODUCTPACK"));
					onshelf.setFreight("" + onshelfMap.get("QTNUSD"));
					onshelf.setStock("" + onshelfMap.get("QTNCOUNT"));
					onshelf.setTime("" + onshelfMap.get("QTDONTIME"));
					onshelf.setSales("" + onshelfMap.get("QTNCOUNTSOLD"));
					onshelf.setPic(StringUtil.notNullNoTrim(onshelfMap.get("QTSPRODUCTIMAGE")));
					onshelf.setSpec("" + onshelfMap.get("QTSPRODUCTSPEC"));
					onshelf.setState(true);
					onshelf.setProductunit("" + onshelfMap.get("QTSPRODUCTUNIT"));
					
					onshelfmessage.add(onshelf);
				}
				// An empty later page marks the end, for example page 3 returning 0 rows.
				if (onshelfLIST.size() == 0 && PAGE > 1) {
					adapter.setNoMore(true);
					adapter.notifyDataSetChanged();
				}
				// On page 1 a short reply also marks the end: 7 rows against SIZE 10 means there
				// is no page 2. A short later page, such as 5 rows on page 2, leaves noMore false.
				if (onshelfLIST.size() < SIZE && PAGE == 1) {
					adapter.setNoMore(true);

				}
				adapter.notifyDataSetChanged();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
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
	
	public void onstartsearchjob(){
		//上架商品列表JOB
		onshelfjob = new OnshelfListJob(getActivity(), "1", "" , ""+PAGE, ""+SIZE,onshelfHandler);
		onshelfjob.startJob();
	}
	private void resetshelfJob() {
			if (onshelfjob != null) {
				onshelfjob.closeJob();
				onshelfjob = null;
			}
	}
	
	

}
