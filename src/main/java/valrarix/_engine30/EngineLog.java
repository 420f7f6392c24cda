package valrarix._engine30;

/**
 * The engine's log under another name; it writes through Logger.
 */
public class EngineLog {
	public static void log(String message) {
		Logger.log(message);
	}
}
