/*
 * Edits a commodity's price, stock and package, with the fields prefilled from the hosting
 * activity's intent extras. On save, the entries are validated and a SaveCommdityJob is started
 * with the unchanged id. The job's result comes back through saveHandler. That handler releases
 * the job, then either finishes the activity on success or shows a message chosen by the status
 * code.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.OnshelfJob;
import com.draritra.android.zbm.chsh.job.SaveCommdityJob;
import com.draritra.android.zbm.chsh.refresh.EditInputMoneyFilter;
import com.draritra.android.zbm.chsh.util.StringUtil;

public class ShelvesFragment extends QHFragment{
	
	
	private TextView tv_homeTitle;
	private EditText et_price;
	private EditText et_stock;
	private EditText et_package;
	private Button btn_save;//保存信息按钮
	private OnshelfJob onshelfjob;
	/**
	 * These hold the values handed over by the launching intent. getid is never shown; it is only
	 * forwarded to SaveCommdityJob to identify the commodity.
	 */
	private String getid;
	private String getprice;
	private String getstock;
	private String getpackage;
	private TextView tvbtn_submit;
	private RelativeLayout relay_back;
	private SaveCommdityJob savejob;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// With a null parent, the layout params declared on the XML root are not applied; the
		// caller attaches the returned view.
		View rootView = inflater.inflate(R.layout.fragment_shelves, null);
		fitHeader(rootView);
		
		//接收编辑界面传过来的值
		Intent mintent = getActivity().getIntent();
		// getStringExtra returns null for an absent extra, and setText(null) below then leaves the
		// field empty rather than failing.
		getid = mintent.getStringExtra("id");
		getprice = mintent.getStringExtra("price");
		getstock = mintent.getStringExtra("stock");
		getpackage = mintent.getStringExtra("package");
		
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		et_price = (EditText) rootView.findViewById(R.id.et_price);
		et_stock = (EditText) rootView.findViewById(R.id.et_stock);
		et_package = (EditText) rootView.findViewById(R.id.et_package);
		btn_save = (Button) rootView.findViewById(R.id.btn_save_shelf);
		relay_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		
		//小数位输入格式控制
		InputFilter[] filters = {new EditInputMoneyFilter()};
		// The filter runs on every edit of the price field, so even prefilled text set afterwards
		// passes through it.
		et_price.setFilters(filters);
		et_price.setInputType(InputType.TYPE_CLASS_PHONE);
		
		et_price.setText(getprice);
		et_package.setText(getpackage);
		et_stock.setText(getstock);
		
		relay_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 关闭软键盘
				if (getActivity().getCurrentFocus() != null) {
					((InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				getActivity().finish();
			}
		});
		
		//保存商品信息
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String PRICE=et_price.getText().toString();
				String STOCK=et_stock.getText().toString();
				String PACKAGE=et_package.getText().toString();
				
				// The range checks run before the emptiness checks. A price that parses to 0 or
				// less, or that falls back to the default 0 (for example "0.00"), is rejected,
				// while "12.5" passes.
				if(PRICE.length() > 0){
					float getNum=StringUtil.parseFloat(PRICE, 0);
					if(getNum <= 0){
						QHToast.show(getActivity(), "价钱必须大于0！", 1, 2000);
						return;
					}
				}
				
				// The same rule applies to stock: a value that parses to 0 or less, or falls back
				// to 0, stops the save.
				if(!STOCK.equals("")){
					int getInte = StringUtil.parseInt(STOCK, 0);
					if(getInte <= 0){
						QHToast.show(getActivity(), "库存必须大于0！", 1, 2000);
						return;
					}
				}
				
				
				// Empty fields are reported in the order price, stock, package, and only the first
				// missing one is shown.
				if (PRICE.length() == 0) {
					
					Toast.makeText(ShelvesFragment.this.getContext(),
							"请输入商品价格", 2000).show();
					return;
				}else if (STOCK.length() == 0) {
					
					Toast.makeText(ShelvesFragment.this.getContext(),
							"请输入商品库存", 2000).show();
					return;
				}else if (PACKAGE.length() == 0) {
					Toast.makeText(ShelvesFragment.this.getContext(),
							"请输入商品包装", 2000).show();
					return;
				}else{
					// The job is kept in a field so saveHandler can close it once the response
					// arrives.
					savejob=new SaveCommdityJob(getActivity(), getid,PRICE,PACKAGE,STOCK,saveHandler);
					savejob.startJob();
				}
				
			}

			
		});
		
		initView();
		return rootView;
	}
	
	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText("编辑");
	}
	
	
	
	/**
	 * The Handler binds to the looper of the thread that constructs the fragment, and job results
	 * are delivered through it.
	 */
	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Both job references are closed and cleared before dispatch, so every response
			// releases them whatever its code.
			if (onshelfjob != null) {
				onshelfjob.closeJob();
				onshelfjob = null;
			}

			if (savejob != null) {
				savejob.closeJob();
				savejob = null;
			}
			Bundle dataBundle = msg.getData();
			// Only success closes the screen. Any other what value not listed below is ignored
			// after the jobs are released.
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				QHToast.show(getActivity(), "保存成功", 2, 2000);
				getActivity().finish();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "输入格式不正确,请重新输入！", 1, 2000);
			}
		}
	};
}
