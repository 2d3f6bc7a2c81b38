package com.draritra.android.zbm.chsh.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.AddItemActicity;
import com.draritra.android.zbm.chsh.activity.AuthenTipActivity;
import com.draritra.android.zbm.chsh.activity.EmpowerManagementActivity;
import com.draritra.android.zbm.chsh.activity.InfoCenterActivity;
import com.draritra.android.zbm.chsh.activity.LoginActivity;
import com.draritra.android.zbm.chsh.activity.UserInfoActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHMsgTipButton;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.HomeIndexFragment.UpdataHeadListener;
import com.draritra.android.zbm.chsh.job.HomeIndexJob;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.Date;
import java.util.Map;

public class HomeFragment extends QHFragment implements OnClickListener {
	int lastItemNO = 1;

	private HomeIndexFragment homeIndexFragment;
	private HomeIndexJob homeIndexJob;

	private ImageView tabItem2IV;
	private TextView tabItem2TV;

	private QHMsgTipButton msg_tip_info;
	private TextView homeTitle;
	private RelativeLayout relay_msgbtn;
	private SwipeRefreshLayout refresh;
	private TextView tv_tips, tv_cert;
	private AlertDialog ad;
	private ImageView InfoImg;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the data reloads after returning from any activity opened here.
		startHomeIndexJob();
	}

	private void startHomeIndexJob() {
		// The spinner stays on until certHandler receives a reply.
		refresh.setRefreshing(true);
		homeIndexJob = new HomeIndexJob(getActivity(), certHandler);
		homeIndexJob.startJob();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home, container, false);
		super.fitHeader(rootView);

		homeIndexFragment = new HomeIndexFragment();
		// This goes through the activity's fragment manager, not a child manager. The commit runs
		// later, once this view is attached.
		qhSelectFragment(homeIndexFragment);

		homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		msg_tip_info = (QHMsgTipButton) rootView.findViewById(R.id.msg_tip_info);
		relay_msgbtn = (RelativeLayout) rootView.findViewById(R.id.relay_msgbtn);
		InfoImg = (ImageView) rootView.findViewById(R.id.InfoImg);
		refresh = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh_homeindex);
		refresh.setColorScheme(R.drawable.COLOR_FRONT);
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				startHomeIndexJob();
			}
		});
		// Lets the child fragment ask for the header data to be reloaded.
		homeIndexFragment.setUpdataHeadListener(new UpdataHeadListener() {
			
			@Override
			public void updataHead() {
				Log.i("HomeFragment", "startjjjjjjjjjjjjjjjob");
				startHomeIndexJob();
			}
		});

		relay_msgbtn.setOnClickListener(infolistener);
		msg_tip_info.setOnClickListener(infolistener);

		// tabitem2:新增
		LinearLayout tabItem2 = (LinearLayout) rootView
				.findViewById(R.id.tabItem2);
		tabItem2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), AddItemActicity.class);
				startActivity(intent);
			}
		});

		// tabitem3:授权管理
		LinearLayout tabItem3 = (LinearLayout) rootView
				.findViewById(R.id.tabItem3);
		tabItem3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), EmpowerManagementActivity.class);
				startActivity(intent);
			}
		});
		// tabitem4:个人信息
		LinearLayout tabItem4 = (LinearLayout) rootView
				.findViewById(R.id.tabItem4);
		tabItem4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserInfoActivity.class);
				startActivity(intent);
			}
		});
		initDialog();
		return rootView;
	}

	private void initDialog() {
		View contentview = getActivity().getLayoutInflater().inflate(
				R.layout.layout_cert, null);
		tv_tips = (TextView) contentview.findViewById(R.id.tv_tips);
		tv_cert = (TextView) contentview.findViewById(R.id.tv_cert);
		TextView tv_logout = (TextView) contentview.findViewById(R.id.tv_logout);
		
		tv_logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing TOKEN and starting login with NEW_TASK | CLEAR_TASK drops this task's
				// back stack, so back cannot return here after logout.
				DAO.writeSP(getActivity(), "TOKEN", "");
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getActivity().finish();
			}
		});

		AlertDialog.Builder builder = new Builder(getContext());
		builder.setView(contentview);
		ad = builder.create();
		// The dialog cannot be dismissed by touching outside it.
		ad.setCanceledOnTouchOutside(false);
		ad.setOnKeyListener(new OnKeyListener() {

			Date backLastDate = null;

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Date now = new Date();
					// Two back presses less than 2000 ms apart send the user to the home screen.
					// For example, presses at 0 and 1500 ms leave, while a second press at 2500 ms
					// only restarts the window.
					if (backLastDate != null
							&& now.getTime() - backLastDate.getTime() < 2000) {
						Intent home = new Intent(Intent.ACTION_MAIN);
						home.addCategory(Intent.CATEGORY_HOME);
						startActivity(home);
					} else
						backLastDate = now;
				}
				// Returning false leaves the key to the dialog's default handling as well.
				return false;
			}
		});
		contentview.setFocusable(true);
		contentview.setFocusableInTouchMode(true);
	}

	/**
	 * 选择fragment
	 * 
	 * @param selectedFragment
	 */
	public void qhSelectFragment(Fragment selectedFragment) {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.homeindex_container, selectedFragment);
		fragmentTransaction.commit();
	}

	
	@Override
	public void onClick(View view) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private OnClickListener infolistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getContext(), InfoCenterActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private Handler certHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return; // the screen has gone
			}
			// Any reply, success or failure, closes the job and stops the refresh spinner.
			resetcertJob();
			refresh.setRefreshing(false);
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// Restores full window opacity before dismissing the certification dialog.
				WindowManager.LayoutParams wl = getActivity().getWindow().getAttributes();
				wl.alpha = 1.0f;
				getActivity().getWindow().setAttributes(wl);
				ad.dismiss();
				// DATA holds one map per service result. Every section read below must be present,
				// otherwise the cast gives null and the next get throws.
				Map DATA = StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));
				Map map = (Map) DATA.get("revenueService_sumRevenueTotal");
				Map InforDATA = (Map) DATA.get("factoryUserService_getFactoryUser");
				// The concatenation turns a missing QTSFACTORYNAME into the text "null" before it
				// reaches the title.
				String name ="" + InforDATA.get("QTSFACTORYNAME");
				homeTitle.setText(StringUtil.notNullNoTrim(name));
				Map map1 = (Map) DATA.get("orderService_countOrder");
				Map MessageDATA = (Map) DATA
						.get("userInformationService_countUnread");

				// The badge total is the BLACKBOARD plus SYSTEM unread counts, e.g. 3 + 2 = 5.
				// Both values must be numeric strings, or parseInt throws.
				int count=Integer.parseInt(MessageDATA
						.get("BLACKBOARD").toString())
						+ Integer.parseInt(MessageDATA.get("SYSTEM")
								.toString());
				if(count!=0){
					msg_tip_info.setVisibility(View.VISIBLE);
				}else{
					msg_tip_info.setVisibility(View.GONE);
				}
				msg_tip_info.setText(count+"");
				homeIndexFragment.initData(DATA);
			} else if(msg.what == Constants.NET_REQUEST_CODE_TWO){
				// Code 2 reads QTNFACTORYSTATUS and QTSAUTHDESC straight from the bundle, not from
				// DATA. The status must parse as an integer.
				String statusText=StringUtil.notNullNoTrim(dataBundle.get("QTNFACTORYSTATUS"));
				String QTSAUTHDESC=StringUtil.notNullNoTrim(dataBundle.get("QTSAUTHDESC"));
				int status = Integer.parseInt(statusText);
				Intent intent = new Intent();
				intent.setClass(getActivity(), AuthenTipActivity.class);
				intent.putExtra("STATUS", status);
				intent.putExtra("Flag",QTSAUTHDESC );
				startActivity(intent);
			}
			else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				errorPick(dataBundle.getString("ERRORMSG"));
			} else if ( msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if ( msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			}else if ( msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};
	
	/**
	 * Clearing the reference means the next start always creates a new HomeIndexJob.
	 */
	private void resetcertJob(){
		if(homeIndexJob != null){
			homeIndexJob.closeJob();
			homeIndexJob = null;
		}
	}
}
