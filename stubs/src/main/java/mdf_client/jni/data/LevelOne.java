/*
 * Stand-in for the market data feed's native client library: one LevelOne update, as the tick
 * file's replay hands it on.
 */
package mdf_client.jni.data;

public class LevelOne {
	public static class Price {
		public float price;

		Price(float price) {
			this.price = price;
		}
	}

	public String symbol;
	private String tm;
	private float previousClose, open, close, low, high;
	private Price bestBid, bestAsk;
	private long cumShares;
	private double cumVol;

	public LevelOne(String symbol, String tm, float previousClose, float open, float close, float low,
			float high, float bid, float ask, long cumShares, double cumVol) {
		this.symbol = symbol;
		this.tm = tm;
		this.previousClose = previousClose;
		this.open = open;
		this.close = close;
		this.low = low;
		this.high = high;
		this.bestBid = new Price(bid);
		this.bestAsk = new Price(ask);
		this.cumShares = cumShares;
		this.cumVol = cumVol;
	}

	public String getSymbol() { return symbol; }
	public String getTm() { return tm; }
	public float getPreviousClose() { return previousClose; }
	public float getOpen() { return open; }
	public float getClose() { return close; }
	public float getLow() { return low; }
	public float getHigh() { return high; }
	public Price getBestBid() { return bestBid; }
	public Price getBestAsk() { return bestAsk; }
	public long getCumShares() { return cumShares; }
	public double getCumVol() { return cumVol; }
}
