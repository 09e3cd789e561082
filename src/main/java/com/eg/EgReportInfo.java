package com.eg;

/** The report settings of manager/config/eg_report.ini. */
public class EgReportInfo {
	private IniFile reportIni;

	public EgReportInfo(String entity) {
		reportIni = new IniFile(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egReportConfigFile);
	}

	/** The value, or null when the key is not set. */
	public String getValue(String section, String key) {
		// All lookups go through the one IniFile made at construction.
		return reportIni.getValue(section, key);
	}
}
