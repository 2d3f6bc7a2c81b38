/*
 * Shows the second level of product classes, the children of the class tapped on the first level.
 * onCreateView reads the parent id from the arguments under "cclassid" and starts a
 * CommodityClassJob with it. cclassHandler closes the job, rebuilds the list from DATALIST, then
 * builds the adapter and attaches it. Tapping an item hides this level and adds a
 * CommodityClassThirdFragment with the tapped id, pushing the step onto the back stack so Back
 * shows this list again.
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
public class CommodityClassSecondFragment extends Fragment{

    private RecyclerView cclassrecycler;
    private CommodityClassAdapter cclassAdapter;
    /**
     * Filled only by the handler and cleared at the start of every handler call, so an error
     * result leaves it empty.
     */
    private List<CommodityClassMessage> cclassMessage;
    /**
     * Non-null only from onCreateView until the first result reaches the handler.
     */
    private CommodityClassJob cclassjob;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_relist,null);
        cclassrecycler=rootView.findViewById(R.id.recycler_list);
        cclassMessage=new ArrayList<>();
        // The fragment must be created with arguments holding "cclassid". getArguments() returns
        // null otherwise, and this line throws.
        String getid=getArguments().getString("cclassid");
        Log.i("devtag", "getid***********= "+getid);
        // Unlike the first level, the parent id goes in the third position.
        cclassjob = new CommodityClassJob(getActivity(), "", getid,cclassHandler);
        // The list stays without an adapter until the result is handled.
        cclassjob.startJob();


        return rootView;
    }


        /*
        商品分类查询列表
         */
        private Handler cclassHandler = new Handler() {
            // Bound to the looper of the thread that constructs the fragment, where handleMessage
            // runs.
            public void handleMessage(Message msg) {
                // Releasing the job first means every code, success or error, ends it.
                closejob();
                cclassMessage.clear();
                Bundle dataBundle = msg.getData();

                if (msg.what == Constants.NET_REQUEST_CODE_OK) {
                    Map<String, Object> jsonMap = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                    List<Map<String, Object>> onshelfLIST = (List<Map<String, Object>>) jsonMap.get("DATALIST");
                    for (int i = 0; i < onshelfLIST.size(); i++) {
                        Map<String, Object> onshelfMap = onshelfLIST.get(i);
                                // A missing key becomes the text "null" through the concatenation
                                // with "".
                                String cclassname =  onshelfMap.get("QTSPRODUCTCLASSNAME") + "";
                                String cclassid =  onshelfMap.get("QTSPRODUCTCLASSID") + "";
                                cclassMessage.add(new CommodityClassMessage(cclassname,cclassid));
                                Log.i("devtag", onshelfMap.toString());
                            }
                    Log.i("devtag", cclassMessage.size()+"");
                    // The adapter has to exist before initrecycler attaches cclassAdapter.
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
        cclassAdapter.setCClassOnclick(new CommodityClassAdapter.CClassOnclick() {
            @Override
            public void itemOnclick(View view, int position,String cclassid,String cclassname) {
                //点击时把分类ID传递到第三个fragment并查询
                CommodityClassThirdFragment thirdFragment=new CommodityClassThirdFragment();
               Bundle bundle =new Bundle();
                bundle.putString("cclassid",cclassid);
                thirdFragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // 开启一个Fragment事务
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                //隐藏当前fragment
                transaction.hide(CommodityClassSecondFragment.this);
                transaction.add(R.id.lay_fragment_container, thirdFragment);
                //设置将当前fragment加入回退栈
                transaction.addToBackStack(null);
                // The transaction is committed right away, so a fast second tap can stack another
                // third level.
                transaction.commit();

            }
        });
        // Called after the click listener is set, on an adapter not yet attached to the list.
        cclassAdapter.notifyDataSetChanged();

    }
    private void closejob() {
        // Does nothing when no job is held.
        if (cclassjob != null) {
            cclassjob.closeJob();
            cclassjob = null;
        }
    }
}
