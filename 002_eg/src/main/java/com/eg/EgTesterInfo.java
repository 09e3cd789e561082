package com.eg;

import java.util.ArrayList;

/** Test settings of eg_tests.ini (manager or agent config). */
public class EgTesterInfo {
	private IniFile testsIni;

	public EgTesterInfo(String entity) {
		String dir = "agent".equals(entity) ? EgConfigInfo.egAgentConfigDir : EgConfigInfo.egMgrConfigDir;
		testsIni = new IniFile(dir + EgConfigInfo.egTestConfigFile);
	}

	/** The tests that keep no _trend table: [TREND] DisabledTests, a comma list. */
	public ArrayList getDisabledTrendTests() {
		return EgUtils.egTokenizer(testsIni.getValue("TREND", "DisabledTests"), ",", false, true, true);
	}
}
