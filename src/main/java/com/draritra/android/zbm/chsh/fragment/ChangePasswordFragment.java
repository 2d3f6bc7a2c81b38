/*
 * Validates an old, new and repeated password typed into three fields and, if every check passes,
 * sends them through a ChangePasswordJob that reports back by posting messages to
 * changepasswordHandler. The handler turns the result code into a toast and closes the host
 * activity on success. The back button also closes the host activity, and the lost-password link
 * opens GetBackPasswordActivity. onCreateView must bind all the views before initView attaches
 * listeners, because the listeners read those fields.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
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
import com.draritra.android.zbm.chsh.activity.GetBackPasswordActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.ChangePasswordJob;

/*********************************/
/**
 * 修改密码页面
 */
/*********************************/
public class ChangePasswordFragment extends QHFragment {

	/**
	 * Holds only the latest job; each confirm press that passes validation replaces it with a new
	 * one.
	 */
	private ChangePasswordJob changepasswordjob;

	private EditText et_old_password;
	private EditText et_new_password;
	private EditText et_confirm_password;
	private Button btn_confirm;
	private TextView tv_lose_password;

	private TextView tv_homeTitle;
	private RelativeLayout imgbtn_back;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so nothing is attached here; the returned view is handed
		// back to the fragment host.
		View rootView = inflater.inflate(R.layout.fragment_change_password, null);

		/*********************************/
		// 绑定控件
		/*********************************/

		btn_confirm	= (Button) rootView.findViewById(R.id.btn_confirm);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		tv_lose_password= (TextView) rootView.findViewById(R.id.tv_lose_password);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		et_old_password=(EditText)rootView.findViewById(R.id.et_old_password);
		et_new_password=(EditText)rootView.findViewById(R.id.et_new_password) ;
		et_confirm_password=(EditText)rootView.findViewById(R.id.et_confirm_password);
		
		fitHeader(rootView);
		initView();
		return rootView;
	}

	private void initView() {
		tv_homeTitle.setText("修改密码");
		imgbtn_back.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {

				getActivity().finish();
			}
		});
		
		btn_confirm.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// Checks run in a fixed order and only the first failure is shown: the length of
				// the raw new password (6 to 20 characters), then each trimmed field for
				// emptiness, then the raw new and confirm texts for equality. For example, six
				// spaces pass the length check but trim to empty, so the toast reports the new
				// password as empty.
				String pass = et_new_password.getText().toString();
				if (pass.length() < 6) {
					QHToast.show(getActivity(), "密码太短！", 1, 3500);
				} 
				else if(pass.length()> 20){
					QHToast.show(getActivity(), "密码太长！", 1, 3500);
				}else if ("".equals(et_old_password.getText().toString().trim())) {
					QHToast.show(getActivity(), "旧密码不能为空", 1, 2000);

				} else if ("".equals(et_new_password.getText().toString().trim())) {
					QHToast.show(getActivity(), "新密码不能为空", 1, 2000);

				} else if ("".equals(et_confirm_password.getText().toString().trim())) {
					QHToast.show(getActivity(), "确认新密码不能为空", 1, 2000);

				} else if (!et_new_password.getText().toString().equals(et_confirm_password.getText().toString())){
					QHToast.show(getActivity(), "两次输入的新密码不一致", 1, 2000);

				}else{
					// The untrimmed old and new texts are sent, and the outcome arrives later in
					// changepasswordHandler.
					changepasswordjob = new ChangePasswordJob(getActivity(), changepasswordHandler,et_old_password.getText().toString(),et_new_password.getText().toString());
					changepasswordjob.startJob();
				}
			}
		});
		tv_lose_password.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getContext(), GetBackPasswordActivity.class);
				startActivity(intent);
			}
		});

	}
	/**
	 * Built with the default Handler constructor, so it delivers on the looper of the thread that
	 * creates the fragment.
	 */
	private Handler changepasswordHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {

				QHToast.show(getActivity(), "您已成功修改密码", 2, 2000);
				getActivity().finish();

				// 请求失败执行代码
			} else if (msg.what != Constants.NET_REQUEST_CODE_TWO) {
				if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {//业务处理失败时，提示网络请求时错误代码并解释
					// The server's explanation is read from the ERRORMSG entry of the message
					// bundle.
					QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"),
							1, 2000);
					
					// 提示无网络连接
				} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
					QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
					
					// 提示请求超时
				} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
					QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
					
					// 服务器错误
				} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
					QHToast.show(getActivity(), "请稍后重试！",1, 2000);
				}
			}
		}

	};
}
