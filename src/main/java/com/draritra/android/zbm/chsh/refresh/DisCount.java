/*
 * Bean for one promotion record taken from the nested data of a server response, with a plain
 * getter and setter for every field; the times are kept as unparsed strings.
 */
package com.draritra.android.zbm.chsh.refresh;

/**
 * 方便data下面的data数据
 *
 */
public class DisCount {
	
	/**
	 * 促销ID
	 */
	private String QTSDISCOUNTID;
	/**
	 * 厂家ID
	 */
	private String QTSFACTORYID;
	/**
	 * 经销商ID
	 */
	private String QTSDISTRIBUTORID; 
	/**
	 * 促销类型
	 */
	private int QTNDISCOUNTTYPE;                   
	/**
	 * 促销标题
	 */
	private String QTSDISCOUNTTITLE;                   
	
	/**
	 * 促销模式
	 */
	 
	private int QTNDISCOUNTMODE;                 
	/**
	 * 促销开始时间
	 */
	private String QTDDISCOUNTBEGIN;                 
	/**
	 * 促销结束时间
	 */
	private String QTDDISCOUNTEND;                  
	/**
	 * 促销折扣
	 */
	 
	private Double QTNDISCOUNT;                 
	/**
	 * 促销状态
	 */
	private int QTNDISCOUNTSTATUS;
	/**
	 * 促销添加时间
	 */
	private String QTDDISCOUNTADDTIME;
	
	/**
	 * 产品ID
	 */
	private String QTSPRODUCTID;
	//积分
	private int QTNDISCOUNTPOINT;
	 
	
	
	 
	 
	
	/**
	 * Points default to 0 when never set, because the field is a primitive int.
	 */
	public int getQTNDISCOUNTPOINT()
	{
		return QTNDISCOUNTPOINT;
	}
	public void setQTNDISCOUNTPOINT(int qTNDISCOUNTPOINT)
	{
		QTNDISCOUNTPOINT = qTNDISCOUNTPOINT;
	}
	public String getQTDDISCOUNTADDTIME()
	{
		return QTDDISCOUNTADDTIME;
	}
	public void setQTDDISCOUNTADDTIME(String qTDDISCOUNTADDTIME)
	{
		QTDDISCOUNTADDTIME = qTDDISCOUNTADDTIME;
	}
	/**
	 * Leaves every String field and the Double discount null and the int fields 0; setters fill
	 * them in afterwards.
	 */
	public DisCount (){}
	/**
	 * Sets nine of the thirteen fields; the promotion, factory and product ids stay null and the
	 * points stay 0. The argument order differs from the field order: type comes after status, and
	 * the discount comes last.
	 */
	public DisCount(String qTSDISCOUNTTITLE, String qTDDISCOUNTBEGIN,
			String qTDDISCOUNTEND, int qTNDISCOUNTMODE,
			int qTNDISCOUNTSTATUS, int qTNDISCOUNTTYPE,String qTDDISCOUNTADDTIME,String QTSDISTRIBUTORID,Double QTNDISCOUNT)
	{
		super();
		QTSDISCOUNTTITLE = qTSDISCOUNTTITLE;
		QTDDISCOUNTBEGIN = qTDDISCOUNTBEGIN;
		QTDDISCOUNTEND = qTDDISCOUNTEND;
		QTNDISCOUNTMODE = qTNDISCOUNTMODE;
		QTNDISCOUNTSTATUS = qTNDISCOUNTSTATUS;
		QTDDISCOUNTADDTIME = qTDDISCOUNTADDTIME;
		// The distributor id and discount parameters share the field names exactly, so without
		// this. they would assign to themselves.
		this.QTSDISTRIBUTORID=QTSDISTRIBUTORID;
		this.QTNDISCOUNT=QTNDISCOUNT;
		this.QTNDISCOUNTTYPE=qTNDISCOUNTTYPE;
	}
	public String getQTSDISCOUNTID()
	{
		return QTSDISCOUNTID;
	}
	public void setQTSDISCOUNTID(String qTSDISCOUNTID)
	{
		QTSDISCOUNTID = qTSDISCOUNTID;
	}
	public String getQTSFACTORYID()
	{
		return QTSFACTORYID;
	}
	public void setQTSFACTORYID(String qTSFACTORYID)
	{
		QTSFACTORYID = qTSFACTORYID;
	}
	 
	public String getQTSDISTRIBUTORID()
	{
		return QTSDISTRIBUTORID;
	}
	public void setQTSDISTRIBUTORID(String qTSDISTRIBUTORID)
	{
		 QTSDISTRIBUTORID = qTSDISTRIBUTORID;
	}
	 
	/**
	 * Type and mode are plain ints with no range check, so any value is stored as given.
	 */
	public int getQTNDISCOUNTTYPE()
	{
		return QTNDISCOUNTTYPE;
	}
	public void setQTNDISCOUNTTYPE(int qTNDISCOUNTTYPE)
	{
		QTNDISCOUNTTYPE = qTNDISCOUNTTYPE;
	}
	public String getQTSDISCOUNTTITLE()
	{
		return QTSDISCOUNTTITLE;
	}
	public void setQTSDISCOUNTTITLE(String qTSDISCOUNTTITLE)
	{
		QTSDISCOUNTTITLE = qTSDISCOUNTTITLE;
	}
	public int getQTNDISCOUNTMODE()
	{
		return QTNDISCOUNTMODE;
	}
	public void setQTNDISCOUNTMODE(int qTNDISCOUNTMODE)
	{
		QTNDISCOUNTMODE = qTNDISCOUNTMODE;
	}
	public String getQTDDISCOUNTBEGIN()
	{
		return QTDDISCOUNTBEGIN;
	}
	public void setQTDDISCOUNTBEGIN(String qTDDISCOUNTBEGIN)
	{
		QTDDISCOUNTBEGIN = qTDDISCOUNTBEGIN;
	}
	public String getQTDDISCOUNTEND()
	{
		return QTDDISCOUNTEND;
	}
	public void setQTDDISCOUNTEND(String qTDDISCOUNTEND)
	{
		QTDDISCOUNTEND = qTDDISCOUNTEND;
	}
	
	/**
	 * Returns the boxed Double, which is null unless it was set; unboxing it into a double would
	 * then throw NullPointerException.
	 */
	public Double getQTNDISCOUNT()
	{
		return QTNDISCOUNT;
	}
	public void setQTNDISCOUNT(Double qTNDISCOUNT)
	{
		 QTNDISCOUNT = qTNDISCOUNT;
	}
	public int getQTNDISCOUNTSTATUS()
	{
		return QTNDISCOUNTSTATUS;
	}
	public void setQTNDISCOUNTSTATUS(int qTNDISCOUNTSTATUS)
	{
		QTNDISCOUNTSTATUS = qTNDISCOUNTSTATUS;
	}
	public String getQTSPRODUCTID()
	{
		return QTSPRODUCTID;
	}
	public void setQTSPRODUCTID(String qTSPRODUCTID)
	{
		QTSPRODUCTID = qTSPRODUCTID;
	}
	
	
}
