package com.eg;

/**
 * Settings of the multi-threaded detailed-diagnosis insertion that can change while the manager
 * runs, read from [MULTITHREAD_DD_INSERT_SETTINGS] in eg_services.ini.
 */
public class MultiThreadDDConfigTask {
	private static final String servicesIni = EgInstallInfo.getInstallDir() + "/manager/config/eg_services.ini";

	/** MultiThreadDDLog=yes (or true) writes the insert pool's progress to the manager's error log. */
	public static boolean isMultiThreadDDLogEnabled() {
		String value = new IniFile(servicesIni).getValue("MULTITHREAD_DD_INSERT_SETTINGS", "MultiThreadDDLog").trim();
		return value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
	}
}
