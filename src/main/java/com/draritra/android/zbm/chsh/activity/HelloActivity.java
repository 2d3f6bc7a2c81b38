/*
 * Launch screen that chooses between a one-time welcome page and going straight on. It compares
 * the installed versionCode with the version saved in shared preferences: on a mismatch it goes
 * full screen, saves the new version and shows HelloFragment; on a match it calls _next at once.
 * _next opens LoginActivity when no token is saved and MainActivity otherwise, then finishes this
 * screen, and a back press also calls it.
 */
package com.draritra.android.zbm.chsh.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.MainActivity;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHActivity;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.HelloFragment;

public class HelloActivity extends QHActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		boolean flag = false;// 当前版本首次启动时显示欢迎页
		fullScreenMark = true;
		int versionCode = 0;
		String VERSION = "";
		try {
			versionCode = getPackageManager().getPackageInfo(Constants.QH_PACKAGE, 0).versionCode;
			VERSION = DAO.readSP(this, Constants.SHAREP_KEY_VERSION);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: a saved "5" with installed versionCode 6 shows the welcome page and saves "6";
		// the next launch then matches and goes directly to _next.
		if (!VERSION.equals("" + versionCode)) {
			flag = true;
		}

		if (flag) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		super.onCreate(savedInstanceState);

		String url = getString(R.string.APP_SERVER_LOC);
		
		// A toast reports the versionCode when the configured server address contains one of the
		// listed development hosts.
		if (url.indexOf("http://203.0.113.73:10083") > -1 || url.indexOf("http://192.168.1.196") > -1 || url.indexOf("http://192.168.1.11") > -1) {
			QHToast.show(this, "您正在使用开发版(versionCode:" + versionCode + ")", 3, 3500);
		}

		if (flag) {
			DAO.writeSP(this, Constants.SHAREP_KEY_VERSION, "" + versionCode);
		} else {
			_next();
		}

		setContentView(R.layout.activity_hello);
		if (savedInstanceState == null) {
			qhSelectFragment(new HelloFragment());
		}
	}

	public void _next() {
		Intent intent = null;
		String token = DAO.readSP(this, Constants.SHAREP_KEY_TOKEN);
		// An empty saved token leads to login; finish() keeps this screen off the back stack in
		// both cases.
		if (token.length() == 0) {
			intent = new Intent(this, LoginActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}

		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			_next();
		}

		return false;
	}
}
