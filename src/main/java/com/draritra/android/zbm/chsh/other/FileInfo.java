/*
 * Plain holder for a file's name, path and last-modified time, which FileOrderByCreatetime sorts
 * on.
 */
package com.draritra.android.zbm.chsh.other;

/*******************************************************************************
 * 文件信息类
 * 
 */
public class FileInfo {
	public String fileName = "";
	public String path = "";
	public long lastModified;
}
