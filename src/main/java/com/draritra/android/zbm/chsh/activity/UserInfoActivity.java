/*
 * Shows UserCenterFragment inside the main layout and exposes two distinct public request codes, 1
 * and 2, for photo results.
 */
package com.draritra.android.zbm.chsh.activity;

import android.os.Bundle;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHActivity;
import com.draritra.android.zbm.chsh.fragment.UserCenterFragment;

public class UserInfoActivity extends QHActivity {
	public static final int REQUEST_PHOTO_CODE_LIB = 1;
	public static final int REQUEST_PHOTO_CODE_CAMERA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		qhSelectFragment(new UserCenterFragment());
	}

}
