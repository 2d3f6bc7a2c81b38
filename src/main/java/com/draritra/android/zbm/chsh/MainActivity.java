/*
 * Main screen: on creation it runs UpdateManager's systemUpdate(true), inflates the main layout
 * and shows HomeFragment through the base class's fragment switch. A back-key handler remembers
 * the previous press so that two presses within two seconds send the user to the home screen.
 */
package com.draritra.android.zbm.chsh;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.draritra.android.zbm.chsh.base.QHActivity;
import com.draritra.android.zbm.chsh.fragment.HomeFragment;

import java.util.Date;

public class MainActivity extends QHActivity {
	/**
	 * Time of the back press that opened the current two-second window; null until the first
	 * press.
	 */
	Date backLastDate = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdateManager updateManager = new UpdateManager(this);
		updateManager.systemUpdate(true);
		setContentView(R.layout.activity_main);
		qhSelectFragment(new HomeFragment());

		String info = "Product: " + android.os.Build.PRODUCT;
		info += ", CPU_ABI: " + android.os.Build.CPU_ABI;
		info += ", TAGS: " + android.os.Build.TAGS;
		info += ", VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE;
		info += ", MODEL: " + android.os.Build.MODEL;
		info += ", SDK: " + android.os.Build.VERSION.SDK;
		info += ", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
		info += ", DEVICE: " + android.os.Build.DEVICE;
		info += ", DISPLAY: " + android.os.Build.DISPLAY;
		info += ", BRAND: " + android.os.Build.BRAND;
		info += ", BOARD: " + android.os.Build.BOARD;
		info += ", FINGERPRINT: " + android.os.Build.FINGERPRINT;
		info += ", ID: " + android.os.Build.ID;
		info += ", MANUFACTURER: " + android.os.Build.MANUFACTURER;
		info += ", USER: " + android.os.Build.USER;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Date now = new Date();

			// 两秒内连按两次返回键回到桌面
			if (backLastDate == null || (now.getTime() - backLastDate.getTime()) >= (2 * 1000)) {
				backLastDate = now;
			} else {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
			}
		}
		return false;
	}
}
