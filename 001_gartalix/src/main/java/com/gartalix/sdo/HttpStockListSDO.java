/*
 * Carries one stock-list record as seventeen String properties, each with a getter and setter that
 * read or assign the field directly. Nothing is converted or validated, so prices, volumes and
 * flags stay as the text they were set with, and any parsing is left to the code that reads them.
 */
package com.gartalix.sdo;

public class HttpStockListSDO {
	/**
	 * Each field is null until its setter runs, and setters store the argument as given, including
	 * null or an empty string.
	 */
	private String MARKET_CODE;
	private String TRADE_CODE;
	private String CNAME;
	private String ENAME;
	private String ISIN;
	private String SEDOL;
	private String CRNCY;
	private String STAMP_DUTY_FLAG;
	private String CUSIP;
	private String EXCHG_ID;
	/**
	 * CLOSE_PRICE through CAPITALIZATION hold numbers as strings, so a blank or malformed value is
	 * kept unchanged here and only fails when a reader parses it.
	 */
	private String CLOSE_PRICE;
	private String EQY_FLOAT;
	private String VOLUME_AVG_6M;
	private String VOLUME_AVG_30D;
	private String CAPITALIZATION;
	private String BLG_CODE;
	private String PX_ROUND_LOT_SIZE;
	public String getMARKET_CODE() {
		return MARKET_CODE;
	}
	/**
	 * Setter parameters drop the underscores and lower-case the first letter, e.g. mARKETCODE, so
	 * the plain assignment reaches the field without needing this.
	 */
	public void setMARKET_CODE(String mARKETCODE) {
		MARKET_CODE = mARKETCODE;
	}
	public String getTRADE_CODE() {
		return TRADE_CODE;
	}
	public void setTRADE_CODE(String tRADECODE) {
		TRADE_CODE = tRADECODE;
	}
	public String getCNAME() {
		return CNAME;
	}
	public void setCNAME(String cNAME) {
		CNAME = cNAME;
	}
	public String getENAME() {
		return ENAME;
	}
	public void setENAME(String eNAME) {
		ENAME = eNAME;
	}
	public String getISIN() {
		return ISIN;
	}
	public void setISIN(String iSIN) {
		ISIN = iSIN;
	}
	public String getSEDOL() {
		return SEDOL;
	}
	public void setSEDOL(String sEDOL) {
		SEDOL = sEDOL;
	}
	public String getCRNCY() {
		return CRNCY;
	}
	public void setCRNCY(String cRNCY) {
		CRNCY = cRNCY;
	}
	public String getSTAMP_DUTY_FLAG() {
		return STAMP_DUTY_FLAG;
	}
	public void setSTAMP_DUTY_FLAG(String sTAMPDUTYFLAG) {
		STAMP_DUTY_FLAG = sTAMPDUTYFLAG;
	}
	public String getCUSIP() {
		return CUSIP;
	}
	public void setCUSIP(String cUSIP) {
		CUSIP = cUSIP;
	}
	public String getEXCHG_ID() {
		return EXCHG_ID;
	}
	public void setEXCHG_ID(String eXCHGID) {
		EXCHG_ID = eXCHGID;
	}
	public String getCLOSE_PRICE() {
		return CLOSE_PRICE;
	}
	public void setCLOSE_PRICE(String cLOSEPRICE) {
		CLOSE_PRICE = cLOSEPRICE;
	}
	public String getEQY_FLOAT() {
		return EQY_FLOAT;
	}
	public void setEQY_FLOAT(String eQYFLOAT) {
		EQY_FLOAT = eQYFLOAT;
	}
	public String getVOLUME_AVG_6M() {
		return VOLUME_AVG_6M;
	}
	public void setVOLUME_AVG_6M(String vOLUMEAVG_6M) {
		VOLUME_AVG_6M = vOLUMEAVG_6M;
	}
	public String getVOLUME_AVG_30D() {
		return VOLUME_AVG_30D;
	}
	public void setVOLUME_AVG_30D(String vOLUMEAVG_30D) {
		VOLUME_AVG_30D = vOLUMEAVG_30D;
	}
	public String getCAPITALIZATION() {
		return CAPITALIZATION;
	}
	public void setCAPITALIZATION(String cAPITALIZATION) {
		CAPITALIZATION = cAPITALIZATION;
	}
	public String getBLG_CODE() {
		return BLG_CODE;
	}
	public void setBLG_CODE(String bLGCODE) {
		BLG_CODE = bLGCODE;
	}
	public String getPX_ROUND_LOT_SIZE() {
		return PX_ROUND_LOT_SIZE;
	}
	public void setPX_ROUND_LOT_SIZE(String pXROUNDLOTSIZE) {
		PX_ROUND_LOT_SIZE = pXROUNDLOTSIZE;
	}
}
