/*
 * Shows the about screen: it inflates the layout, binds the header views, blanks the header's
 * right-hand button text, sets the title and shows the installed version name. The back control
 * pops the fragment back stack.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;

public class AboutFragment extends QHFragment {

	private TextView tv_versionname;
	private TextView tvbtn_submit;
	private TextView tv_homeTitle;
	private RelativeLayout imgbtn_back;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		tv_versionname = (TextView) rootView.findViewById(R.id.tv_versionname);

		fitHeader(rootView);
		// initView must run after the view lookups above, because it writes to those fields.
		initView();
		return rootView;
	}

	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText("关于猪保姆");
		imgbtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Pops this fragment off the back stack instead of finishing the host activity.
				getFragmentManager().popBackStack();
			}
		});
		try {
			// Reads versionName for a fixed package name; if that package is not found,
			// NameNotFoundException leads to the fallback text below.
			tv_versionname.setText(getActivity().getPackageManager().getPackageInfo("com.draritra.android.zbm.chsh", 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			tv_versionname.setText("暂未获取到版本");
			e.printStackTrace();
		}
	}
}
