/*
 * Hosts AddDiscountFragment in the chat layout, with the window panned rather than resized when
 * the soft keyboard opens.
 */
package com.draritra.android.zbm.chsh.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHActivity;
import com.draritra.android.zbm.chsh.fragment.AddDiscountFragment;

public class AddDisCountActivity extends QHActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_chat);
		// Adds the fragment only on a fresh start, not when the activity is rebuilt from saved
		// state.
		if (savedInstanceState == null) {
			qhSelectFragment(new AddDiscountFragment());
		}
	}

}
