/*
 * Edits a single profile field, the authorization policy stored under the key QTSPOLICY.
 * onCreateView starts a GetInformationJob, and its result, delivered to getInforHandler, fills the
 * text box. The save button sends the box's text through a SaveInformationJob, and saveHandler
 * reports the outcome as a toast. Both handlers map the same set of network result codes to
 * messages, and both are created with the fragment, so they exist before any job starts.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.GetInformationJob;
import com.draritra.android.zbm.chsh.job.SaveInformationJob;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.Map;

public class AuthorizationPolicyFragment extends Fragment {
	private Button  btn_saveButton;
	/**
	 * Holds the loaded policy and is the only source of the value that gets saved.
	 */
	private EditText et_empower;
	private SaveInformationJob saveInformationJob;
	/**
	 * Load job; it is closed and set to null once its result has been handled.
	 */
	private GetInformationJob getinfojob;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		View rootView = inflater.inflate(R.layout.fragment_authorization_policy, null);
		et_empower=(EditText)rootView.findViewById(R.id.et_empower);
		btn_saveButton=(Button)rootView.findViewById(R.id.btn_empower_save);
		// The load starts on every view creation, so recreating the view reloads the policy into
		// the box.
		getinfojob=new GetInformationJob(getActivity(),getInforHandler);
		getinfojob.startJob();
		btn_saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){ 
				String empowerString=et_empower.getText().toString();
				// Only an empty string is rejected; text made only of spaces is still saved.
				if(empowerString.length()<=0){
					QHToast.show(getActivity(),"输入不能为空！",1, 2000);
				}else{
					startSaveJob(empowerString);
				}//保存授权政策
			} 
		});
		return rootView;
	}
	
	// 保存
	private void startSaveJob(String empowerstr) {
		// Each save builds a new job and replaces the reference held in saveInformationJob.
		saveInformationJob = new SaveInformationJob(getActivity(),"QTSPOLICY",empowerstr,saveHandler);
		saveInformationJob.startJob();
	}

	//保存授权政策
	private Handler saveHandler = new Handler(){
		// The no-argument Handler binds to the Looper of the thread that builds the fragment.
		// msg.what carries the result code, and on error the bundle carries ERRORMSG.
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				QHToast.show(getActivity(),"授权政策保存成功！",2, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHFragment.errorPick(getActivity(),bundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(),"请稍后重试！",1, 2000); 
			} 
		}
	};
	//取出授权政策
	private Handler getInforHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The load job is closed and released before the result is read, whatever the code.
			resetGetinforJob();
			Bundle bundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				Map infordata = StringUtil.jsonToMapService(bundle.getString("DATA"));
				// Concatenating with an empty string turns a missing key into the text "null",
				// which the next check maps to an empty box. A stored literal "null" is cleared
				// the same way.
				String pilicy=""+infordata.get("QTSPOLICY");
				if(pilicy.equals("null")){
					et_empower.setText("");
				}else{
					et_empower.setText(StringUtil.notNullNoTrim(pilicy));
				}
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHFragment.errorPick(getActivity(),bundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(),"请稍后重试！",1, 2000); 
			} 
		}
		
		private void resetGetinforJob() {
			if(getinfojob!=null){
				getinfojob.closeJob();
				getinfojob = null;
			}	
		} 
	};
}
