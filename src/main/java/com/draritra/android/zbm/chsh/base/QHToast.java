package com.draritra.android.zbm.chsh.base;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public final class QHToast {

	private QHToast() {
	}

	/**
	 * Shows text for durationMs milliseconds. type is the caller's kind of message; every kind
	 * shows alike. A null context (a screen that has gone) shows nothing.
	 */
	public static void show(Context ctx, String text, int type, int durationMs) {
		if (ctx == null) {
			return;
		}
		final Toast toast = Toast.makeText(ctx, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
		new Handler(ctx.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, durationMs);
	}
}
