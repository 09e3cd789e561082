package com.eg;

/**
 * The manager watchdog's (EgCheckManager) state kept between its runs, in [RECOVER] of
 * eg_recover.ini in the manager (or agent) config folder: how often in a row it restarted the
 * manager (ManagerRestartCtr), alerted that the database is down (DbAlertCtr) or that the manager
 * cannot reach it (ManagerToDbCtr), and when (epoch ms, LastBkpTime) and how often (seconds,
 * BkpInterval) the configuration is backed up.
 */
public class EgRecoverInfo {
	private static final String section = "RECOVER";
	private String recoverFile;

	public EgRecoverInfo(String who) {
		// Any value other than "agent", including null, selects the manager folder.
		recoverFile = ("agent".equals(who) ? EgConfigInfo.egAgentConfigDir : EgConfigInfo.egMgrConfigDir) + "eg_recover.ini";
	}

	private String get(String key) {
		// Every get reads the file again, so values written by another process are seen.
		return new IniFile(recoverFile).getValue(section, key);
	}

	private void set(String key, String value) {
		IniFile ini = new IniFile(recoverFile, true);
		ini.setValue(section, key, value);
		// Each setter saves at once; n setters mean n separate rewrites of the file. Counters are
		// kept as text, and callers parse them.
		ini.saveFile();
	}

	public String getManagerRestartCtr() {
		return get("ManagerRestartCtr");
	}

	public void setManagerRestartCtr(String value) {
		set("ManagerRestartCtr", value);
	}

	public String getDbAlertCtr() {
		return get("DbAlertCtr");
	}

	public void setDbAlertCtr(String value) {
		set("DbAlertCtr", value);
	}

	public String getManagerToDbCtr() {
		return get("ManagerToDbCtr");
	}

	public void setManagerToDbCtr(String value) {
		set("ManagerToDbCtr", value);
	}

	public String getLastBkpTime() {
		return get("LastBkpTime");
	}

	public void setLastBkpTime(String value) {
		set("LastBkpTime", value);
	}

	public String getBkpInterval() {
		return get("BkpInterval");
	}

	public void setBkpInterval(String value) {
		set("BkpInterval", value);
	}
}
