/*
 * Shows the confirmation screen after an add, with a fixed title and tip text. Its buttons only
 * navigate: back and continue-adding both finish the hosting activity, and return-home starts
 * MainActivity.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.MainActivity;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;

public class AddSuccessFragment extends QHFragment
{

/** 标题 */
    private TextView tv_homeTitle;
    
/** 提交按钮 */
    private TextView tvbtn_submit;
    
/** 提示图片 */
    private ImageView img_addsuccess;
    
/** 返回按钮 */
    private RelativeLayout btn_back;
    

/** 提交成功提示文字 */
    private TextView tv_addtip;
    
/** 返回首页按钮 */
    private Button btn_home;
    
/** 继续添加按钮 */
    private Button btn_add;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_add_success, null);
        tvbtn_submit = (TextView) view.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) view.findViewById(R.id.homeTitle);
        tv_addtip = (TextView) view.findViewById(R.id.tv_addsuccess_tip);
        img_addsuccess = (ImageView) view.findViewById(R.id.img_addsuccess_tip);
        btn_home = (Button) view.findViewById(R.id.btn_return_home);
        btn_add = (Button) view.findViewById(R.id.btn_continue_add);
        btn_back = (RelativeLayout) view.findViewById(R.id.backBtn);
        btn_add.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Continue-adding does the same as back: finishing the host activity shows
                // whatever screen lies below it on the back stack.
                getActivity().finish();
            }
        });
        btn_home.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No intent flags are set and this activity is not finished, so under the default
                // launch mode the new MainActivity is stacked on top of this screen.
                startActivity(new Intent(getContext(), MainActivity.class));
            }
        });
         
        fitHeader(view);
        initView();
        return view;
    }

    /**
     * 
     * <p>Title: initView</p>
     *
     *<p>Description:初始化页面 </p>
     */
    private void initView()
    {
        // The header's submit button is blanked, leaving only the back control and the title.
        tvbtn_submit.setText("");
        tv_homeTitle.setText("添加商品");
        tv_addtip.setText("您的缺货登记已提交");
        btn_back.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    getActivity().finish();
                }
            });
    }
}
