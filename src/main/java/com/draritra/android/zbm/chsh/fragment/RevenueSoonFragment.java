/*
 * Shows a paged list of revenue records and their total amount for a chosen period, with
 * pull-to-refresh and load-more on scroll. onCreateView wires the views and registers a period
 * callback on the parent OrderRevenueFragment. It then starts two background jobs, one for the
 * total and one for a page of records, whose replies come back through moneyHandler and
 * revenueHandler. PAGE is shared state: refresh and a period change reset it to 1, the scroll
 * listener increments it, and a failed later page decrements it. revenueHandler clears the list
 * only when PAGE is 1. Head images are filled one record at a time: setHead advances position, and
 * getHeadList either loads from the cache or starts a download whose reply on mHandler calls
 * setHead again.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.adapter.RevenueAdapter;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.job.GetOrderRevenueJob;
import com.draritra.android.zbm.chsh.job.GetRevenueMoneyJob;
import com.draritra.android.zbm.chsh.job.HeadImageDownLoadJob;
import com.draritra.android.zbm.chsh.refresh.RevenueMessage;
import com.draritra.android.zbm.chsh.util.ImageTool;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RevenueSoonFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {
	/**
	 * Parent whose period choice drives both queries; it is null after the no-argument
	 * constructor, and onCreateView then takes it from getParentFragment.
	 */
	private OrderRevenueFragment orderRevenueFragment;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout revenueRefresh;//下拉刷新控件
	private List<RevenueMessage> revenueMessages;//收益数据
	private RevenueAdapter revenueAdapter;	//收益适配器
	private GetOrderRevenueJob revenueJob;	//获取收益数据任务
	/**
	 * One-based page number sent with each record request; revenueHandler treats page 1 as a fresh
	 * list rather than an append.
	 */
	private int PAGE = 1;					//当前页数
	private int SIZE = 10;					//每页数量
	/**
	 * Holds the last completely visible position at the moment the next page is requested.
	 */
	private int itempositon = 0;			//最下面一条记录的角标
	
	/**
	 * Set by onScrolled when the last movement was downward; load-more needs both this and being
	 * at the bottom.
	 */
	boolean isSlidingToLast = false;		//是否继续滑动
	/**
	 * Set together with isSlidingToLast and cleared after each successful page; an empty page only
	 * marks the end when this is set.
	 */
	boolean isScroll=false;					// 是否滚动
	
	/**
	 * Period sent to both jobs; it starts as "7" in onCreateView and is replaced by the day passed
	 * to the period callback.
	 */
	private String time;					//查询时间
	private GetRevenueMoneyJob moneyJob;    //获取余额任务
	private TextView tv_money; 				//余额
	private TextView tv_tip;					//没有数据

	/**
	 * Used when the system restores the fragment as a page of its OrderRevenueFragment.
	 */
	public RevenueSoonFragment() {
	}

	public RevenueSoonFragment(OrderRevenueFragment orderRevenueFragment) {
		this.orderRevenueFragment = orderRevenueFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_order_revenue_soon,
				null);
		
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_revenue);
		revenueRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_revenue);
		tv_money = (TextView) rootView.findViewById(R.id.tv_revenue_money);
		tv_tip = (TextView) rootView.findViewById(R.id.tv_tip_revenue);
		
		revenueRefresh.setColorScheme(R.color.purple); 
		revenueRefresh.setOnRefreshListener(this);
		// The spinner stays on until the first reply to revenueHandler turns it off.
		revenueRefresh.setRefreshing(true);
		
		revenueMessages = new ArrayList<RevenueMessage>();
		if (orderRevenueFragment == null) {
			orderRevenueFragment = (OrderRevenueFragment) getParentFragment();
		}
		// On a period choice, the callback stores the day, resets paging and restarts both jobs,
		// so the list and the total always query the same period.
		orderRevenueFragment
				.setChooseDaysOnclick(new OrderRevenueFragment.ChooseDaysOnclick() {

					@Override
					public void daysOnclick(String day) {
						time = day;
						// A new period starts again at its page 1.
						PAGE = 1;
						startGetMoneyJob(time);
						startGetRevenueJob(day);
					}
				});
		// The record job starts before the adapter exists; its reply is handled by revenueHandler
		// only after onCreateView returns, by which time the adapter below has been built.
		time = "7";
		//开启线程
		startGetRevenueJob(time);
		//实例收益适配器
		revenueAdapter = new RevenueAdapter(getActivity(),getContext(),DAO.readSP(getContext(), "TOKEN"),revenueMessages);
		//初始化recyclerview
		initrecycler();
		startGetMoneyJob(time);
		return rootView;
	}
	//开启获取余额线程
	private void startGetMoneyJob(String time){
		// Each call replaces moneyJob; the previous job is closed only when a reply reaches
		// moneyHandler.
		moneyJob = new GetRevenueMoneyJob(getActivity(),time, moneyHandler);
		moneyJob.startJob();
	}
	
	/**
	 * 获取收益表单数据Handler
	 */
	private Handler moneyHandler = new Handler() {

		// Closes the finished job first, then shows the formatted total on success or a toast for
		// each failure code.
		public void handleMessage(Message msg) {
			resetGetinforJob();
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				Map infordata = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				// Concatenating with "" turns a missing key into the text "null" instead of
				// throwing.
				String money = infordata.get("QTNREVENUETOTAL")+"";
				tv_money.setText(StringUtil.get2Money(money));
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};
	
	/**
	 * 重置获取余额的线程
	 */
	private void resetGetinforJob() {
		if (moneyJob != null) {
			moneyJob.closeJob();
			moneyJob = null;
		}
	}
	//开启线程
	private void startGetRevenueJob(String time) {
		// Size and page go as strings; for example, the third page of ten sends "10" and "3".
		revenueJob = new GetOrderRevenueJob(getActivity(), time, "", SIZE+"", PAGE+"",revenueHandler);
		revenueJob.startJob();
	}


	/**
	 * 初始化recycleview
	 */
	private void initrecycler() {
		recyclerView.setHasFixedSize(true);
		final LinearLayoutManager manager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(revenueAdapter);
		new Thread(revenueAdapter).start();
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView
						.getLayoutManager();
				// 当不滚动时
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// 获取最后一个完全显示的ItemPosition
					int lastVisibleItem = manager
							.findLastCompletelyVisibleItemPosition();
					int totalItemCount = manager.getItemCount();
					// 判断是否滚动到底部，并且是向下滚动
					if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
						PAGE++;
						itempositon = lastVisibleItem;
						startGetRevenueJob(time);
						isSlidingToLast = false;
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView
						.getLayoutManager();
				// 获取最后一个可见view的位置
				manager.findLastCompletelyVisibleItemPosition();

				// 如果是Y轴向下移动
				if (dy > 0) {
					isSlidingToLast = true;
					isScroll = true;
				} else {
					// 如果是Y轴向上移动
					isSlidingToLast = false;
					isScroll = false;
				}
			}
		});
	}
	/**
	 * 加载列表数据Handler
	 */
	private Handler revenueHandler = new Handler() {

		// Closes the job, clears the no-more flag and stops the spinner before looking at the
		// result code.
		public void handleMessage(Message msg) {
			if(revenueJob != null){
				revenueJob.closeJob();
				revenueJob=null;
			}
			
			
			revenueAdapter.setNoMore(false);
			revenueRefresh.setRefreshing(false);
			// On page 1 the list is cleared before anything is added, so a refresh or a period
			// change replaces the list, even when the request failed. A failed later page steps
			// PAGE back so that the next scroll to the bottom asks for the same page.
			if (PAGE==1) {
				revenueMessages.clear();
				revenueAdapter.notifyDataSetChanged();
			} else if (msg.what != Constants.NET_REQUEST_CODE_OK) {
				// A failed later page is asked for again by the next scroll.
				PAGE--;
			}
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				Map revenueDatamap = StringUtil.jsonToMapService(dataBundle.getString("DATA"));

				// Each DATALIST entry is a map whose fields are copied into a RevenueMessage; a
				// missing field becomes the text "null".
				List onshelfLIST = (List) revenueDatamap.get("DATALIST");
				for (int i = 0; i < onshelfLIST.size(); i++) {

					Map drMap = (Map) onshelfLIST.get(i);
					
					String head = drMap.get("QTSHEAD")+"";
					String name = drMap.get("QTSFARMNAME") + "";
					String s = drMap.get("QTNREVENUETOTAL") + "";
					String time = drMap.get("QTDREVENUETIME") + "";
					String revenuemoney = drMap.get("QTNREVENUETOTAL") + "";
					revenueMessages.add(new RevenueMessage(time, head, name,revenuemoney));
				}


				// The empty-data tip follows the size of the whole list, not just the page just
				// received.
				if (revenueMessages.size() <=0) {
					tv_tip.setVisibility(View.VISIBLE);
				}else {
					tv_tip.setVisibility(View.GONE);
				}
				
				// An empty page reached by scrolling marks the end of the data.
				if (onshelfLIST.size() == 0 && isScroll) {
					revenueAdapter.setNoMore(true);
				}
				// A first page shorter than SIZE also marks the end; for example, 7 records when
				// 10 were asked for.
				if (PAGE==1&&revenueMessages.size()<SIZE) {
					revenueAdapter.setNoMore(true);
				}

				revenueAdapter.notifyDataSetChanged();
				isScroll = false;
			} 
			else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);;
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！hehehehhhehehe", 1, 2000);;
			}
		}
	};

	//当前处理图片角标
	private int position = -1;
	
	/**
	 * 获取头像Handler
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// Relies on position still being the index the download was started for; the
				// downloaded file is read from the cache directory under the head id.
				String headid =revenueMessages.get(position).getHead();
				String content = DAO.getProjectCacheImageDir() + File.separator + headid;
				Bitmap bitimgBitmap = ImageTool.compressImage(content,1);
				revenueMessages.get(position).setHeadimg(ImageTool.toRoundBitmap(bitimgBitmap)); 
				setHead();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};
	/**
	 * 加载第一个头像，如果加载成功，再调用本方法
	 */
	// 头像
	private void setHead() {
		// Moves to the next record; after the last one it resets to -1 and refreshes the adapter
		// once for all images.
		position++;
		// 判断是否处理完所有头像
		if (position<revenueMessages.size()) {
			// 未处理完毕，调用方法，本地加载或者网络请求头像
			getHeadList(position);
		}else {
			//处理完毕，重置状态，刷新recycleview，加载图片
			position=-1;
			revenueAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 根据一个订单角标获取头像并且设置
	 * 
	 * @param position
	 */
	private void getHeadList(int position) {

		// A head that is empty, or that reads "null" because of the string concatenation in
		// revenueHandler, gets the bundled default image, and the walk moves on at once.
		String head = revenueMessages.get(position).getHead();
		String headid = StringUtil.notNullNoTrim(head);

		if (headid.equals("null")||"".equals(headid)) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.head);
			revenueMessages.get(position).setHeadimg(ImageTool.toRoundBitmap(bitmap));
			setHead();
			return;
		}
		String headcontent = DAO.getProjectCacheImageDir() + File.separator + headid;

		File headimagePath = new File(headcontent);
		// A missing or zero-length cache file triggers a download; its reply on mHandler continues
		// the walk only on success, so any failure code shows a toast and ends the walk.
		if (!(headimagePath.exists()) || headimagePath.length() == 0) {

			// 本地未缓存此头像，调用网络获取
			HeadImageDownLoadJob headLoadJob = new HeadImageDownLoadJob(getActivity(), headid, "FACTORY",DAO.readSP(getContext(), "TOKEN"), mHandler);
			headLoadJob.startJob();
		} else {
			Bitmap bitimgBitmap = ImageTool.compressImage(headcontent,1);
			revenueMessages.get(position).setHeadimg(ImageTool.toRoundBitmap(bitimgBitmap)); 
			setHead();
		}
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 and scrolls to the top so that the replaced list is shown from its
		// start, then restarts both jobs for the current period.
		revenueRefresh.setRefreshing(true);
		PAGE = 1;
		recyclerView.smoothScrollToPosition(0);
		startGetRevenueJob(time);
		startGetMoneyJob(time);
	}
}
