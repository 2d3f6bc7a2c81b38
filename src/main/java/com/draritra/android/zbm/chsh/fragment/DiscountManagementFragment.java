/*
 * Shows a paged list of timed discount activities in a pull-to-refresh RecyclerView and lets the
 * user add, edit, view or delete them. Each fetch goes through GetDiscountListJob, whose reply
 * arrives in discountHandler; that handler turns each returned row into a DisCount, appends it to
 * discountlist and tells the adapter to redraw. PAGE is shared state: resume, pull-to-refresh and
 * a successful delete reset it to 1, and scrolling down to the bottom raises it by one. The
 * handler reads PAGE to decide whether to clear the list first. Deletion runs through
 * DeleteDiscountJob after a confirmation popup and reloads from page 1 on success.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.AddDisCountActivity;
import com.draritra.android.zbm.chsh.adapter.DiscountAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHPopWindow;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.DeleteDiscountJob;
import com.draritra.android.zbm.chsh.job.GetDiscountListJob;
import com.draritra.android.zbm.chsh.refresh.DisCount;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements OnRefreshListener so the swipe layout calls onRefresh on this fragment directly.
 */
public class DiscountManagementFragment extends QHFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * 添加
	 */
	private TextView tvbtn_submit;
	/**
	 * 标题
	 */
	private TextView tv_homeTitle;
	private RelativeLayout imgbtn_back;
	private LinearLayout layout_tips;
	private RecyclerView recycler;
	private SwipeRefreshLayout refresh;

	private GetDiscountListJob discountJob;
	private DeleteDiscountJob deletediscountjob;
	private List<DisCount> discountlist;
	/**
	 * 1-based page number sent with each list request; discountHandler reads it again when the
	 * reply arrives, so it must still hold the page that was requested.
	 */
	private int PAGE = 1;
	/**
	 * Rows asked for per request; also the threshold below which a first page is treated as the
	 * last one.
	 */
	private int SIZE = 10;
	/**
	 * Set by onScrolled to whether the latest scroll step moved downward (dy > 0); the idle check
	 * needs it true, so resting at the bottom alone does not load another page.
	 */
	boolean isSlidingToLast = false;
	private DiscountAdapter adapter;

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the add or edit screen, and fetches
		// the list again from page 1.
		PAGE = 1;
		startGetdiscountJob();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_discount_list, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);

		layout_tips = (LinearLayout) rootView.findViewById(R.id.layout_tips);

		recycler = (RecyclerView) rootView.findViewById(R.id.recycler_discount);

		refresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.refresh_discount);
		refresh.setOnRefreshListener(this);
		refresh.setColorScheme(R.drawable.COLOR_FRONT);

		// Created before initAdapter, which hands this list to DiscountAdapter; the handler later
		// fills it and calls notifyDataSetChanged.
		discountlist = new ArrayList<DisCount>();

		this.fitHeader(rootView);
		initAdapter();
		// initAdapter must run first, because initRecycler attaches the adapter field to the
		// RecyclerView.
		initRecycler();
		initView();

		return rootView;
	}

	private void initView() {
		tvbtn_submit.setText("添加");
		tv_homeTitle.setText("限时折扣管理");

		// 返回
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DiscountManagementFragment.this.getActivity().finish();
			}
		});
		// 添加
		tvbtn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the add screen with no extras, unlike the edit and look callbacks.
				Intent intent = new Intent();
				intent.setClass(getContext(), AddDisCountActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载 adapter
	 */
	private void initAdapter() {
		adapter = new DiscountAdapter(getContext(), discountlist);
		adapter.setdiscountclick(new DiscountAdapter.DiscountAdapterClick() {

			@Override
			public void ondelitem(final String QTSDISCOUNTID) {
				// The delete job is only started from the popup's enter callback, so no request is
				// sent until the user confirms.
				QHPopWindow.initPopuptWindow("是否确定删除该活动", getActivity(),
						new QHPopWindow.EnterOnClickListener() {

							@Override
							public void enter() {
								startDeldiscountJob(QTSDISCOUNTID);
							}
						});

			}

			@Override
			public void onedititem(DisCount discount) {
				Log.i("discount", "" + discount.getQTNDISCOUNT());
				Intent intent = new Intent();
				intent.setClass(getContext(), AddDisCountActivity.class);

				// Each field is passed with its own name as the extra key; this path sets no
				// edittype extra, which is its only difference from onlookitem.
				intent.putExtra("QTSDISCOUNTID", discount.getQTSDISCOUNTID());
				intent.putExtra("QTSDISCOUNTTITLE",
						discount.getQTSDISCOUNTTITLE());
				intent.putExtra("QTDDISCOUNTBEGIN",
						discount.getQTDDISCOUNTBEGIN());
				intent.putExtra("QTDDISCOUNTEND", discount.getQTDDISCOUNTEND());
				intent.putExtra("QTNDISCOUNTMODE",
						discount.getQTNDISCOUNTMODE());
				intent.putExtra("QTNDISCOUNT", discount.getQTNDISCOUNT());
				intent.putExtra("QTNDISCOUNTPOINT",
						discount.getQTNDISCOUNTPOINT());

				startActivity(intent);
			}

			@Override
			public void onlookitem(DisCount discount) {
				Intent intent = new Intent();
				intent.setClass(getContext(), AddDisCountActivity.class);
				intent.putExtra("QTSDISCOUNTID", discount.getQTSDISCOUNTID());
				intent.putExtra("QTSDISCOUNTTITLE",
						discount.getQTSDISCOUNTTITLE());
				intent.putExtra("QTDDISCOUNTBEGIN",
						discount.getQTDDISCOUNTBEGIN());
				intent.putExtra("QTDDISCOUNTEND", discount.getQTDDISCOUNTEND());
				intent.putExtra("QTNDISCOUNTMODE",
						discount.getQTNDISCOUNTMODE());
				intent.putExtra("QTNDISCOUNT", discount.getQTNDISCOUNT());
				intent.putExtra("QTNDISCOUNTPOINT",
						discount.getQTNDISCOUNTPOINT());
				// Same extras as onedititem, plus edittype set to look.
				intent.putExtra("edittype", "look");
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载recyclerview
	 * */
	private void initRecycler() {
		recycler.setHasFixedSize(true);
		recycler.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false));
		recycler.setAdapter(adapter);
		recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				// 当不滚动时
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// 获取最后一个完全显示的ItemPosition
					int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
					// Example: with 10 loaded rows, the last fully visible position 9 equals 10 -
					// 1, so when a downward scroll comes to rest there PAGE goes from 1 to 2 and
					// page 2 is requested.
					int totalItemCount = manager.getItemCount();

					// 判断是否滚动到底部，并且是向下滚动
					if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
						// 加载更多功能的代码
						PAGE += 1;
						startGetdiscountJob();
						// Cleared so that another idle event at the bottom without new downward
						// movement does not request yet another page.
						isSlidingToLast = false;

					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView
						.getLayoutManager();
				manager.findLastCompletelyVisibleItemPosition();
				if (dy > 0) {
					// 大于0表示，正在向下滚动
					isSlidingToLast = true;
				} else {
					// 小于等于0 表示停止或向上滚动
					isSlidingToLast = false;
				}

			}
		});
	}

	/**
	 * 折扣列表
	 * */
	private void startGetdiscountJob() {
		// Page and size are sent as strings; each call replaces discountJob, and the handler
		// closes whichever job is stored when a reply arrives.
		discountJob = new GetDiscountListJob(getActivity(), PAGE + "", SIZE
				+ "", discountHandler);
		discountJob.startJob();
	}

	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that creates the fragment.
	 */
	private Handler discountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The finished job is closed whatever the outcome; NoMore is reset and the spinner
			// stopped before the result is examined.
			if (discountJob != null) {
				discountJob.closeJob();
				discountJob = null;
			}
			adapter.setNoMore(false);
			refresh.setRefreshing(false);
			Log.i("tianzhen", "PAGE" + PAGE);
			// On page 1 the old rows are cleared before the reply is examined, whether or not it
			// succeeded, so the new rows replace the old ones rather than extend them.
			if (PAGE == 1) {
				Log.i("tianzhen", "clear");
				discountlist.clear();
				adapter.notifyDataSetChanged();

			} else if (msg.what != Constants.NET_REQUEST_CODE_OK) {
				// A failed later page is asked for again by the next scroll.
				PAGE -= 1;
			}
			Bundle dataBundle = msg.getData();

			if (msg.what == Constants.NET_REQUEST_CODE_OK) {

				// The reply's DATA string is JSON whose DATALIST entry holds one map per discount
				// row.
				Map datamap = StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));
				List<Map> retlist = (List<Map>) datamap.get("DATALIST");

				if (retlist.size() > 0) {
					layout_tips.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
				} else {
					// An empty later page keeps the existing list on screen; only an empty first
					// page swaps in the tips layout.
					if (PAGE == 1) {
						refresh.setVisibility(View.GONE);
						layout_tips.setVisibility(View.VISIBLE);
					}
				}

				for (int i = 0; i < retlist.size(); i++) {
					Map dataLine = (Map) retlist.get(i);
					DisCount discount = new DisCount();
					discount.setQTSDISCOUNTID(dataLine.get("QTSDISCOUNTID")
							+ "");
					discount.setQTSDISCOUNTTITLE(dataLine
							.get("QTSDISCOUNTTITLE") + "");
					discount.setQTDDISCOUNTBEGIN(dataLine
							.get("QTDDISCOUNTBEGIN") + "");
					discount.setQTDDISCOUNTEND(dataLine.get("QTDDISCOUNTEND")
							+ "");
					// Mode and discount are parsed only when StringUtil.notNullNoTrim gives a
					// non-empty value; otherwise the DisCount keeps whatever value it starts with.
					if (!"".equals(StringUtil.notNullNoTrim(dataLine
							.get("QTNDISCOUNTMODE")))) {
						discount.setQTNDISCOUNTMODE(Integer
								.parseInt(dataLine.get("QTNDISCOUNTMODE") + ""));

					}
					if (!"".equals(StringUtil.notNullNoTrim(dataLine
							.get("QTNDISCOUNT")))) {
						discount.setQTNDISCOUNT(Double.parseDouble(dataLine
								.get("QTNDISCOUNT") + ""));
					}
					discount.setQTNDISCOUNTSTATUS(StringUtil.parseInt(
							dataLine.get("QTNDISCOUNTSTATUS"), 3));
					discount.setQTNDISCOUNTPOINT(StringUtil.parseInt(
							dataLine.get("QTNDISCOUNTPOINT"), 0));

					Log.i("tianzhen", "adddata " + PAGE);
					discountlist.add(discount);
				}

				// A short first page ends paging: for example, 7 rows with SIZE 10 gives 7 < 10,
				// so NoMore is set. A later page is only marked finished when it returns no rows
				// at all.
				if (PAGE == 1) {
					if (discountlist.size() < SIZE) {
						adapter.setNoMore(true);
					}
				}
				if (retlist.size() == 0) {
					adapter.setNoMore(true);
				}
				adapter.notifyDataSetChanged();

			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				// Server-side errors go through errorPick with ERRORMSG; the other failure codes
				// just show a fixed toast.
				errorPick(getActivity(), dataBundle.getString("ERRORMSG"));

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
	 * 删除折扣活动
	 * */
	private void startDeldiscountJob(String QTSDISCOUNTID) {
		// The id comes from the adapter's delete callback, and the call only happens after the
		// popup is confirmed.
		deletediscountjob = new DeleteDiscountJob(getActivity(), QTSDISCOUNTID,
				deldiscountHandler);
		deletediscountjob.startJob();

	}

	private Handler deldiscountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (deletediscountjob != null) {
				deletediscountjob.closeJob();
				deletediscountjob = null;
			}
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				QHToast.show(getActivity(), "删除成功！", 2, 2000);
				// After a delete, the list is fetched again from page 1.
				PAGE = 1;
				startGetdiscountJob();

			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {

				// Unlike the list handler, an error here shows ERRORMSG directly as a toast.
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

	@Override
	public void onRefresh() {
		// The spinner started by the swipe is stopped in discountHandler when the reply arrives.
		PAGE = 1;
		startGetdiscountJob();
	}

}
