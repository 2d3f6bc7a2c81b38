/*
 * Holds a factory's name, address and id. They are set once in the constructor and then only read
 * through getters.
 */
package com.draritra.android.zbm.chsh.refresh;

/**
 * 厂家
 */
public class FactoryMessage {
	private String fname;
	private String faddr;
	private String fid;

	public FactoryMessage(String fname, String faddr, String fid) {
		this.fname = fname;
		this.faddr = faddr;
		this.fid = fid;
	}

	public String getFname() {
		return fname;
	}

	public String getFaddr() {
		return faddr;
	}

	public String getFid() {
		return fid;
	}
}
