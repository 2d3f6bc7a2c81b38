/*
 * Runs the screen for changing the account's phone number. The user types a new number and taps
 * the get-code button, which starts a GetCodeJob; on success the TimeCount countdown relabels that
 * button each second. The next button checks the code field and the terms checkbox, then starts a
 * CheckNewPhoneJob. Each job reports back through its own Handler, which closes and clears the
 * job, then shows a toast, an error dialog or opens MainActivity according to msg.what.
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
import com.draritra.android.zbm.chsh.MainActivity;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.FactoryWebActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.CheckNewPhoneJob;
import com.draritra.android.zbm.chsh.job.GetCodeJob;

/**
 * 更换手机号码
 */
public class NewPhoneCodeFragment extends QHFragment {
	private CheckBox cb_service;
	private RelativeLayout imgbtn_back;
	private EditText et_newphone, et_code;
	private Button btn_getcode, btn_next;// 获取验证码和下一步
	private GetCodeJob getCodeJob;
	private CheckNewPhoneJob newPhoneJob;
	/**
	 * Built once per onCreateView and started only when the get-code request reports success.
	 */
	private TimeCount time;
	private TextView tvbtn_submit, tv_homeTitle, tv_service;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_new_phonecode, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		tv_service = (TextView) rootView.findViewById(R.id.tv_service);
		et_newphone = (EditText) rootView.findViewById(R.id.et_change_newphone);
		et_code = (EditText) rootView
				.findViewById(R.id.et_changenewphone_code);
		cb_service = (CheckBox) rootView.findViewById(R.id.cb_newphone_service);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		btn_getcode = (Button) rootView.findViewById(R.id.btn_get_code);
		btn_next = (Button) rootView.findViewById(R.id.btn_next);
		time = new TimeCount(60000, 1000);// 总时长60s,间隔1s
		fitHeader(rootView);
		initView();
		return rootView;
	}

	// 初始化控件
	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText("更换手机号码");
		// Tapping the terms text also ticks the checkbox, so opening the terms page counts as
		// agreeing to them.
		tv_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_service.setChecked(true);
				Intent intent = new Intent();
				intent.putExtra("factoryurl", "/pig/web/main/sf.htm");
				intent.putExtra("factoryname", "服务条款");
				intent.setClass(getActivity(), FactoryWebActivity.class);
				startActivity(intent);
			}
		});

		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// 获取验证码操作
		btn_getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks only the character count, so a 10-character entry like "1380013800" is
				// rejected and any 11 characters pass.
				if (et_newphone.getText().length() == 0) {
					QHToast.show(getActivity(), "输入不能为空！",
							1,
							2000);
					return;
				} else if (et_newphone.getText().length() != 11) {
					QHToast.show(getActivity(), "请输入正确的手机号码！",
							1,
							2000);
					return;
				}
				// The job reports back by sending a Message to getCodeHandler, where the job is
				// closed and cleared.
				getCodeJob = new GetCodeJob(getActivity(), et_newphone.getText()
						.toString(), getCodeHandler);
				getCodeJob.startJob();
			}
		});

		// 下一步
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The code is required first; the agreement check below runs only once some code
				// is present.
				if (et_code.getText().length() <= 0) {
					QHToast.show(getActivity(), "请输入验证码！",
							1,
							2000);
					return;
				} else {
					if (!cb_service.isChecked()) {
						QHToast.show(getActivity(), "您还没有同意服务声明！",
								1,
								2000);
						return;
					}
					// Verification code goes first, then the new number; newPhoneHandler gets the
					// outcome.
					newPhoneJob = new CheckNewPhoneJob(getActivity(), et_code
							.getText().toString(), et_newphone.getText()
							.toString(), newPhoneHandler);
					newPhoneJob.startJob();
				}
			}
		});
	}

	/**
	 * Inner class so its callbacks can reach btn_getcode directly; the countdown shows only on the
	 * button's label and clickability.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_getcode.setClickable(false);
			// Integer division truncates, e.g. 59000 ms left shows "59秒后重新获取".
			btn_getcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	// 获取验证码的handler
	private Handler getCodeHandler = new Handler() {
		// Runs for every outcome of the get-code request, whichever msg.what arrives.
		public void handleMessage(Message msg) {
			// Dropping the finished job lets the next tap create a fresh GetCodeJob.
			if (getCodeJob != null) {
				getCodeJob.closeJob();
				getCodeJob = null;
			}
			// The bundle is only read in the error branch, under the key "ERRORMSG".
			Bundle bundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// Success only starts the countdown; no toast is shown.
				time.start();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), bundle.getString("ERRORMSG"),
						1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！",
						1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！",
						1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！",
						1, 2000);
			}
			// Executes after every branch, including success, putting the label and clickability
			// back to their idle values.
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);
		}
	};

	// 获取新手机号码并检测验证码的handler
	private Handler newPhoneHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Results can arrive after the fragment has left its activity; without this return,
			// getActivity() below would be null.
			if (getActivity() == null) {
				return; // the screen has gone
			}
			if (newPhoneJob != null) {
				newPhoneJob.closeJob();
				newPhoneJob = null;
			}
			Bundle bundle = msg.getData();
			// Success shows a toast with type 2 rather than 1 and opens MainActivity on top of the
			// current task.
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				QHToast.show(getActivity(),
						"您已成功更换手机号！",
						2, 2000);
				Intent intent = new Intent();
				intent.setClass(getActivity(), MainActivity.class);
				startActivity(intent);
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				// Server-reported failures go to the shared errorPick dialog instead of a toast.
				QHFragment.errorPick(getActivity(),
						bundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！",
						1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！",
						1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！",
						1, 2000);
			}
			// Frees the get-code button whatever the verification outcome was.
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);
		}
	};
}
