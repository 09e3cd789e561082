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

	/**
	 * Each call builds a new IniFile, so nothing is cached here between calls.
	 */
	private IniFile getIni() {
		return new IniFile(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egManagerConfigFile);
	}

	public boolean isPrimaryManager() {
		String v = getIni().getValue("MANAGER_SETTINGS", "PrimaryManager").trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes");
	}

	/** The other managers of the cluster: the names in [OTHER_MANAGERS]. */
	public java.util.ArrayList getOtherManagers() {
		java.util.ArrayList managers = new java.util.ArrayList();
		String[] names = getIni().getVariables("OTHER_MANAGERS");
		// A null name list gives an empty list, never null.
		for (int i = 0; names != null && i < names.length; i++) managers.add(names[i]);
		return managers;
	}

	/** The details of another manager: its [OTHER_MANAGERS] line in the form EgManagerObject.getManagerObject reads; null when missing. */
	public EgManagerInfo getManagerlInfo(String manager) {
		// An entry with fewer than 11 fields gives null; a URL without "/final" throws instead.
		return EgManagerObject.getManagerObject(getIni().getValue("OTHER_MANAGERS", manager));
	}
}
