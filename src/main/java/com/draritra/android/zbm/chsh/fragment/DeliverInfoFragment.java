/*
 * Collects delivery details for one order and submits them. The order id comes from the host
 * activity's ORDERID extra. The user picks courier delivery, which needs a company chosen through
 * ExpressSelectActivity, or own delivery. The deliver button asks for confirmation in a popup and
 * then starts a DeliverJob. Its reply arrives at deliverHandler, which on success opens
 * OrderDetailsActivity for the same order and closes this screen.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.ExpressSelectActivity;
import com.draritra.android.zbm.chsh.activity.OrderDetailsActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHPopWindow;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.DeliverJob;

public class DeliverInfoFragment extends QHFragment implements CompoundButton.OnCheckedChangeListener {

	private TextView tv_homeTitle, tv_expressname, tvbtn_submit;
	private RelativeLayout imgbtn_back, relay_express;
	private Button btn_deliver;
	private RadioGroup rg_deliver;
	private RadioButton rb_first, rb_second;
	/**
	 * expressname, expressid and ordercode stay null until a courier is picked; orderid is read
	 * once in onCreateView.
	 */
	private String expressname, orderid, expressid, ordercode;

	private DeliverJob deliverJob;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_deliver_information, null);

		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);

		tv_expressname = (TextView) rootView.findViewById(R.id.tv_expressname);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		relay_express = (RelativeLayout) rootView.findViewById(R.id.relay_express);
		btn_deliver = (Button) rootView.findViewById(R.id.btn_deliver);
		rg_deliver = (RadioGroup) rootView.findViewById(R.id.rg_deliver);
		rb_first = (RadioButton) rootView.findViewById(R.id.rb_express);
		rb_second = (RadioButton) rootView.findViewById(R.id.rb_own);

		rb_first.setChecked(true);
		orderid = getActivity().getIntent().getStringExtra("ORDERID");

		fitHeader(rootView);
		initView();
		return rootView;
	}

	private void initView() {

		tvbtn_submit.setText("");
		tv_homeTitle.setText("发货信息");
		imgbtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DeliverInfoFragment.this.getActivity().finish();
			}
		});
		btn_deliver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				QHPopWindow.initPopuptWindow("确认发货?", DeliverInfoFragment.this.getActivity(), new QHPopWindow.EnterOnClickListener() {
					@Override
					public void enter() {

						// Courier delivery sends type "1" with the chosen company and waybill; a
						// null expressname means nothing was picked yet, so no job starts.
						if (rb_first.isChecked()) {// 由快递公司负责发货
							if (expressname == null) {
								QHToast.show(DeliverInfoFragment.this.getContext(), "请选择快递公司！", 1, 2000);
							} else {
								deliverJob = new DeliverJob(getActivity(), orderid, "1", expressid, expressname, ordercode, deliverHandler);
								deliverJob.startJob();
							}
						} else if (rb_second.isChecked()) { // 工厂账户发货
							// Own delivery sends type "2" with empty courier fields.
							deliverJob = new DeliverJob(getActivity(), orderid, "2", "", "", "", deliverHandler);
							deliverJob.startJob();
						}

					}
				});
			}
		});
		// Set before the change listeners below are registered, so it triggers no onCheckedChanged
		// call.
		rb_first.setChecked(true);
		rb_first.setOnCheckedChangeListener(this);
		rb_second.setOnCheckedChangeListener(this);
		relay_express.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(DeliverInfoFragment.this.getActivity(), ExpressSelectActivity.class);
				// Request code 1995 is matched in onActivityResult; opening the picker also
				// switches the choice to courier delivery.
				startActivityForResult(intent, 1995);
				rb_first.setChecked(true);
			}
		});
	}

	private Handler	deliverHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			// The job is closed on every reply before the result code is examined.
			if (deliverJob != null) {
				deliverJob.closeJob();
				deliverJob = null;
			}
			Bundle data = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				QHToast.show(getActivity(), "发货成功", 2, 2000);
				// On success, opens the details of the same order and finishes this activity, so
				// Back does not return to the submitted form.
				Intent intent = new Intent();
				intent.putExtra("ORDERID", orderid);
				intent.setClass(DeliverInfoFragment.this.getContext(), OrderDetailsActivity.class);
				startActivity(intent);
				DeliverInfoFragment.this.getActivity().finish();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHFragment.errorPick(DeliverInfoFragment.this.getActivity(), data.getString("ERRORMSG"));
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
	 * Keeps exactly one of the two buttons checked: only a button turning on acts, forcing the
	 * other off. The off events this causes arrive with arg1 false and are ignored, which ends the
	 * chain.
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

		switch (arg0.getId()) {
			case R.id.rb_express:
				if (arg1) {
					rb_first.setChecked(true);
					rb_second.setChecked(false);
				}
				break;
			case R.id.rb_own:
				if (arg1) {
					rb_first.setChecked(false);
					rb_second.setChecked(true);
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked, so any returned data updates the fields; the label shows the
		// company name, four spaces, then the waybill caption and ordercode.
		if (requestCode == 1995) {
			if (data != null) {
				expressname = data.getStringExtra("EXPRESSNAME");
				expressid = data.getStringExtra("EXPRESSID");
				ordercode = data.getStringExtra("ORDERCODE");
				tv_expressname.setText(expressname + "    运单号：" + ordercode);
			}
		}
	}
}
