/*
 * A home dashboard that shows the revenue total and three order-status counts, and routes nine tap
 * targets to management activities. Data can arrive before or after the view exists: initData
 * stores it and shows it only when the view is there, and onCreateView shows anything stored
 * earlier. Opening any entry sets a flag, so that returning to this fragment asks the listener to
 * refresh once.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.CommodityManageActivity;
import com.draritra.android.zbm.chsh.activity.DataStatisticsActivity;
import com.draritra.android.zbm.chsh.activity.InformationManagementActivity;
import com.draritra.android.zbm.chsh.activity.MarketingpromotionActivity;
import com.draritra.android.zbm.chsh.activity.OrderManagementActivity;
import com.draritra.android.zbm.chsh.activity.OrderRevenueActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.Map;

/**
 * 首页: the revenue total, the order counts and the entries to the management screens. HomeFragment
 * feeds it the factoryUserService_index DATA, possibly before this view exists.
 */
public class HomeIndexFragment extends QHFragment implements View.OnClickListener {

	public interface UpdataHeadListener {
		void updataHead();
	}

	/**
	 * Called on the first resume after an entry was opened. It must be set before the user taps
	 * any entry, or the call in onResume would fail.
	 */
	private UpdataHeadListener updataHeadListener;
	/**
	 * A raw Map holding the index response; showData expects two nested maps under fixed keys.
	 */
	private Map data;
	private boolean opened = false;// 打开了某个管理页面

	private TextView tv_revenue_total;
	private TextView tv_order_nopay;
	private TextView tv_order_nosend;
	private TextView tv_order_noreceive;

	public void setUpdataHeadListener(UpdataHeadListener updataHeadListener) {
		this.updataHeadListener = updataHeadListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_index, container, false);
		tv_revenue_total = (TextView) rootView.findViewById(R.id.tv_revenue_total);
		tv_order_nopay = (TextView) rootView.findViewById(R.id.tv_order_nopay);
		tv_order_nosend = (TextView) rootView.findViewById(R.id.tv_order_nosend);
		tv_order_noreceive = (TextView) rootView.findViewById(R.id.tv_order_noreceive);
		// The nine views share this fragment as their listener, and onClick tells them apart by
		// id.
		int[] entries = { R.id.ll_order_nopay, R.id.ll_order_nosend, R.id.ll_order_noreceive,
				R.id.btn_commodity_manage, R.id.btn_order_management, R.id.btn_order_revenue,
				R.id.btn_data_statistics, R.id.btn_marketing, R.id.btn_information_management };
		for (int id : entries) {
			rootView.findViewById(id).setOnClickListener(this);
		}
		// Covers data that arrived while the view did not exist yet, such as before onCreateView
		// or after the view was destroyed and rebuilt.
		if (data != null) {
			showData();
		}
		return rootView;
	}

	public void initData(Map data) {
		this.data = data;
		// Without a view, the TextViews are not bound yet, so showing waits for onCreateView.
		if (getView() != null) {
			showData();
		}
	}

	private void showData() {
		// Both nested maps must be present, or the get calls below fail. Counts are concatenated
		// into text, so an absent count shows as "null".
		Map revenue = (Map) data.get("revenueService_sumRevenueTotal");
		Map order = (Map) data.get("orderService_countOrder");
		tv_revenue_total.setText(StringUtil.get2Money(revenue.get("QTNREVENUETOTAL")));
		tv_order_nopay.setText("" + order.get("QTNORDERSTATUS1"));
		tv_order_nosend.setText("" + order.get("QTNORDERSTATUS2"));
		tv_order_noreceive.setText("" + order.get("QTNORDERSTATUS3"));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_commodity_manage:
			intent.setClass(getActivity(), CommodityManageActivity.class);
			break;
		case R.id.ll_order_nopay:
			// TOBESURE opens the order screen on tab 1, the 待付款 list.
			intent.setClass(getActivity(), OrderManagementActivity.class);
			intent.putExtra("TOBESURE", true);
			break;
		case R.id.btn_order_revenue:
			intent.setClass(getActivity(), OrderRevenueActivity.class);
			break;
		case R.id.btn_data_statistics:
			intent.setClass(getActivity(), DataStatisticsActivity.class);
			break;
		case R.id.btn_marketing:
			intent.setClass(getActivity(), MarketingpromotionActivity.class);
			break;
		case R.id.btn_information_management:
			intent.setClass(getActivity(), InformationManagementActivity.class);
			break;
		// ll_order_nosend, ll_order_noreceive and btn_order_management all land here, opening the
		// order screen with no extra.
		default:
			intent.setClass(getActivity(), OrderManagementActivity.class);
			break;
		}
		// Set before startActivity, so the onResume that follows the return sees it. The first
		// onResume when the screen appears leaves the flag false and does nothing.
		opened = true;
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from a management screen: the counts and the header are reloaded.
		if (opened) {
			// Cleared first, so later resumes, such as after the screen is turned off and on, do
			// not reload again.
			opened = false;
			updataHeadListener.updataHead();
		}
	}
}
