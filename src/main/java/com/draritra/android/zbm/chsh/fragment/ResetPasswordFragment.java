/*
 * Lets a user set a new password for the phone number passed in the host activity's PHONE intent
 * extra: it checks the two entries locally, then runs ForgetPassJob. The job's result comes back
 * to forgetHandler, which releases the job and either finishes the activity on success or shows a
 * toast for the error code. The back control also simply finishes the host activity.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.ForgetPassJob;
import com.draritra.android.zbm.chsh.util.ValidateUtil;

public class ResetPasswordFragment extends QHFragment{
	private TextView tv_homeTitle;
	private RelativeLayout imgbtn_back;
	private EditText et_new_password;
	private EditText et_confirm_password;
	private Button btn_confirm;
	private String phone;
	private ForgetPassJob forgetJob;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_getback_password, null);	
		btn_confirm=(Button) rootView.findViewById(R.id.btn_confirm);
		tv_homeTitle=(TextView)rootView.findViewById(R.id.homeTitle);
		imgbtn_back=(RelativeLayout)rootView.findViewById(R.id.backBtn);
		et_new_password=(EditText)rootView.findViewById(R.id.et_new_password);
		et_confirm_password=(EditText)rootView.findViewById(R.id.et_confirm_password);
		// Read once when the view is created and sent with every submission; getStringExtra gives
		// null if the extra is absent.
		phone=getActivity().getIntent().getStringExtra("PHONE");
		fitHeader(rootView);
		initView();
		return rootView;
	
	}
	
	private void initView(){
		tv_homeTitle.setText("找回密码");
		imgbtn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		
		btn_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String newpass=et_new_password.getText().toString();
				// The only checks are: no Chinese characters, not empty, and equal to the
				// confirmation; unlike registration, there is no length range. Each valid tap
				// creates a new ForgetPassJob and replaces forgetJob.
				if(ValidateUtil.isChineseWord(newpass)){
					QHToast.show(getActivity(), "密码中不能包含汉字", 2, 2000);
				}else if(newpass.length()<=0){
					QHToast.show(getActivity(), "新密码不能为空", 2, 2000);
				}else if(!newpass.equals(et_confirm_password.getText().toString())){
					QHToast.show(getActivity(), "两次输入的新密码不一致", 2, 2000);
				}else{
					forgetJob=new ForgetPassJob(getActivity(), phone, newpass, forgetHandler);
					forgetJob.startJob();
				}
			}
		});
		
		
	}
	
	private Handler forgetHandler=new Handler(){
		public void handleMessage(Message msg){
			if (getActivity() == null) {
				return; // the screen has gone
			}
			// Releases the job before branching, so forgetJob is null after every result that
			// reaches this point.
			resetForgetJob();
			Bundle dataBundle=msg.getData();
			if(msg.what==Constants.NET_REQUEST_CODE_OK){
				QHToast.show(getActivity(), "修改成功", 2, 2000);
				// Success closes the host activity, whose intent supplied the phone number.
				getActivity().finish();
			}else if(msg.what==Constants.NET_REQUEST_CODE_ERROR){
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			}else if(msg.what==Constants.NET_REQUEST_CODE_COON_EXP){
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			}else if(msg.what==Constants.NET_REQUEST_CODE_TIMEOUT){
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			}else if(msg.what==Constants.NET_REQUEST_CODE_UNKOWN_SERVICE){
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

	/**
	 * Nulling the reference after closeJob means a repeated call does nothing.
	 */
	private void resetForgetJob() {
		if (forgetJob != null) {
			forgetJob.closeJob();
			forgetJob = null;
		}
	}
}
