/*
 * Login screen that checks the entered phone number and password, runs a LoginJob, and on success
 * opens MainActivity and closes the host activity. The login button and the keyboard send or Enter
 * key both call _doLogin, which validates the input, shows a progress dialog and starts the job.
 * loginHandler dismisses the dialog, clears the job and acts on the result code. Pressing back on
 * the dialog closes the job. The screen also links to registration and password recovery.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.MainActivity;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.GetBackPasswordActivity;
import com.draritra.android.zbm.chsh.activity.RegistActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.LoginJob;
import com.draritra.android.zbm.chsh.util.ValidateUtil;

/**
 * 登录界面
 * 
 */
public class LoginFragment extends QHFragment {

	/**
	 * 登录提交事件监听器
	 * 
	 */
	private class OrderDealListener implements View.OnClickListener {
		public OrderDealListener() {
		}

		@Override
		public void onClick(View v) {
			_doLogin();
		}
	}

	/**
	 * Phone number field, checked by ValidateUtil.IsPhone before it is sent.
	 */
	EditText QTSPHONE = null;
	EditText QTSPASSWORD = null;
	/**
	 * Non-null only while a login request is pending; cleared by resetLoginJob.
	 */
	LoginJob loginJob = null;// 异步后台任务
	ProgressDialog progress = null;// 进度提示框,
	private ImageView imgbtn_regist;
	private TextView tv_foget;
	private ImageView InfoImg;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// 加载登录布局
		View rootView = inflater.inflate(R.layout.login,
				container, false);
		// Adjusts the shared header of this layout through the base class.
		super.fitHeader(rootView);
		Button loginBtn = (Button) rootView.findViewById(R.id.loginBtn);
		// 事件监听
		OrderDealListener loginListener = new OrderDealListener();
		loginBtn.setOnClickListener(loginListener);

		InfoImg = (ImageView) rootView.findViewById(R.id.InfoImg);
		InfoImg.setVisibility(View.GONE);
		tv_foget = (TextView) rootView.findViewById(R.id.tv_foget);

		QTSPHONE = (EditText) rootView.findViewById(R.id.QTSPHONE);
		QTSPASSWORD = (EditText) rootView.findViewById(R.id.QTSPASSWORD);

		QTSPASSWORD.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME actions can arrive with a null event, hence the null check; returning false
				// lets default handling continue.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					_doLogin();
				}
				return false;
			}
		});

		imgbtn_regist = (ImageView) rootView.findViewById(R.id.imgbtn_regist);
		imgbtn_regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), RegistActivity.class));
			}
		});

		initView();
		return rootView;
	}

	private void initView() {
		tv_foget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						GetBackPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 登录
	 * 
	 */
	void _doLogin() {
		String QTSPHONEString = QTSPHONE.getText().toString();
		String QTSPASSWORDString = QTSPASSWORD.getText().toString();
		// Checks run in order and only the first failure is reported: an empty phone gives a
		// toast, a bad format puts an error on the field and focuses it, and an empty password
		// gives a toast.
		if (QTSPHONEString.length() == 0) {
			QHToast.show(getActivity(), "请输入手机号码！",
					1, 3500);
		} else if (!ValidateUtil.IsPhone(QTSPHONEString)) {
			QTSPHONE.setError("请输入正确的手机号！");
			QTSPHONE.requestFocus();
		} else if (QTSPASSWORDString.length() == 0) {
			QHToast.show(getActivity(), "请输入密码！",
					1, 3500);
		} else {
			// Dismisses an earlier dialog so repeated submits do not stack dialogs.
			if (progress != null) {
				progress.dismiss();
			}
			progress = ProgressDialog.show(getActivity(), "请稍后,正在登陆...", "");
			progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back both dismisses the dialog and closes the job; returning false leaves
					// the key to the dialog's own handling.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						progress.dismiss();
						resetLoginJob();
					}

					return false;
				}
			});
			loginJob = new LoginJob(getActivity(),
					QTSPHONEString, QTSPASSWORDString, loginHandler);
			loginJob.startJob();
		}
	}

	/**
	 * 登录最终结果处理
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// getActivity() is null once the fragment is detached, so a late reply is ignored.
			if (getActivity() == null) {
				return; // the screen has gone
			}
			if (progress != null) {
				progress.dismiss();
			}
			resetLoginJob();
			Bundle bb = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// 跳转到首页
				QHToast.show(getActivity(), "登陆成功！",
						2, 2000);
				Intent intent = new Intent(getActivity(),
						MainActivity.class);
				startActivity(intent);
				// Finishing the host activity keeps back from returning to the login screen.
				getActivity().finish();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), bb.getString("ERRORMSG"),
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
		}
	};

	/**
	 * 登录任务关闭
	 * 
	 */
	public void resetLoginJob() {
		// Safe to call twice: the second call sees null and does nothing.
		if (loginJob != null) {
			loginJob.closeJob();
			loginJob = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
