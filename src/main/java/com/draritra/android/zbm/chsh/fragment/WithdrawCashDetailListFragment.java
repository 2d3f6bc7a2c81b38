/*
 * Shows a paged list of cash withdrawal records, with pull-to-refresh and loading of the next page
 * when the user scrolls to the bottom. onCreateView builds the view once and wires a RecyclerView
 * to a WithdrawCashDetailListAdapter that receives this fragment. It then calls onRefresh straight
 * away so page 1 loads. Every load is a WithdrawCashDetailListJob given this fragment and a page
 * number. The adapter, the refresh layout and setPAGE are public so other code can reach them. The
 * scroll listener asks for PAGE + 1 but never changes PAGE; in this class only onRefresh (back to
 * 1) and setPAGE change it.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.adapter.WithdrawCashDetailListAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.job.WithdrawCashDetailListJob;
import com.draritra.android.zbm.chsh.refresh.DividerItemDecoration;
import com.draritra.android.zbm.chsh.refresh.GestureSimple;

//提现明细
public class WithdrawCashDetailListFragment extends QHFragment
        implements  SwipeRefreshLayout.OnRefreshListener{

    protected RecyclerView recyclerView;
    protected WithdrawCashDetailListAdapter withdrawCashDetailListAdapter;
    protected LinearLayoutManager mLayoutManager;
    protected WithdrawCashDetailListJob withdrawCashDetailListJob = null;

    protected GestureDetector gDetector;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page number the list is on; starts at 1, and every refresh sets it back to 1.
     */
    protected int PAGE = 1;

    public WithdrawCashDetailListAdapter getWithdrawCashDetailListAdapter() {
        return withdrawCashDetailListAdapter;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setPAGE(int pAGE) {
        this.PAGE = pAGE;
    }

    /**
     * Cached view. When it is already set, onCreateView returns it at once, so the listeners, the
     * adapter and the first refresh are set up only on the first call.
     */
    View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (null != rootView) {
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.fragment_withdraw_cash_desc_list, container, false);
        }

        ((TextView) rootView.findViewById(R.id.homeTitle)).setText("提现明细");

        // Touches on the root view go to a GestureDetector built with GestureSimple; the listener
        // returns whatever the detector reports as consumed.
        gDetector = new GestureDetector(getActivity(), new GestureSimple());
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gDetector.onTouchEvent(event);
            }
        });

        withdrawCashDetailListAdapter = new WithdrawCashDetailListAdapter(this);
        mLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.replylist);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(withdrawCashDetailListAdapter);
        recyclerView.setLayoutManager(mLayoutManager);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));
        swipeRefreshLayout.setOnRefreshListener(this);


        // Load-more trigger: onScrolled records whether the last movement was downward, and
        // onScrollStateChanged acts only once scrolling has stopped.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            //用来标记是否正在向最后一个滑动
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    // Counts every item the adapter reports, so the test below needs the very last
                    // item fully on screen.
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部，并且是向下滑动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        //加载更多功能的代码
                        Toast.makeText(getActivity(),"正在加载...",Toast.LENGTH_SHORT).show();
                        // Any earlier job is closed first. For example, with PAGE at 1 and 10
                        // items, stopping after a downward scroll with item 9 fully visible
                        // requests page 2.
                        resetJob();
                        withdrawCashDetailListJob = new WithdrawCashDetailListJob(WithdrawCashDetailListFragment.this,PAGE + 1);
                        withdrawCashDetailListJob.startJob();
                        // Cleared so the same stop cannot start another load until the user
                        // scrolls down again.
                        isSlidingToLast = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取最后一个可见view的位置
                int lastVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();

                // A dy of zero counts as not moving down, so a stop without downward movement
                // never loads more.
                if (dy > 0) {
                    //大于0表示正在向下滑动
                    isSlidingToLast = true;
                } else {
                    //小于等于0 表示停止或向上滑动
                    isSlidingToLast = false;
                }
            }
        });


        // 第一次进入页面的时候显示加载进度条
        swipeRefreshLayout.setProgressViewOffset(false, 0, 100);
        // The spinner is turned on here because calling onRefresh directly does not go through the
        // pull gesture that would show it.
        swipeRefreshLayout.setRefreshing(true);
        // 首次加载数据
        onRefresh();
        fitHeader(rootView);

        return rootView;
    }



    @Override
    public void onRefresh() {

        // A refresh always restarts at page 1, whatever page load-more had reached.
        PAGE = 1;

        // 获取更新后的数据
        withdrawCashDetailListJob = new WithdrawCashDetailListJob(this,PAGE);
        withdrawCashDetailListJob.startJob();
    }

    /**
     * Closes the current job, if there is one, and drops the reference; with no job it does
     * nothing.
     */
    public void resetJob() {
        if (null != withdrawCashDetailListJob) {
            withdrawCashDetailListJob.closeJob();
            withdrawCashDetailListJob = null;
        }
    }


}
