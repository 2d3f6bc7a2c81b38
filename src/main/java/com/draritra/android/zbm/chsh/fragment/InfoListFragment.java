/*
 * Shows one category of messages as a paged, pull-to-refresh list and keeps two unread-count
 * badges in the host activity up to date. onStart and a swipe both reset to page 1 and start a
 * page request and an unread-count request. Scrolling down until the last row is fully visible
 * raises PAGE and requests the next page. messageHandler takes each page reply and appends its
 * rows to infoMessage, the list the adapter also reads, replacing the old rows when the reply is
 * for page 1. getmessagejob is non-null only while a page request is pending, which the scroll
 * listener relies on.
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

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.InfoContentActivity;
import com.draritra.android.zbm.chsh.adapter.MessageAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHMsgTipButton;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.GetMessageJob;
import com.draritra.android.zbm.chsh.job.GetNoReadInformationJob;
import com.draritra.android.zbm.chsh.refresh.InfoMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息中心某一类消息
 * 
 */
public class InfoListFragment extends QHFragment {
	private SwipeRefreshLayout refresh_info;
	private RecyclerView recycler_info;
	private MessageAdapter messageadapter;// 适配器
	private GetMessageJob getmessagejob;
	/**
	 * 1-based page number sent with each request: reset to 1 by onStart and refresh, raised by
	 * scrolling, and lowered again when a later page fails.
	 */
	private int PAGE = 1;
	/**
	 * Rows asked for per page; a first page shorter than this is taken as the whole list.
	 */
	private int SIZE = 10;
	private boolean isloading = true;
	private String InfoType;// 消息类型
	private QHMsgTipButton msg_tip_hbb;
	private QHMsgTipButton msg_tip_sys;
	/**
	 * The same list instance is handed to the adapter in initadapter, so changing it and then
	 * calling notifyDataSetChanged is what updates the rows.
	 */
	private List<InfoMessage> infoMessage; // 实体对象
	// 获取消息
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, good or bad, stops the spinner, clears the no-more footer and drops the
			// finished job so a later scroll may request again.
			refresh_info.setRefreshing(false);
			messageadapter.setNoMore(false);
			resetMessageJob();
			// A failed later page is asked for again by the next scroll.
			if (msg.what != Constants.NET_REQUEST_CODE_OK && PAGE > 1) {
				PAGE = PAGE - 1;
			}
			Bundle bb = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// 第一页时替换原有数据
				if (PAGE == 1) {
					infoMessage.clear();
				}
				// The DATA string is JSON whose DATALIST entry holds one map per message.
				Map resultMap = StringUtil.jsonToMapService(bb.getString("DATA"));
				// 获取列表的数据
				List searchLIST = (List) resultMap.get("DATALIST");
				for (int i = 0; i < searchLIST.size(); i++) {
					Map searchMap = (Map) searchLIST.get(i);
					// Appending "" turns a missing key into the text "null" instead of throwing.
					String QTSINFORMATIONTITLE = searchMap.get("QTSINFORMATIONTITLE") + "";
					String QTDINFORMATIONTIME = searchMap.get("QTDINFORMATIONTIME") + "";
					String QTSINFORMATIONCONTENT = searchMap.get("QTSINFORMATIONCONTENT") + "";
					String QTSINFORMATIONID = searchMap.get("QTSINFORMATIONID") + "";
					String QTNINFORMATIONTYPE = searchMap.get("QTNINFORMATIONTYPE") + "";
					String QTNSTATUS = searchMap.get("QTNSTATUS") + "";
					String QTSUSERINFORMATIONID = searchMap.get("QTSUSERINFORMATIONID") + "";
					infoMessage.add(new InfoMessage(QTSINFORMATIONID, QTNINFORMATIONTYPE, QTSINFORMATIONTITLE, QTDINFORMATIONTIME,
							QTSINFORMATIONCONTENT, QTNSTATUS, QTSUSERINFORMATIONID));
				}
				messageadapter.notifyDataSetChanged();
				// Only an empty later page marks the end; for example, if page 3 returns 0 rows
				// the footer is shown while the rows of pages 1 and 2 stay.
				if (searchLIST.size() == 0 && PAGE > 1) {
					messageadapter.setNoMore(true);
					messageadapter.notifyDataSetChanged(); // 提示信息已经加载完成
				}
				// For example, a first page of 7 rows with SIZE 10 marks the list as complete; a
				// later short page such as 4 rows does not.
				if (searchLIST.size() < SIZE && PAGE == 1) {
					messageadapter.setNoMore(true);
				}
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				// Failure codes only show a toast; any page rollback already happened above.
				QHToast.show(getActivity(), bb.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		};
	};

	/**
	 * Used when the system restores the fragment; InfoType then comes from the arguments.
	 */
	public InfoListFragment() {
	}

	/**
	 * The type is also stored in the arguments so that onCreateView can read it back after the
	 * system recreates the fragment through the no-arg constructor.
	 */
	public InfoListFragment(String InfoTypes) {
		this.InfoType = InfoTypes;
		Bundle args = new Bundle();
		args.putString("InfoType", InfoTypes);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View views = inflater.inflate(R.layout.fragment_info_list, container, false);
		// Read from the arguments rather than the field, because after recreation the field is
		// null.
		InfoType = getArguments().getString("InfoType");
		refresh_info = (SwipeRefreshLayout) views.findViewById(R.id.refresh_info);
		recycler_info = (RecyclerView) views.findViewById(R.id.recycler_info);
		// The badges are looked up in the host activity's layout, not in this fragment's view, so
		// that activity must contain both ids.
		msg_tip_hbb = (QHMsgTipButton) getActivity().findViewById(R.id.msg_tip_hbb);
		msg_tip_sys = (QHMsgTipButton) getActivity().findViewById(R.id.msg_tip_sys);
		// Must exist before initadapter, which hands this list to the adapter.
		infoMessage = new ArrayList<>();
		initrefresh();
		initadapter();
		initrecycler();
		// 滑动监听，滑到底部时加载更多
		recycler_info.setOnScrollListener(new RecyclerView.OnScrollListener() {
			// 用来标记是否正在向最后一个滑动
			boolean isSlidingToLast = false;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				// 当不滚动时
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// 获取最后一个完全显示的ItemPosition
					int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
					int totalItemCount = manager.getItemCount();
					// 判断是否滚动到底部，并且是向下滚动
					// No next page is asked for while a request is pending.
					if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast && getmessagejob == null) {
						// 加载更多功能的代码
						PAGE = PAGE + 1;
						startgetmessagejob();
						// Reset so that the next idle state needs a new downward scroll before
						// another page is requested.
						isSlidingToLast = false;
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				// 获取最后一个完全显示的view的位置
				int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
				Log.i("devtester", lastVisibleItem + "");
				// A positive dy means the content moved toward later rows.
				if (dy > 0) {
					// 大于0表示，正在向下滚动
					isSlidingToLast = true;
				} else {
					// 小于等于0 表示停止或向上滚动
					isSlidingToLast = false;
				}
			}
		});
		return views;
	}

	public void initrefresh() {
		refresh_info.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			// 刷新数据
			@Override
			public void onRefresh() {
				// Old rows stay on screen until the page-1 reply arrives and the handler clears
				// them.
				PAGE = 1;
				startgetmessagejob();
				startgetnoreadinformationjob();
			}
		});
		// 设置刷新圈颜色
		refresh_info.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));
		// The spinner's end offset is 24dp converted to pixels for this screen's density.
		refresh_info.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
				.getDisplayMetrics()));
	}

	public void initadapter() {
		messageadapter = new MessageAdapter(getContext(), infoMessage);
		messageadapter.setinfoclick(new MessageAdapter.InfoClick() {
			@Override
			public void onclickitem(View view, int position, String title, String content, String time, String id, String status,
					String userinformationid) {
				// The tapped row's fields travel as extras, so the detail screen needs no new
				// request.
				Intent mintent = new Intent();
				mintent.setClass(getContext(), InfoContentActivity.class);
				mintent.putExtra("id", id);
				mintent.putExtra("status", status);
				mintent.putExtra("title", title);
				mintent.putExtra("content", content);
				mintent.putExtra("time", time);
				mintent.putExtra("userinformationid", userinformationid);
				startActivity(mintent);
			}
		});
	}

	public void initrecycler() {
		recycler_info.setHasFixedSize(true);
		recycler_info.setAdapter(messageadapter);
		// The scroll listener casts the layout manager to LinearLayoutManager, so it must stay
		// one.
		recycler_info.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start, including a return from the detail screen, empties the list and reloads from
		// page 1 together with the unread counts.
		infoMessage.clear();
		messageadapter.notifyDataSetChanged();
		PAGE = 1;
		startgetmessagejob();
		startgetnoreadinformationjob();
	}

	// 消息列表
	public void startgetmessagejob() {
		// Turned off again by messageHandler once a reply arrives.
		refresh_info.setRefreshing(true);
		// A newer request replaces a pending one, whose reply is dropped.
		if (getmessagejob != null) {
			getmessagejob.closeJob();
		}
		// Drops any reply of the closed job still queued on this handler, so it cannot be applied
		// as the new page.
		messageHandler.removeCallbacksAndMessages(null);
		getmessagejob = new GetMessageJob(getActivity(), InfoType, PAGE, SIZE, messageHandler);
		getmessagejob.startJob();
	}

	/**
	 * Called first in messageHandler; nulling the field lets the scroll listener request the next
	 * page.
	 */
	private void resetMessageJob() {
		if (getmessagejob != null) {
			getmessagejob.closeJob();
			getmessagejob = null;
		}
	}

	// 获取未读消息数
	private GetNoReadInformationJob getnoreadinformationjob;
	private Handler noreadinformationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			resetNoReadInformationJob();
			Bundle bb = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				Map resultMap = StringUtil.jsonToMapService(bb.getString("DATA"));
				// A count of "0" hides a badge, any other value is shown on it; BLACKBOARD drives
				// msg_tip_hbb and SYSTEM drives msg_tip_sys.
				if (resultMap.get("BLACKBOARD").toString().equals("0")) {
					msg_tip_hbb.setVisibility(View.GONE);
				} else {
					msg_tip_hbb.setVisibility(View.VISIBLE);
					msg_tip_hbb.setText(resultMap.get("BLACKBOARD").toString());
				}
				if (resultMap.get("SYSTEM").toString().equals("0")) {
					msg_tip_sys.setVisibility(View.GONE);
				} else {
					msg_tip_sys.setVisibility(View.VISIBLE);
					msg_tip_sys.setText(resultMap.get("SYSTEM").toString());
				}
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), bb.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

	// 未读消息数
	public void startgetnoreadinformationjob() {
		// Each call creates a new job and overwrites the field; the field is cleared when
		// noreadinformationHandler gets a reply.
		getnoreadinformationjob = new GetNoReadInformationJob(getActivity(), noreadinformationHandler);
		getnoreadinformationjob.startJob();
	}

	private void resetNoReadInformationJob() {
		if (getnoreadinformationjob != null) {
			getnoreadinformationjob.closeJob();
			getnoreadinformationjob = null;
		}
	}
}
