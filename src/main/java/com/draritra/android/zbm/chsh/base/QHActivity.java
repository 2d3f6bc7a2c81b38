package com.draritra.android.zbm.chsh.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.draritra.android.zbm.chsh.R;

public class QHActivity extends FragmentActivity {
	/**
	 * Set before super.onCreate by a screen that manages its window itself (full screen).
	 */
	protected boolean fullScreenMark = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The standard screens draw under a translucent status bar; QHFragment.fitHeader makes room.
		if (!fullScreenMark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void qhSelectFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
	}
}
