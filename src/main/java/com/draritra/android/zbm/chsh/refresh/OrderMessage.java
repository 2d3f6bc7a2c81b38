/*
 * Mutable holder for one order's fields, filled either by the ten-argument constructor or by
 * setters on an empty instance. Every field is a String except status and the list of raw Maps.
 * Nothing is checked or copied: the list passed in is the list returned by getCtlist.
 */
package com.draritra.android.zbm.chsh.refresh;

import java.util.List;
import java.util.Map;

public class OrderMessage {

	private String orderid;
	private String farmaddress;
	private String farmname;
	private String farmphone;
	private String vetname;
	private String state;
	private String ctnum;
	private String total;
	/**
	 * The Maps are raw types, so this class fixes neither their keys nor their value types;
	 * readers must cast.
	 */
	private List<Map> ctlist;
	/**
	 * Kept apart from the string state field; this class ties the two together in no way.
	 */
	private int status;
	public OrderMessage(){}
	/**
	 * Arguments are stored as given, nulls included; orderid comes first in the list but is
	 * assigned last.
	 */
	public OrderMessage(String orderid,String farmaddress, String farmname,
			String farmphone, String vetname, String state, String ctnum,
			String total,List<Map> ctlist ,int status) {
		this.farmaddress = farmaddress;
		this.farmname = farmname;
		this.farmphone = farmphone;
		this.vetname = vetname;
		this.state = state;
		this.ctnum = ctnum;
		this.total = total;
		this.ctlist= ctlist;
		this.status = status;
		
		this.orderid = orderid;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getFarmaddress() {
		return farmaddress;
	}

	public void setFarmaddress(String farmaddress) {
		this.farmaddress = farmaddress;
	}

	public String getFarmname() {
		return farmname;
	}

	public void setFarmname(String farmname) {
		this.farmname = farmname;
	}

	public String getFarmphone() {
		return farmphone;
	}

	public void setFarmphone(String farmphone) {
		this.farmphone = farmphone;
	}

	public String getVetname() {
		return vetname;
	}

	public void setVetname(String vetname) {
		this.vetname = vetname;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCtnum() {
		return ctnum;
	}

	public void setCtnum(String ctnum) {
		this.ctnum = ctnum;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<Map> getCtlist() {
		return ctlist;
	}

	public void setCtlist(List<Map> ctlist) {
		this.ctlist = ctlist;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
