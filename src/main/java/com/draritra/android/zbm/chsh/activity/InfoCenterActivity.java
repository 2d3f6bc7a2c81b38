/*
 * Switches between two message lists with a pair of tab labels. Every tap on a tab area or its
 * badge goes through onClick to selectType, which recolours both labels and swaps a new
 * InfoListFragment into R.id.container.
 */
package com.draritra.android.zbm.chsh.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHActivity;
import com.draritra.android.zbm.chsh.fragment.InfoListFragment;

/**
 * 消息中心: the blackboard ("1") and system ("2") lists, one InfoListFragment at a time. The
 * lists set the unread badges msg_tip_hbb / msg_tip_sys of this view.
 */
public class InfoCenterActivity extends QHActivity implements View.OnClickListener {
	/**
	 * These two labels are kept only so that selectType can recolour them to mark the current tab.
	 */
	private TextView tv_info_hbb;
	private TextView tv_info_sys;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_info_center);
		tv_info_hbb = (TextView) findViewById(R.id.tv_info_hbb);
		tv_info_sys = (TextView) findViewById(R.id.tv_info_sys);
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.ll_info_hbb).setOnClickListener(this);
		findViewById(R.id.msg_tip_hbb).setOnClickListener(this);
		findViewById(R.id.ll_info_sys).setOnClickListener(this);
		findViewById(R.id.msg_tip_sys).setOnClickListener(this);
		if (savedInstanceState == null) {
			// Tab "1" is the default on a fresh start. After recreation the fragment already in
			// the container is restored instead.
			selectType("1");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.ll_info_hbb:
		case R.id.msg_tip_hbb:
			selectType("1");
			break;
		// Only five ids are registered, so in practice just ll_info_sys and msg_tip_sys reach this
		// branch and select "2".
		default:
			selectType("2");
			break;
		}
	}

	/**
	 * 切换消息类型
	 */
	private void selectType(String type) {
		// The chosen tab's label turns purple and the other turns gray. For type "2", tv_info_hbb
		// goes gray and tv_info_sys goes purple.
		int purple = getResources().getColor(R.color.purple), gray = getResources().getColor(R.color.textcolor_gray);
		tv_info_hbb.setTextColor(type.equals("1") ? purple : gray);
		tv_info_sys.setTextColor(type.equals("2") ? purple : gray);
		// Replace drops the previous list. A tap on the tab already shown still builds a fresh
		// fragment, so the list loads again.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, new InfoListFragment(type)).commit();
	}
}
