/*
 * Collects an out-of-stock registration: product name, common name, spec, and a category picked in
 * a separate activity. The register button checks the four fields in order, asks for confirmation
 * in a popup, then starts OutOfStockRegisterJob, which reports back through registerHandler. On
 * success the handler hides this form and adds AddSuccessFragment to the activity's container; on
 * failure it shows a message. The category id set in onActivityResult is kept in getclassid until
 * the job is built.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.CommodityClassActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHPopWindow;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.OutOfStockRegisterJob;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.Map;

public class OutofStockFragment extends QHFragment {
    private EditText et_cname;
    private EditText et_name;
    private EditText et_spec;
    private TextView tv_commodity_class;
    private TextView tv_factory;
    private TextView tvbtn_submit;
    private TextView tv_homeTitle;
    private RelativeLayout btn_back;
    private TextView tvbtn_enter;
    private Button btn_register;
    private PopupWindow popwindow;
    private RelativeLayout relay_class;
    private OutOfStockRegisterJob registerjob;

    /**
     * Category name and id from the picker, both null until a category comes back.
     */
    private String getclassname = null;
    private String getclassid = null;
    private String getfactoryid = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_outofstock,null);
        tvbtn_submit = (TextView) v.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) v.findViewById(R.id.homeTitle);
        btn_back = (RelativeLayout) v.findViewById(R.id.backBtn);

        tv_commodity_class = (TextView) v.findViewById(R.id.tv_commodity_getclass);
        tv_factory = (TextView) v.findViewById(R.id.tv_getfactory);

        et_cname = (EditText) v.findViewById(R.id.et_outofstock_cname);
        et_name = (EditText) v.findViewById(R.id.et_outofstock_name);
        et_spec = (EditText) v.findViewById(R.id.et_outofstock_spec);
        relay_class = (RelativeLayout) v.findViewById(R.id.relay_commodity_class);

        btn_register = (Button) v.findViewById(R.id.btn_save_register);

        fitHeader(v);
        initView();

        relay_class.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), CommodityClassActivity.class);
                startActivityForResult(intent, 429);
            }
        });


        btn_register.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View arg0) {

                // The checks run in this order and stop at the first empty field, so each tap
                // shows at most one prompt. The category check relies on the label staying empty
                // until a category is picked.
                if (et_name.getText().toString().length() ==0) {
                    Toast.makeText(getContext(), "请输入商品名称", 1000).show();
                }else if (et_cname.getText().toString().length() ==0) {

                    Toast.makeText(getContext(), "请输入商品通用名", 2000).show();
                }else if (et_spec.getText().toString().length() ==0) {
                    Toast.makeText(getContext(), "请输入商品规格", 2000).show();
                }else if (tv_commodity_class.getText().toString().length() ==0) {
                    Toast.makeText(getContext(), "请选择商品类目", 2000).show();
                }else{

                String message = "商品信息登记无误,确定登记";


                // Nothing is sent until the user confirms in the popup.
                QHPopWindow.initPopuptWindow(message, getActivity(), new QHPopWindow.EnterOnClickListener() {
                    @Override
                    public void enter() {
                        // The fields are read when the user confirms, not when validation ran.
                        String name = et_name.getText().toString();
                        String cname = et_cname.getText().toString();
                        String spec = et_spec.getText().toString();

                        // The job gets the picked category id rather than the displayed name, and
                        // it reports its outcome to registerHandler.
                        registerjob = new OutOfStockRegisterJob(getActivity(),name,cname,spec,
                                getclassid, "", registerHandler);
                        registerjob.startJob();
                    }
                });
            }
            }
        });
        return v;
    }
    /**
     * The handler is created on the thread that builds the fragment, so job results arrive on that
     * thread's looper. Message codes not handled below are ignored.
     */
    private Handler registerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment has left its activity, and every branch below
            // needs getActivity.
            if (getActivity() == null) {
                return; // the screen has gone
            }
            Bundle bd = msg.getData();
            int type = msg.what;
            if (type == Constants.NET_REQUEST_CODE_OK) {
                String s = bd.getString("DATA");
                Map<String, Object> dateMap = StringUtil.jsonToMapService(s);
                // Reads the new request id from the DATA JSON; toString throws if the key is
                // absent.
                String qtsoutstockreqid = dateMap.get("QTSOUTSTOCKREQID").toString();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Hiding rather than removing keeps this form in the fragment manager beneath the
                // success screen. No back-stack entry is added, so Back does not undo the swap.
                ft.hide(OutofStockFragment.this);
                ft.add(R.id.container, new AddSuccessFragment());
                ft.commit();

            } else if (type == Constants.NET_REQUEST_CODE_ERROR) {//数据处理错误
                // The server's error text is handed to the inherited errorPick for display.
                String errorMsg = bd.getString("ERRORMSG");
                errorPick(getActivity(),errorMsg);
            } else if (type == Constants.NET_REQUEST_CODE_COON_EXP) {//网络连接异常
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);

            } else if (type == Constants.NET_REQUEST_CODE_TIMEOUT) {//网络异常
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if(type == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE){

                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switches on resultCode, not requestCode, so a selection applies only when the
        // picker finishes with result code 429. In that case data is read without a null check.
        switch(resultCode)
        {
            case 429:
                getclassname = data.getStringExtra("classname");
                getclassid = data.getStringExtra("classid");
                tv_commodity_class.setText(getclassname);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the category label, while getclassid keeps its value in this instance.
        tv_commodity_class.setText("");
    }

    private void initView() {
        // Blanks the shared header's submit text; no click handler is attached to it on this
        // screen.
        tvbtn_submit.setText("");
        tv_homeTitle.setText("缺货登记");
        btn_back.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

}
