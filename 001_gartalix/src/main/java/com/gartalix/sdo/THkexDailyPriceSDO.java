/*
 * Carries one symbol's daily price row: the trade date and symbol, then previous close, open,
 * close, low, high, bid and ask prices as floats, turnover volume as a long and turnover amount as
 * a double. Only setters are shown, so values come in through them alone. A field that is never
 * set keeps its Java default: null for the date and symbol, 0 for the numbers.
 */
package com.gartalix.sdo;

import java.util.Date;

/**
 * Holds one daily price update of a symbol, typed as the feed's LevelOne getters return.
 */
public class THkexDailyPriceSDO {
	private Date transDate;
	private String symbol;
	private float preClosePrice;
	private float openPrice;
	private float closePrice;
	private float lowPrice;
	private float highPrice;
	private float bidprice;
	private float askprice;
	private long turnoverVol;
	private double turnoverAmount;

	public void setTransDate(Date transDate) {
		this.transDate = transDate;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public void setPreClosePrice(float preClosePrice) {
		this.preClosePrice = preClosePrice;
	}
	public void setOpenPrice(float openPrice) {
		this.openPrice = openPrice;
	}
	public void setClosePrice(float closePrice) {
		this.closePrice = closePrice;
	}
	public void setLowPrice(float lowPrice) {
		this.lowPrice = lowPrice;
	}
	public void setHighPrice(float highPrice) {
		this.highPrice = highPrice;
	}
	public void setBidprice(float bidprice) {
		this.bidprice = bidprice;
	}
	public void setAskprice(float askprice) {
		this.askprice = askprice;
	}
	public void setTurnoverVol(long turnoverVol) {
		this.turnoverVol = turnoverVol;
	}
	public void setTurnoverAmount(double turnoverAmount) {
		this.turnoverAmount = turnoverAmount;
	}
}
