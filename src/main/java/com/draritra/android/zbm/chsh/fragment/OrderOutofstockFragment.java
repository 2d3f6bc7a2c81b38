/*
 * Lets the user flag lines of one order as out of stock. The order id comes from the "ORDERID"
 * intent extra, and a GetOrderDetailsJob loads that order's lines; its reply refills the product
 * list and rebuilds the RecyclerView adapter. Checking or unchecking a row records or drops its
 * detail id in markMap, keyed by row position. The submit button sends the recorded ids through a
 * MarkOutStockJob, and a successful reply closes the activity. Pulling the list down loads the
 * details again and wipes all marks.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.adapter.OrderOutofstockAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.GetOrderDetailsJob;
import com.draritra.android.zbm.chsh.job.MarkOutStockJob;
import com.draritra.android.zbm.chsh.refresh.OnShelfMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 标记订单商品缺货
 * 
 */
public class OrderOutofstockFragment extends QHFragment {

	private RelativeLayout imgbtn_back;

	private Button btn_submit;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	private OrderOutofstockAdapter outofstockAdapter;
	/**
	 * Rows of the list, filled from the detail reply and cleared at the start of every reply.
	 */
	private List<OnShelfMessage> orderMessages;

	private TextView tvbtn_submit;
	private TextView tv_homeTitle;
	private GetOrderDetailsJob getDetailsJob;

	private String orderid;

	/**
	 * Checked rows: the key is the row position as a string, and the value is that row's
	 * QTSORDERDETAILID; only the values are sent on submit.
	 */
	private Map markMap;
	private MarkOutStockJob outstockJob;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_order_outofstock,
				null);

		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		btn_submit = (Button) rootView
				.findViewById(R.id.btn_submit_outofstock);
		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.recycler_order_outofstock);
		refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.refresh_order_outofstock);

		markMap = new HashMap();
		orderMessages = new ArrayList<OnShelfMessage>();

		orderid = getActivity().getIntent().getStringExtra("ORDERID");

		// The job starts before initRecycler creates the adapter that the reply uses. This works
		// as long as the reply arrives as a message on this main-thread handler, because it cannot
		// run until onCreateView has returned.
		startGetDetailsJob();

		fitHeader(rootView);
		initView();
		initRecycler();
		return rootView;
	}

	private void startGetDetailsJob() {

		getDetailsJob = new GetOrderDetailsJob(getActivity(), orderid,
				getOrderHandler);
		getDetailsJob.startJob();
	}

	@SuppressWarnings("unchecked")
	private Handler getOrderHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			{
				if (getDetailsJob != null) {
					getDetailsJob.closeJob();
					getDetailsJob = null;
				}
				// Stops the pull-to-refresh spinner whatever the outcome.
				refreshLayout.setRefreshing(false);
				// The list is cleared on every reply, including failures, and so are the marks of
				// the rows it showed.
				orderMessages.clear();
				markMap.clear();
				outofstockAdapter.notifyDataSetChanged();
				Bundle dataBundle = msg.getData();

				if (msg.what == Constants.NET_REQUEST_CODE_OK) {
					Map inforData = StringUtil.jsonToMapService(dataBundle
							.getString("DATA"));
					// Each element of the QHTORDERDETAIL list is a map for one order line;
					// concatenation turns any missing key into the text "null".
					List orderList = (List) inforData.get("QHTORDERDETAIL");
					for (int i = 0; i < orderList.size(); i++) {
						Map infordata = (Map) orderList.get(i);
						String name = "" + infordata.get("QTSPRODUCTNAME");
						String cname = "" + infordata.get("QTSPRODUCTCNAME");
						String spec = "" + infordata.get("QTSPRODUCTSPEC");
						String pic = "" + infordata.get("QTSPRODUCTIMAGE");
						String ctid = "" + infordata.get("QTSORDERDETAILID");

						orderMessages.add(new OnShelfMessage(name, cname, spec,
								pic, ctid));
					}
					// Builds a new adapter over the refilled list, with a listener that writes
					// into the now empty markMap.
					initRecycler();

				} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
					errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
				} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
					QHToast.show(getActivity(), "没有网络连接！", 1,
							2000);
				} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
					QHToast.show(getActivity(), "网络超时，请稍后重试！",
							1, 2000);
				} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
					QHToast.show(getActivity(), "请稍后重试！", 1,
							2000);
				}
			}
		}

	};

	private void initRecycler() {

		// Runs once in onCreateView over the still empty list, and again after each successful
		// detail reply.
		outofstockAdapter = new OrderOutofstockAdapter(getContext(),
				orderMessages);
		outofstockAdapter
				.setOrderOutofstockClick(new OrderOutofstockAdapter.OrderOutofstockListener() {

					@Override
					public void markCheck(int position, String data,
							boolean ischeck) {
						// Example: checking row 2, whose detail id is D7, stores key "2" with
						// value D7. Unchecking row 2 removes it, and checking it twice still
						// leaves one entry.
						if (ischeck) {
							markMap.put(position + "", data);
						} else {
							markMap.remove(position + "");
						}
					}
				});
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager manager = new LinearLayoutManager(getContext(),
				OrientationHelper.VERTICAL, false);
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(outofstockAdapter);
	}

	private void initView() {

		tvbtn_submit.setText("");
		tv_homeTitle.setText("标记缺货");

		imgbtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

		// 确认后跳回上个页面
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Wraps each marked detail id in its own single-key map, giving one
				// QTSORDERDETAILID entry per checked row; with nothing checked, the job still
				// starts with an empty list.
				List<Map> list = new ArrayList<Map>();
				for (Object value : markMap.values()) {
					Map map = new HashMap();
					map.put("QTSORDERDETAILID", value);
					list.add(map);

				}
				Log.i("markout", list.toString());
				outstockJob = new MarkOutStockJob(getActivity(), orderid, list,
						outstockHandler);
				outstockJob.startJob();

			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull reloads the details, and the reply clears markMap, so marks not yet sent
				// are lost.
				startGetDetailsJob();
			}
		});

	}

	/**
	 * Handles the submit reply, closing and clearing the job first, the same way the detail
	 * handler does.
	 */
	private Handler outstockHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (outstockJob != null) {
				outstockJob.closeJob();
				outstockJob = null;
			}
			Bundle data = msg.getData();

			// The spinner stops only on success or a server error; the network-failure branches
			// just show a toast.
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// 提交成功
				refreshLayout.setRefreshing(false);
				QHToast.show(getActivity(), "您已提交缺货信息！", 2,
						2000);
				// Closing the activity returns to the previous screen after a successful submit;
				// on any failure the user stays on this screen and can submit again.
				getActivity().finish();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				errorPick(getActivity(), data.getString("ERRORMSG"));
				refreshLayout.setRefreshing(false);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1,
						2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1,
						2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1,
						2000);
			}

		}

	};
}
