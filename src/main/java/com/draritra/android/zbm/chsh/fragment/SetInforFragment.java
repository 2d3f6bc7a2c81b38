/*
 * Edits one text field of the factory profile. title selects the hint, the header and the input
 * limits, filed names the server field, and content is the current value. Submit rejects empty
 * input, asks for confirmation, then starts SaveInformationJob and pops the back stack at once.
 * The reply reaches saveNameHandler, which on success passes the submitted text to
 * GetInforListener.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHPopWindow;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.SaveInformationJob;
import com.draritra.android.zbm.chsh.util.PixelUtils;

/**
 *
 * [类描述]：<br>
 * 设置-修改信息
 */
public class SetInforFragment extends QHFragment {

	private RelativeLayout btn_back;
	private TextView tvbtn_submit;
	private TextView tv_homeTitle;
	private EditText et_information;
	private String information;
	private SaveInformationJob saveJob;

	private String title;  	//修改的后标题
	private String filed;  //上传服务器的字段
	private String content;//修改之前的内容

	private GetInforListener getInforListener;
	private final String addrfield="QTSDISTRIBUTORMEMO";
	private TextView tv_http;
	/**
	 * All four arguments are needed: onCreateView calls equals on title and content, and
	 * saveNameHandler calls the listener.
	 */
	public SetInforFragment(GetInforListener getInforListener,String title,String filed,String content) {
		this.getInforListener=getInforListener;
		this.title=title;
		this.filed=filed;
		this.content=content;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_set_information, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		btn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		tv_http = (TextView) rootView.findViewById(R.id.tv_http);
		et_information=(EditText) rootView.findViewById(R.id.et_set_text);
		et_information.setHint("请输入厂家"+title);
		// Empty content leaves only the hint showing.
		if (!content.equals("")) {
			et_information.setText(content);
		}
		final int padding10 = PixelUtils.dip2px(getContext(), 10);
		// For this title, tv_http is shown and the first 7 characters of content are dropped; for
		// example, 12 characters leave the last 5. Shorter content keeps the full text set above.
		if (title.equals("网址")) {
			tv_http.setVisibility(View.VISIBLE);
			// 去掉已有内容前面7个字符的前缀
			if (content.length() >= 7) {
				et_information.setText(content.substring(7,content.length()));
			}
			et_information.setSingleLine(true);
			et_information.setPadding(0,padding10,padding10,padding10);
			// Length limits depend on the title: 50, 250, 100, 50 and 50 characters; any other
			// title gets no limit.
			InputFilter[] filters = {new InputFilter.LengthFilter(50)};
			et_information.setFilters(filters);;
		}else if (title.equals("简介")) {
			InputFilter[] filters = {new InputFilter.LengthFilter(250)};
			et_information.setFilters(filters);;
		}else if (title.equals("地址")) {
			InputFilter[] filters = {new InputFilter.LengthFilter(100)};
			et_information.setFilters(filters);;
		}else if (title.equals("电话")) {
			// Limits phone input to digits, the hyphen and both the ASCII and the full-width
			// semicolon.
			String digits="0123456789-;；";
			et_information.setKeyListener(DigitsKeyListener.getInstance(digits));
			InputFilter[] filters = {new InputFilter.LengthFilter(50)};
			et_information.setFilters(filters);
		}
		else if (title.equals("微信公众号")) {
			InputFilter[] filters = {new InputFilter.LengthFilter(50)};
			et_information.setFilters(filters);
		}
		tvbtn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The keyboard is hidden only when the window's soft input mode equals
				// SOFT_INPUT_STATE_VISIBLE.
				if(getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
				{
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Only a length of zero is rejected; input made only of spaces passes.
				if (et_information.getText().toString().length() <=0) {
					QHToast.show(getActivity(), "输入不能为空！", 1, 2000);
				}else
				{
					//提交弹框
					QHPopWindow.initPopuptWindow("确定是否提交? ", getActivity(), new QHPopWindow.EnterOnClickListener() {
						@Override
						public void enter() {
							// The text is captured at confirmation, and that value is what
							// saveNameHandler later hands to the listener.
							information = et_information.getText().toString();
							information = et_information.getText().toString();
							startSaveJob();
							// The back stack is popped without waiting for the save reply, so
							// saveNameHandler runs after this screen has been left.
							getActivity().getSupportFragmentManager().popBackStack();
						}

					});	
				}
			}
		});
		fitHeader(rootView);
		initView();
		return rootView;
	}
	//提交
	private void startSaveJob(){
		// filed names the server field and information carries its new value.
		saveJob = new SaveInformationJob(getActivity(), filed, information, saveNameHandler);
		saveJob.startJob();
	}
	//初始化界面
	private void initView(){
		tvbtn_submit.setText("提交");
		tv_homeTitle.setText("厂家"+title);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
	}
	
	/**
	 * 提交信息
	 */
	private Handler saveNameHandler = new Handler() {
		// On success the listener receives the saved text; an error message goes through
		// errorPick, and the other failure codes show a toast.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				getInforListener.getInfor(information);
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHFragment.errorPick(getActivity(), bundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};
	/**
	 * Receives the saved text after the server accepts it.
	 */
	public interface GetInforListener{
		public void getInfor(String result);
	}

}
