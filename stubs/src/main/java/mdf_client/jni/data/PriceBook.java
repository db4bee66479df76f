/*
 * Stand-in for the market data feed's native client library: the tick file's replay hands on no
 * PriceBook, so it holds nothing.
 */
package mdf_client.jni.data;

public class PriceBook {
}
