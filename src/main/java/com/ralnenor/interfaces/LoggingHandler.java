package com.ralnenor.interfaces;

/**
 * Receives every line the library logs, with its android.util.Log priority.
 */
public interface LoggingHandler {
	/**
	 * priority takes the android.util.Log levels, e.g. Log.ERROR is 6.
	 */
	void log(int priority, String message);
}
