/*
 * Shows a paged list of products the user can add, and lets them release one with a price,
 * freight, stock and package. onStart, the search box, the search button, pull-to-refresh and the
 * scroll listener all call startadditemjob. It starts an AdditemSearchJob whose reply reaches
 * searchHandler, which clears or extends searchMessage (the list shared with AddItemAdapter) and
 * redraws. isSearch picks which counter the callers advance and the handler rolls back, and cName
 * keeps the text captured at the last search. A release tap is checked locally, then a
 * ReleaseCommodityJob replies to releaseHandler, which marks the tapped row and opens the success
 * screen.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.AddItemSuccessActicity;
import com.draritra.android.zbm.chsh.activity.CommodityDetailsActivity;
import com.draritra.android.zbm.chsh.activity.OutofStockActivity;
import com.draritra.android.zbm.chsh.adapter.AddItemAdapter;
import com.draritra.android.zbm.chsh.adapter.AddItemAdapter.AddItemClick;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.AdditemSearchJob;
import com.draritra.android.zbm.chsh.job.ReleaseCommodityJob;
import com.draritra.android.zbm.chsh.refresh.OnShelfMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists products that can be added. The plain list and the name search page independently (PAGE
 * and SPAGE). The screen also has pull-to-refresh, load-more at the bottom, and a per-item release
 * action whose reply arrives on releaseHandler.
 */
public class AddItemFragment extends QHFragment
{
    
/** 发布工具类 */
    private ReleaseCommodityJob releasejob = null;
    
/** 返回键 */
    private RelativeLayout relay_back;
    
/** 提交按钮 */
    private TextView tvbtn_submit;
    
/** 页面标题 */
    private TextView tv_homeTitle;
    
/** 缺货登记按钮 */
    private Button btn_outofstock;
    
/** 搜索框 */
    private EditText et_search;
    
/** 搜索按钮 */
    private ImageView imgbtn_search;

    
/** 刷新控件 */
    private SwipeRefreshLayout mSwipeRefresh;
    
/** recycler控件 */
    private RecyclerView additemrecycler;
    
/** 增加商品RecyclerAdapter */
    private AddItemAdapter addItemAdapter;
    
/** 增加商品适配器数据 */
    private List<OnShelfMessage> searchMessage;
    
/** 获取可添加商品 */
    private AdditemSearchJob getCommodityjob;
    
/** 是否已经在搜索 */
    private boolean isSearch = false;
    
/** 搜索页数 */
    private int SPAGE = 1;
    
/** 模糊搜索商品名称 */
    private String cName;
    
/** 提示未搜到商品 */
    private TextView tv_tip_nocommodity;
    
/** 普通页数 */
    private int PAGE = 1;
    
/** 页面大小 */
    private int SIZE = 10;

    
/**选中的position */
    private int itempositon = 0;
    
/**是否滑动到最后 */
    boolean isSlidingToLast = false;
    
/**是否滑动中 */
    boolean isScroll = false;
    
