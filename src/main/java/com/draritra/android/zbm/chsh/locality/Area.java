package com.draritra.android.zbm.chsh.locality;

/**
 * 地区（省、市、区）
 */
public class Area {
}
