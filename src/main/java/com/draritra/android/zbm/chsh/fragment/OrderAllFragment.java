/*
 * Shows a paged list of orders for one order state. Each request asks for SIZE orders of page
 * PAGE, and the rows are appended to orderMessages, which the adapter displays. onStart,
 * pull-to-refresh and a successful stock confirmation each reset PAGE to 1 and call startOrderJob.
 * Scrolling down until the last item is fully visible raises PAGE and asks for the next page.
 * Every reply reaches getorderHandler, which clears the list on page 1, steps PAGE back on a
 * failed later page, turns rows into OrderMessage objects and decides whether the adapter shows
 * its no-more state.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.DeliverInfoActivity;
import com.draritra.android.zbm.chsh.activity.OrderOutofstockActivity;
import com.draritra.android.zbm.chsh.adapter.OrderAllAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.GetOrderCountJob;
import com.draritra.android.zbm.chsh.job.GetOrderInfoJob;
import com.draritra.android.zbm.chsh.job.MarkOutStockJob;
import com.draritra.android.zbm.chsh.refresh.OrderMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderAllFragment extends Fragment {
    private RecyclerView recycler;
    private SwipeRefreshLayout refresh;
    private TextView tv_tip;
    /**
     * Page number sent with the next request, starting at 1. The handler treats 1 as a fresh load
     * that replaces the list.
     */
    private int PAGE = 1;
    /**
     * Orders asked for per page. A first page with fewer rows than this means there is nothing
     * more to load.
     */
    private int SIZE = 10;
    private List<OrderMessage> orderMessages;
    private OrderAllAdapter allAdapter;
    /**
     * Position of the last fully visible item when the next page was requested. After that page
     * arrives, the list scrolls to the item just after it.
     */
    private int itempositon = 0;
    /**
     * True while the last movement went down the list. Only then does reaching the end load
     * another page, and it is cleared once that page is requested.
     */
    boolean isSlidingToLast = false;
    /**
     * True when the latest scroll moved down. The handler uses it to tell a scroll-triggered load
     * from a refresh, and resets it after each successful reply.
     */
    boolean isScroll = false;
    /**
     * The request in flight, kept so the handler can close it and drop the reference when its
     * reply arrives.
     */
    private GetOrderInfoJob getinfoJob;
    private int getposition;
    private RefreshListener refreshListener;
    /**
     * Order state filter passed to every GetOrderInfoJob. onCreateView reads it back from the
     * arguments, which is how an instance built with the no-argument constructor gets it.
     */
    private int state;
    /**
     * Status of the last parsed order, overwritten for each row.
     */
    private int orderstate;

    /**
     * Used when the system restores the fragment; state then comes from the arguments, and no
     * refresh listener is set until the host sets one again.
     */
    public OrderAllFragment() {
    }

    /**
     * Stores state in the arguments bundle as well as the field, because onCreateView reads it
     * only from the arguments.
     */
    public OrderAllFragment(int state) {
        this.state = state;
        Bundle args = new Bundle();
        args.putInt("state", state);
        setArguments(args);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("tianzhen", "onresume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("tianzhen", "onstart");
        // Runs on every start from page 1, which clears the list.
        PAGE = 1;
        startOrderJob();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_refresh, null);
        state = getArguments().getInt("state");
        refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_order);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler_order);
        tv_tip = (TextView) rootView.findViewById(R.id.tv_tip_order);
        // Must exist before initrecycler, since the adapter is built around this same list object
        // and shows whatever is later added to it.
        orderMessages = new ArrayList<>();
        initrecycler();
        initView();
        return rootView;
    }

    /**
     * Shows the spinner and sends PAGE and SIZE as strings. The reply arrives on getorderHandler.
     */
    private void startOrderJob() {
        refresh.setRefreshing(true);
        getinfoJob = new GetOrderInfoJob(getActivity(), state, PAGE + "", SIZE + ""
                , getorderHandler);
        getinfoJob.startJob();
    }

    private Handler getorderHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Clears the no-more flag on every reply. The checks below set it again when this
            // reply ends the list.
            allAdapter.setNoMore(false);
            if (getinfoJob != null) {
                getinfoJob.closeJob();
                getinfoJob = null;
            }
            // Page 1 replaces the list, so old rows are dropped even when the request failed.
            if (PAGE == 1) {
                orderMessages.clear();
                allAdapter.notifyDataSetChanged();
            } else if (msg.what != Constants.NET_REQUEST_CODE_OK) {
                // A failed later page is asked for again by the next scroll.
                PAGE--;
            }
            refresh.setRefreshing(false);
            Bundle dataBundle = msg.getData();
            if (msg.what == Constants.NET_REQUEST_CODE_OK) {

                // The DATA string is JSON whose DATALIST entry holds one map per order.
                Map DATA = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                List orderList = (List) DATA.get("DATALIST");
                for (int i = 0; i < orderList.size(); i++) {
                    Map infordata = (Map) orderList.get(i);
                    String farmname = infordata.get("QTSADDRESSNAME") + "";
                    String farmphone = infordata.get("QTSADDRESSSJ") + "";
                    // Joins province, city, area and street with no separator. For example, parts
                    // A, B, C and D give ABCD.
                    String farmaddress = infordata.get("QTSPROVINCENAME").toString() +
                            infordata.get("QTSCITYNAME").toString() +
                            infordata.get("QTSAREANAME").toString() +
                            infordata.get("QTSADDRESSDZ").toString();

                    String farmhead = infordata.get("QTSFARMHEAD") + "";
                    String vetname = infordata.get("QTSVETNAME") + "";
                    String vetphone = infordata.get("QTSVETPHONE") + "";
                    String vethead = infordata.get("QTSVETHEAD") + "";
                    String orderstatestr = infordata.get("QTNORDERSTATUS") + "";
                    String total = infordata.get("QTNORDERTOTAL") + "";
                    String orderid = infordata.get("QTSORDERID") + "";
                    // Parsed from the text form of the status value, which must read as a plain
                    // integer or parseInt throws.
                    orderstate = Integer.parseInt(orderstatestr);
                    List ctlist = (List) infordata.get("QHTORDERDETAIL");
                    OrderMessage ordermessage = new OrderMessage();
                    ordermessage.setOrderid(orderid);
                    ordermessage.setFarmname(farmname);
                    ordermessage.setFarmphone(farmphone);
                    ordermessage.setVetname(vetname);
                    ordermessage.setState(" ");
                    ordermessage.setCtnum("sd");
                    ordermessage.setTotal(total);
                    // The detail rows are handed over as the reply's raw list of maps.
                    ordermessage.setCtlist(ctlist);
                    ordermessage.setStatus(orderstate);
                    ordermessage.setFarmaddress(farmaddress);
                    orderMessages.add(ordermessage);
                }
                // The tip shows only when the whole list is empty, not merely this page.
                if (orderMessages.size() <= 0) {
                    tv_tip.setVisibility(View.VISIBLE);
                } else {
                    tv_tip.setVisibility(View.GONE);
                }
                // For example, with SIZE 10, a first page of 7 orders marks the end at once.
                if (PAGE == 1 && orderList.size() < SIZE) {
                    allAdapter.setNoMore(true);
                }
                // An empty scroll-triggered page marks the end. A non-empty one scrolls to the row
                // after the one that was last visible, e.g. itempositon 9 scrolls to 10, the first
                // new row.
                if (orderList.size() == 0 && isScroll) {
                    allAdapter.setNoMore(true);
                } else if (isScroll) {
                    recycler.smoothScrollToPosition(itempositon + 1);
                }
                allAdapter.notifyDataSetChanged();
                // Reset so that a later refresh reply is not taken for a scroll load.
                isScroll = false;


            } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
                // Each failure code only shows its own message. The list keeps its rows unless
                // this was page 1.
                QHFragment.errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
            } else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };
    private GetOrderCountJob getcountJob;

    /**
     * Reply to a stock confirmation. On success the host is told through refreshListener and the
     * list reloads from page 1; on failure only a message is shown.
     */
    private Handler confirmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constants.NET_REQUEST_CODE_OK) {
                if (refreshListener != null) {
                    refreshListener.refresh();
                }
                PAGE = 1;
                startOrderJob();
            } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
                QHFragment.errorPick(getActivity(), msg.getData().getString("ERRORMSG"));
            } else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };

    private void initrecycler() {
        allAdapter = new OrderAllAdapter(getActivity(), getContext(), orderMessages);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(allAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager
                .VERTICAL, false));
        // onScrolled records the direction. When scrolling stops with the last item fully visible
        // after a downward scroll, the next page is requested.
        recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // For example, with 10 items loaded, stopping with item 9 fully visible after
                    // moving down raises PAGE from 1 to 2 and sets itempositon to 9.
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        PAGE++;
                        itempositon = lastVisibleItem;
                        startOrderJob();
                        // Cleared at once, so another page is asked for only after a new downward
                        // scroll.
                        isSlidingToLast = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                if (dy > 0) {
                    // 大于0表示正在向上滑动
                    isSlidingToLast = true;
                    isScroll = true;
                } else {
                    // Any upward or zero movement clears both flags, so paging follows only a
                    // scroll whose last step went down.
                    isSlidingToLast = false;
                    isScroll = false;
                }
            }
        });
        // Button callbacks from the adapter rows. Each receives its row's order id.
        allAdapter.setMarkListener(new OrderAllAdapter.MarkOutofstockListener() {
            @Override
            public void markClick(String orderid) {
                Intent intent = new Intent();
                intent.putExtra("ORDERID", orderid);
                intent.setClass(getActivity(), OrderOutofstockActivity.class);
                startActivity(intent);
            }

            @Override
            public void deliverClick(String orderid) {
                Intent intent = new Intent();
                intent.putExtra("ORDERID", orderid);
                intent.setClass(getActivity(), DeliverInfoActivity.class);
                startActivity(intent);
            }

            // Submits the order with an empty out-of-stock list. The reply goes to confirmHandler,
            // which reloads on success.
            @Override
            public void confirminstock(String orderid, int position) {
                // 确认有货：不带缺货明细提交
                new MarkOutStockJob(getActivity(), orderid, new ArrayList<Map>(), confirmHandler).startJob();
            }
        });
    }

    /**
     * Host callback, called before each reload started by pull-to-refresh or a confirmed order,
     * but not before the onStart load.
     */
    public interface RefreshListener {
        public void refresh();
    }

    /**
     * A null listener simply skips the callback.
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void initView() {

        refresh.setColorScheme(R.color.purple);
        // Sets the spinner's end offset to 24 dp, converted to pixels for this screen.
        refresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        // Shows the spinner at once, before onStart starts the first load.
        refresh.setRefreshing(true);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.refresh();
                }
                // Resets to page 1 so the reply replaces the list, then scrolls back to the top.
                PAGE = 1;
                startOrderJob();
                recycler.smoothScrollToPosition(0);
            }
        });

    }

}
