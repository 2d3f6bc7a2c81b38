/*
 * Bean for one information message and its per-user entry, with every field a String. The only
 * constructor fills all the fields, and getters and setters read or replace them.
 */
package com.draritra.android.zbm.chsh.refresh;

public class InfoMessage
{
	/**
	 * 状态
	 */
	private String QTNSTATUS;

	/**
	 * The status is stored as the text given; nothing here parses or checks it.
	 */
	public String getQTNSTATUS()
	{
		return QTNSTATUS;
	}

	public void setQTNSTATUS(String qTNSTATUS)
	{
		QTNSTATUS = qTNSTATUS;
	}

	/**
	 * QTSUSERINFORMATIONID is declared further down; Java resolves fields regardless of where they
	 * are declared.
	 */
	public String getQTSUSERINFORMATIONID()
	{
		return QTSUSERINFORMATIONID;
	}

	public void setQTSUSERINFORMATIONID(String qTSUSERINFORMATIONID)
	{
		QTSUSERINFORMATIONID = qTSUSERINFORMATIONID;
	}

	/**
	 * 信息id
	 */
	private String QTSINFORMATIONID;
	/**
	 * 信息类型
	 */
	private String QTNINFORMATIONTYPE;
	/**
	 * 信息标题
	 */
	private String QTSINFORMATIONTITLE;
	/**
	 * 信息时间
	 */
	private String QTDINFORMATIONTIME;
	/**
	 * 信息内容
	 */
	private String QTSINFORMATIONCONTENT;
	/**
	 * 用户信息ID
	 */
	private String QTSUSERINFORMATIONID;

	public String getQTSINFORMATIONID()
	{
		return QTSINFORMATIONID;
	}

	public void setQTSINFORMATIONID(String qTSINFORMATIONID)
	{
		QTSINFORMATIONID = qTSINFORMATIONID;
	}

	public String getQTNINFORMATIONTYPE()
	{
		return QTNINFORMATIONTYPE;
	}

	public void setQTNINFORMATIONTYPE(String qTNINFORMATIONTYPE)
	{
		QTNINFORMATIONTYPE = qTNINFORMATIONTYPE;
	}

	public String getQTSINFORMATIONTITLE()
	{
		return QTSINFORMATIONTITLE;
	}

	public void setQTSINFORMATIONTITLE(String qTSINFORMATIONTITLE)
	{
		QTSINFORMATIONTITLE = qTSINFORMATIONTITLE;
	}

	public String getQTDINFORMATIONTIME()
	{
		return QTDINFORMATIONTIME;
	}

	public void setQTDINFORMATIONTIME(String qTDINFORMATIONTIME)
	{
		QTDINFORMATIONTIME = qTDINFORMATIONTIME;
	}

	public String getQTSINFORMATIONCONTENT()
	{
		return QTSINFORMATIONCONTENT;
	}

	public void setQTSINFORMATIONCONTENT(String qTSINFORMATIONCONTENT)
	{
		QTSINFORMATIONCONTENT = qTSINFORMATIONCONTENT;
	}

	/**
	 * This is the only constructor, so every instance is created with all seven values. Status is
	 * passed sixth although it is the first field declared, and the user information id comes
	 * last.
	 */
	public InfoMessage(String qTSINFORMATIONID, String qTNINFORMATIONTYPE,
			String qTSINFORMATIONTITLE, String qTDINFORMATIONTIME,
			String qTSINFORMATIONCONTENT, String qTNSTATUS,
			String qTSUSERINFORMATIONID)
	{
		super();
		QTSINFORMATIONID = qTSINFORMATIONID;
		QTNINFORMATIONTYPE = qTNINFORMATIONTYPE;
		QTSINFORMATIONTITLE = qTSINFORMATIONTITLE;
		QTDINFORMATIONTIME = qTDINFORMATIONTIME;
		QTSINFORMATIONCONTENT = qTSINFORMATIONCONTENT;
		QTNSTATUS = qTNSTATUS;
		QTSUSERINFORMATIONID = qTSUSERINFORMATIONID;
	}

}
