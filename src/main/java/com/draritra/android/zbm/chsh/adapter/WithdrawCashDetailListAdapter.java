/*
 * Binds a list of withdrawal records, each a map of server fields, to rows of
 * listitem_withdraw_cash: the amount goes through StringUtil.get2Money, the time through
 * StringUtil.getTime and the status code becomes a fixed label. The adapter owns the list, and
 * other code fills it through getOrderGoodsList.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.fragment.WithdrawCashDetailListFragment;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 提现明细：每行是一条提现申请的金额、时间和状态
 */
public class WithdrawCashDetailListAdapter extends RecyclerView.Adapter<WithdrawCashDetailListAdapter.CashViewHolder> {

	/**
	 * Used only to reach the hosting activity as the inflater's context, so rows must be created
	 * while the fragment is attached.
	 */
	private WithdrawCashDetailListFragment fragment;
	// 提现记录，由 WithdrawCashDetailListJob 清空和填充
	private List<Map<String, Object>> orderGoodsList = new ArrayList<Map<String, Object>>();

	public WithdrawCashDetailListAdapter(WithdrawCashDetailListFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Returns the same list the adapter reads rather than a copy, so items added or removed here
	 * are what getItemCount and onBindViewHolder see next.
	 */
	public List<Map<String, Object>> getOrderGoodsList() {
		return orderGoodsList;
	}

	@Override
	public int getItemCount() {
		return orderGoodsList.size();
	}

	@Override
	public CashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.listitem_withdraw_cash, parent, false);
		return new CashViewHolder(view);
	}

	@Override
	public void onBindViewHolder(CashViewHolder holder, int position) {
		// Each row reads its map by the fixed keys below, and a key that is absent gives null.
		Map<String, Object> cashReq = orderGoodsList.get(position);
		holder.tv_money.setText(StringUtil.get2Money(cashReq.get("QTNCASHREQTOTAL")));
		holder.tv_time.setText(StringUtil.getTime(cashReq.get("QTDCASHREQTIME") + ""));
		// 状态 0 审核中，1 已到账，2 已拒绝
		String status = cashReq.get("QTNCASHREQSTATUS") + "";
		if ("0".equals(status)) {
			holder.tv_status.setText("审核中");
		} else if ("1".equals(status)) {
			holder.tv_status.setText("已到账");
		} else if ("2".equals(status)) {
			holder.tv_status.setText("已拒绝");
		} else {
			holder.tv_status.setText("");
		}
	}

	class CashViewHolder extends RecyclerView.ViewHolder {
		TextView tv_money;
		TextView tv_time;
		TextView tv_status;

		public CashViewHolder(View itemView) {
			super(itemView);
			tv_money = (TextView) itemView.findViewById(R.id.tv_withdraw_money);
			tv_time = (TextView) itemView.findViewById(R.id.tv_withdraw_time);
			tv_status = (TextView) itemView.findViewById(R.id.tv_withdraw_status);
		}
	}
}
