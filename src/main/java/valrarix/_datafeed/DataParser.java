package valrarix._datafeed;

import java.util.ArrayList;

/**
 * For segmented feeds, parse receives the reassembled data, joined in segment index order.
 */
public abstract class DataParser {
	
	/**
	 * Parse feed data and broadcast the results.
	 * 
	 * @param data Raw feed data.
	 * @param listeners Send broadcasts to this list of DataFeedListeners.
	 */
	public abstract void parse(String data, ArrayList<DataFeedListener> listeners);
}
