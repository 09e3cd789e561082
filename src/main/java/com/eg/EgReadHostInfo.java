package com.eg;

/**
 * Where the manager's own web application answers, from [ZENRERO MANAGER] of the manager's
 * eg_setup.ini: ManagerIP, ManagerPort and isSSL (1: HTTPS).
 */
public class EgReadHostInfo {
	/** {host, port, ssl}; null when the host or the port is not set. */
	public String[] getHostInfo() {
		IniFile setup = new IniFile(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egSetupFile);
		String host = setup.getValue("ZENRERO MANAGER", "ManagerIP").trim();
		String port = setup.getValue("ZENRERO MANAGER", "ManagerPort").trim();
		// Returns null rather than a partial triple, so callers need only check the array.
		if (host.length() == 0 || port.length() == 0) return null;
		// isSSL is passed on trimmed but not converted.
		return new String[] { host, port, setup.getValue("ZENRERO MANAGER", "isSSL").trim() };
	}
}
