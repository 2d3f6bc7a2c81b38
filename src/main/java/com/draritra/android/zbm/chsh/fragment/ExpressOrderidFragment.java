/*
 * Asks for a waybill number for the courier picked on the previous screen and returns it to the
 * activity. The courier name and id arrive as the "name" and "id" arguments. Saving a non-empty
 * number sets result code 1995 with EXPRESSID, EXPRESSNAME and ORDERCODE extras, then finishes the
 * activity.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;

/**
 * 运输单号
 */
public class ExpressOrderidFragment extends QHFragment {

	private TextView tv_homeTitle,tvbtn_submit;
	private RelativeLayout imgbtn_back;
	private Button btn_save;
	private EditText et_id;
	private String getEXname,getEXid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_express_orderid, null);
		tvbtn_submit=(TextView)rootView.findViewById(R.id.submitBtn);
		tv_homeTitle=(TextView)rootView.findViewById(R.id.homeTitle);
		imgbtn_back=(RelativeLayout)rootView.findViewById(R.id.backBtn);
		btn_save=(Button)rootView.findViewById(R.id.btn_expressorderid_save);
		et_id=(EditText)rootView.findViewById(R.id.et_express_orderid);
		
		// getArguments must be non-null here; ExpressSelectFragment sets the arguments before
		// adding this fragment.
		getEXname = getArguments().getString("name");
		getEXid = getArguments().getString("id");
		fitHeader(rootView);
		initView();
		return rootView;
	}

	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText(getEXname);
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Only an empty field is rejected. Text made of spaces counts as a number and is
				// returned as typed.
				if(et_id.getText().toString().length()<=0){
					QHToast.show(getActivity(), "请输入运单号！", Toast.LENGTH_LONG,2000);
				}else{
				Intent intent = new Intent();  
		        intent.putExtra("EXPRESSID", getEXid);
		        intent.putExtra("EXPRESSNAME", getEXname);
		        intent.putExtra("ORDERCODE", et_id.getText().toString());
		        getActivity().setResult(1995,intent);
		        getActivity().finish();
				}
			}
		});
	}
	
	

}
