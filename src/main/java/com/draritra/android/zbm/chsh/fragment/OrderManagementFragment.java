/*
 * Shows an order screen with four tab strips above a ViewPager of four OrderAllFragment pages,
 * built with indexes 0 to 3. Tapping a strip moves the pager to the same index. Each page change
 * repaints the strips so the selected one gets a purple background and white text, while the
 * others lose their color and turn gray. On every resume, and whenever a page asks for a refresh,
 * a GetOrderCountJob fetches order counts, and its handler writes them into the last three strip
 * labels. The "TOBESURE" intent extra decides whether the pager opens on page 0 or page 1.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.GetOrderCountJob;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for all four strips and as the pager's page-change listener, so
 * taps and swipes both reach the same highlight code in onPageSelected.
 */
public class OrderManagementFragment extends QHFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private TextView tvbtn_submit;
	private TextView tv_homeTitle;
	private RelativeLayout imgbtn_back;
	private LinearLayout ll_order1;
	private LinearLayout ll_order2;
	private LinearLayout ll_order3;
	private LinearLayout ll_order4;
	private ViewPager orderviewpager;
	private FragmentPagerAdapter pagerAdapter;
	private List<Fragment> fragments;
	private TextView tv_all;
	private TextView tvsecond2;
	private TextView tvthird2;
	private TextView tvforth2;
	/**
	 * Read from the activity intent before initFragment runs; true makes the pager start on page 1
	 * instead of page 0.
	 */
	private boolean tobesure = false;
	/**
	 * Job currently fetching counts; the count handler closes it and sets the field back to null
	 * when the reply arrives.
	 */
	private GetOrderCountJob getcountJob;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, which is why the InflateParams lint warning is suppressed;
		// the fragment framework attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_order_management,
				null);

		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		ll_order1 = (LinearLayout) rootView.findViewById(R.id.ll_order_1);
		ll_order2 = (LinearLayout) rootView.findViewById(R.id.ll_order2);
		ll_order3 = (LinearLayout) rootView.findViewById(R.id.ll_order3);
		ll_order4 = (LinearLayout) rootView.findViewById(R.id.ll_order4);
		tv_all = (TextView) rootView.findViewById(R.id.tvfirst);
		// Page 0 is painted as selected here because opening on page 0 is not a page change, so
		// onPageSelected does not paint it.
		tv_all.setTextColor(Color.WHITE);
		tvsecond2 = (TextView) rootView.findViewById(R.id.tvsecond2);
		tvthird2 = (TextView) rootView.findViewById(R.id.tvthird2);
		tvforth2 = (TextView) rootView.findViewById(R.id.tvforth2);
		ll_order1.setBackgroundColor(getResources().getColor(R.color.purple));
		ll_order1.setOnClickListener(this);
		ll_order2.setOnClickListener(this);
		ll_order3.setOnClickListener(this);
		ll_order4.setOnClickListener(this);

		orderviewpager = (ViewPager) rootView.findViewById(R.id.vp_order);

		// Must be read before initFragment, which uses it to pick the starting page.
		tobesure = getActivity().getIntent().getBooleanExtra("TOBESURE", false);

		// The list must exist before initFragment fills it and the adapter reads its size.
		fragments = new ArrayList<Fragment>();
		initFragment();

		fitHeader(rootView);
		initView();
		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();

		// Counts are fetched again on every resume, so returning from another screen shows current
		// numbers.
		startgetcountJob();
	}

	// 获取各种订单的数量
	public void startgetcountJob() {

		// Each call creates a new job and stores it in getcountJob, where the handler finds it in
		// order to close it.
		getcountJob = new GetOrderCountJob(getActivity(), getCountHandler);
		getcountJob.startJob();
	}

	/**
	 * Receives the count job's reply: msg.what holds the result code, and the bundle carries
	 * "DATA" JSON on success or "ERRORMSG" on a server error.
	 */
	private Handler getCountHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The finished job is closed and cleared before its result is read.
			if (getcountJob != null) {
				getcountJob.closeJob();
				getcountJob = null;
			}

			Bundle dataBundle = msg.getData();

			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// 获取各种订单数量成功
				Map infordata = StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));
				// String concatenation turns a missing key into the text "null" instead of
				// throwing; only statuses 1 to 3 are written into labels, and tv_all keeps its
				// layout text.
				String first = "" + infordata.get("QTNORDERSTATUS0");
				String second = "" + infordata.get("QTNORDERSTATUS1");
				String third = "" + infordata.get("QTNORDERSTATUS2");
				String forth = "" + infordata.get("QTNORDERSTATUS3");

				// For example, a QTNORDERSTATUS1 of 5 makes the second strip read 待付款（5）.
				tvsecond2.setText("待付款（" + second + "）");
				tvthird2.setText("待发货（" + third + "）");
				tvforth2.setText("待收货（" + forth + "）");
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				// 获取各种订单数量失败
				errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1,
						2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1,
						2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}

	};

	private void initView() {

		tvbtn_submit.setText("");
		tv_homeTitle.setText("订单管理");

		imgbtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
	}

	private void initFragment() {

		// One page per strip; the index passed to each OrderAllFragment matches both its pager
		// position and the strip that selects it.
		for (int i = 0; i < 4; i++) {
			OrderAllFragment of = new OrderAllFragment(i);
			fragments.add(of);
			// Lets any page ask for the counts to be fetched again, so the strip labels follow the
			// changes that page reports.
			of.setRefreshListener(new OrderAllFragment.RefreshListener() {

				@Override
				public void refresh() {
					startgetcountJob();
				}
			});
		}

		// Uses the activity's fragment manager and returns the prebuilt pages by position instead
		// of creating new ones.
		pagerAdapter = new FragmentPagerAdapter(getActivity()
				.getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return fragments.get(arg0);
			}
		};

		orderviewpager.setAdapter(pagerAdapter);
		orderviewpager.addOnPageChangeListener(this);
		// A limit of 3 keeps every one of the four pages alive whichever page is selected, so
		// swiping never destroys one.
		orderviewpager.setOffscreenPageLimit(3);
		// The page-change listener is already attached here, so moving to page 1 also repaints the
		// strips through onPageSelected.
		if (tobesure) {
			orderviewpager.setCurrentItem(1);
		} else {
			orderviewpager.setCurrentItem(0);
		}

	}

	@Override
	public void onClick(View arg0) {

		// Maps each strip's view id to its page index, 0 to 3; any other id is ignored.
		switch (arg0.getId()) {
		case R.id.ll_order_1:
			orderviewpager.setCurrentItem(0);
			break;
		case R.id.ll_order2:
			orderviewpager.setCurrentItem(1);
			break;
		case R.id.ll_order3:
			orderviewpager.setCurrentItem(2);
			break;
		case R.id.ll_order4:
			orderviewpager.setCurrentItem(3);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

		// Each case marks the selected strip purple with white text and resets the other three to
		// no_color backgrounds and gray text; a position outside 0 to 3 changes nothing.
		switch (arg0) {
		case 0:
			ll_order1.setBackgroundColor(getResources().getColor(
					R.color.purple));
			tv_all.setTextColor(Color.WHITE);
			tvsecond2
					.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tvthird2.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tvforth2.setTextColor(getResources().getColor(R.color.textcolor_gray));
			ll_order2.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order3.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order4.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			break;

		case 1:
			tv_all.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tvsecond2.setTextColor(Color.WHITE);
			tvthird2.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tvforth2.setTextColor(getResources().getColor(R.color.textcolor_gray));
			ll_order2.setBackgroundColor(getResources().getColor(
					R.color.purple));
			ll_order1.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order3.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order4.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			break;

		case 2:
			tv_all.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tvsecond2
					.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tvthird2.setTextColor(Color.WHITE);
			tvforth2.setTextColor(getResources().getColor(R.color.textcolor_gray));
			ll_order3.setBackgroundColor(getResources().getColor(
					R.color.purple));
			ll_order2.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order1.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order4.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			break;

		case 3:
			tv_all.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tvsecond2
					.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tvthird2.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tvforth2.setTextColor(Color.WHITE);
			ll_order4.setBackgroundColor(getResources().getColor(
					R.color.purple));
			ll_order2.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order3.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order1.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			break;
		}
	}

}
