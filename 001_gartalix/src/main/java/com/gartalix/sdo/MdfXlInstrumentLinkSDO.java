/*
 * Pairs a symbol with its linkedSymbol as two String properties; both start null and setters store
 * arguments unchanged.
 */
package com.gartalix.sdo;

public class MdfXlInstrumentLinkSDO {
	private String symbol;
	private String linkedSymbol;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getLinkedSymbol() {
		return linkedSymbol;
	}

	public void setLinkedSymbol(String linkedSymbol) {
		this.linkedSymbol = linkedSymbol;
	}
}
