/*
 * Shows the top level of product classes as a list and opens the next level when an item is
 * tapped. onCreateView inflates a list layout and starts a CommodityClassJob. The result arrives
 * on cclassHandler, which closes the job, rebuilds cclassMessage from the response's DATALIST, and
 * only then creates the adapter and attaches it. Tapping an item hides this fragment and adds a
 * CommodityClassSecondFragment carrying the tapped id into lay_fragment_container, with the step
 * on the activity's back stack so Back returns here.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.adapter.CommodityClassAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.CommodityClassJob;
import com.draritra.android.zbm.chsh.refresh.CommodityClassMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 点击添加商品，查询商品分类
 */
public class CommodityClassFirstFragment extends Fragment{

    private RecyclerView cclassrecycler;
    private CommodityClassAdapter cclassAdapter;
    /**
     * Filled only by the handler. It is cleared at the start of every handler call, error codes
     * included.
     */
    private List<CommodityClassMessage> cclassMessage;
    /**
     * Set in onCreateView and released by closejob as soon as any result arrives.
     */
    private CommodityClassJob cclassjob;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout parameters are not resolved
        // against a container.
        View rootView = inflater.inflate(R.layout.fragment_relist,null);
        cclassrecycler=rootView.findViewById(R.id.recycler_list);
        cclassMessage=new ArrayList<>();

        // Both strings are empty here. The second and third levels pass the parent class id in the
        // third position instead.
        cclassjob = new CommodityClassJob(getActivity(), "", "",cclassHandler);
        // Until the handler runs, the list has no adapter and shows nothing.
        cclassjob.startJob();


        return rootView;
    }


        /*
        商品分类查询列表
         */
        private Handler cclassHandler = new Handler() {
            // The handler is a field initializer, so it binds to the looper of the thread that
            // constructs the fragment.
            public void handleMessage(Message msg) {
                // The job is closed first, so it is released whatever code arrives.
                closejob();
                Log.i("devtag", "classsssssssssss");
                cclassMessage.clear();
                Bundle dataBundle = msg.getData();

                if (msg.what == Constants.NET_REQUEST_CODE_OK) {
                    Map<String, Object> jsonMap = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                    List<Map<String, Object>> onshelfLIST = (List<Map<String, Object>>) jsonMap.get("DATALIST");
                    for (int i = 0; i < onshelfLIST.size(); i++) {
                        Map<String, Object> onshelfMap = onshelfLIST.get(i);
                                // Concatenating with "" turns a missing key into the text "null"
                                // rather than a null reference.
                                String cclassname =  onshelfMap.get("QTSPRODUCTCLASSNAME") + "";
                                String cclassid =  onshelfMap.get("QTSPRODUCTCLASSID") + "";
                                cclassMessage.add(new CommodityClassMessage(cclassname,cclassid));
                                Log.i("devtag", onshelfMap.toString());
                            }
                    Log.i("devtag", cclassMessage.size()+"");
                    // The adapter must be built before initrecycler, which attaches cclassAdapter
                    // and would otherwise get null on the first result.
                    initAdapter();
                    initrecycler();
                } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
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
    private void initrecycler(){
        cclassrecycler.setHasFixedSize(true);
        cclassrecycler.setAdapter(cclassAdapter);
        cclassrecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }
    private void initAdapter() {
        cclassAdapter = new CommodityClassAdapter(getContext(),cclassMessage);
        cclassAdapter.notifyDataSetChanged();
        cclassAdapter.setCClassOnclick(new CommodityClassAdapter.CClassOnclick() {
            @Override
            public void itemOnclick(View view, int position,String cclassid,String cclassname) {
                //把分类id传到第二个fragment中
               CommodityClassSecondFragment ccsf=new CommodityClassSecondFragment();
                Bundle bundle=new Bundle();
                bundle.putString("cclassid",cclassid);
                ccsf.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // 开启一个Fragment事务
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                //隐藏当前fragment
                transaction.hide(CommodityClassFirstFragment.this);
                // The container lives in the layout of the fragment that hosts these levels,
                // reached through the activity's manager.
                transaction.add(R.id.lay_fragment_container, ccsf);
                //设置将当前fragment加入回退栈
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }
    private void closejob() {
        // Does nothing when no job is held. Nulling the field makes repeated calls harmless.
        if (cclassjob != null) {
            cclassjob.closeJob();
            cclassjob = null;
        }
    }
}
