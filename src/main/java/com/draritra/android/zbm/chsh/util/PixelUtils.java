/*
 * Converts dp to pixels using the display density and rounds to the nearest pixel. For example,
 * 10dp at density 1.5 gives 15.5, which becomes 15.
 */
package com.draritra.android.zbm.chsh.util;

import android.content.Context;

public class PixelUtils {

	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
