/*
 * The welcome screen. Its single button hands control to the hosting activity's _next, so the
 * fragment must be hosted by a HelloActivity.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.HelloActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;

/**
 * 欢迎页, shown on the first start of a version. "进入" goes on as HelloActivity._next decides.
 */
public class HelloFragment extends QHFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hello, container, false);
		// The cast happens on each click, so the fragment must still be attached to a
		// HelloActivity when the button is tapped.
		rootView.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((HelloActivity) getActivity())._next();
			}
		});
		return rootView;
	}
}