    /**
     * Index into searchMessage of the row whose release button was tapped last; releaseClick
     * writes it before validating, and releaseHandler reads it on success to flip that row's
     * state.
     */
    private int releaseposition;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null root, so the layout's root attributes are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_additem, null);
        tvbtn_submit = (TextView) view.findViewById(R.id.submitBtn);
        additemrecycler = (RecyclerView) view.findViewById(R.id.recycler_additem);
        tv_homeTitle = (TextView) view.findViewById(R.id.homeTitle);
        et_search = (EditText) view.findViewById(R.id.et_additem_search);
        btn_outofstock = (Button) view.findViewById(R.id.btn_outofstock);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh_additem);
        imgbtn_search = (ImageView) view.findViewById(R.id.imgbtn_additem_search);
        relay_back = (RelativeLayout) view.findViewById(R.id.backBtn);
        tv_tip_nocommodity = (TextView) view.findViewById(R.id.tv_tip_nocommodity);
        // Created before initadapter so the adapter receives this instance; the handlers clear and
        // add to it in place and never replace it, which is how the adapter sees new rows after
        // notifyDataSetChanged.
        searchMessage = new ArrayList<OnShelfMessage>();
        initrefresh();
        initadapter();
        // initadapter must run first, because initrecycler attaches addItemAdapter to the
        // RecyclerView.
        initrecycler();
        btn_outofstock.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //跳转到缺货登记页面
                Intent intent = new Intent();
                intent.setClass(getContext(), OutofStockActivity.class);
                startActivity(intent);
            }
        });
        
        fitHeader(view);
        initView();
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, not only the first, and reloads what the list shows from its page 1:
        // the active search, or the plain list.
        if(isSearch)
        {
            SPAGE = 1;
            // cName is the text captured at the last Enter or button search, not what the box
            // holds now.
            startadditemjob(cName, SPAGE);
        }
        else
        {
            PAGE = 1;
            startadditemjob("", PAGE);
        }
    }

    /**
     * <p>Title:搜索添加商品列表 </p>    
     * <p>Description: </p>    
     * @param cName 商品模糊搜索名称
     * @param page 模糊搜索名称的页面（最新模糊名称）
     */
    public void startadditemjob(String cName, int page)
    {
        // searchHandler turns this spinner off when any reply arrives. Page and SIZE are sent as
        // strings, so page 2 asks for "2" with size "10"; callers ask for the plain list by
        // passing an empty name.
        mSwipeRefresh.setRefreshing(true);
        getCommodityjob =
            new AdditemSearchJob(getActivity(), cName, String.valueOf(page), SIZE + "", searchHandler);
        getCommodityjob.startJob();
    }

    /**
     * <p>Title:关闭搜索请求 </p>    
     * <p>Description: </p>
     */
    private void registGetJob()
    {
        if(getCommodityjob != null)
        {
            // Called from searchHandler after each reply, so the finished job is closed and the
            // field cleared before the next request.
            getCommodityjob.closeJob();
            getCommodityjob = null;
        }
    }

    /**
     * 
     * <p>Title:初始化 </p>    
     * <p>Description: </p>
     */
    private void initView()
    {
        tvbtn_submit.setText("");
        tv_homeTitle.setText("添加商品");
        relay_back.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                getActivity().finish();
            }
        });
        et_search.setOnKeyListener(new OnKeyListener()
        {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event)
            {
                // Any key event in the box switches to search mode before the Enter check. Only
                // Enter captures the text into cName and reloads from search page 1. Returning
                // false lets the EditText still handle the key.
                isSearch = true;
                if(keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    cName = et_search.getText().toString();
                    SPAGE = 1;
                    startadditemjob(cName, SPAGE);
                }
                return false;
            }
        });
        imgbtn_search.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isSearch = true;
                // Works like pressing Enter: it captures the box text and restarts search paging
                // at 1.
                cName = et_search.getText().toString();
                mSwipeRefresh.setRefreshing(true);
                SPAGE = 1;
                startadditemjob(cName, SPAGE);
            }
        });
    }

    
    /**
     * 
     * <p>Title:下拉刷新初始化 </p>    
     * <p>Description: </p>
     */
    private void initrefresh()
    {
        mSwipeRefresh.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull always leaves search mode and reloads the plain list from page 1; the
                // text in the search box stays but is not used.
                isSearch = false;
                PAGE = 1;
                additemrecycler.smoothScrollToPosition(0); // 跳转到增加商品列表顶部
                startadditemjob("", PAGE);
            }
        });
        //下拉刷新出现的特效圆圈颜色
        mSwipeRefresh.setColorScheme(R.color.purple);
        //设置刷新圆圈的位置
        mSwipeRefresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
    }

    /**
     * 
     * <p>Title:初始化页面列表view </p>    
     * <p>Description: </p>
     */
    private void initrecycler()
    {
        additemrecycler.setHasFixedSize(true);
        additemrecycler.setAdapter(addItemAdapter);
        new Thread(addItemAdapter).start();
        // searchMessage was just created and is empty, so this branch runs every time the view is
        // created.
        if(searchMessage.size() < SIZE)
        {
            addItemAdapter.notifyItemRemoved(addItemAdapter.getItemCount());
        }
        additemrecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        additemrecycler.setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滑动时 
                if(newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    //获取最后一个完全显示的ItemPosition 
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    // Load more fires only when the list settles with its last item fully visible
                    // and the last scroll step moved down. For example, if the manager reports 11
                    // items, position 10 must be completely on screen.
                    int totalItemCount = manager.getItemCount();
                    // 判断是否滚动到底部，并且是向下滚动 
                    if(lastVisibleItem == (totalItemCount - 1) && isSlidingToLast)
                    {
                        //加载更多功能的代码 
                        if(isSearch)
                        {
                            // The active mode's counter is advanced before the request, and
                            // searchHandler steps it back if the reply fails.
                            SPAGE++;
                            itempositon = lastVisibleItem;
                            startadditemjob(cName, SPAGE);
                        }
                        else
                        {
                            PAGE++;
                            itempositon = lastVisibleItem;
                            startadditemjob("", PAGE);
                        }
                        // Cleared so that a later idle state at the bottom, without a new downward
                        // scroll, does not request yet another page.
                        isSlidingToLast = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                manager.findLastCompletelyVisibleItemPosition();
                if(dy > 0) // 大于0表示，正在向上滚动 
                {
                    // Only the latest onScrolled call counts: any step with dy of 0 or less,
                    // including the last one before stopping, clears the flag and blocks load
                    // more.
                    isSlidingToLast = true;
                    isScroll = true;
                }
                else
                {
                    isSlidingToLast = false;
                    isScroll = false;
                }
            }
        });
    }

    /**
     * 
     * <p>Title:初始化适配器 </p>    
     * <p>Description: </p>
     */
    private void initadapter()
    {
        // The adapter receives searchMessage itself, so its rows are whatever searchHandler has
        // put in that list.
        addItemAdapter = new AddItemAdapter(getActivity(), searchMessage);
        addItemAdapter.setAdditemOnclick(new AddItemClick()
        {
            @Override
            public void itemClick(View view, int position, String name, String cname, String spec, String id,
                String unit, boolean state, String picurl, String element, String use, String factory, String no,
                String ppackage)
            {
                //页面跳转，传参数
                Intent mintent = new Intent();
                mintent.setClass(getContext(), CommodityDetailsActivity.class);
                // Each product field is passed as a string extra under its own key, except state,
                // which is a boolean extra.
                mintent.putExtra("id", id);
                mintent.putExtra("name", name);
                mintent.putExtra("cname", cname);
                mintent.putExtra("spec", spec);
                mintent.putExtra("state", state);
                mintent.putExtra("unit", unit);
                mintent.putExtra("picurl", picurl);
                mintent.putExtra("element", element);
                mintent.putExtra("factory", factory);
                mintent.putExtra("use", use);
                mintent.putExtra("no", no);
                mintent.putExtra("ppackage", ppackage);
                startActivity(mintent);
            }

            @Override
            public void releaseClick(View view, int position, String price, String freight, String stock, String id,
                String ppackage)
            {
                // Recorded before any check, so a tap that fails validation still overwrites the
                // position releaseHandler will use.
                releaseposition=position;
                // 商品发布操作  参数为：商品id、价钱、库存、包装规格 
                if(price.length() == 0)
                {
                    // The checks run in order. Text that is not a number, such as ".", counts as 0.
                    QHToast.show(getActivity(), "请输入价钱！", 1, 2000);
                }
                else if(StringUtil.parseFloat(price, 0) <= 0)
                {
                    QHToast.show(getActivity(), "价钱必须大于0！", 1, 2000);
                }
                else if(ppackage.length() <= 0)
                {
                    // Package is required. Freight is not checked here and goes to the job as
                    // given.
                    QHToast.show(getActivity(), "请输入包装！", 1, 2000);
                }
                else if(!stock.equals(""))
                {
                    // Stock is non-empty here and must be a number above 0 before the release job
                    // starts.
                    if(StringUtil.parseInt(stock, 0) <= 0)
                    {
                        // Example: price "12.5", a filled package and stock "0" pass the first
                        // three checks and stop here, while stock "5" would start the release job.
                        QHToast.show(getActivity(), "库存必须大于0！", 1, 2000);
                    }
                    else
                    {
                        // releaseHandler turns this spinner off on any reply.
                        mSwipeRefresh.setRefreshing(true);
                        releasejob =
                            new ReleaseCommodityJob(getActivity(), id, price, freight, stock, "1", ppackage,
                                releaseHandler);
                        releasejob.startJob();
                    }
                }
                else
                {
                    QHToast.show(getActivity(), "请输入库存！", 1, 2000);
                }
            }
        });
    }

    /**
     * <p>Title:关闭发布请求 </p>    
     * <p>Description: </p>
     */
    private void resetReleaseJob()
    {
        if(releasejob != null)
        {
            // Called at the start of every releaseHandler reply, so the finished job is closed
            // before another release starts.
            releasejob.closeJob();
            releasejob = null;
        }
    }

    /** 发布处理 */
    private Handler releaseHandler = new Handler()
    {
        // Built without a Looper argument, this Handler binds to the Looper of the thread that
        // constructs the fragment, and handleMessage runs on that thread.
        @Override
        public void handleMessage(Message msg)
        {
            if(getActivity() == null)
            {
                return; // the screen has gone
            }
            // The spinner is turned off and the job closed before the branch on msg.what, so every
            // reply code resets them, including codes that no branch below handles.
            mSwipeRefresh.setRefreshing(false);
            resetReleaseJob();
            Bundle dataBundle = msg.getData();
            if(msg.what == Constants.NET_REQUEST_CODE_OK)
            {
                // The parsed result is not used; success is decided by msg.what == Constants.NET_REQUEST_CODE_OK alone.
                StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                //发布成功后item状态设置为true
                Log.i("devlog", "releaseposition=="+releaseposition);
                // Only the model is updated here; the adapter is not notified. When this screen
                // starts again after the success screen, onStart reloads page 1 from the server.
                searchMessage.get(releaseposition).setState(true);
                Intent intent = new Intent();
                intent.setClass(getContext(), AddItemSuccessActicity.class);
                startActivity(intent);
            }
            else if(msg.what == Constants.NET_REQUEST_CODE_ERROR)
            {
                // The server's error text is shown as received.
                QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
            }
            else if(msg.what == Constants.NET_REQUEST_CODE_COON_EXP)
            {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            }
            else if(msg.what == Constants.NET_REQUEST_CODE_TIMEOUT)
            {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            }
            else if(msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE)
            {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };

    /** 搜索处理 */
    private Handler searchHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(getActivity() == null)
            {
                return; // the screen has gone
            }
            Log.i("devlog", "PAGE="+PAGE);
            mSwipeRefresh.setRefreshing(false);
            // The no-more footer state is reset on every reply, and set again below only for a
            // short first page or an empty later page.
            addItemAdapter.setNoMore(false);
            registGetJob();
            //页面更新数据需要先清空原有数据
            if((isSearch && SPAGE == 1))
            {
                // Clearing happens before msg.what is checked, so any reply for page 1, failed or
                // not, empties the list in the active mode.
                searchMessage.clear();
            }
            if(!isSearch && PAGE == 1)
            {
                searchMessage.clear();
            }
            addItemAdapter.notifyDataSetChanged();
            // A failed later page is asked for again by the next scroll.
            if(msg.what != Constants.NET_REQUEST_CODE_OK && isSearch && SPAGE > 1)
            {
                SPAGE--;
            }
            if(msg.what != Constants.NET_REQUEST_CODE_OK && !isSearch && PAGE > 1)
            {
                PAGE--;
            }
            Bundle dataBundle = msg.getData();
            if(msg.what == Constants.NET_REQUEST_CODE_OK)
            {
                // DATA holds JSON whose DATALIST entry is a list of maps, one per product.
                Map<String, Object> map = (Map<String, Object>) StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                List<Object> searchLIST = (List<Object>) map.get("DATALIST");
                for (int i = 0; i < searchLIST.size(); i++)
                {
                    Map<String, Object> searchMap = (Map<String, Object>) searchLIST.get(i);
                    // Values become strings by concatenation, so a missing key turns into the text
                    // "null" rather than null.
                    String state = searchMap.get("QTNSTATUS") + "";
                    boolean release = false;
                    // Only status "1" or "2" marks a row as released; any other value, including a
                    // missing one, leaves it unreleased.
                    if(state.equals("1") || state.equals("2"))
                        release = true;
                    OnShelfMessage onshelf = new OnShelfMessage();
                    onshelf.setName(searchMap.get("QTSPRODUCTNAME") + "");
                    onshelf.setCname(searchMap.get("QTSPRODUCTCNAME") + "");
                    onshelf.setSpec(searchMap.get("QTSPRODUCTSPEC") + "");
                    onshelf.setId(searchMap.get("QTSPRODUCTID") + "");
                    onshelf.setUnit(searchMap.get("QTSPRODUCTPACK") + "");
                    onshelf.setState(release);
                    onshelf.setPic(StringUtil.notNullNoTrim(searchMap.get("QTSPRODUCTIMAGE")));
                    onshelf.setContentpic(StringUtil.notNullNoTrim(searchMap.get("QTSPRODUCTCIMAGE")));
                    onshelf.setProductunit(searchMap.get("QTSPRODUCTUNIT") + "");
                    onshelf.setProductfactory(searchMap.get("QTSFACTORYNAME") + "");
                    searchMessage.add(onshelf);
                }
                // Example: a first plain page with 7 rows gives 7 < 10, so the adapter is told
                // there is nothing more to load.
                if(PAGE == 1 && searchMessage.size()<SIZE){
                    addItemAdapter.setNoMore(true);
                }
                // The tip depends on the whole accumulated list, so it shows only when no rows
                // have been loaded at all.
                if(searchMessage.size() <= 0)
                {
                    tv_tip_nocommodity.setVisibility(View.VISIBLE);
                }
                else
                {
                    tv_tip_nocommodity.setVisibility(View.GONE);
                }
                /*
                * notifyDataSetChanged会使页面跳转到第一行，
                * 且不能添加动画，其会重绘列表的所有item，
                * 数据量大的话比较耗时，不是很推荐使用这种方法
                */
                addItemAdapter.notifyDataSetChanged();
                // A later page that returns no rows marks the end. For example, plain page 3 with
                // an empty DATALIST sets no-more.
                if(searchLIST.size() == 0 && ((isSearch && SPAGE != 1) || (!isSearch && PAGE != 1)))
                {
                    addItemAdapter.setNoMore(true);
                    addItemAdapter.notifyDataSetChanged();
                }
                isScroll = false;
            }
            else if(msg.what == Constants.NET_REQUEST_CODE_ERROR)
            {
                QHFragment.errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
            }
            else if(msg.what == Constants.NET_REQUEST_CODE_COON_EXP)
            {
                // The remaining failure codes only show a toast; the list was already cleared, or
                // the page counter rolled back, above.
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            }
            else if(msg.what == Constants.NET_REQUEST_CODE_TIMEOUT)
            {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            }
            else if(msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE)
            {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };
}
