/*
 * Stand-in for the market data feed's native client library (mdf_client.jni), which can't be had
 * here. It replays a tick file to the subclass's handlers instead of reaching the tick server.
 */
package mdf_client.jni;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import mdf_client.jni.data.LevelOne;
import mdf_client.jni.data.MktSysMsg;
import mdf_client.jni.data.OrderQueue;
import mdf_client.jni.data.PriceBook;
import mdf_client.jni.data.SymbolStatus;

/**
 * The config is a properties file: "ticks" names the tick file, relative to the working
 * directory, and "delay" the pause between two ticks in ms. A tick line is either a LevelOne
 * update "symbol,tm,previousClose,open,close,low,high,bid,ask,cumShares,cumVol" (tm in ms since
 * midnight) or a status "STATUS,exch,symbol,type,status,startTime,endTime".
 */
public class TickFactory {
	private volatile int connected = 0;
	private volatile int error = 0;
	private final List<String> subscriptions = new ArrayList<String>();

	/**
	 * Replays the tick file and returns once it ends: 1, or 0 when the config or the tick file
	 * can't be read.
	 */
	public int connect(String config) {
		Properties props = new Properties();
		long delay;
		BufferedReader reader;
		try (InputStream is = new FileInputStream(config)) {
			props.load(is);
			delay = Long.parseLong(props.getProperty("delay", "0").trim());
			reader = new BufferedReader(new FileReader(props.getProperty("ticks", "").trim()));
		} catch (IOException | NumberFormatException e) {
			return 0;
		}
		connected = 1;
		try {
			String line;
			int lineNumber = 0;
			while (connected == 1 && (line = reader.readLine()) != null) {
				lineNumber++;
				if (line.trim().isEmpty()) {
					continue;
				}
				if (!dispatch(line.split(",", -1))) {
					error = 1;
					onErrorHappen(lineNumber);
				}
				if (delay > 0) {
					Thread.sleep(delay);
				}
			}
			reader.close();
		} catch (IOException | InterruptedException e) {
			error = 1;
		}
		connected = 0;
		return 1;
	}

	private boolean dispatch(String[] f) {
		try {
			if (f.length == 7 && f[0].equals("STATUS")) {
				onSymbolStatus(new SymbolStatus(f[1], f[2], new SymbolStatus.Status(f[3], f[4], f[5], f[6])));
				return true;
			}
			if (f.length == 11) {
				Long.parseLong(f[1]);
				onLevelOne(new LevelOne(f[0], f[1], Float.parseFloat(f[2]), Float.parseFloat(f[3]),
						Float.parseFloat(f[4]), Float.parseFloat(f[5]), Float.parseFloat(f[6]),
						Float.parseFloat(f[7]), Float.parseFloat(f[8]), Long.parseLong(f[9]),
						Double.parseDouble(f[10])));
				return true;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return false;
	}

	public int hasConnected() {
		return connected;
	}

	public int isError() {
		return error;
	}

	public void subscribeSymbol(String[] symbols, String exch) {
		for (String symbol : symbols) {
			subscriptions.add(exch + ":" + symbol);
		}
	}

	public void shutdown() {
		connected = 0;
	}

	public void onLevelOne(LevelOne levelOne) {
	}

	public void onPriceBook(PriceBook priceBook) {
	}

	public void onOrderQueue(OrderQueue orderQueue) {
	}

	public void onMktSysMsg(MktSysMsg mktSysMsg) {
	}

	public void onSymbolStatus(SymbolStatus symbolStatus) {
	}

	public void onErrorHappen(int errNum) {
	}
}
