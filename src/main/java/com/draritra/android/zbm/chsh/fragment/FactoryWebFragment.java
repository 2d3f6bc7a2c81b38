/*
 * Shows a web page for one factory inside a WebView, titled with the factoryname extra from the
 * launching intent. The factoryurl extra is made absolute by prefixing the APP_PRODUCTIMAGE_LOC
 * string when it does not already contain it. Navigation stays inside the WebView, and links
 * containing ".toapp" are shown as a toast instead of being loaded. A load error replaces the page
 * body with a message, and a progress dialog stays up until a page finishes loading.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.base.QHWebFragment;

@SuppressLint("JavascriptInterface")
public class FactoryWebFragment extends QHWebFragment {
	
	/// 网页加载时显示的进度对话框
    ProgressDialog progress = null;
    
    ListView mDrawerListView = null;
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_dlo, container, false);
		
		//设置标题
		TextView homeTitle = (TextView) rootView
				.findViewById(R.id.homeTitle);
		
		String url = getActivity().getIntent().getStringExtra("factoryurl");
		String serverurl = getActivity().getString(R.string.APP_PRODUCTIMAGE_LOC);
		// The prefix is added when the server string appears nowhere in the URL; for example, a
		// relative "factory/12.html" becomes the server location followed by that path.
		if(url.indexOf(serverurl)==-1){
			url = serverurl+url;
		}
		
		String title = getActivity().getIntent().getStringExtra("factoryname");
		homeTitle.setText(title);
		
		fitHeader(rootView);
		
		final RelativeLayout backBtn = (RelativeLayout) rootView
				.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
				
			}
		});
		
		myWebView = (WebView) rootView.findViewById(R.id.webView1);
    	WebSettings webSettings = myWebView.getSettings();
		webSettings.setSupportZoom(true); 
		webSettings.setBuiltInZoomControls(true); 
		//设置支持JavaScript脚本  
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		myWebView.setWebViewClient(new WebViewClient() {
			
			@Override
 
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.indexOf(".toapp") > -1) {
					QHToast.show(getContext(), url, 3, 3500);
					
					view.stopLoading();
				} else {
					view.loadUrl(url);
				}
				return true;
			}
			
			public void onReceivedError(WebView view,int errorCode,String description,String failingUrl) {
				description = description+"请稍后再试！";
				// The error text is passed through a javascript: URL that sets
				// document.body.innerHTML, so the failure message replaces the page content.
				String html = "javascript:document.body.innerHTML=\"" + description + "\"";
				view.loadUrl(html);
			}
			
			public void onPageFinished(WebView view, String url) {
				//关闭提示信息
				progress.dismiss();
				
				super.onPageFinished(view, url);
			}
		});
		
		myWebView.loadUrl(url);
		
		// The dialog is opened right after the load starts, and onPageFinished dismisses it.
		progress = ProgressDialog.show(getActivity(), "提示", "正在加载,请稍候...");
		return rootView;
	}
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
}
