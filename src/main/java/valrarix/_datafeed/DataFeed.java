package valrarix._datafeed;

import android.util.SparseArray;

/**
 * Static registry that maps feed IDs to retriever and parser classes. Both maps use the same
 * feedType key, and registering an ID again replaces the earlier pair.
 */
public class DataFeed {
	// Bundle keys
	public static final String KEY_FEED_ID = "feed_id";
	public static final String KEY_DATA = "data";
	public static final String KEY_DATA_RETRIEVER_CLASS_NAME = "data_retriever_class_name";
	public static final String KEY_DATA_RETRIEVER_ID = "data_retriever_id";
	public static final String KEY_FILTER = "filter";
	public static final String KEY_SUBSCRIPTION_ID = "subscription_id";
	public static final String KEY_DATA_SEGMENTS_ID = "data_segments_id";
	public static final String KEY_DATA_SEGMENT_INDEX = "data_segment_index";
	public static final String KEY_DATA_SEGMENT_COUNT = "data_segment_count";
	public static final String KEY_FEED_REFRESH = "feed_refresh";
	
	public static final int DATA_FEED_DATA_SIZE_CHARS = 10000;
	
	/**
	 * Message codes shared by DataFeedHandler and DataFeedService, so each value must stay
	 * distinct.
	 */
	public static final int MSG_SUBSCRIBE = 0;
	public static final int MSG_UNSUBSCRIBE = 1;
	public static final int MSG_SUBSCRIBE_SUCCESS = 2;
	public static final int MSG_SUBSCRIBE_FAILURE = 3;
	public static final int MSG_UNSUBSCRIBE_SUCCESS = 4;
	public static final int MSG_UNSUBSCRIBE_FAILURE = 5;
	public static final int MSG_FEED_DATA = 6;
	
	/**
	 * DataFeedHandler ignores feed data whose feed ID is not above this value.
	 */
	public static final int FEED_ID_INVALID = 0;
	
	private static final SparseArray<Class<? extends DataParser>> parserTypes = new SparseArray<Class<? extends DataParser>>();
	private static final SparseArray<Class<? extends DataRetriever>> retrieverTypes = new SparseArray<Class<? extends DataRetriever>>();
	
	/**
	 * Add a DataRetriever/DataParser pair. DataParsers are used to convert 
	 * data received from the DataRetriever to objects usable by applications.
	 * @param feedType ID for the new data feed. 
	 * IDs MUST begin from 1. 0 is reserved for FEED_ID_INVALID.
	 * @param dataRetrieverClass You should pass the class object of a class that implements DataRetriever.
	 * This class will be used to fetch the remote data. 
	 * The class must provide a default constructor, since newInstance() will be used. 
	 * @param dataParserClass You should pass the class object of a class that extends DataParser.
	 * This class will be used to interpret the remote data. 
	 */
	public static void register(int feedType, Class<? extends DataRetriever> dataRetrieverClass, Class<? extends DataParser> dataParserClass) {
		parserTypes.put(feedType, dataParserClass);
		retrieverTypes.put(feedType, dataRetrieverClass);
	}
	
	protected static Class<? extends DataParser> getDataParserClass(int feedType) {
		return parserTypes.get(feedType);
	}
	
	protected static Class<? extends DataRetriever> getDataRetrieverClass(int feedType) {
		return retrieverTypes.get(feedType);
	}
	
	/**
	 * Returns null when feedType was never registered or the parser class cannot be instantiated,
	 * for example when it has no public no-argument constructor. Each call creates a new parser
	 * instance.
	 */
	protected static DataParser getDataParser(int feedType) {
		DataParser parser = null;
		
		try {
			Class<? extends DataParser> parserClass = parserTypes.get(feedType);
			parser = parserClass.newInstance();
		} catch (Exception e) {
			
		}
		
		return parser;
	}
}
