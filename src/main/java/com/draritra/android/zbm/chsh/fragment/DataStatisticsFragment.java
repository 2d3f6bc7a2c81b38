/*
 * Shows six sales statistics, each as a total and a ratio, for a time range chosen in a spinner.
 * Each spinner selection builds a GetDataStatJob with a day offset and getDataHandler as its
 * callback. The handler closes the job, parses the DATA JSON into a map and fills the twelve text
 * views, or shows an error toast. The chosen spinner position is kept in spindex, so tapping any
 * of the six tiles opens ChartActivity with both the tile number and the same range.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.ChartActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.GetDataStatJob;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.Map;

public class DataStatisticsFragment extends QHFragment {

	private TextView tv_homeTitle;
	private RelativeLayout imgbtn_back;
	private TextView tv_submit;
	private Spinner sp_time;
	private TextView tv_proportion1, tv_proportion2, tv_proportion3, tv_proportion4, tv_proportion5,
	                 tv_proportion6, tv_total1, tv_total2, tv_total3, tv_total4, tv_total5, tv_total6;

	private String time;    // 返回服务器的数据选择
	private int spindex;    // 下拉框的选择 0：当日 1：最近三天 2：最近七天 3：最近30天

	private LinearLayout ll_first, ll_second, ll_third, ll_forth, ll_fifth, ll_sixth;
	// 驿购金额
	private String cjje;
	// 驿购人数
	private String cjrs;
	// 客单价
	private String kdj;
	// 消单金额
	private String xdje;
	// 消单笔数
	private String xdbs;
	// 成交笔数
	private String cjbs;
	// 驿购金额占比
	private String cjje_ratio;
	// 驿购人数占比
	private String cjrs_ratio;
	// 客单价占比
	private String kdj_ratio;
	// 消单金额占比
	private String xdje_ratio;
	// 消单笔数占比
	private String xdbs_ratio;
	// 成交笔数占比
	private String cjbs_ratio;

	/**
	 * Request in flight; set by startgetdata and cleared by the handler when any reply message
	 * arrives.
	 */
	private GetDataStatJob getdataJob;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_data_statistics, null);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		tv_submit = (TextView) rootView.findViewById(R.id.submitBtn);

		tv_proportion1 = (TextView) rootView.findViewById(R.id.tv_proportion1);
		tv_proportion2 = (TextView) rootView.findViewById(R.id.tv_proportion2);
		tv_proportion3 = (TextView) rootView.findViewById(R.id.tv_proportion3);
		tv_proportion4 = (TextView) rootView.findViewById(R.id.tv_proportion4);
		tv_proportion5 = (TextView) rootView.findViewById(R.id.tv_proportion5);
		tv_proportion6 = (TextView) rootView.findViewById(R.id.tv_proportion6);

		tv_total1 = (TextView) rootView.findViewById(R.id.tv_total1);
		tv_total2 = (TextView) rootView.findViewById(R.id.tv_total2);
		tv_total3 = (TextView) rootView.findViewById(R.id.tv_total3);
		tv_total4 = (TextView) rootView.findViewById(R.id.tv_total4);
		tv_total5 = (TextView) rootView.findViewById(R.id.tv_total5);
		tv_total6 = (TextView) rootView.findViewById(R.id.tv_total6);

		ll_first = (LinearLayout) rootView.findViewById(R.id.ll_statistics_1);
		ll_second = (LinearLayout) rootView.findViewById(R.id.ll_statistics_2);
		ll_third = (LinearLayout) rootView.findViewById(R.id.ll_statistics_3);
		ll_forth = (LinearLayout) rootView.findViewById(R.id.ll_statistics_4);
		ll_fifth = (LinearLayout) rootView.findViewById(R.id.ll_statistics_5);
		ll_sixth = (LinearLayout) rootView.findViewById(R.id.ll_statistics_6);

		sp_time = (Spinner) rootView.findViewById(R.id.sp_choose_time);
		// Android normally reports the initially shown spinner item through this callback once it
		// is laid out, and that is what loads the first data.
		sp_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Each position sends a day offset one less than its day count, e.g. position 2
				// (last seven days) sends -6, today plus six earlier days; spindex records the
				// position for the chart screen.
				switch (arg2) {
					case 0:
						DataStatisticsFragment.this.startgetdata("0");
						spindex = 0;
						break;
					case 1:
						DataStatisticsFragment.this.startgetdata("-2");
						spindex = 1;
						break;
					case 2:
						DataStatisticsFragment.this.startgetdata("-6");
						spindex = 2;
						break;
					case 3:
						spindex = 3;
						DataStatisticsFragment.this.startgetdata("-29");
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Tiles are numbered 1 to 6 in layout order; ChartActivity receives that number as WITCH.
		ll_first.setOnClickListener(new WitchOnclickListener(1));
		ll_second.setOnClickListener(new WitchOnclickListener(2));
		ll_third.setOnClickListener(new WitchOnclickListener(3));
		ll_forth.setOnClickListener(new WitchOnclickListener(4));
		ll_fifth.setOnClickListener(new WitchOnclickListener(5));
		ll_sixth.setOnClickListener(new WitchOnclickListener(6));

		fitHeader(rootView);
		initView();
		return rootView;
	}

	/**
	 * Starts a new request for the given day offset; the job answers only through getDataHandler,
	 * whose reply clears getdataJob again.
	 */
	private void startgetdata(String time) {
		// 启动获取数据为FACTORY的详细信息Job
		getdataJob = new GetDataStatJob(getActivity(), "FACTORY", time, getDataHandler);
		getdataJob.startJob();
	}

	private void initView() {
		tv_homeTitle.setText("数据统计");
		tv_submit.setText("");
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DataStatisticsFragment.this.getActivity().finish();
			}
		});
	}

	/**
	 * A no-argument Handler is bound to the Looper of the thread that constructs the fragment, so
	 * replies are handled there and can touch the views; result codes not listed below are ignored
	 * after the job is closed.
	 */
	private Handler getDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 停止获取数据为FACTORY的详细信息Job
			resetGetinforJob();
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// 更新数据
				Map infordata = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				cjje = infordata.get("CJJE") + "";
				cjrs = infordata.get("CJRS") + "";
				kdj = infordata.get("KDJ") + "";
				xdje = infordata.get("XDJE") + "";
				xdbs = infordata.get("XDBS") + "";
				cjbs = infordata.get("CJBS") + "";
				cjje_ratio = infordata.get("CJJE_RATIO") + "";
				cjrs_ratio = infordata.get("CJRS_RATIO") + "";
				kdj_ratio = infordata.get("KDJ_RATIO") + "";
				xdje_ratio = infordata.get("XDJE_RATIO") + "";
				xdbs_ratio = infordata.get("XDBS_RATIO") + "";
				cjbs_ratio = infordata.get("CJBS_RATIO") + "";
				// Totals are formatted with get2Money; the ratios below are shown without that
				// formatting.
				tv_total1.setText(StringUtil.get2Money(StringUtil.isNullToZero(cjje)));
				tv_total2.setText(StringUtil.get2Money(StringUtil.isNullToZero(cjrs)));
				tv_total3.setText(StringUtil.get2Money(StringUtil.isNullToZero(kdj)));
				tv_total4.setText(StringUtil.get2Money(StringUtil.isNullToZero(xdje)));
				tv_total5.setText(StringUtil.get2Money(StringUtil.isNullToZero(xdbs)));
				tv_total6.setText(StringUtil.get2Money(StringUtil.isNullToZero(cjbs)));
				tv_proportion1.setText(StringUtil.isNullToZero(cjje_ratio));
				tv_proportion2.setText(StringUtil.isNullToZero(cjrs_ratio));
				tv_proportion3.setText(StringUtil.isNullToZero(kdj_ratio));
				tv_proportion4.setText(StringUtil.isNullToZero(xdje_ratio));
				tv_proportion5.setText(StringUtil.isNullToZero(xdbs_ratio));
				tv_proportion6.setText(StringUtil.isNullToZero(cjbs_ratio));
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				// Server-side error: the ERRORMSG text from the bundle is shown through the base
				// class helper.
				QHFragment.errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}

		// 重置获取工厂信息Job
		private void resetGetinforJob() {
			// Skips the close when no job is held, e.g. when a message arrives after the job was
			// already cleared.
			if (getdataJob != null) {
				getdataJob.closeJob();
				getdataJob = null;
			}
		}
	};

	/**
	 * Click handler shared by the six tiles; witch is the tile number fixed at construction.
	 */
	class WitchOnclickListener implements View.OnClickListener {
		int witch;

		public WitchOnclickListener(int witch) {
			this.witch = witch;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("WITCH", witch);
			// spindex is read at click time, so the chart gets the latest spinner choice, or 0 if
			// no selection has been made yet.
			intent.putExtra("SPINDEX", spindex);
			intent.setClass(getActivity(), ChartActivity.class);
			startActivity(intent);
		}
	}
}
