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
}
