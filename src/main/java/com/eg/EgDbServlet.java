package com.eg;

/** The manager's database servlet side: its messages go to the manager error log. */
public class EgDbServlet {
	/**
	 * A new EgConfigInfo for "manager" is built on every call, so nothing is kept between
	 * messages.
	 */
	public static void logToErrorFile(String severity, String entity, String msg) {
		new EgConfigInfo("manager").logToErrorFile(severity, entity, msg);
	}
}
