/*
 * Hosts OrderDetailsFragment in the shared activity_chat layout, adding it through
 * qhSelectFragment on a first start only.
 */
package com.draritra.android.zbm.chsh.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHActivity;
import com.draritra.android.zbm.chsh.fragment.OrderDetailsFragment;

public class OrderDetailsActivity extends QHActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// On recreation the fragment manager restores the earlier fragment, so adding again would
		// stack a duplicate.
		if (savedInstanceState == null) {
			qhSelectFragment(new OrderDetailsFragment());
		}
	}

}
