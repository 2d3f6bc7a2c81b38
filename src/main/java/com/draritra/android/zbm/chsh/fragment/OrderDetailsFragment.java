/*
 * Shows one order's details. onCreateView reads ORDERID from the host activity's intent, finds the
 * views, starts GetOrderDetailsJob and sets up the header. getorderHandler fills the text views
 * from the reply's JSON map and builds an OrderDetailsAdapter from its QHTORDERDETAIL rows, which
 * initRecycler attaches. Reply codes other than success only show an error message, and the back
 * button finishes the host activity.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.adapter.OrderDetailsAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.GetOrderDetailsJob;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.List;
import java.util.Map;

/*订单详情*/
public class OrderDetailsFragment extends QHFragment {
    private TextView tvbtn_submit;
    private TextView tv_homeTitle;
    private RelativeLayout imgbtn_back;
    private TextView tv_farmname;
    private TextView tv_farmphone;
    private TextView tv_farmreceipt;
    private TextView tv_paystate;
    private TextView tv_ctnum;
    private TextView tv_total;
    private TextView tv_orderid;
    private TextView tv_creattime;
    private TextView tv_paytime;
    private TextView tv_express;
    private RecyclerView recyclerView;
    private OrderDetailsAdapter adapter;
    private TextView tv_ordercode;
    /**
     * The running request, closed and cleared by the handler when its reply arrives.
     */
    private GetOrderDetailsJob getdetailsJob;
    private int orderstate;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_details, null);
        tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        tv_farmname = (TextView) rootView.findViewById(R.id.tv_orderdetail_farmname);
        tv_farmphone = (TextView) rootView.findViewById(R.id.tv_orderdetail_farmphone);
        tv_farmreceipt = (TextView) rootView.findViewById(R.id.tv_orderdetail_farmreceipt);
        tv_paystate = (TextView) rootView.findViewById(R.id.tv_orderdetail_state);
        tv_ctnum = (TextView) rootView.findViewById(R.id.tv_orderdetail_ctnum);
        tv_total = (TextView) rootView.findViewById(R.id.tv_orderdetail_total);
        tv_orderid = (TextView) rootView.findViewById(R.id.tv_orderdetail_orderid);
        tv_creattime = (TextView) rootView.findViewById(R.id.tv_orderdetail_creattime);
        tv_paytime = (TextView) rootView.findViewById(R.id.tv_orderdetail_paytime);
        tv_express = (TextView) rootView.findViewById(R.id.tv_orderdetail_express);
        tv_ordercode = (TextView) rootView.findViewById(R.id.tv_ordercode);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_order_details);
        // The order id comes from the host activity's intent, so the fragment depends on being
        // shown by an activity started with ORDERID.
        String orderid= getActivity().getIntent().getStringExtra("ORDERID");
        getdetailsJob = new GetOrderDetailsJob(getActivity(),orderid, getorderHandler);
        // All views are found above before the job starts, so the reply can fill them.
        getdetailsJob.startJob();
        fitHeader(rootView);
        initView();
        return rootView;
    }

    private Handler getorderHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Closes and drops the job on every reply code, success or not.
            if (getdetailsJob != null) {
                getdetailsJob.closeJob();
                getdetailsJob = null;
            }

            Bundle dataBundle = msg.getData();
            if (msg.what == Constants.NET_REQUEST_CODE_OK) {

                // Here the DATA JSON is a single order map, not a list.
                Map infordata = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                String receiptName = infordata.get("QTSADDRESSNAME") + "";
                String receiptPhone = infordata.get("QTSADDRESSSJ") + "";
                String farmname = infordata.get("QTSFARMNAME") + "";
                String farmtelphone = infordata.get("QTSFARMPHONE") + "";
                String farmproarea = infordata.get("QTSPROVINCENAME") + "";
                String farmcityarea = infordata.get("QTSCITYNAME") + "";
                String farmvilarea = infordata.get("QTSAREANAME") + "";
                String farmaddr = infordata.get("QTSADDRESSDZ") + "";
                String vetname = infordata.get("QTSVETNAME") + "";
                String expressno = infordata.get("QTSORDEREXPRESSNO") + "";
                String creattime = infordata.get("QTDORDERTIME") + "";
                String paytime = infordata.get("QTDORDERPAYTIME") + "";
                String expressname = infordata.get("QTSORDEREXPRESS") + "";
                String orderstatestr = infordata.get("QTNORDERSTATUS") + "";
                String total = infordata.get("QTNORDERTOTAL") + "";
                String orderid = infordata.get("QTSORDERID") + "";
                // Reads the same QTSORDERID field as orderid.
                String ordercode = infordata.get("QTSORDERID") + "";
                // The status text must be a plain integer or parseInt throws.
                orderstate = Integer.parseInt(orderstatestr);
                List<Map> ctlist = (List) infordata.get("QHTORDERDETAIL");
                // The payment label is fixed text, whatever the status.
                tv_paystate.setText("已付款");

                tv_farmname.setText("收货人：" + receiptName);
                tv_farmphone.setText(receiptPhone);
                // Joins the four address parts with no separator.
                tv_farmreceipt.setText("收货地址：" + farmproarea + farmcityarea + farmvilarea + farmaddr);
                // Shows the number of detail rows, e.g. three rows give 3.
                tv_ctnum.setText(ctlist.size() + "");
                tv_total.setText(total);
                // Drops the first ten characters of the id, so the id must be at least ten
                // characters long.
                tv_ordercode.setText(ordercode.substring(10));
                // The express number goes into the view named for the order id.
                tv_orderid.setText(expressno);
                tv_creattime.setText(StringUtil.getTime(creattime));
                tv_paytime.setText(StringUtil.getTime(paytime));
                // An empty express name shows the fixed home-delivery text instead.
                if (expressname.equals("")) {
                    tv_express.setText("厂家送货上门");
                } else
                    tv_express.setText(expressname);
                // Built per successful reply, so the list stays empty until such a reply arrives.
                adapter = new OrderDetailsAdapter(getContext(), ctlist);
                initRecycler();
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

    private void initView() {
        // Clears the header's submit button text and sets the page title.
        tvbtn_submit.setText("");
        tv_homeTitle.setText("订单详情");
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
    }

    /**
     * Called only from the success branch, after adapter has been set.
     */
    private void initRecycler() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager
                .VERTICAL, false));
        recyclerView.setAdapter(adapter);

    }
}
