/*
 * Shows the real-name authentication status screen, chosen by the integer STATUS extra of the
 * hosting activity's intent. Status 0 offers to start authentication, 1 says the doctor
 * authentication is under review, and 3 reports a rejection with the reason taken from the Flag
 * extra. onCreateView binds the views and reads both extras before calling initView. initView sets
 * the title, wires the cancel (log-out) button and then configures the views for the status.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.AuthenticationActivity;
import com.draritra.android.zbm.chsh.activity.LoginActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.util.StringUtil;

public class AuthenWaitFragment extends QHFragment {
	private TextView tv_homeTitle;
	private ImageView img_tip;
	private Button btn_cancel;
	private TextView tv_tip1, tv_tip2;
	private Button btn_exit, btn_toauthen;
	/**
	 * Rejection reason from the Flag extra; it is shown only when status is 3.
	 */
	private String flag;
	/**
	 * Review state from the STATUS extra; it is 0 when the extra is absent.
	 */
	private int status;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_authen_wait, null);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		img_tip = (ImageView) rootView.findViewById(R.id.img_authen_tip);
		btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
		tv_tip1 = (TextView) rootView.findViewById(R.id.tv_authen_tip1);
		tv_tip2 = (TextView) rootView.findViewById(R.id.tv_authen_tip2);
		btn_exit = (Button) rootView.findViewById(R.id.btn_exit);
		btn_toauthen=(Button)rootView.findViewById(R.id.btn_toauthen);
		// 获取审核状态
		Intent intent = getActivity().getIntent();
		// Both extras must be read before initView, whose switch depends on status and flag.
		status = intent.getIntExtra("STATUS", 0);
		flag=StringUtil.notNullNoTrim(intent.getStringExtra("Flag"));
		fitHeader(rootView);
		initView();
		return rootView;
	}

	private void initView() {
		tv_homeTitle.setText("实名认证");
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空TOKEN
				DAO.writeSP(getActivity(), "TOKEN", "");
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				// NEW_TASK with CLEAR_TASK drops the existing back stack, so Back from the login
				// screen cannot return here after the token has been blanked.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getActivity().finish();
			}
		});
		// Any status other than 0, 1 or 3 leaves the inflated layout unchanged, with only the
		// title and the cancel listener set.
		switch (status) {
		case 0:
			// In the not-yet-authenticated case, only the start-authentication button stays among
			// the buttons.
			btn_toauthen.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
			btn_exit.setVisibility(View.GONE);
			tv_tip2.setVisibility(View.GONE);
			tv_tip1.setText("您还没有进行实名认证");
			btn_toauthen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent().setClass(getActivity(), AuthenticationActivity.class));
				}
			});
			break;
		case 1:
			// 审核中
			btn_exit.setText("退出");
			tv_tip1.setText("恭喜~您已完成医生实名认证");
			tv_tip2.setText("请耐心等待审核");
			btn_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Sends the user to the home screen without finishing the activity, so this
					// screen stays in its task.
					intent.setAction("android.intent.action.MAIN");
					intent.addCategory("android.intent.category.HOME");
					startActivity(intent);
				}
			});

			break;
		case 3:
			// 审核不通过
			img_tip.setImageResource(R.drawable.img_authen_false_tip);
			tv_tip2.setVisibility(View.GONE);
			// The reason is joined to the message with a full-width comma after "your review did
			// not pass".
			String tipString="，"+flag;
			tv_tip1.setText("您的审核未通过"+tipString);
			btn_exit.setText("重新认证");
			btn_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Retrying opens AuthenticationActivity with Flag set to getinfo, while the
					// status 0 button passes no extra.
					intent.putExtra("Flag", "getinfo");
					intent.setClass(getContext(), AuthenticationActivity.class);
					startActivity(intent);
				}
			});
			break;

		default:
			break;
		}
	}
}
