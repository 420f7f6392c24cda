package valrarix._market;

/**
 * Market's log: messages are written only at the level set with Market.setLogLevel.
 */
class MarketUtility
{
    static int logLevel = Market.LOG_SILENT;

    static class Log
    {
        static void d(String tag, String message)
        {
            if (logLevel >= Market.LOG_DEBUG)
            {
                android.util.Log.d(tag, message);
            }
        }
    }
}
