/*
 * Shows one sales metric, chosen by the WITCH intent extra, as a line chart over a selected date
 * range, together with a per-day detail list. Picking a range in the spinner stores its offset in
 * choosetime and spchoose and starts a GetDataStatDetailsJob; a swipe-to-refresh repeats the
 * request with the stored offset. Replies reach dataDetailsHandler, which clears and refills
 * datastatMessages, rebuilds the list adapter and redraws the chart with the point count that
 * spchoose selects. Only one job is live at a time: starting a new one closes the old one and
 * discards its queued messages.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.adapter.DataDetailsAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.chart.LineView;
import com.draritra.android.zbm.chsh.job.GetDataStatDetailsJob;
import com.draritra.android.zbm.chsh.refresh.DataStatMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ChartFragment extends QHFragment implements OnRefreshListener {
	private ImageButton imgbtn_back; // 返回按钮
	private TextView tv_left; // left Title
	private TextView tv_center;// center Title
	private TextView tv_right; // right Title
	private TextView tv_tip_nodata;// 显示没有查询到数据
	private LineView chart; // 顶部图表
	private TextView tv_homeTitle;
	private ImageButton imgbtn_cover;// 蒙板，消除图表顶部向右滑动时黑点
	private RecyclerView recycler; // 明细列表
	private HorizontalScrollView hsv; // 顶部图表
	private SwipeRefreshLayout refresh; // 刷新

	/**
	 * Metric index 1 to 6, read from the WITCH extra; it selects the titles, the request type and
	 * the reply field, and it is also passed to the list adapter.
	 */
	private int witch; // 第几个页面，用作交易方式参数
	private int spindex; // spinner默认显示
	private int width; // 表格宽度
	private int linenum; // 线的数量，用作底部日期显示
	private int datanum; // 图数据数量
	/**
	 * Spinner position 0 to 3, kept so the handler knows how many days to chart when a reply
	 * arrives.
	 */
	private int spchoose = 0; // 查询方式
	/**
	 * Offset sent with the request, kept so that onRefresh can repeat the last range; it stays
	 * null until the spinner first reports a selection.
	 */
	private String choosetime; // 查询方式time(用作Refresh刷新使用）
	private String time; // 查询方式
	private String[] timeList; // spinner数据去处
	private String type; // 交易方式请求参数

	private Spinner mspinner; // Spinner模块
	private TextView tv_explain;// 指标解释
	private DataDetailsAdapter dataDetailsAdapter;
	/**
	 * Filled only by dataDetailsHandler and read by both the adapter and initChart.
	 */
	private List<DataStatMessage> datastatMessages;

	private GetDataStatDetailsJob getDataDetailsJob;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chart, null);

		/*********************************/
		// 绑定参数
		/*********************************/
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		tv_explain = (TextView) rootView.findViewById(R.id.tv_explain);
		tv_left = (TextView) rootView.findViewById(R.id.tv_title_left);
		tv_center = (TextView) rootView.findViewById(R.id.tv_title_center);
		tv_right = (TextView) rootView.findViewById(R.id.tv_title_right);
		tv_tip_nodata = (TextView) rootView.findViewById(R.id.tv_tip_nodata);
		imgbtn_back = (ImageButton) rootView.findViewById(R.id.imgbtn_back);
		chart = (LineView) rootView.findViewById(R.id.lineview_data_chart);
		imgbtn_cover = (ImageButton) rootView.findViewById(R.id.imgbtn_cover);
		refresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.refresh_datadetails);
		refresh.setColorScheme(R.color.purple);
		refresh.setOnRefreshListener(this);
		// Shown spinning before any request so that the first load displays progress.
		refresh.setRefreshing(true);
		recycler = (RecyclerView) rootView.findViewById(R.id.recycler_datadetails);
		hsv = (HorizontalScrollView)rootView.findViewById(R.id.scrollview_chart);
		//根据上个页面传来不同参数更改顶部title和右边显示
		witchFra();

		datastatMessages = new ArrayList<DataStatMessage>();

		// 寻找spinner模块
		mspinner = (Spinner) rootView.findViewById(R.id.spinner_check);
		timeList = getResources().getStringArray(R.array.date_spn_day);

		// 适配器
		ArrayAdapter<String> timeadapter = new ArrayAdapter<String>(
				getContext(), R.layout.spinner_item_time, timeList);

		// 绑定 Adapter到控件
		mspinner.setAdapter(timeadapter);
		// The listener is attached after this call, and onCreateView starts no request itself, so
		// the first load depends on the spinner reporting its selection once it is laid out.
		mspinner.setSelection(spindex);

		// 点击选项卡
		mspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// The offset strings line up with the point counts the handler uses: -2 with three
				// points, -6 with seven and -29 with thirty. Positions 0 to 2 also scroll the
				// chart to its left edge and show the cover, while the month range leaves the
				// scroll position alone and hides the cover.
				switch (arg2) {

				case 0:
					spchoose = arg2;
					hsv.scrollTo(0, 0);
					// 默认为日数据
					choosetime = "0";
					startDetailsJob(choosetime, witch);
					imgbtn_cover.setVisibility(View.VISIBLE);
					break; // 日数据
				case 1:
					choosetime = "-2";
					spchoose = arg2;
					hsv.scrollTo(0, 0);
					startDetailsJob("-2", witch);
					imgbtn_cover.setVisibility(View.VISIBLE);
					break; // 近三天
				case 2:
					choosetime = "-6";
					spchoose = arg2;
					hsv.scrollTo(0, 0);
					startDetailsJob("-6", witch);
					imgbtn_cover.setVisibility(View.VISIBLE);
					break; // 近一周
				case 3:
					choosetime = "-29";
					spchoose = arg2;
					startDetailsJob("-29", witch);
					imgbtn_cover.setVisibility(View.GONE);
					break; // 近一月
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		fitHeader(rootView);
		initView();

		// 默认为日数据
		initChart(1, 1, 1);
		return rootView;
	}

	// 根据第几个Fragment显示相应数据
	private void witchFra() {
		Intent intent = getActivity().getIntent();
		// Missing extras default to 0, which matches no case below and leaves the layout's own
		// texts in place.
		witch = intent.getIntExtra("WITCH", 0);
		spindex = intent.getIntExtra("SPINDEX", 0);
		switch (witch) {
		case 1:
			// Only metric 1 shows the centre column, matching the second value (money) that the
			// handler fills only for this metric.
			tv_center.setVisibility(View.VISIBLE);
			tv_center.setText("成交金额");
			tv_homeTitle.setText("成交金额");
			tv_right.setText("营收金额");
			tv_explain.setText("成交金额：在线支付及货到付款成功交易的订单金额");
			break;
		case 2:
			tv_homeTitle.setText("成交人数");
			tv_right.setText("成交人数");
			tv_explain.setText("成交人数：通过在线支付及货到付款成功交易的人数");
			break;
		case 3:
			tv_homeTitle.setText("客单价");
			tv_right.setText("客单价");
			tv_explain.setText("客单价：客单价=成交金额/成交人数");
			break;
		case 4:
			tv_homeTitle.setText("下单金额");
			tv_right.setText("下单金额");
			tv_explain.setText("下单金额：成功生成的订单金额");
			break;
		case 5:
			tv_homeTitle.setText("下单笔数");
			tv_right.setText("下单笔数");
			tv_explain.setText("下单笔数：成功生成的订单笔数");
			break;
		case 6:
			tv_homeTitle.setText("成交笔数");
			tv_right.setText("成交笔数");
			tv_explain.setText("成交笔数：在线支付及货到付款成功交易的订单笔数");
			break;

		}
	}

	private Handler dataDetailsHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The finished job is closed and dropped so that startDetailsJob does not close it a
			// second time.
			if (getDataDetailsJob != null) {
				getDataDetailsJob.closeJob();
				getDataDetailsJob = null;
			}
			
			refresh.setRefreshing(false);
			// Old rows are cleared and the adapter notified before the result code is checked, so
			// an error reply leaves the list empty.
			datastatMessages.clear();
			if (dataDetailsAdapter != null) {
				dataDetailsAdapter.notifyDataSetChanged();
			}
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// 交易明细列表数据
				Map DATA = StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));
				Log.i("ChartDebug", DATA.toString());
				List onshelfLIST = (List) DATA.get("DATALIST");
				for (int i = 0; i < onshelfLIST.size(); i++) {
					Map drMap = (Map) onshelfLIST.get(i);
					// String concatenation turns a missing key into the text "null" rather than a
					// null reference.
					String time = "" + drMap.get("DAYS");
					String right = null;
					String money = null;
					switch (witch) {
					case 1:
						right = "" + drMap.get("CJJE");
						// Only metric 1 carries a second value; for the other metrics, money stays
						// null.
						money = "" + drMap.get("QTNFACTORYFYCTOTAL");
						break;
					case 2:
						right = "" + drMap.get("CJRS");
						break;
					case 3:
						right = "" + drMap.get("KDJ");
						break;
					case 4:
						right = "" + drMap.get("XDJE");
						break;
					case 5:
						right = "" + drMap.get("XDBS");
						break;
					case 6:
						right = "" + drMap.get("CJBS");
						break;
					}

					datastatMessages.add(new DataStatMessage(time, right, money));
				}

				if (datastatMessages.size() > 0) {
					tv_tip_nodata.setVisibility(View.GONE);
				} else {
					tv_tip_nodata.setVisibility(View.VISIBLE);
				}
				// A new adapter is built on every successful reply instead of reusing the old one.
				initrecycler();

				// 根据日期查询改变不同数据显示

				switch (spchoose) {
				case 0:
					initChart(1, 2, 2);
					break; // 日数据
				case 1:
					initChart(2, 3, 3);
					break; // 近三天
				case 2:
					initChart(6, 7, 7);
					break; // 近一周
				case 3:
					initChart(29, 30, 30);
					break; // 近一月
				}
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				// Error replies go through QHFragment.errorPick with the ERRORMSG text, rather
				// than through a toast.
				QHFragment.errorPick(getActivity(),
						dataBundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);

			}

		}
	};

	// 交易明细列表
	private void initrecycler(){
		dataDetailsAdapter= new DataDetailsAdapter(getContext(),datastatMessages,witch);
		recycler.setHasFixedSize(true);
		recycler.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
		recycler.setAdapter(dataDetailsAdapter);
	}
	// 交易明细请求
	private void startDetailsJob(String time, int witch) {
		// A metric outside 1 to 6 leaves type at its previous value, which is null before any
		// request.
		switch (witch) {
		case 1:
			type = "CJJE";
			break;
		case 2:
			type = "CJRS";
			break;
		case 3:
			type = "KDJ";
			break;
		case 4:
			type = "XDJE";
			break;
		case 5:
			type = "XDBS";
			break;
		case 6:
			type = "CJBS";
			break;
		}

		// A newer request replaces a pending one, whose reply is dropped.
		if (getDataDetailsJob != null) {
			getDataDetailsJob.closeJob();
		}
		// With a null token, this removes every queued message of the handler, not only the ones
		// from the closed job.
		dataDetailsHandler.removeCallbacksAndMessages(null);
		getDataDetailsJob = new GetDataStatDetailsJob(this.getActivity(),
				"FACTORY", time, type, dataDetailsHandler);

		getDataDetailsJob.startJob();
	}

	/**
	 * Builds linenum bottom labels and datanum values, both ending at today. The label offset i +
	 * 1 - linenum runs from -(linenum - 1) to 0, so a linenum of 3 gives the day before yesterday,
	 * yesterday and today in MM-dd form.
	 */
	private void initChart(int width, int linenum, int datanum) {
		// 每条刻度的宽度
		chart.setBackgroundGridWidth(width);

		ArrayList<String> strList = new ArrayList<String>();
		for (int i = 0; i < linenum; i++) {
			int num = i + 1 - linenum;
			String days = getDate(num, "MM-dd");
			strList.add(days);
		}

		chart.setBottomTextList(strList);

		ArrayList<Integer> dataList = new ArrayList<Integer>();
		int k = 0;
		// Rows are matched by position. For each date, oldest first, only row k is compared,
		// because the inner loop always breaks on its first pass; rows must therefore arrive in
		// ascending yyyy-MM-dd order to line up. A match adds the value and advances k, and a
		// mismatch adds 0 and keeps k.
		for (int i = 0; i < datanum; i++) {
			int num = i + 1 - datanum;
			String days = getDate(num, "yyyy-MM-dd");

			if (datastatMessages.size() > 0) {
				for (int j = k; j < datastatMessages.size(); j++) {
					String getDays = datastatMessages.get(j).getTime();
					if (getDays.equals(days)) {
						String data = datastatMessages.get(j).getRight();
						Log.i("ChartDebug", "" + data.toString());
						// Values are parsed as doubles and truncated toward zero, so 12.7 plots as
						// 12.
						double value = Double.parseDouble(data);
						dataList.add((int) value);
						k++;
						break;
					} else {
						dataList.add(0);
						break;
					}
				}
	
				// Once every row is consumed, each further date adds one more 0 here. A trace with
				// datanum 3 and rows for the two earlier days: day -2 matches (k=1), day -1
				// matches (k=2) and adds an extra 0, and today runs no comparison and adds 0,
				// giving value, value, 0, 0.
				if (k == datastatMessages.size()) {
					dataList.add(0);
				}
			} else {
				dataList.add(0);
			}
		}
		// When rows exist, the last entry is dropped, so the trace above ends as value, value, 0,
		// with one point per date.
		if(datastatMessages.size()>0){
			dataList.remove(dataList.size()-1);
		}
		chart.setDataList(dataList);
	}

	/**
	 * Returns the current date shifted by days (a negative value moves back), formatted with
	 * pattern in the default locale.
	 */
	public String getDate(int days, String pattern) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, days);
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(cal.getTime());
	}

	private void initView() {

		/*********************************/
		// 返回上一页
		/*********************************/

		imgbtn_back.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				getActivity().finish();
			}
		});
	}

	/**
	 * Repeats the last chosen range; if the spinner has not chosen one yet, choosetime is still
	 * null and is sent as null.
	 */
	public void onRefresh() {
		refresh.setRefreshing(true);
		startDetailsJob(choosetime, witch);

	}

}
