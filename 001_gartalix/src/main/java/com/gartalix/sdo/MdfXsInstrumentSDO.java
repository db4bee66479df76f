/*
 * Holds one instrument's attributes: identifiers and names as strings, three dates as
 * java.util.Date, a round lot as Integer, and a set of flags kept as strings. Getters and setters
 * read and assign the fields directly, with no checks or copying.
 */
package com.gartalix.sdo;

import java.util.Date;

public class MdfXsInstrumentSDO {
	/**
	 * Date setters keep the caller's Date object itself and getters return that same object, so
	 * calling setTime on it from outside changes the value held here.
	 */
	private Date exDate;
	private String symbol;
	/**
	 * roundLot is an Integer that stays null until set; unboxing it into an int before then throws
	 * NullPointerException.
	 */
	private Integer roundLot;
	private String shortName;
	private String currency;
	/**
	 * Each field ending in Flag is a plain string, not a boolean; any value, including null, is
	 * stored as given, and how it is compared is up to the reader.
	 */
	private String testFlag;
	private String listStatus;
	/**
	 * listDate and delistDate are separate fields with no ordering check, so a delistDate earlier
	 * than listDate is accepted.
	 */
	private Date listDate;
	private Date delistDate;
	private String isin;
	private String stockType;
	private String suspendFlag;
	private String dummyFlag;
	private String shortSellFlag;
	private String stampDutyFlag;
	private String ccassFlag;
	private String intradayShortSellFlag;
	public Date getExDate() {
		return exDate;
	}
	public void setExDate(Date exDate) {
		this.exDate = exDate;
	}
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public Integer getRoundLot() {
		return roundLot;
	}
	public void setRoundLot(Integer roundLot) {
		this.roundLot = roundLot;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getTestFlag() {
		return testFlag;
	}
	public void setTestFlag(String testFlag) {
		this.testFlag = testFlag;
	}
	public String getListStatus() {
		return listStatus;
	}
	public void setListStatus(String listStatus) {
		this.listStatus = listStatus;
	}
	public Date getListDate() {
		return listDate;
	}
	public void setListDate(Date listDate) {
		this.listDate = listDate;
	}
	public Date getDelistDate() {
		return delistDate;
	}
	public void setDelistDate(Date delistDate) {
		this.delistDate = delistDate;
	}
	public String getIsin() {
		return isin;
	}
	public void setIsin(String isin) {
		this.isin = isin;
	}
	public String getStockType() {
		return stockType;
	}
	public void setStockType(String stockType) {
		this.stockType = stockType;
	}
	public String getSuspendFlag() {
		return suspendFlag;
	}
	public void setSuspendFlag(String suspendFlag) {
		this.suspendFlag = suspendFlag;
	}
	public String getDummyFlag() {
		return dummyFlag;
	}
	public void setDummyFlag(String dummyFlag) {
		this.dummyFlag = dummyFlag;
	}
	public String getShortSellFlag() {
		return shortSellFlag;
	}
	public void setShortSellFlag(String shortSellFlag) {
		this.shortSellFlag = shortSellFlag;
	}
	public String getStampDutyFlag() {
		return stampDutyFlag;
	}
	public void setStampDutyFlag(String stampDutyFlag) {
		this.stampDutyFlag = stampDutyFlag;
	}
	public String getCcassFlag() {
		return ccassFlag;
	}
	public void setCcassFlag(String ccassFlag) {
		this.ccassFlag = ccassFlag;
	}
	public String getIntradayShortSellFlag() {
		return intradayShortSellFlag;
	}
	public void setIntradayShortSellFlag(String intradayShortSellFlag) {
		this.intradayShortSellFlag = intradayShortSellFlag;
	}
}
