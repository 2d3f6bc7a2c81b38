/*
 * Lists the products currently on shelf in a RecyclerView and lets the user search them, page
 * through them, take one off shelf or delete it. Every network call runs through a job object that
 * reports back by posting a Message to one of three Handlers: onshelfHandler fills or extends
 * onshelMessages, while offshelfhandler and delethandler remove one row from it. PAGE is shared by
 * the refresh, search and scroll paths, and onshelfHandler uses it to decide whether the list is
 * replaced or appended to. Off-shelf and delete first open a confirm popup from initPopuptWindow,
 * whose confirm button can only be wired after the popup is built. The row to drop reaches the
 * result handler through getposition.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.ShelvesActivity;
import com.draritra.android.zbm.chsh.adapter.OnShelfAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.OnshelfListJob;
import com.draritra.android.zbm.chsh.job.OperationCommodityJob;
import com.draritra.android.zbm.chsh.refresh.OnShelfMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上架商品
 */
public class OnShelfFragment extends Fragment {
    private RecyclerView recycler;
    private OnShelfAdapter onShelfAdapter;
    private EditText et_search;
    private List<OnShelfMessage> onshelMessages;
    private ImageView imgbtn_search;
    private final String DELETSERVERString = "productService_deleteFctPrd";
    private final String OFFRVERString = "productService_offFctPrd";
    private OnshelfListJob onshelfjob = null;
    private OnshelfListJob onshelfalljob = null;
    private OperationCommodityJob deletjob = null;
    private OperationCommodityJob offjob = null;
    private SwipeRefreshLayout mSwipeRefresh;
    private TextView tvbtn_enter;
    private PopupWindow popwindow;
    private View popupWindow_view;
    /**
     * Static, so one value is shared by every instance of this fragment; holds the adapter
     * position of the row whose off-shelf or delete request is pending, and the result handlers
     * remove that index from onshelMessages.
     */
    private static int getposition;
    /**
     * 1-based page number for onstartsearchjob; reset to 1 by refresh, search and onshelfstartjob,
     * raised by the scroll listener, and lowered again by onshelfHandler when a later page fails.
     */
    private int PAGE = 1;
    /**
     * Page size sent with search and paging requests; the one-page check in onshelfHandler uses it
     * too.
     */
    private int SIZE = 10;
    private TextView tv_tip;//没有数据提示
    private int itempositon = 0;
    boolean isSlidingToLast = false;//是否向列表底部滑动
    /**
     * Set on a downward scroll and cleared after a successful list result; onshelfHandler uses it
     * to tell a scroll-triggered empty page, which marks the end of the data, from other empty
     * results.
     */
    boolean isScroll=false;//是否向列表底部滑动
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_shelf, null);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler_shelf);
        et_search = (EditText) rootView.findViewById(R.id.et_search_on_commodity);
        imgbtn_search = (ImageView) rootView.findViewById(R.id.imgbtn_search_commodity);
        tv_tip = (TextView) rootView.findViewById(R.id.tv_tip_nocommodity);
        onshelMessages = new ArrayList<OnShelfMessage>();
        mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_shelf_commodity);
        // Any new search starts from page 1, so onshelfHandler replaces the rows rather than
        // appending to them.
        imgbtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PAGE = 1;
                onstartsearchjob();
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    PAGE = 1;
                    onstartsearchjob();
                }
                // Returning false lets the EditText still receive the key after the search is
                // started.
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                s.length();
            }
        });
        // initrecycler attaches onShelfAdapter, so initAdapter must run first; no data is loaded
        // here, because the first load comes from onResume.
        initAdapter();
        initrefresh();
        initrecycler();
        return rootView;
    }


    private void initrefresh() {//下拉刷新
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down reloads the unfiltered list from page 1 and scrolls back to the top;
                // the search text is not sent.
                PAGE = 1;
                recycler.smoothScrollToPosition(0);
                onshelfstartjob();
            }
        });
        mSwipeRefresh.setColorScheme(R.color.purple);
        // The progress indicator settles 24dp below the top, converted to pixels for the current
        // screen density.
        mSwipeRefresh.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
    }

    /**
     * Loads the full on-shelf list without search text or page size. It runs on every onResume, so
     * returning from ShelvesActivity after an edit reloads the list. PAGE is forced to 1 so
     * onshelfHandler clears the old rows first.
     */
    public void onshelfstartjob() {//首次获取数据job 和刷新
        mSwipeRefresh.setRefreshing(true);
        Log.i("tianzhen", "JOBPAGE=" + PAGE);
        PAGE = 1;
        onshelfalljob = new OnshelfListJob(getActivity(), "1",  onshelfHandler);
        onshelfalljob.startJob();
    }

    /**
     * Sends the current search text with PAGE and SIZE as strings; used both for new searches at
     * PAGE 1 and for scroll paging at PAGE above 1, with results going to onshelfHandler like the
     * full load.
     */
    private void onstartsearchjob() {//搜索及分页加载job
        mSwipeRefresh.setRefreshing(true);
        Log.i("tianzhen", "SSJOBPAGE=" + PAGE);
        onshelfjob = new OnshelfListJob(getActivity(), "1",  et_search.getText().toString(), PAGE+"", SIZE+"", onshelfHandler);
        onshelfjob.startJob();
    }

    @Override
    public void onResume() {
        super.onResume();
        onshelfstartjob();
    }

    private void initrecycler() {
        recycler.setHasFixedSize(true);
        recycler.setAdapter(onShelfAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override//滑动状态改变
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Paging is checked only once scrolling stops. With 10 rows loaded, the last fully
                // visible position 9 equals 10 - 1, so if the last movement was downward PAGE goes
                // from 1 to 2 and the next page is requested. isSlidingToLast is then cleared so
                // the same stop cannot start a second request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    Log.i("tianzhen", "lastvisibleitem" + lastVisibleItem);
                    Log.i("tianzhen", "totalItemCount" + totalItemCount);
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        PAGE++;
                        itempositon = lastVisibleItem;
                        onstartsearchjob();
                        isSlidingToLast = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                manager.findLastCompletelyVisibleItemPosition();
                // Any move with dy of zero or less clears both flags, so only a downward scroll
                // can trigger paging or the end-of-data check.
                if (dy > 0) {
                    isSlidingToLast = true;
                    isScroll=true;
                } else {
                    isSlidingToLast = false;
                    isScroll=false;
                }
            }
        });
    }

    private void initAdapter() {
        // The label and icon given here belong to the per-row off-shelf button whose clicks arrive
        // in onclickshlef.
        onShelfAdapter = new OnShelfAdapter(getActivity(),getContext(),"下架", R.drawable.offshelf,onshelMessages);
        onShelfAdapter.setshelfclick(new OnShelfAdapter.ShelfAdapterClick() {
            @Override
            public void onclickshlef(View view, final int position, final String id,String price ,final String freight,final String stock, int isdiscount) {//下架
                // isdiscount 1 swaps in a warning that the product is in a limited-time discount;
                // any other value keeps the default text.
                String tips="下架后该商品将无法被购买,您是确定要将该商品下架吗?";
                if(isdiscount==1){
                    tips="此商品正在参与限时折扣活动，您确定要将该商品下架吗？";
                }
                // initPopuptWindow must run before the listener is set, because each call builds a
                // new tvbtn_enter.
                initPopuptWindow(tips);
                // Here the position is saved when the dialog opens, while the delete path saves it
                // on confirm; offshelfhandler removes this index.
                getposition = position;
                tvbtn_enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSwipeRefresh.setRefreshing(true);
                        // The off-shelf request is stored in deletjob, so resetDeletJob in
                        // offshelfhandler closes it; the id comes from the adapter callback rather
                        // than from onshelMessages.
                        deletjob = new OperationCommodityJob(getActivity(), OFFRVERString, id,  offshelfhandler);
                        deletjob.startJob();
                        popwindow.dismiss();
                    }
                });
            }

            @Override
            public void onclickitem(View view, final int position) {

            }

            @Override
            public void onclickedit(View view, final int position, final String id, final String price, final String ppackage, final String stock) {
                // Passes the row's id, price, package and stock to ShelvesActivity as string
                // extras; onResume reloads the list on return.
                Intent intent = new Intent(getActivity(), ShelvesActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("price", price);
                intent.putExtra("package", ppackage);
                intent.putExtra("stock", stock);
                startActivity(intent);
            }

            @Override
            public void onclickdelet(View view, final int position, int isdiscount) {
                String tips="商品删除后将无法恢复,您确定要删除该商品吗?";
                if(isdiscount==1){
                    tips="此商品正在参与限时折扣活动，您确定要删除该商品吗？";
                }
                initPopuptWindow(tips);
                tvbtn_enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getposition = position;
                        mSwipeRefresh.setRefreshing(true);
                        // The id is read at confirm time from onshelMessages by position, so the
                        // list must still match the adapter's positions when the user confirms.
                        String deletid=onshelMessages.get(position).getId().toString();
                        deletjob = new OperationCommodityJob(getActivity(),DELETSERVERString ,deletid,  delethandler);
                        deletjob.startJob();
                        popwindow.dismiss();
                    }
                });
            }

        });
    }

    /**
     * Builds a fresh confirm popup on each call, shows it centred, and replaces the tvbtn_enter
     * field that callers wire afterwards; the cancel button only dismisses.
     */
    private void initPopuptWindow(String title) {
        popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.popwindow_shelf, null, false);
        TextView poptitle = (TextView) popupWindow_view.findViewById(R.id.tv_pop_title);
        TextView tvbtn_cancel = (TextView) popupWindow_view.findViewById(R.id.tvbtn_cancel);
        tvbtn_enter = (TextView) popupWindow_view.findViewById(R.id.tvbtn_enter);
        poptitle.setText(title);

        popwindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popwindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the host window to 70% opacity while the popup is shown; the dismiss listener
        // restores full opacity after cancel or confirm, both of which call dismiss.
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        popwindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
        tvbtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popwindow.dismiss();
            }
        });
    }

    Handler delethandler = new Handler() {//删除货品
        @Override
        public void handleMessage(Message msg) {
            // The spinner is stopped and the job closed before the result is checked, so both
            // happen on success and on every failure code.
            mSwipeRefresh.setRefreshing(false);
            resetDeletJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == Constants.NET_REQUEST_CODE_OK) {
                QHToast.show(getContext(), "您已成功删除该商品", 2, 2000);
                // Removes the row whose position was saved when the user confirmed.
                onshelMessages.remove(getposition);
                onShelfAdapter.notifyDataSetChanged();

            } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
                // ERRORMSG in the data bundle carries the error text shown by
                // QHFragment.errorPick.
                QHFragment.errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
            }else if(msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
                QHToast.show(getActivity(),"没有网络连接！",1,2000);
            }else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
                QHToast.show(getActivity(),"网络超时，请稍后重试！",1,2000);
            }else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
                QHToast.show(getActivity(),"请稍后重试！",1,2000);
            }
        }
    };


    Handler offshelfhandler = new Handler() {//下架货品
        @Override
        public void handleMessage(Message msg) {
            mSwipeRefresh.setRefreshing(false);
            resetDeletJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == Constants.NET_REQUEST_CODE_OK) {
                QHToast.show(getContext(), "您已成功下架该商品", 2, 2000);
                Log.i("tianzhen", "第几个" + getposition);
                onshelMessages.remove(getposition);
                // The full notifyDataSetChanged after notifyItemRemoved rebinds every row, so the
                // positions of later rows are refreshed too.
                onShelfAdapter.notifyItemRemoved(getposition);
                onShelfAdapter.notifyDataSetChanged();
                // The no-data tip appears once the last row has been taken off shelf.
                if (onshelMessages.size() == 0) {
                    tv_tip.setVisibility(View.VISIBLE);
                } else {
                    tv_tip.setVisibility(View.GONE);
                }
            } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
                QHFragment.errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
            } else if(msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
                QHToast.show(getActivity(),"没有网络连接！",1,2000);
            }else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
                QHToast.show(getActivity(),"网络超时，请稍后重试！",1,2000);
            }else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
                QHToast.show(getActivity(),"请稍后重试！",1,2000);
            }
        }
    };


    Handler onshelfHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i("tianzhen", "PAGE=" + PAGE);
            // noMore is cleared on every result and set again below only when this result shows
            // the end of the data.
            onShelfAdapter.setNoMore(false);
            mSwipeRefresh.setRefreshing(false);
            resetOnshelfJob();
            // Page 1 always replaces the list: old rows are cleared before the result code is
            // checked, so a failed first-page load leaves the list empty. For later pages, a
            // failure at PAGE 3 puts PAGE back to 2.
            if(PAGE==1){
                onshelMessages.clear();
                onShelfAdapter.notifyDataSetChanged();
            } else if (msg.what != Constants.NET_REQUEST_CODE_OK) {
                // A failed later page is asked for again by the next scroll.
                PAGE--;
            }
            Bundle dataBundle = msg.getData();

            if (msg.what == Constants.NET_REQUEST_CODE_OK) {
                // DATA is a JSON string whose DATALIST entry holds one map per product; each field
                // is turned into text with + "", so a missing key becomes the string "null".
                Map  DATA=StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                List onshelfLIST = (List) DATA.get("DATALIST");
                for (int i = 0; i < onshelfLIST.size(); i++) {
                    Map onshelfMap = (Map) onshelfLIST.get(i);
                    String id = onshelfMap.get("QTSPRODUCTID") + "";
                    String cname = onshelfMap.get("QTSPRODUCTCNAME") + "";
                    String price = onshelfMap.get("QTNPRICE") + "";
                    String unit = onshelfMap.get("QTSPRODUCTPACK") + "";
                    String freight = onshelfMap.get("QTNUSD") + "";
                    String sales = onshelfMap.get("QTNCOUNTSOLD") + "";
                    String stock = onshelfMap.get("QTNCOUNT") + "";
                    String time = onshelfMap.get("QTDONTIME") + "";
                    String pic = onshelfMap.get("QTSPRODUCTIMAGE") + "";
                    String cimage = onshelfMap.get("QTSPRODUCTCIMAGE") + "";
                   // QTNISDISCOUNT is parsed as an int, with 0 passed as the fallback argument.
                   int isdiscount = StringUtil.parseInt(onshelfMap.get("QTNISDISCOUNT"), 0);
                    String spec = onshelfMap.get("QTSPRODUCTSPEC") + "";
                    String ppackage = onshelfMap.get("QTSPACKAGE")+"";
                    String productunit = onshelfMap.get("QTSPRODUCTUNIT")+"";
                    OnShelfMessage onshelf = new OnShelfMessage();
                    onshelf.setPic(pic);
                    onshelf.setId(id);
                    onshelf.setCname(cname);
                    onshelf.setPrice(price);
                    onshelf.setUnit(unit);
                    onshelf.setFreight(freight);
                    onshelf.setSales(sales);
                    onshelf.setStock(stock);
                    onshelf.setTime(time);
                    onshelf.setQtnisdiscount(isdiscount);
                    onshelf.setSpec(spec);
                    onshelf.setPpackage(ppackage);
                    onshelf.setProductunit(productunit);
                    // Rows are appended, so a later page extends the rows kept from earlier pages.
                    onshelMessages.add(onshelf);
                    mSwipeRefresh.setRefreshing(false);
                }
                if(onshelMessages.size()==0){
                    tv_tip.setVisibility(View.VISIBLE);
                }else {
                    tv_tip.setVisibility(View.GONE);
                }
                // Only one page: for example, 7 rows after a first-page load is fewer than SIZE
                // 10, so no further pages are offered.
                if(PAGE==1&&onshelMessages.size()<SIZE){//只有一页数据
                    onShelfAdapter.setNoMore(true);
                }
                // A later page that comes back empty after a downward scroll marks the end of the
                // data; PAGE keeps its raised value.
                if(onshelfLIST.size()==0&&isScroll)//没有更多数据并且是下滑
                    onShelfAdapter.setNoMore(true);
                onShelfAdapter.notifyDataSetChanged();
                // isScroll is cleared only on a successful result.
                isScroll=false;
            } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
                QHFragment.errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
            }else if(msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
                QHToast.show(getActivity(),"没有网络连接！",1,2000);
            }else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
                QHToast.show(getActivity(),"网络超时，请稍后重试！",1,2000);
            }else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
                QHToast.show(getActivity(),"请稍后重试！",1,2000);
            }
        }
    };

    /**
     * 重置线程
     */

    private void resetOnshelfJob() {
        // Only the search and paging job is closed here; onshelfalljob from onshelfstartjob is not
        // touched.
        if (onshelfjob != null) {
            onshelfjob.closeJob();
            onshelfjob = null;
        }
    }
    private void resetDeletJob() {
        // Closes whichever off-shelf or delete request is held in deletjob, since both paths store
        // their job in this field.
        if (deletjob != null) {
            deletjob.closeJob();
            deletjob = null;
        }
    }
}
