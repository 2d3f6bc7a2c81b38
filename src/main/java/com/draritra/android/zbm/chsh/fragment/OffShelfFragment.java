/*
 * Shows a paged list of off-shelf products, fetched by OnshelfListJob with status "2", and lets
 * the user search, pull to refresh, page by scrolling, put a product back on shelf, delete it or
 * open it for editing. Every list request reports to offshelfListHandler, which rebuilds or
 * extends the one offShelfMessages list that the adapter also renders. PAGE is the shared paging
 * cursor: search, refresh and resume set it to 1, and scrolling down to the bottom raises it. The
 * put-on-shelf and delete flows store the tapped row in getoffposition so that their handlers can
 * remove that row after the server confirms.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.ShelvesActivity;
import com.draritra.android.zbm.chsh.adapter.OffShelfAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHPopWindow;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.OnshelfJob;
import com.draritra.android.zbm.chsh.job.OnshelfListJob;
import com.draritra.android.zbm.chsh.job.OperationCommodityJob;
import com.draritra.android.zbm.chsh.refresh.OnShelfMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OffShelfFragment extends Fragment {

    private RecyclerView recycler;
    private List<OnShelfMessage> offShelfMessages;
    private ImageView imgbtn_search;
    private OffShelfAdapter offShelfAdapter;
    private OnshelfListJob offshelfalljob;
    private TextView tv_tip;
    private EditText et_search;
    private OperationCommodityJob deletjob;
    /**
     * Service name handed to OperationCommodityJob when the user confirms a delete.
     */
    private final String DELETSERVERString = "productService_deleteFctPrd";
    private final String OFFRVERString = "productService_offFctPrd";
    /**
     * Row index of the product last chosen for put-on-shelf or delete; onshelfHandler and
     * delethandler remove this index from offShelfMessages on success.
     */
    private int getoffposition =0;

    private OnshelfListJob offshelfsearchjob;
    /**
     * Page number sent with search and paging requests, starting at 1; SIZE is the page size and
     * also the threshold the handler uses to decide that the first page is the last.
     */
    private int PAGE = 1;
    private int SIZE = 10;
    private SwipeRefreshLayout mSwipeRefresh;
    private int itempositon = 0;
    private PopupWindow popwindow;
    private View popupWindow_view;
    private TextView tvbtn_enter;
    private OnshelfJob onshelfjob;
    /**
     * Both flags are set from the sign of dy in onScrolled, and both must be true when scrolling
     * stops at the bottom before the next page is requested; isScroll is also cleared after each
     * successful load.
     */
    boolean isSlidingToLast = false;
    boolean isScroll = false;
    private int witchposition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shelf, null);
        inflater.inflate(R.layout.listitem_on_shelf, null);
        recycler = (RecyclerView) view.findViewById(R.id.recycler_shelf);
        imgbtn_search = (ImageView) view.findViewById(R.id.imgbtn_search_commodity);
        et_search = (EditText) view.findViewById(R.id.et_search_on_commodity);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip_nocommodity);
        mSwipeRefresh  = (SwipeRefreshLayout)view.findViewById(R.id.refresh_shelf_commodity);
        // Created before initAdapter so the adapter holds this same instance; the handlers change
        // it in place and then call notifyDataSetChanged.
        offShelfMessages = new ArrayList<>();

        initrefresh();
        imgbtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // A new search starts again at page 1, so the handler clears earlier results before
              // it adds the matches.
              PAGE =1;
              startoffshelfsearchjob();
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false keeps the key event flowing to the EditText after the search
                // starts.
                if (keyCode == KeyEvent.KEYCODE_ENTER){
                    PAGE =1;
                    startoffshelfsearchjob();
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                editable.length();
            }
        });
        // The adapter must exist before initrecycler attaches it to the RecyclerView.
        initAdapter();
        initrecycler();
        return view;
    }

    /**
     * Loads the first page of status "2" products without search text and shows the spinner until
     * the handler answers; the job is kept in offshelfalljob so resetOffshelfAllJob can close it.
     */
    public void startoffshelfjob() {
        mSwipeRefresh.setRefreshing(true);
        PAGE = 1;
        offshelfalljob = new OnshelfListJob(getActivity(), "2", offshelfListHandler);
        offshelfalljob.startJob();
    }

    /**
     * Sends the current search text with PAGE and SIZE as strings; it serves both a fresh search
     * and later pages, so paging after a plain refresh uses whatever text the box holds, possibly
     * empty.
     */
    public void startoffshelfsearchjob() {
        mSwipeRefresh.setRefreshing(true);
        offshelfsearchjob = new OnshelfListJob(getActivity(), "2",et_search.getText().toString(), "" + PAGE, "" + SIZE, offshelfListHandler);
        offshelfsearchjob.startJob();
    }


    private void initrefresh() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // The list jumps back to the top so the reloaded first page is what the user sees.
                PAGE = 1;
                recycler.smoothScrollToPosition(0);
              startoffshelfjob();
            }
        });
        // Posted so the spinner is switched on once the view is attached; onResume then starts the
        // load that clears it.
        mSwipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefresh.setRefreshing(true);
            }
        });
        mSwipeRefresh.setColorScheme(R.color.purple);
        // The spinner ends 24dp below the top, converted to pixels for the screen density, for
        // example 48px at density 2.0.
        mSwipeRefresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        24, getResources().getDisplayMetrics()));

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            data.getStringExtra("price");
            data.getStringExtra("stock");
            data.getStringExtra("freight");
        }
    }

    private void initrecycler() {
        recycler.setHasFixedSize(true);
        recycler.setAdapter(offShelfAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                // The bottom is checked only once scrolling stops. With 10 rows, the last fully
                // visible index 9 equals 10 - 1, so after a downward scroll PAGE goes from 1 to 2
                // and that page is requested; clearing isSlidingToLast stops a second idle event
                // from requesting again without new scrolling.
                if (i == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast &&isScroll) {
                        PAGE++;
                        itempositon = lastVisibleItem;
                        startoffshelfsearchjob();
                        isSlidingToLast=false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                layoutManager.findLastCompletelyVisibleItemPosition();
                // A positive dy means the content moved toward its end; an upward or zero move
                // clears both flags, so an upward fling that ends at the bottom loads nothing.
                if (dy > 0) {
                    isSlidingToLast = true;
                    isScroll = true;
                }else{
                    isSlidingToLast = false;
                    isScroll = false;
                }
            }
        });
    }
    private Handler offshelfListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The footer's no-more state is reset on every result and set again below if the list
            // has ended.
            offShelfAdapter.setNoMore(false);
            mSwipeRefresh.setRefreshing(false);
            resetOffshelfAllJob();
            // Any first-page result, successful or not, empties the list before rows are added.
            if(PAGE == 1) {
                offShelfMessages.clear();
                offShelfAdapter.notifyDataSetChanged();
            } else if (msg.what != Constants.NET_REQUEST_CODE_OK) {
                // A failed later page is asked for again by the next scroll.
                PAGE--;
            }
            Bundle bundle = msg.getData();
            if (msg.what == Constants.NET_REQUEST_CODE_OK) {
                // DATA is a JSON string whose DATALIST entry is read as a list of field maps; each
                // value is joined to "" so an absent key becomes the text "null" rather than a
                // null reference.
                Map dataMap = StringUtil.jsonToMapService(bundle.getString("DATA"));
                List<Map<String, Object>> dataList = (List<Map<String, Object>>) dataMap.get("DATALIST");
                for (int i = 0; i < dataList.size(); i++) {
                    Map<String, Object> map1 = dataList.get(i);
                    String id = "" + map1.get("QTSPRODUCTID");
                    String cname = "" + map1.get("QTSPRODUCTCNAME");
                    String price = "" + map1.get("QTNPRICE");
                    String unit = "" + map1.get("QTSPRODUCTPACK");
                    String freight = "" + map1.get("QTNUSD");
                    String sales = "" + map1.get("QTNCOUNTSOLD");
                    String stock = "" + map1.get("QTNCOUNT");
                    String time = "" + map1.get("QTDONTIME");
                    String img = "" + map1.get("QTSPRODUCTIMAGE");
                    String spec = "" + map1.get("QTSPRODUCTSPEC");
                    String ppackage = "" + map1.get("QTSPACKAGE");
                    String productunit = "" + map1.get("QTSPRODUCTUNIT");

                    OnShelfMessage onshelfmessage = new OnShelfMessage();
                    onshelfmessage.setPic(img);
                    onshelfmessage.setCname(cname);
                    onshelfmessage.setId(id);
                    onshelfmessage.setPrice(price);
                    onshelfmessage.setUnit(unit);
                    onshelfmessage.setFreight(freight);
                    onshelfmessage.setSales(sales);
                    onshelfmessage.setStock(stock);
                    onshelfmessage.setTime(time);
                    onshelfmessage.setSpec(spec);
                    onshelfmessage.setPpackage(ppackage);
                    onshelfmessage.setProductunit(productunit);
                    offShelfMessages.add(onshelfmessage);
                }
                // The empty-list tip depends on the whole accumulated list, not just the page that
                // arrived.
                if(offShelfMessages.size()==0) {
                    tv_tip.setVisibility(View.VISIBLE);
                }else{
                    tv_tip.setVisibility(View.GONE);
                }
                // A first page shorter than SIZE means there is no more, for example 7 rows when
                // SIZE is 10.
                if(PAGE == 1 && offShelfMessages.size() < SIZE ){
                    offShelfAdapter.setNoMore(true);
                }
                // An empty later page reached by scrolling marks the end; an empty first page is
                // already covered by the check above.
                if(dataList.size()==0 && isScroll) {
                    offShelfAdapter.setNoMore(true);
                }
                offShelfAdapter.notifyDataSetChanged();
                // Cleared so that a later empty page counts as the end only after a fresh downward
                // scroll.
                isScroll=false;

            }else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
                // Server-reported errors go through QHFragment.errorPick, while connection,
                // timeout and unknown-service codes show a short toast.
                QHFragment.errorPick(getActivity(), bundle.getString("ERRORMSG"));
            } else if(msg.what == Constants.NET_REQUEST_CODE_COON_EXP ) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);

            } else if(msg.what == Constants.NET_REQUEST_CODE_TIMEOUT ) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            }else if(msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE ) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };
    /**
     * Closes and drops the full-list job; when it is already null nothing happens.
     */
    private void resetOffshelfAllJob() {
        if (offshelfalljob != null) {
            offshelfalljob.closeJob();
            offshelfalljob = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads page 1, so returning from ShelvesActivity shows the product's
        // current data.
        startoffshelfjob();
    }

    private void initAdapter() {
        // The adapter shares offShelfMessages and gets the label and icon shown on each row's
        // shelf button.
        offShelfAdapter = new OffShelfAdapter(getActivity(), getContext(), "上架", R.drawable.onshelf, offShelfMessages);
        offShelfAdapter.setshelfclick(new OffShelfAdapter.OffShelfAdapterClick() {
            @Override
            public void onclickshlef(View v, final int position, final String id, final String price,
                                     final String freight, final String stock, int discount) {
                // Stored before the confirmation dialog so that onshelfHandler knows which row to
                // remove; id, price, freight and stock come straight from the tapped row.
                getoffposition =position;
                QHPopWindow.initPopuptWindow("确认商品上架?", getActivity(), new QHPopWindow.EnterOnClickListener() {
                    @Override
                    public void enter() {
                        mSwipeRefresh.setRefreshing(true);
                        onshelfjob = new OnshelfJob(getActivity(), id, price, freight, stock, onshelfHandler);
                        onshelfjob.startJob();
                    }
                });
            }

            @Override
            public void onclickdelet(View v, final int position, int discount) {
                //删除功能
                QHPopWindow.initPopuptWindow("商品删除后将无法恢复,您确定要删除该商品吗?", getActivity(), new QHPopWindow.EnterOnClickListener() {
                    @Override
                    public void enter() {
                        // For deletes the position is stored only after the user confirms, and the
                        // product id is read from the shared list at that index.
                        getoffposition = position;
                        mSwipeRefresh.setRefreshing(true);
                        String deletid=offShelfMessages.get(position).getId().toString();
                        deletjob = new OperationCommodityJob(getActivity(), DELETSERVERString,deletid, delethandler);
                        deletjob.startJob();
                    }
                });


            }

            @Override
            public void onclickitem(View v, final int position) {

            }

            @Override
            public void onclickedit(View v, final int position,final String id,final String price,final String ppackage,final String stock) {
                // Opened with startActivity, so no result comes back; the list is refreshed by
                // onResume when the user returns.
                Intent intent = new Intent(getActivity(), ShelvesActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("price",price);
                intent.putExtra("package",ppackage);
                intent.putExtra("stock",stock);
                startActivity(intent);
            }
        });

    }
    private Handler delethandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A delete result stops the spinner and closes the full-list job, then reports the
            // outcome.
            mSwipeRefresh.setRefreshing(false);
            resetOffshelfAllJob();
            Bundle bundle = msg.getData();
            if(msg.what == Constants.NET_REQUEST_CODE_OK) {
                QHToast.show(getContext(),"删除成功",2,2000);
                // On success the row is removed locally instead of reloading the page.
                offShelfMessages.remove(getoffposition);
                offShelfAdapter.notifyDataSetChanged();
            } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
                QHToast.show(getActivity(), bundle.getString("ERRORMSG"), 1, 2000);
            } else if(msg.what == Constants.NET_REQUEST_CODE_COON_EXP ) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);

            } else if(msg.what == Constants.NET_REQUEST_CODE_TIMEOUT ) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            }else if(msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE ) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };

    private Handler onshelfHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The finished put-on-shelf job is closed and dropped before its result is handled.
            if (onshelfjob != null) {
                onshelfjob.closeJob();
                onshelfjob = null;
            }
            mSwipeRefresh.setRefreshing(false);
            mSwipeRefresh.setRefreshing(false);
            Bundle bundle = msg.getData();
            if (msg.what == Constants.NET_REQUEST_CODE_OK) {
                QHToast.show(getActivity(), "上架成功", 2, 2000);
                // The row moves off this list once it is on shelf, and the tip is updated because
                // the list may now be empty.
                offShelfMessages.remove(getoffposition);
                offShelfAdapter.notifyDataSetChanged();
                if(offShelfMessages.size()==0) {
                    tv_tip.setVisibility(View.VISIBLE);
                }else{
                 tv_tip.setVisibility(View.GONE);
                }

            } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
                QHToast.show(getActivity(), bundle.getString("ERRORMSG"), 1, 2000);
            } else if(msg.what == Constants.NET_REQUEST_CODE_COON_EXP ) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if(msg.what == Constants.NET_REQUEST_CODE_TIMEOUT ) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            }else if(msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE ) {
                // Here the unknown-service code shows a different message from the one the list
                // and delete handlers show for the same code.
                QHToast.show(getActivity(),"输入格式不正确,请重新输入！" , 1, 2000);
            }
        }
    };



}
