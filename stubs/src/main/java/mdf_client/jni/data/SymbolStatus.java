/*
 * Stand-in for the market data feed's native client library: a symbol's trading status, as the
 * tick file's replay hands it on.
 */
package mdf_client.jni.data;

public class SymbolStatus {
	public static class Status {
		private String type, status, startTime, endTime;

		public Status(String type, String status, String startTime, String endTime) {
			this.type = type;
			this.status = status;
			this.startTime = startTime;
			this.endTime = endTime;
		}

		public String getType() { return type; }
		public String getStatus() { return status; }
		public String getStartTime() { return startTime; }
		public String getEndTime() { return endTime; }
	}

	private String exch, symbol;
	private Status status;

	public SymbolStatus(String exch, String symbol, Status status) {
		this.exch = exch;
		this.symbol = symbol;
		this.status = status;
	}

	public String getExch() { return exch; }
	public String getSymbol() { return symbol; }
	public Status getStatus() { return status; }
}
