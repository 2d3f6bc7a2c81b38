/*
 * Shows two pages in a ViewPager, OnShelfFragment at position 0 and OffShelfFragment at position
 * 1, with two tab areas that jump to a page. A half-width indicator image slides along with the
 * swipe. onCreateView binds the views and then calls initView and initFragment in that order.
 * initView sizes the indicator and sets mScreen1_2, which onPageScrolled relies on. Selecting a
 * page calls that page's own job-start method to reload its list, and the header's submit button
 * opens AddItemActicity.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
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
import com.draritra.android.zbm.chsh.activity.AddItemActicity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CommodityManageFragment extends QHFragment implements ViewPager.OnPageChangeListener{
	private  LinearLayout ll_on,ll_off;
	/**
	 * Recomputed on each scroll event from the pager's current width plus page margin.
	 */
	private  Integer viewPagerW = 0;
	/**
	 * Half the screen width; it is both the indicator's width and the distance the indicator moves
	 * per page.
	 */
	private int mScreen1_2 ;
	private ViewPager  mViewPager;
	private OffShelfFragment offfragment;
	private OnShelfFragment onfragment;
	private FragmentPagerAdapter mAdapter;
	private List<List<String>> recyclerlistdata;
	private  List<Fragment> mDatas;
	private ImageView img_slid;
	private RelativeLayout btn_back;
	private TextView tv_homeTitle;
	private TextView tvbtn_submit;
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.fragment_commodity_manage, null);
	    fitHeader(rootView);
	    tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
	    tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
	    btn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
	    img_slid=(ImageView)  rootView.findViewById(R.id.img_mslid);
	    ll_on=(LinearLayout) rootView.findViewById(R.id.ll_on_shelf);
	    ll_off=(LinearLayout) rootView.findViewById(R.id.ll_off_shelf);
	    mViewPager  = (ViewPager) rootView.findViewById(R.id.mViewpager);
	    mDatas = new ArrayList<Fragment>();
	    ll_on.setOnClickListener(new MyOnClickListenser(0));
	    ll_off.setOnClickListener(new MyOnClickListenser(1));
	
	    initView();
	    initFragment(); 
	    return rootView;
	  }

	private void  initView(){
	    tvbtn_submit.setText("上货");
	    tv_homeTitle.setText("商品管理");
		mScreen1_2 = ScreenUtils.getScreenWidth(getContext()) / 2;
		ViewGroup.LayoutParams params = img_slid.getLayoutParams();
		params.width=mScreen1_2;
		img_slid.setLayoutParams(params);
		tvbtn_submit.setOnClickListener(new View.OnClickListener() {

	      @Override
	      public void onClick(View arg0) {
	    	  startActivity(new Intent(getActivity(), AddItemActicity.class));
	      }
	    });

	    btn_back.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View arg0) {
	        getActivity().finish();
	      }
	    });
	}
	private void initFragment() {
        onfragment = new OnShelfFragment();
        offfragment = new OffShelfFragment();
        mDatas.add(onfragment);
        mDatas.add(offfragment);

        // getItem returns the prebuilt instances held in mDatas, so onPageSelected calls into the
        // same fragment objects the pager shows.
        mAdapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mDatas == null ? 0 : mDatas.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mDatas.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
    }
	private void  initdata(){
		recyclerlistdata=new ArrayList<List<String>>();
		
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// move the tab indicator along with the scroll offset
		viewPagerW = mViewPager.getWidth() + mViewPager.getPageMargin();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img_slid.getLayoutParams();
        // Example: with a 1080 px screen (mScreen1_2 = 540), page 0, offset 540 px and pager width
        // 1080 with no margin, the margin is 0 + 540/1080 × 540 = 270; the double cast stops the
        // ratio from truncating to 0.
        lp.leftMargin = (int) ((mScreen1_2 * arg0) + ((double)arg2 / viewPagerW * mScreen1_2));
        img_slid.setLayoutParams(lp);
	}

	@Override
	public void onPageSelected(int arg0) {
		// Only positions 0 and 1 exist; any other index does nothing.
		switch (arg0) {
		case 0:
			onfragment.onshelfstartjob();
			break;
		case 1:
			offfragment.startoffshelfjob();
			break;
		}
	}
	/**
	 * Each instance is fixed to one page index: 0 for the on-shelf tab area and 1 for the
	 * off-shelf one.
	 */
	private class MyOnClickListenser implements View.OnClickListener{
		private int index = 0;
		public MyOnClickListenser(int i){
			index = i;
		}

		@Override
		public void onClick(View arg0) {
			mViewPager.setCurrentItem(index);
		}
		
	}
}
