package com.eg;

import java.io.File;
import java.util.ArrayList;

/**
 * Tester settings from the role's eg_tests.ini (manager/config or agent/config).
 */
public class EgTesterInfo extends EgConfigInfo {
	private String testsFile;

	public EgTesterInfo(String entity) {
		super(entity);
		testsFile = getTestsFile(entity);
	}

	/**
	 * How many lines of a web server's response body the web server discovery reads for product
	 * markers: [DISCOVERY_SETTINGS] WebServerDiscoveryContentSize, 50 when unset or not a number.
	 */
	public int getWebServerDiscoveryContentSize() {
		// A missing eg_tests.ini gives 50 without opening it; an absent, blank or non-numeric
		// value also ends at 50 through the catch.
		if (!new File(testsFile).exists())
			return 50;
		try {
			return Integer.parseInt(new IniFile(testsFile).getValue("DISCOVERY_SETTINGS", "WebServerDiscoveryContentSize").trim());
		} catch (Exception e) {
			return 50;
		}
	}

	/** The tests that keep no _trend table: [TREND] DisabledTests, a comma list. */
	public ArrayList getDisabledTrendTests() {
		// Entries are trimmed, and empty or repeated ones are dropped, so " a, ,a" gives just "a";
		// a null value gives an empty list.
		return EgUtils.egTokenizer(new IniFile(testsFile).getValue("TREND", "DisabledTests"), ",", false, true, true);
	}

	/** The tests whose thresholds are global (read from eg_thresholds.ini): [THRESHOLDS] GlobalThresholdTests, a comma list. */
	public ArrayList getGlobalThresholds() {
		// Split with the same rules as getDisabledTrendTests.
		return EgUtils.egTokenizer(new IniFile(testsFile).getValue("THRESHOLDS", "GlobalThresholdTests"), ",", false, true, true);
	}
}
