/*
 * Shows the account's total balance. Each onStart creates a GetAccountBalanceJob that reports back
 * to balanceHandler with a Message. The Message's what field holds a Constants result code and its
 * data Bundle holds the payload. The handler first releases the job, shared through the balanceJob
 * field. It then shows either the formatted balance read from the "DATA" JSON or an error message
 * or toast. The buttons open the withdraw and withdraw-detail activities, and back finishes the
 * host activity.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.WithdrawCashActivity;
import com.draritra.android.zbm.chsh.activity.WithdrawCashDetailListActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.GetAccountBalanceJob;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.Map;

/**
 * 账户总余额
 */
public class AccountBalanceFragment extends QHFragment {

	private RelativeLayout imgbtn_back;
	private TextView tvbtn_submit, tv_homeTitle, tv_cashdetailed, tv_balance;
	private GetAccountBalanceJob balanceJob;

	/**
	 * A Handler created without a Looper binds to the looper of the thread that constructs this
	 * fragment, and handleMessage runs there.
	 */
	private Handler balanceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes and clears the job before anything else, whatever the result code, so the
			// next onStart starts from a null field.
			this.resetGetinforJob();
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				Map infordata = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				// Appending "" turns any value type into a String; a missing key becomes the text
				// "null".
				String money = infordata.get("QTNREVENUECASH") + "";
				tv_balance.setText(StringUtil.get2Money(money));
			} else if(msg.what== Constants.NET_REQUEST_CODE_ERROR){
				// The server's message comes from the "ERRORMSG" bundle entry; result codes not
				// listed in this chain are ignored after the job is reset.
				errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
			}else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			}  else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}

		private void resetGetinforJob() {
			if (balanceJob != null) {
				balanceJob.closeJob();
				balanceJob = null;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_withdrawcash, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		tv_cashdetailed = (TextView) rootView.findViewById(R.id.tv_cash_detailed);
		tv_balance = (TextView) rootView.findViewById(R.id.tv_all_account);

		Button btn_withdrawcash = (Button) rootView.findViewById(R.id.btn_withdrawcash);
		btn_withdrawcash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WithdrawCashActivity.class);
				startActivity(intent);
			}
		});

		// This looks up the same id as tv_cashdetailed, so the underline set in initView and this
		// click listener apply to one view.
		TextView tv_cash_detailed = (TextView) rootView.findViewById(R.id.tv_cash_detailed);
		tv_cash_detailed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WithdrawCashDetailListActivity.class));
			}
		});

		fitHeader(rootView);
		initView();
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs again when the user comes back from the withdraw screens, so the balance is
		// fetched anew each time.
		this.startGetBanlanceJob();
	}

	private void startGetBanlanceJob() {
		// The handler must exist before the job is built, since it is the job's only way to report
		// back.
		balanceJob = new GetAccountBalanceJob(getActivity(), balanceHandler);
		balanceJob.startJob();
	}

	private void initView() {
		tv_cashdetailed.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tvbtn_submit.setText("");
		tv_homeTitle.setText("账户总余额");
		imgbtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishes the whole host activity, unlike the about screen, which pops the back
				// stack.
				getActivity().finish();
			}
		});
	}
}
