/*
 * Shows the confirmation screen after an item is added: a fixed tip text, a fixed image and the
 * title. "Continue add" and the back control both finish the host activity, returning to whichever
 * screen started it. "Return home" opens MainActivity instead.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.MainActivity;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;

public class AddCommoditySuccessFragment extends QHFragment {

	private TextView tvbtn_submit;
	private TextView tv_homeTitle;
	private TextView tv_addtip;
	private ImageView img_addsuccess;
	private Button btn_home, btn_add;
	private RelativeLayout btn_back;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_success, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		tv_addtip = (TextView) rootView.findViewById(R.id.tv_addsuccess_tip);
		img_addsuccess = (ImageView) rootView.findViewById(R.id.img_addsuccess_tip);
		btn_home = (Button) rootView.findViewById(R.id.btn_return_home);
		btn_add = (Button) rootView.findViewById(R.id.btn_continue_add);
		btn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);

		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishing the host activity is the only step taken; nothing is reset here before
				// returning.
				getActivity().finish();
			}
		});

		btn_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Starts MainActivity with no intent flags and without finishing this activity, so
				// this screen stays on the back stack beneath it.
				startActivity(new Intent(getContext(), MainActivity.class));
			}
		});

		fitHeader(rootView);
		// initView runs last because it uses the views found above, including the back control.
		initView();
		return rootView;
	}

	private void initView() {
		// Blanks the header's right-hand button text, so that button shows no label on this
		// screen.
		tvbtn_submit.setText("");
		tv_homeTitle.setText("成功添加");

		tv_addtip.setText("已成功添加商品");
		img_addsuccess.setImageDrawable(getResources().getDrawable(R.drawable.img_additem_success));
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back behaves like "continue add": both close the host activity.
				getActivity().finish();
			}
		});
	}
}
