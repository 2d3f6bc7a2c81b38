/*
 * Earnings record whose time, head, name and money strings are fixed at construction. A head
 * bitmap can be attached later through setHeadimg.
 */
package com.draritra.android.zbm.chsh.refresh;

import android.graphics.Bitmap;

/**
 * 收益记录，headimg 为已处理好的圆形头像，未设置时为 null
 */
public class RevenueMessage {
	private String time;
	private String head;
	private String name;
	private String money;
	private Bitmap headimg;

	public RevenueMessage(String time, String head, String name, String money) {
		this.time = time;
		this.head = head;
		this.name = name;
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public String getHead() {
		return head;
	}

	public String getName() {
		return name;
	}

	public String getMoney() {
		return money;
	}

	public Bitmap getHeadimg() {
		return headimg;
	}

	/**
	 * headimg is the only field that can change after construction.
	 */
	public void setHeadimg(Bitmap headimg) {
		this.headimg = headimg;
	}
}
