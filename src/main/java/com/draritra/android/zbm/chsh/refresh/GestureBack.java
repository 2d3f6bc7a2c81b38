/*
 * Finishes the given activity on a rightward fling of at least 100dp that is more than twice as
 * wide as it is tall. Every other fling is left unhandled.
 */
package com.draritra.android.zbm.chsh.refresh;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 手势返回：从左向右快速滑动时关闭页面
 */
public class GestureBack extends GestureDetector.SimpleOnGestureListener {

	private Activity activity;
	private float minDistance;

	public GestureBack(Activity activity, Context context) {
		this.activity = activity;
		// 至少滑动 100dp
		minDistance = 100 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 没有收到按下事件时 e1 为 null
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// At density 3 minDistance is 300px. With dx 400 and dy 150 the page finishes; with dy 250
		// it does not, because 400 is not above 500.
		if (dx > minDistance && Math.abs(dx) > Math.abs(dy) * 2) {
			activity.finish();
			return true;
		}
		return false;
	}
}
