package com.eg;

/**
 * Thresholds from eg_thresholds.ini, where each section is a test holding its thresholds.
 */
public class EgThresholdInfo extends EgConfigInfo {
	private String thresholdsFile;

	public EgThresholdInfo(String entity) {
		super(entity);
		thresholdsFile = getThresholdsFile(entity);
	}

	/** The tests that have a section in eg_thresholds.ini. */
	public String[] getAllTests() {
		return new IniFile(thresholdsFile).getSubjects();
	}

	/**
	 * The ini thresholds of a measure, in the test's section: key <host>:<port>:<infoPrefix+info>:<measure>,
	 * or <measure> for every descriptor, value <min>,<max> with each part a "low/medium/high" triple
	 * ("-" where unset). Returned as {measure, min, max, infoPrefix+info}; null when none is set.
	 */
	public String[] getThresholdAttributes(String test, String measure, String host, String port, String infoPrefix, String info) {
		IniFile ini = new IniFile(thresholdsFile);
		String fullInfo = infoPrefix + info;
		String value = ini.getValue(test, host + ":" + port + ":" + fullInfo + ":" + measure);
		// The descriptor-specific key wins, and the plain measure key is only a fallback; a blank
		// value counts as unset.
		if (value == null || value.trim().length() == 0) value = ini.getValue(test, measure);
		if (value == null || value.trim().length() == 0) return null;
		// The -1 limit keeps a trailing empty part, so "1/2/3," gives max "". A value with no
		// comma also gives max "".
		String[] limits = value.split(",", -1);
		return new String[] { measure, limits[0].trim(), limits.length > 1 ? limits[1].trim() : "", fullInfo };
	}

	/** True when the test's section holds thresholds for this descriptor (keys <host>:<port>:<infoPrefix+info>:<measure>). */
	public boolean isThreshReadFromIni(String test, String host, String port, String infoPrefix, String info) {
		// The trailing colon stops info "db" from matching keys for "db2".
		String prefix = host + ":" + port + ":" + infoPrefix + info + ":";
		String[] keys = new IniFile(thresholdsFile).getVariables(test);
		for (int i = 0; keys != null && i < keys.length; i++) {
			if (keys[i].startsWith(prefix)) return true;
		}
		return false;
	}
}
