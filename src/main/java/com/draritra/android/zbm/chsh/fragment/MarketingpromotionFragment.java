/*
 * Entry screen of the marketing section: it sets up the shared header with a title and a blank
 * submit label, makes the back button finish the host activity, and opens
 * DiscountManagementActivity from the discount button.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.DiscountManagementActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;

/**
 * 营销推广模块
 * 
 */
public class MarketingpromotionFragment extends QHFragment {
	private RelativeLayout imgbtn_back;
	private TextView tv_homeTitle;
	private TextView tvbtn_submit;
	private LinearLayout btn_discount;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout attributes on the root that need a parent are not
		// applied.
		View rootView = inflater.inflate(R.layout.fragment_marketingpromotion, null);
		
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		btn_discount = (LinearLayout) rootView.findViewById(R.id.btn_discount);
		// The header views are found before fitHeader and initView run, since initView configures
		// them.
		fitHeader(rootView);
		initView();
		return rootView;
	}

	private void initView() {
		// The submit label is emptied because this screen has nothing to submit.
		tvbtn_submit.setText("");
		tv_homeTitle.setText("营销推广");
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
		
		btn_discount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), DiscountManagementActivity.class));
			}
		});
	}


}
