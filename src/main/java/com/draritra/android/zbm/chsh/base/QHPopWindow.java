/*
 * A static helper that builds and shows a two-button AlertDialog at once; the caller's listener
 * runs only when the positive button is tapped.
 */
package com.draritra.android.zbm.chsh.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class QHPopWindow {

	public interface EnterOnClickListener {
		void enter();
	}

	/**
	 * A confirm popup showing message: OK runs l.enter(), cancel only closes it.
	 */
	public static void initPopuptWindow(String message, Activity activity, final EnterOnClickListener l) {
		// The activity must still be able to show a dialog. The listener l is called on the UI
		// thread, and a null l would fail only when OK is tapped.
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						l.enter();
					}
				}).setNegativeButton("取消", null).show();
	}
}
