package com.draritra.android.zbm.chsh.base;

/**
 * Base of every job: each runs on its own thread and reports to a handler.
 */
public abstract class QHJob implements Runnable {
	/**
	 * 0 means new, 1 means running and 2 means closed. Set on the UI thread, read by the job's own.
	 */
	protected volatile int jobState = 0;
}
