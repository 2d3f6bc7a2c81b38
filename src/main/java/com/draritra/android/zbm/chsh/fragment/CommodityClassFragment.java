package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;

/**
 * 点击添加商品，查询商品分类
 */
public class CommodityClassFragment extends QHFragment {
/**
 * Host screen with the title and back button. All class levels are stacked inside
 * lay_fragment_container.
 */
private TextView tvbtn_submit;
private TextView tv_homeTitle;
private RelativeLayout btn_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_commodity_class_container,null);

        tvbtn_submit = rootView.findViewById(R.id.submitBtn);
        tv_homeTitle = rootView.findViewById(R.id.homeTitle);
        btn_back = rootView.findViewById(R.id.backBtn);

        // This is the activity's manager, so the levels and their back stack belong to the
        // activity. commit() runs later, after this root view is attached, which lets the
        // container inside it be found. A restored activity restores its levels itself.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.lay_fragment_container, new CommodityClassFirstFragment());
            fragmentTransaction.commit();
        }
        fitHeader(rootView);
        initView();

        return rootView;
    }
    private void initView() {
        tv_homeTitle.setText("商品分类");
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Back finishes the whole activity instead of popping one level.
               getActivity().finish();
            }
        });
    }


}
