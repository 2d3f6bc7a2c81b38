/*
 * Shows the account screen. It reloads the phone number and WeChat binding state on each resume
 * through GetFactoryInformationJob and getFactoryHandler. Its rows open other activities, in-app
 * web pages and the system settings page for the app's own package, or stack AboutFragment on top
 * of this one. WeChat binding runs in steps: a click registers wxbr and sends a SendAuth request,
 * and the broadcast that follows prompts for a password. The password then starts a BindWXJob,
 * whose result bindWXHandler reports before dismissing the progress dialog. Logout clears the
 * stored TOKEN and restarts at LoginActivity in a fresh task.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.ChangePasswordActivity;
import com.draritra.android.zbm.chsh.activity.ChangePhoneActivity;
import com.draritra.android.zbm.chsh.activity.FactoryWebActivity;
import com.draritra.android.zbm.chsh.activity.FeedBackActivity;
import com.draritra.android.zbm.chsh.activity.LoginActivity;
import com.draritra.android.zbm.chsh.base.QHApp;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.job.BindWXJob;
import com.draritra.android.zbm.chsh.job.GetFactoryInformationJob;
import com.draritra.android.zbm.chsh.job.GetInformationJob;
import com.draritra.android.zbm.chsh.util.StringUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.Map;

public class UserCenterFragment extends QHFragment {
	private TextView tvbtn_submit;
	private TextView tv_homeTitle;
	private TextView tv_phone;
	private RelativeLayout relay_name;
	private RelativeLayout relay_feedback;
	private RelativeLayout imgbtn_back;
	private RelativeLayout relay_helpcenter;
	private RelativeLayout relay_about;
	private GetFactoryInformationJob getFactoryInformationJob;
	private GetInformationJob getinfojob;
	/**
	 * Filled by getFactoryHandler and forwarded to ChangePhoneActivity. It is null if the row is
	 * tapped before the first response arrives.
	 */
	private String phone;
	private RelativeLayout relay_jxs_addr;
	private RelativeLayout relay_changepw;
	private RelativeLayout relay_service;
	private TextView tv_tip_weixin;
	private TextView tv_weixin;

	private RelativeLayout relay_jxs_profiles;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing the container with attachToRoot false gives the root correct layout params while
		// leaving attachment to the fragment manager.
		View rootView = inflater.inflate(R.layout.fragment_user_center,
				container, false);

		relay_about = (RelativeLayout) rootView.findViewById(R.id.relay_about);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		tv_phone = (TextView) rootView.findViewById(R.id.tv_jxs_name);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		relay_name = (RelativeLayout) rootView
				.findViewById(R.id.relay_jxs_name);
		relay_feedback = (RelativeLayout) rootView
				.findViewById(R.id.relay_feedback);
		relay_service = (RelativeLayout) rootView
				.findViewById(R.id.relay_service);
		relay_jxs_profiles = (RelativeLayout) rootView
				.findViewById(R.id.relay_jxs_profiles);

		relay_helpcenter = (RelativeLayout) rootView
				.findViewById(R.id.relay_helpcenter);
		relay_changepw = (RelativeLayout) rootView
				.findViewById(R.id.relay_change_pw);
		tv_tip_weixin = (TextView) rootView.findViewById(R.id.tip_no_setweixin);
		tv_weixin = (TextView) rootView.findViewById(R.id.tip_has_setweixin);

		relay_jxs_profiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A receiver is registered on each click and unregistered by wxbr itself after it
				// handles one broadcast. Only broadcasts carrying this action string reach it.
				IntentFilter intentFilter = new IntentFilter(
						"WX_BIND_BC_CHSH_ACTION");
				getActivity().registerReceiver(wxbr, intentFilter);

				// The authorization answer does not come back to this method; the fragment learns
				// of it only through the broadcast registered just above.
				SendAuth.Req req = new SendAuth.Req(); // 向微信发送请求
				req.scope = "snsapi_userinfo";
				req.state = "wechat_ys_de";

				QHApp.getQhApp().getWxApi().sendReq(req);
			}
		});
		// 退出
		Button logoutBtn = (Button) rootView.findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Writing an empty TOKEN marks the user as logged out. NEW_TASK with CLEAR_TASK
				// drops every activity in the task, so Back cannot return to this screen.
				DAO.writeSP(UserCenterFragment.this.getActivity(),
						"TOKEN", "");

				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getActivity().finish();
			}
		});

		relay_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// See addFragment: this fragment is hidden, not removed, so Back shows it again.
				addFragment(new AboutFragment());
			}
		});

		relay_jxs_addr = (RelativeLayout) rootView
				.findViewById(R.id.relay_jxs_addr);
		relay_jxs_addr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The same system application-details screen for this package is opened from both
				// this row and pushSwitch.
				Uri packageURI = Uri
						.parse("package:com.draritra.android.zbm.chsh");
				Intent intent = new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				startActivity(intent);
			}
		});

		relay_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// FactoryWebActivity receives a relative path and a title; resolving the path into
				// a full address happens there.
				intent.putExtra("factoryurl", "/pig/web/main/sf.htm");
				intent.putExtra("factoryname", "服务条款");
				intent.setClass(getActivity(), FactoryWebActivity.class);
				startActivity(intent);
			}
		});

		relay_helpcenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("factoryurl", "/pig/web/main/hf.htm");
				intent.putExtra("factoryname", "帮助中心");
				intent.setClass(getActivity(), FactoryWebActivity.class);
				startActivity(intent);
			}
		});

		ImageView pushSwitch = (ImageView) rootView
				.findViewById(R.id.pushSwitch);
		pushSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri packageURI = Uri
						.parse("package:com.draritra.android.zbm.chsh");
				Intent intent = new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				startActivity(intent);
			}
		});

		initView();
		fitHeader(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		// A new job starts on every resume, so the phone number is refreshed after returning from
		// ChangePhoneActivity or any other screen opened here.
		super.onResume();
		getFactoryInformationJob = new GetFactoryInformationJob(getActivity(),
				getFactoryHandler);
		getFactoryInformationJob.startJob();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Sets the header text and wires the back, phone, feedback and password rows. It is called
	 * once from onCreateView, after every view field is bound.
	 */
	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText("我的");

		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		relay_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The value is whatever getFactoryHandler last stored, which can be null or the
				// text "null" (see below).
				intent.putExtra("PHONE", phone);
				intent.setClass(getActivity(), ChangePhoneActivity.class);
				startActivity(intent);
			}
		});

		relay_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FeedBackActivity.class);
				startActivity(intent);
			}
		});

		relay_changepw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ChangePasswordActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * It follows the same status-code dispatch as the other handlers and releases getinfojob
	 * before reading the reply.
	 */
	private Handler getInforHandler = new Handler() {
		public void handleMessage(Message msg) {
			resetGetinforJob();

			Bundle dataBundle = msg.getData();

			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				String jsondata = dataBundle.getString("DATA");
				Map getInfodata = StringUtil.jsonToMapService(jsondata);

			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}

		private void resetGetinforJob() {
			if (getinfojob != null) {
				getinfojob.closeJob();
				getinfojob = null;
			}
		}
	};

	private Handler getFactoryHandler = new Handler() {
		public void handleMessage(Message msg) {
			resetGetinforJob();

			Bundle dataBundle = msg.getData();

			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				String jsondata = dataBundle.getString("DATA");
				Map infordata = StringUtil.jsonToMapService(jsondata);
				// Concatenating with "" turns a missing key into the text "null". For example, a
				// reply without QTSPHONE stores "null" here, not null.
				phone = infordata.get("QTSPHONE") + "";

				String factoryWeixin = infordata.get("QTSWECHATID") + "";
				// The branch below treats a null result from StringUtil.IsNull as "no WeChat id
				// set". Only then is the not-set tip shown.
				factoryWeixin = StringUtil.IsNull(factoryWeixin);

				tv_phone.setText(StringUtil.notNullNoTrim(phone));

				if (factoryWeixin != null) {
					tv_tip_weixin.setVisibility(View.GONE);
					tv_weixin.setVisibility(View.VISIBLE);
				} else {
					tv_tip_weixin.setVisibility(View.VISIBLE);
					tv_weixin.setVisibility(View.GONE);
				}

			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}

		private void resetGetinforJob() {
			if (getinfojob != null) {
				getinfojob.closeJob();
				getinfojob = null;
			}
		}
	};

	class ButtonListener implements View.OnClickListener {
		public void onClick(View view) {
		}
	}

	BindWXJob bindWXJob;

	/**
	 * Closes and clears any running bind job. It is called before a new job starts, so a repeated
	 * bind never leaves the earlier job open, and again when the result arrives.
	 */
	public void resetBindWXJob() {
		if (bindWXJob != null) {
			bindWXJob.closeJob();
			bindWXJob = null;
		}
	}

	/**
	 * Shown when a bind job starts and dismissed by bindWXHandler.
	 */
	ProgressDialog netProgress = null;

	private Handler bindWXHandler = new Handler() {
		public void handleMessage(Message msg) {
			resetBindWXJob();
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				Toast.makeText(getActivity(), "绑定成功！", Toast.LENGTH_LONG).show();

			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
			// This runs after every branch, including unlisted codes, so the progress dialog never
			// outlives a response.
			if (netProgress != null) {
				netProgress.dismiss();
				netProgress = null;
			}
		}
	};

	BroadcastReceiver wxbr = null;

	/**
	 * The receiver is created once per fragment instance. This means the same object is passed to
	 * both registerReceiver and unregisterReceiver, which must match for unregistering to succeed.
	 */
	public UserCenterFragment() {
		super();
		wxbr = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// notNull turns missing extras into safe values for the equals calls. CODE is
				// never reassigned, so the dialog's listener below can capture it.
				String RESULT = StringUtil.notNull(intent
						.getStringExtra("RESULT"));
				String ERRORMSG = StringUtil.notNull(intent
						.getStringExtra("ERRORMSG"));
				String CODE = StringUtil.notNull(intent.getStringExtra("CODE"));

				// Only "1" leads to the password prompt, and "0" shows the sent error text. Any
				// other RESULT just unregisters the receiver.
				if (RESULT.equals("1")) {
					final EditText pwet = new EditText(getContext());
					// The transformation method masks the typed characters.
					pwet.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pwet.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					new AlertDialog.Builder(getContext())
							.setTitle("绑定微信需验证猪保姆密码")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setView(pwet)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											String pwstr = StringUtil.notNull(pwet
													.getText().toString());
											// An empty password closes the dialog without starting
											// a job or showing progress.
											if (pwstr.length() > 0) {
												resetBindWXJob();
												bindWXJob = new BindWXJob(
														getActivity(), pwstr,
														CODE, bindWXHandler);
												bindWXJob.startJob();

												netProgress = ProgressDialog
														.show(getActivity(),
																"提示",
																"正在绑定,请稍候...");
											}
										}
									}).setNegativeButton("取消", null).show();
				} else if (RESULT.equals("0")) {
					Toast.makeText(getActivity(), ERRORMSG, Toast.LENGTH_LONG)
							.show();
				}
				// Unregistering after any result keeps each click tied to exactly one broadcast;
				// the next click registers again.
				getActivity().unregisterReceiver(wxbr);
			}
		};
	}

	/**
	 * Hides this fragment and adds the new one into R.id.container on the back stack. Back
	 * therefore pops the added fragment and reshows this one with its state intact.
	 */
	private void addFragment(Fragment selectfragment) {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.container, selectfragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
}
