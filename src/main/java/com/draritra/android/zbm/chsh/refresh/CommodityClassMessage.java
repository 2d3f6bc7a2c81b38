/*
 * An immutable pair of a category's display name and its id, both strings set once through the
 * constructor.
 */
package com.draritra.android.zbm.chsh.refresh;

/**
 * 商品分类
 */
public class CommodityClassMessage {
	private String classname;
	private String classid;

	public CommodityClassMessage(String classname, String classid) {
		this.classname = classname;
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public String getClassid() {
		return classid;
	}
}
