/*
 * A QHJob whose run and wechatShare(int) methods have empty bodies, so calling either does
 * nothing.
 */
package com.draritra.android.zbm.chsh.job;

import com.draritra.android.zbm.chsh.base.QHJob;

public class WeiboJob extends QHJob{

	public void wechatShare(int flag) {
	}

	@Override
	public void run() {
	}

}
