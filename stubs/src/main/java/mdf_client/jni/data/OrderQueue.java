/*
 * Stand-in for the market data feed's native client library: the tick file's replay hands on no
 * OrderQueue, so it holds nothing.
 */
package mdf_client.jni.data;

public class OrderQueue {
}
