/*
 * Shows the phone number passed in the host activity's intent under the PHONE extra. The change
 * button forwards that same number under the same key to ChangeGetCodeActivity. The back button
 * closes the host activity, and the header's submit text is blanked so that it shows nothing.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.ChangeGetCodeActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;

public class ChangePhoneFragment extends QHFragment {

	private TextView tvbtn_submit;//右上角提交
	private TextView tv_homeTitle;//标题
	private RelativeLayout imgbtn_back;//返回按钮
	private Button btn_change;//换号按钮
	private TextView tv_phone;//显示原有手机号
	private String getphone;//手机号码
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_change_phonenum, null);

		/*********************************/
		// 绑定控件
		/*********************************/
		tvbtn_submit= (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		btn_change=(Button) rootView.findViewById(R.id.btn_change_phone);
		tv_phone = (TextView) rootView.findViewById(R.id.tv_your_phonenum);
		// Read from the activity's intent, not from fragment arguments, so the host activity must
		// be started with this extra; if it is absent, getphone is null.
		getphone = getActivity().getIntent().getStringExtra("PHONE");
		tv_phone.setText(getphone);
		fitHeader(rootView);
		initView();
		return rootView;
	}

	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText("更换手机号码");
		imgbtn_back.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {

				getActivity().finish();
			}
		});
		btn_change.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				Intent intent = new Intent();
				
				// Forwards the number exactly as it was read, under the same PHONE key.
				intent.putExtra("PHONE",getphone);
				intent.setClass(getActivity(), ChangeGetCodeActivity.class);
				startActivity(intent);
			}
			
		});

	}
}
