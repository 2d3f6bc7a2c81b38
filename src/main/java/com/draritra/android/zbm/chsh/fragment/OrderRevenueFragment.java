/*
 * Shows an order-revenue screen with two swipeable pages, a "soon" page and an "all" page, under a
 * header with a withdraw button and a back button. onCreateView binds the views and then calls
 * initView and initFragment. initView sizes a slider bar to half the screen width. initFragment
 * builds both pages and attaches them to the ViewPager. As the pager scrolls, onPageScrolled moves
 * the bar under the active tab. Tapping the soon tab also opens a 7/15/30-day picker; the choice
 * updates tv_days and is passed to the ChooseDaysOnclick listener.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.AccountBalanceActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderRevenueFragment extends QHFragment implements ViewPager.OnPageChangeListener {
    private TextView tvbtn_submit;// 提现按钮
    private TextView tv_homeTitle;// 标题
    private TextView tv_days;//天数
    private RelativeLayout imgbtn_back;// 返回Btn
    private ImageView img_slid;//滑动线
    private ViewPager revenuepager;
    private LinearLayout ll_soon;
    private LinearLayout ll_all;

    private List<Fragment> mDATA;
    private RevenueSoonFragment soonFragment;
    private RevenueAllFragment allFragment;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Half the screen width in pixels, used both as the slider bar's width and as the distance it
     * moves for each page.
     */
    private int mScreen1_2;
    /**
     * The distance of one full page swipe, which is the pager width plus its page margin; it is
     * recomputed on every scroll callback.
     */
    private double viewPagerW;

    public RefreshListener refreshListener;

    public ChooseDaysOnclick chooseDaysOnclick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_revenue, null);
        tvbtn_submit = (TextView) v.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) v.findViewById(R.id.homeTitle);
        imgbtn_back = (RelativeLayout) v.findViewById(R.id.backBtn);
        img_slid = (ImageView) v.findViewById(R.id.img_revenue_slid);
        revenuepager = (ViewPager) v.findViewById(R.id.vp_revenue);
        ll_soon = (LinearLayout) v.findViewById(R.id.ll_soon);
        ll_all = (LinearLayout) v.findViewById(R.id.ll_all);
        tv_days = (TextView) v.findViewById(R.id.tv_days);
        // The starting period is 7 days, and initFragment hands this padded text to the soon page.
        tv_days.setText(" 7 ");

        ll_soon.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                revenuepager.setCurrentItem(0);
                // Only the soon tab opens the day picker; the all tab just switches pages.
                showpopwindow();
            }
        });

        ll_all.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                revenuepager.setCurrentItem(1);
            }
        });

        fitHeader(v);

        initView();
        initFragment();

        return v;
    }

    /**
     * This must be set before the day picker is used, because its option handlers call
     * chooseDaysOnclick without a null check.
     */
    public void setChooseDaysOnclick(ChooseDaysOnclick chooseDaysOnclick) {
        this.chooseDaysOnclick = chooseDaysOnclick;
    }

    /**
     * Receives the chosen period as a bare number string: "7", "15" or "30".
     */
    public interface ChooseDaysOnclick {
        void daysOnclick(String days);
    }

    public interface RefreshListener {
        void refreshsonn(String days);
    }

    public OrderRevenueFragment() {

    }

    /**
     * The listener lives only in this instance. When Android recreates the fragment it uses the
     * no-argument constructor, so refreshListener is null in that case.
     */
    @SuppressLint("ValidFragment")
    public OrderRevenueFragment(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void initFragment() {
        allFragment = new RevenueAllFragment();
        soonFragment = new RevenueSoonFragment(this);
        Bundle bundle = new Bundle();
        // This passes tv_days' current text, so with the default it is " 7 " with its spaces,
        // unlike the bare "7" that the callback receives.
        bundle.putString("days",tv_days.getText().toString());
        soonFragment.setArguments(bundle);

        mDATA = new ArrayList<Fragment>();

        // List order fixes the page indices: soon must stay at 0 and all at 1 to match the tab
        // click handlers.
        mDATA.add(soonFragment);
        mDATA.add(allFragment);

        // Uses this fragment's own child manager. getItem returns the prebuilt instances from
        // mDATA: page 0 is soon, page 1 is all.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return mDATA.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mDATA.get(position);
            }
        };

        revenuepager.addOnPageChangeListener(this);
        revenuepager.setAdapter(pagerAdapter);
        revenuepager.setCurrentItem(0);
    }

    private void initView() {
        // Integer halving, so a 1081 px screen gives 540.
        mScreen1_2 = ScreenUtils.getScreenWidth(getContext()) / 2;
        //LayoutParams: 指定浮游块的大小
        ViewGroup.LayoutParams lp = img_slid.getLayoutParams();
        lp.width = mScreen1_2;
        img_slid.setLayoutParams(lp);
        tvbtn_submit.setText("提现");
        tv_homeTitle.setText("订单营收");
        imgbtn_back.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        tvbtn_submit.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AccountBalanceActivity.class));
            }

        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        viewPagerW = revenuepager.getWidth() + revenuepager.getPageMargin();
        // The cast requires img_slid to sit in a RelativeLayout, and its leftMargin is what moves
        // the bar.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img_slid.getLayoutParams();
        // The offset is the whole pages passed plus the fraction of the current swipe, each scaled
        // to half the screen. With a 1080 px screen and no page margin, position 0 with a 540 px
        // offset gives 0 + 540/1080*540 = 270, and position 1 at rest gives 540.
        lp.leftMargin = (int) ((position * mScreen1_2) + ((positionOffsetPixels / viewPagerW) * mScreen1_2));
        img_slid.setLayoutParams(lp);

    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Builds a new popup every time the soon tab is tapped and anchors it below that tab.
     */
    private void showpopwindow() {
        LayoutInflater inflater = (LayoutInflater) getActivity().
                getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View popview = inflater.inflate(R.layout.popwindow_date, null);

        popview.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final PopupWindow popWindow = new PopupWindow
                (popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus a non-null transparent background lets a tap outside the popup, or Back,
        // dismiss it.
        popWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popWindow.setBackgroundDrawable(dw);

        // Measures the content with no size limit so its natural width is known before the popup
        // is shown.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popview.measure(width, height);

        int popwidth = popview.getMeasuredWidth();
        int screenwidth = ScreenUtils.getScreenWidth(getContext());
        // 反算出tab2的宽度

        int tab2width = screenwidth / 2;
        // Half the width difference centres the popup on a tab half the screen wide. A 600 px
        // popup on a 1080 px screen gives (600 - 540) / 2 = 30, so it shifts 30 px left; a
        // narrower popup gives a negative diff and shifts right.
        int diff = (popwidth - tab2width) / 2;
        popWindow.showAsDropDown(ll_soon, -diff, 0);

        TextView tv_seven = (TextView) popview.findViewById(R.id.tv_seven);
        TextView tv_fifteen = (TextView) popview.findViewById(R.id.tv_fifteen);
        TextView tv_thirty = (TextView) popview.findViewById(R.id.tv_thirty);

        tv_seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label keeps the padded " 7 " form, while the listener gets the bare number.
                tv_days.setText(" 7 ");
                chooseDaysOnclick.daysOnclick("7");
                popWindow.dismiss();
            }
        });

        tv_fifteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_days.setText("15");
                chooseDaysOnclick.daysOnclick("15");
                popWindow.dismiss();
            }
        });

        tv_thirty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_days.setText("30");
                chooseDaysOnclick.daysOnclick("30");
                popWindow.dismiss();
            }
        });

        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }


}
