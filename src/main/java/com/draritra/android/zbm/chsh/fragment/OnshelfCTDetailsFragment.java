/*
 * Shows the product-details screen: it inflates the layout, lets the QHFragment base adjust the
 * header through fitHeader, then sets the title, clears the submit button text and makes the back
 * button finish the host activity.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;

/**
 * 商品详情
 */

public class OnshelfCTDetailsFragment extends QHFragment {
    private RelativeLayout btn_back;
    private TextView tvbtn_submit;
    private TextView tv_homeTitle;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_commodity_details, null);
        tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        btn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        fitHeader(rootView);
        initView();
        return rootView;
    }

    private void initView() {
        // The shared header's submit button is left without text on this screen.
        tvbtn_submit.setText("");
        tv_homeTitle.setText("商品详情");
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }
}
