/*
 * Shows three swipeable pages under a header of three tabs. The pages are two
 * LicenseApplicationFragment lists created with "0" and "1", plus an AuthorizationPolicyFragment.
 * Tapping a tab moves the pager to the page at the same index, and a slider image one third of the
 * screen wide follows the pager's scroll position under the tabs. initView must size the slider
 * before initFragment attaches the page listener, because onPageScrolled uses slidwidth.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请授权管理
 */
public class EmpowerManagementFragment extends QHFragment implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private LicenseApplicationFragment waitFragment, secondFragment;
	private List<Fragment> fragmentList;
	private RelativeLayout btn_back;
	private TextView tvbtn_submit,tv_homeTitle;
	private AuthorizationPolicyFragment thirdFragment;
	private LinearLayout ll_wait,ll_alpass,ll_management;
	private ImageView img_slid;
	/**
	 * slidwidth is one tab's width in pixels. viewPagerW is the pager width plus the page margin,
	 * and it is recomputed on each scroll callback.
	 */
	private int slidwidth,viewPagerW;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_empower_management, null);
		mViewPager = (ViewPager) rootView.findViewById(R.id.vp_empower);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle=(TextView)rootView.findViewById(R.id.homeTitle);
		btn_back = (RelativeLayout)rootView.findViewById(R.id.backBtn);
		ll_wait = (LinearLayout)rootView.findViewById(R.id.ll_not_audit);
		ll_alpass = (LinearLayout)rootView.findViewById(R.id.ll_allpass);
		ll_management = (LinearLayout)rootView.findViewById(R.id.ll_policy_management);
		// These indices must match the order in which pages are added to fragmentList in
		// initFragment.
		ll_wait.setOnClickListener(new MyOnClick(0));
		ll_alpass.setOnClickListener(new MyOnClick(1));
		ll_management.setOnClickListener(new MyOnClick(2));

		
		img_slid = (ImageView)rootView.findViewById(R.id.img_mslid);
		
		
		
		fitHeader(rootView);
		initView();
		initFragment();
		return rootView;
	}

	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText("处理申请授权");
		
		// This uses integer division: a 1080 px screen gives 360 px per tab, and any leftover
		// pixels are dropped.
		slidwidth=ScreenUtils.getScreenWidth(getContext())/3;
		ViewGroup.LayoutParams params=img_slid.getLayoutParams();
		params.width=slidwidth;
		img_slid.setLayoutParams(params);
		
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	private void initFragment() {
		fragmentList = new ArrayList<Fragment>();
		waitFragment = new LicenseApplicationFragment("0");
		secondFragment = new LicenseApplicationFragment("1");
		thirdFragment = new AuthorizationPolicyFragment();
		fragmentList.add(waitFragment);
		fragmentList.add(secondFragment);
		fragmentList.add(thirdFragment);
		// The adapter serves the pre-built fragment instances by position, so getItem never
		// creates new ones.
		FragmentPagerAdapter fpAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}
		};

		mViewPager.setAdapter(fpAdapter);
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);
	}

	

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		viewPagerW=mViewPager.getWidth()+mViewPager.getPageMargin();
		// This cast requires the slider's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) img_slid.getLayoutParams();
		// The slider sits under the current page's tab plus the scrolled fraction of one tab
		// width. For example, page 0 scrolled 540 px of a 1080 px pager gives 0 + 540/1080 * 360 =
		// 180. The double cast keeps the fraction from truncating to 0.
		lp.leftMargin=(int) (slidwidth*arg0+(double)arg2/viewPagerW*slidwidth);
		img_slid.setLayoutParams(lp);
	}

	@Override
	public void onPageSelected(int arg0) {
	}
	private class MyOnClick implements View.OnClickListener {

		private int index = 0;

		public MyOnClick(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}

	}
	
}
