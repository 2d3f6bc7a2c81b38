/*
 * Sleeps the calling thread. An interrupt is printed and swallowed, which leaves the thread's
 * interrupt flag cleared.
 */
package com.draritra.android.zbm.chsh.util;

public class ThreadTool {

	/**
	 * 线程休眠，被打断时直接返回
	 */
	public static void sleepy(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
