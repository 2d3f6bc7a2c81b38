/*
 * Drives a sign-up screen that requests an SMS verification code for a phone number, checks the
 * form locally, submits a registration job and, once it succeeds, at once runs a login job with
 * the same phone and password before opening MainActivity. Each network job reports back through
 * its own Handler, where msg.what selects either the token-saving path or an error toast. The
 * progress field holds whichever dialog is currently shown. The phone and pass fields captured at
 * registration are reused by the login step, so registration must complete first.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.MainActivity;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.FactoryWebActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.job.GetCodeJob;
import com.draritra.android.zbm.chsh.job.LoginJob;
import com.draritra.android.zbm.chsh.job.RegistJob;
import com.draritra.android.zbm.chsh.util.ValidateUtil;

public class RegistFragment extends QHFragment{
	private ImageView InfoImg;
	private EditText et_phone;
	private EditText et_code;
	private EditText et_password;
	private EditText et_passagain;
	private Button btn_getcode;
	private Button btn_regist;
	/**
	 * Built with a 60000 ms span and a 1000 ms tick and started only after a code request
	 * succeeds, so the code button stays locked for about a minute.
	 */
	private TimeCount time;
	/**
	 * Filled when the register button passes validation and read again by startLoginJob, so login
	 * uses exactly the values that were registered.
	 */
	private String phone;
	private String code;
	private String pass;
	private String passagain;

	private RegistJob registJob;
	private GetCodeJob getcodejob;
	/**
	 * One slot shared by the registration and login dialogs; registHandler dismisses the
	 * registration dialog before putting the login dialog here.
	 */
	private ProgressDialog progress = null;
	private LoginJob loginJob = null;
	
	private CheckBox cb_agreement;
	private TextView tv_serviece;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.regist, null);	
		time=new TimeCount(60000, 1000);
		et_phone=(EditText)rootView.findViewById(R.id.et_regist_phone);
		et_code=(EditText)rootView.findViewById(R.id.et_regist_code);
		et_password=(EditText)rootView.findViewById(R.id.et_regist_pass);
		et_passagain=(EditText)rootView.findViewById(R.id.et_regist_passagain);
		tv_serviece = (TextView) rootView.findViewById(R.id.tv_service);
		InfoImg=(ImageView)rootView.findViewById(R.id.InfoImg);
        InfoImg.setVisibility(View.GONE);

		cb_agreement=(CheckBox)rootView.findViewById(R.id.checkbox_agreement);
		btn_regist=(Button)rootView.findViewById(R.id.btn_regist);
		btn_getcode=(Button)rootView.findViewById(R.id.btn_get_code); 
		btn_getcode.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Only a number accepted by ValidateUtil.IsPhone starts a request. The button is
				// relabelled and made unclickable so repeated taps cannot start overlapping code
				// jobs; getCodeHandler makes it clickable again when the job answers.
				if(!ValidateUtil.IsPhone(et_phone.getText().toString())){
					et_phone.setError("请输入正确的手机号！");
					et_phone.requestFocus();
				}else{
					btn_getcode.setText("正在获取");
					btn_getcode.setClickable(false);
					startgetCodeJob();
				}
			}
		});
		initView();
		fitHeader(rootView);
		return rootView;
	
	}
	
	private void initView(){
		btn_regist.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The checks run in a fixed order and only the first failure is shown; for
				// example, a 5-character password that matches its confirmation stops at the
				// too-short branch. Here the phone is only checked for length 11, not passed
				// through ValidateUtil.IsPhone.
				if(cb_agreement.isChecked()){
					phone=et_phone.getText().toString();
					code=et_code.getText().toString();
					pass=et_password.getText().toString();
					passagain=et_passagain.getText().toString();
					if(phone.length() == 0) {
						QHToast.show(getActivity(), "请输入手机号码！", 1, 3500);
					} else if(phone.length() != 11) {
						QHToast.show(getActivity(), "手机号格式不正确！", 1, 3500);
					} else if (code.length() == 0){
						QHToast.show(getActivity(), "请输入验证码！", 1, 3500);
					}else if(ValidateUtil.isChineseWord(pass)){
						QHToast.show(getActivity(),"不能输入汉字！", 1, 3500);
					}else if(pass.length() == 0) {
						QHToast.show(getActivity(), "请输入密码！", 1, 3500);
					} else if(pass.length() < 6) {
						QHToast.show(getActivity(), "密码太短！", 1, 3500);
					}else if(pass.length() > 20) {
						QHToast.show(getActivity(), "密码太长！", 1, 3500);
					}else if(passagain.length() == 0){
						QHToast.show(getActivity(),"请再次输入密码！", 1, 3500);
					}else if(!pass.equals(passagain)){
						QHToast.show(getActivity(), "密码输入不一致！", 1, 3500);				
					}else {
						progress = ProgressDialog.show(getActivity(),"请稍后,正在注册...", "");
						// Back dismisses the dialog and closes and clears the running registration
						// job; returning false leaves the key event unconsumed.
						progress.setOnKeyListener(new OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									progress.dismiss();
									resetRegistJob();
								}
								return false;
							}
						});
						registJob = new RegistJob(getActivity(), phone, pass,code,registHandler);
						registJob.startJob();
					}
				}else{
					QHToast.show(getActivity(), "您还没有同意服务声明 ！", 1, 3500);
				}
			}
		});
		
		tv_serviece.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opening the terms page also ticks the agreement box, so viewing the terms counts
				// as agreeing.
				cb_agreement.setChecked(true);
				Intent intent = new Intent();
				intent.putExtra("factoryurl","/pig/web/main/sf.htm");
				intent.putExtra("factoryname", "服务条款");
				intent.setClass(getActivity(), FactoryWebActivity.class);	
				startActivity(intent);
			}
		});
	}

	
	/**
	 * Whatever the result, it first dismisses the dialog and releases the job, then branches on
	 * msg.what; a code not listed here gets no feedback.
	 */
	private Handler registHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (progress != null)progress.dismiss();
			resetRegistJob();
			Bundle data = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// The registration token is stored under TOKEN before login starts; a successful
				// login overwrites it.
				DAO.writeSP(getActivity(), "TOKEN",data.getString("TOKEN"));
				progress = ProgressDialog.show(getActivity(), "请稍后,正在登陆...", "");
				progress.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							progress.dismiss();
							resetLoginJob();
						}
						return false;
					}
				});
				// Login reuses the phone and pass captured when registration was submitted.
				startLoginJob();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				Log.i("devtag",data.toString());
				QHFragment.errorPick(getActivity(),data.getString("ERRORMSG"));
			}else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1,
						2000);
			}else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！",1, 2000);
			}else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

	/**
	 * The code button is restored at the end for every result. On success, time.start() has
	 * already been called, and the timer's ticks, which arrive later, disable the button again and
	 * show the countdown.
	 */
	private Handler getCodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (progress != null)progress.dismiss();
			if (getcodejob != null) {
				getcodejob.closeJob();
				getcodejob = null;
			}
			Bundle data = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {//发验证码成功
				DAO.writeSP(getActivity(), "TOKEN",data.getString("TOKEN"));
				time.start();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), data.getString("ERRORMSG"),
						1, 2000);
			}else if(msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1,
						2000);
			}else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！",1, 2000);
			}else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
			
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);
		}
	};
	
	/**
	 * An inner class, so its callbacks can reach btn_getcode directly.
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
			// Integer division truncates the remaining time, so 59400 ms shows as 59.
			btn_getcode.setText(millisUntilFinished/1000 + "秒后重新获取");
		}
	}

	/**
	 * Last step of the chain. On success it stores the login token and opens MainActivity. On
	 * failure it only shows a toast, and the user stays on this screen even though registration
	 * already succeeded.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (progress != null) {
				progress.dismiss();
			}
			resetLoginJob();
			Bundle data = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				DAO.writeSP(getActivity(), "TOKEN",data.getString("TOKEN"));
				QHToast.show(getActivity(), "注册成功，已登录！", 2, 2000);
				/***页面跳转**/
				Intent intent =new Intent(getActivity(),MainActivity.class);
				startActivity(intent);
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), data.getString("ERRORMSG"),1, 2000);
			}else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1,
						2000);
			}else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！",1, 2000);
			}else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};
	
	/**
	 * Reads the text field again instead of the phone field, because phone is set only by the
	 * register click.
	 */
	private void startgetCodeJob() {
		Log.i("devtag",et_phone.getText().toString());
		getcodejob = new GetCodeJob(getActivity(),et_phone.getText().toString(), getCodeHandler);
		getcodejob.startJob();
	}
	
	/**
	 * Clearing the reference after closeJob makes a second call do nothing, for example when Back
	 * is followed by the handler.
	 */
	private void resetRegistJob() {
		if (registJob != null) {
			registJob.closeJob();
			registJob = null;
		}
	}


	private void startLoginJob() {
		loginJob = new LoginJob(getActivity(), phone, pass,loginHandler);
		loginJob.startJob();
	}
	
	/**
	 * Follows the same null-and-clear pattern as resetRegistJob, so the Back key and loginHandler
	 * can both call it.
	 */
	private void resetLoginJob() {
		if (loginJob != null) {
			loginJob.closeJob();
			loginJob = null;
		}
	}
}
