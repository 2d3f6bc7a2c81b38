/*
 * Holds one inflated view and looks up five of its children by id on first request: the question,
 * time, name and message texts and a head image. Each result is cached so later calls skip
 * findViewById.
 */
package com.draritra.android.zbm.chsh.refresh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;

/**
 * 自定义封装设置view，用于解析 
 */
public class Wrapper {
	private View view;
	private TextView tv_question;
	private TextView tv_time;
	private TextView tv_name;
	private TextView tv_message_client ;
	private ImageView img_head_client;
	public Wrapper(View view){
		this.view = view;
	}
	//获取视图实例的自定义方法
	public TextView getquestion(){
		// Only a non-null result is cached, so an id missing from the view is searched again on
		// every call.
		if(tv_question == null)
		{
		tv_question = (TextView) view.findViewById(R.id.tv_no_reply_que);
		}
		return tv_question;
	}
	public TextView gettime(){
		if(tv_time == null){
		tv_time = (TextView) view.findViewById(R.id.tv_no_reply_time);
		}
		return tv_time;
	}
	public TextView getname(){
		if(tv_name == null){
		tv_name = (TextView) view.findViewById(R.id.tv_no_reply_name);
			}
		return tv_name;
	}
	public TextView getMessageClient(){
		if(tv_message_client == null){
		tv_message_client = (TextView) view.findViewById(R.id.tv_message_client);
			}
		return tv_message_client;
	}
	public ImageView getHeadClient(){
		if(img_head_client == null){
		img_head_client= (ImageView) view.findViewById(R.id.img_head_client);
			}
		return img_head_client;
	}
	
}
