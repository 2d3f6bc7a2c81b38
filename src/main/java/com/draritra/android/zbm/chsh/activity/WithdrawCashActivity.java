/*
 * Hosts WithdrawCashFragment in the chat layout and keeps a reference to it in a field.
 */
package com.draritra.android.zbm.chsh.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHActivity;
import com.draritra.android.zbm.chsh.fragment.WithdrawCashFragment;

public class WithdrawCashActivity extends QHActivity {
	private WithdrawCashFragment withdrawCashFragment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// The field starts null on every new instance, so this check passes each time onCreate
		// runs, including after recreation.
		if (withdrawCashFragment == null) {
			withdrawCashFragment = new WithdrawCashFragment();
			qhSelectFragment(withdrawCashFragment);
		}
	}

}
