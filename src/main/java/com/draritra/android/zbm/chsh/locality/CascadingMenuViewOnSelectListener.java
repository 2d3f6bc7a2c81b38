/*
 * Implementers receive the Area picked in the cascading province and city menu through getValue.
 */
package com.draritra.android.zbm.chsh.locality;

/*************************************************************************
/* Description : 地址省市联动回调方法
/* 
/*************************************************************************/
public interface CascadingMenuViewOnSelectListener {
	public void getValue(Area areaValue);
}
