package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.ResetPasswordActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.CheckFogetPassJob;
import com.draritra.android.zbm.chsh.job.GetCodeJob;
import com.draritra.android.zbm.chsh.util.ValidateUtil;

/**
 * 描述：找回密码
 */
public class GetBackPasswordFragment extends QHFragment {
	private EditText et_phone;
	private EditText et_regist_code;
	private Button btn_get_code;
	private Button btn_next;
	private GetCodeJob getcodejob;// 获取验证码
	private CheckFogetPassJob checkFogetPassJob;
	private TimeCount time;
	private TextView tv_homeTitle;
	private RelativeLayout imgbtn_back;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_password_getcode,
				null);
		et_phone = (EditText) rootView.findViewById(R.id.et_phone);
		et_regist_code = (EditText) rootView.findViewById(R.id.et_regist_code);
		btn_get_code = (Button) rootView.findViewById(R.id.btn_get_code);
		btn_next = (Button) rootView.findViewById(R.id.btn_next);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);

		// Counts down 60 000 ms in 1 000 ms steps. For example, 45 500 ms left shows "45秒后重新获取",
		// because the division truncates.
		time = new TimeCount(60000, 1000);
		fitHeader(rootView);
		initView();
		return rootView;
	}

	private void initView() {
		tv_homeTitle.setText("找回密码");
		imgbtn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		btn_get_code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An invalid number marks the field and sends no request.
				if(!ValidateUtil.IsPhone(et_phone.getText().toString())){
					et_phone.setError("请输入正确的手机号！");
					et_phone.requestFocus();
				}else{
					getcodejob = new GetCodeJob(getActivity(),et_phone.getText().toString(),getcodeHandler);
					getcodejob.startJob();
				}
			}
		});
		
		btn_next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here. The phone field is sent as it stands, without
				// the IsPhone check.
				if(et_regist_code.getText().length()==0){
					QHToast.show(getActivity(), "请输入验证码", 1, 2000);
					return;
				}
				checkFogetPassJob = new CheckFogetPassJob(getActivity(),et_phone.getText().toString(),et_regist_code.getText().toString(),checkHandler);
				checkFogetPassJob.startJob();
			}
		});
	}

	//获取验证码handler
	private Handler getcodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The job is closed and dropped before any result is read, so each tap on the button
			// builds a new GetCodeJob.
			resetgetcodeJob();
			Bundle dataBundle = msg.getData();
			// Only a code of 1 starts the countdown. Code 0 shows the server's ERRORMSG,
			// 504/500/502 show network messages, and any other code is ignored.
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				QHToast.show(getActivity(), "已发送，请注意查收！", 2, 2000);
				// 开始倒计时
				time.start();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"),
						1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}

		private void resetgetcodeJob() {
			if (getcodejob != null) {
				getcodejob.closeJob();
				getcodejob = null;
			}
		}
	};
	
	//校验找回密码验证码
	private Handler checkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			resetCheckJob();
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK ) {
				Intent intent = new Intent();
				intent.setClass(getContext(),ResetPasswordActivity.class);
				// The phone number is read from the field when the reply arrives, not when the
				// check was sent.
				intent.putExtra("PHONE", et_phone.getText().toString());
				startActivity(intent);
				getActivity().finish();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"),
						1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}

		private void resetCheckJob() {
			if (checkFogetPassJob != null) {
				checkFogetPassJob.closeJob();
				checkFogetPassJob = null;
			}
		}
	};

	// 定义内部类，继承自CountDownTimer类
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_get_code.setText("获取验证码");
			btn_get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// This is set again on every tick, so the button stays unclickable for the whole
			// countdown. Only onFinish makes it clickable again.
			btn_get_code.setClickable(false);
			btn_get_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

}
