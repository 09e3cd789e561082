package com.zenrero;

import com.eg.EgConfigInfo;
import com.eg.EgUtils;
import com.eg.IniFile;

import java.util.List;

/**
 * A monitor user, from a section named after the user in manager/config/eg_users.ini:
 *   AllComponents=yes        the role gives access to every component
 *   Servers=Type:host:port,...    components assigned to the user
 *   VMs=vm1,vm2              virtual machines assigned to the user
 *   VMServers=Type:host:port,...  the components those virtual machines are monitored as
 */
public class User {
	private String userId;

	public User(String userId) {
		this.userId = userId;
	}

	/**
	 * Tokens are split on ",", with empty tokens dropped, duplicates removed and each token
	 * trimmed. A new IniFile is built for every call.
	 */
	private List list(String key) {
		return EgUtils.egTokenizer(new IniFile(EgConfigInfo.egMgrConfigDir + "eg_users.ini").getValue(userId, key), ",", false, true, true);
	}

	public UserRole getUserRole() {
		// Only "yes" or "true", in any case, grants every component; any other value does not.
		String all = new IniFile(EgConfigInfo.egMgrConfigDir + "eg_users.ini").getValue(userId, "AllComponents").trim();
		return new UserRole(all.equalsIgnoreCase("yes") || all.equalsIgnoreCase("true"));
	}

	/** The assigned components ("Type:host:port"); with withVMServers those of the assigned VMs too. Null when none. */
	public List getServers(boolean withVMServers) {
		List servers = list("Servers");
		// VM servers are appended after the user's own; a component in both lists appears twice.
		if (withVMServers) servers.addAll(getOnlyVMServers());
		// An empty list becomes null, so callers test for null, not size.
		return servers.isEmpty() ? null : servers;
	}

	public List getOnlyVMs() {
		return list("VMs");
	}

	public List getOnlyVMServers() {
		return list("VMServers");
	}

	/** True when the user has virtual machines but no components assigned. */
	public boolean isOnlyVMAssigned() {
		return list("Servers").isEmpty() && !getOnlyVMs().isEmpty();
	}
}
