package com.eg;

/**
 * This manager's role in a cluster, from [MANAGER_SETTINGS] PrimaryManager in
 * manager/config/eg_managers.ini (true or yes: the primary manager).
 */
public class EgManagersIniForManager {
	private static final EgManagersIniForManager instance = new EgManagersIniForManager();

	public static EgManagersIniForManager getInstance() {
		return instance;
	}

	private IniFile getIni() {
		return new IniFile(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egManagerConfigFile);
	}

	public boolean isPrimaryManager() {
		String v = getIni().getValue("MANAGER_SETTINGS", "PrimaryManager").trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes");
	}
}
