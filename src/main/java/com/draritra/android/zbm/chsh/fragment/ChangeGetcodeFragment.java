/*
 * First step of changing the account phone number. A code is sent to the current number, from the
 * PHONE extra, as soon as the view is created. The user must enter it and accept the service terms
 * before CheckOldPhoneJob verifies it. getCodeHandler starts the 60-second TimeCount only after a
 * successful send, and TimeCount keeps the get-code button disabled with a seconds countdown until
 * it finishes. A successful check opens NewPhoneCodeActivity for the next step, and failures in
 * either job are shown as toasts or passed to errorPick.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.FactoryWebActivity;
import com.draritra.android.zbm.chsh.activity.NewPhoneCodeActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.CheckOldPhoneJob;
import com.draritra.android.zbm.chsh.job.GetCodeJob;

public class ChangeGetcodeFragment extends QHFragment {
	private TextView tv_homeTitle, tv_phone;
	private RelativeLayout imgbtn_back;
	private TextView tvbtn_submit, tv_service;
	private Button btn_next, btn_getcode;
	/**
	 * Current phone number from the PHONE extra; every code request goes to it.
	 */
	private String getphone;
	private EditText et_code;
	private CheckBox cb_change;
	/**
	 * Resend countdown; the one instance is restarted after each successful send.
	 */
	private TimeCount time;

	private GetCodeJob getcodeJob;
	private CheckOldPhoneJob checkJob;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_change_getcode, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		tv_phone = (TextView) rootView.findViewById(R.id.tv_changephone);
		tv_service = (TextView) rootView.findViewById(R.id.tv_service);
		et_code = (EditText) rootView.findViewById(R.id.et_changephoneold_code);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		btn_getcode = (Button) rootView.findViewById(R.id.btn_get_code);
		btn_next = (Button) rootView.findViewById(R.id.btn_next);
		cb_change = (CheckBox) rootView.findViewById(R.id.cb_changephone);
		getphone = getActivity().getIntent().getStringExtra("PHONE");
		tv_phone.setText(getphone);
		// The timer must exist before the first code request, because getCodeHandler calls
		// time.start on success.
		time = new TimeCount(60000, 1000);
		// The first code is requested automatically, before the user taps anything.
		startGetCodeJob();
		fitHeader(rootView);
		initView();
		return rootView;
	}

	// 发送获取验证码
	private void startGetCodeJob() {
		getcodeJob = new GetCodeJob(getActivity(), getphone, getCodeHandler);
		getcodeJob.startJob();
	}

	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText("更换手机号码");
		imgbtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		/** 获取验证码的点击事件 */
		btn_getcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resends a code to the same number; while the countdown runs, onTick keeps this
				// button unclickable.
				startGetCodeJob();
			}
		});
		tv_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the terms counts as acceptance, so the checkbox is ticked before the
				// terms page is shown.
				cb_change.setChecked(true);
				Intent intent = new Intent();
				intent.putExtra("factoryurl", "/pig/web/main/sf.htm");
				intent.putExtra("factoryname", "服务条款");
				intent.setClass(getActivity(), FactoryWebActivity.class);
				startActivity(intent);
			}
		});
		/** 下一步的点击事件 */
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: an empty code is reported before a missing agreement, and
				// the job starts only when both pass.
				if (et_code.getText().length() <= 0) {
					QHToast.show(getActivity(), "请输入验证码！", 1, 2000);
				} else if (!cb_change.isChecked()) {
					QHToast.show(getActivity(), "您还没有同意服务声明！", 1, 2000);
				} else {
					// A new CheckOldPhoneJob is built for each tap; checkHandler closes it and
					// clears the reference.
					checkJob = new CheckOldPhoneJob(getActivity(), et_code.getText().toString(), checkHandler);
					checkJob.startJob();
				}
			}
		});
	}

	/** 获取验证码的Handler */
	private Handler getCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The finished job is closed and dropped first, whatever the result code.
			if (getcodeJob != null) {
				getcodeJob.closeJob();
				getcodeJob = null;
			}
			Bundle bundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// On success the countdown starts; its ticks arrive later and override the label
				// and clickability reset below.
				time.start();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				errorPick(getActivity(), bundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
			// Every result re-enables the button, so a failed send can be retried at once.
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);
		}
	};
	/** 第一步验证码的Handler */
	private Handler checkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (checkJob != null) {
				checkJob.closeJob();
				checkJob = null;
			}
			Bundle data = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// Moves on to the new-number step; this activity is not finished, so Back returns
				// here.
				startActivity(new Intent(getActivity(), NewPhoneCodeActivity.class));
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), data.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);
		}
	};

	/** 时间计时器 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the get-code label and makes the button clickable once the full 60 seconds
			// have elapsed.
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Called about once per countDownInterval. The division truncates, so 59500 ms left
			// shows 59 in the retry text.
			btn_getcode.setClickable(false);
			btn_getcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

}
