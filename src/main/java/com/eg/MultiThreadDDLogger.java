package com.eg;

/**
 * Log of the multi-threaded detailed-diagnosis insertion: lines go to the manager's error log.
 */
public class MultiThreadDDLogger {
	private static final EgConfigInfo log = new EgConfigInfo("manager");

	public static void logToErrorFile(String level, String source, String msg) {
		log.logToErrorFile(level, source, msg);
	}
}
