package com.draritra.android.zbm.chsh.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

public class QHFragment extends Fragment {

	/**
	 * Pads the screen's root by the status bar's height when its window draws under a translucent
	 * status bar, so the shared header stays below it.
	 */
	public void fitHeader(View root) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		int flags = activity.getWindow().getAttributes().flags;
		if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
			return;
		}
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			root.setPadding(root.getPaddingLeft(), getResources().getDimensionPixelSize(id),
					root.getPaddingRight(), root.getPaddingBottom());
		}
	}

	/**
	 * Shows the server's error text in a dialog, stronger than a toast. Nothing is shown once the
	 * screen has gone.
	 */
	public static void errorPick(Activity activity, String errorMsg) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setMessage(errorMsg).setPositiveButton("确定", null).show();
	}

	public void errorPick(String errorMsg) {
		errorPick(getActivity(), errorMsg);
	}
}
