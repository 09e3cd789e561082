package com.eg;

import java.io.FileWriter;
import java.io.PrintWriter;

/** The trend manager's log: manager/logs/trend_log, written when trendLog is on. */
public class EgTrendManager {
	public static boolean trendLog = false;

	public static synchronized void logToTrendFile(String level, String entity, String msg) {
		// Opens in append mode and closes after each line; synchronized keeps lines from
		// concurrent callers whole. trendLog is not checked here.
		try (PrintWriter out = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/manager/logs/trend_log", true))) {
			out.println(new EgDateInfo().egetDate(false) + level + " " + entity + " " + msg);
		} catch (Exception e) {
			System.err.println("Cannot log into file trend_log");
		}
	}
}
