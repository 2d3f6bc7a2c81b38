/*
 * An immutable holder of one day's statistics as three strings (date, value and amount), set once
 * in the constructor and read through getters.
 */
package com.draritra.android.zbm.chsh.refresh;

/**
 * 数据统计的一天：日期、统计值和金额
 */
public class DataStatMessage {
	private String time;
	private String right;
	private String money;

	public DataStatMessage(String time, String right, String money) {
		this.time = time;
		this.right = right;
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public String getRight() {
		return right;
	}

	public String getMoney() {
		return money;
	}
}
