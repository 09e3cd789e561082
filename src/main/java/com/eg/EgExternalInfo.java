package com.eg;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Which agents serve which hosts, from eg_external.ini:
 *   [INTERNAL_AGENTS]     <host>=<agent that runs on or for the host>
 *   [INTERNAL_AGENT_MAP]  <agent>=<name the agent reports as>
 *   [REMOTE_AGENTS]       <host>=<remote agent monitoring the host>
 *   [EXTERNAL_AGENTS]     <host>=<external agent>,<external agent>...
 */
public class EgExternalInfo extends EgConfigInfo {
	private static final String internalSection = "INTERNAL_AGENTS";
	private static final String internalMapSection = "INTERNAL_AGENT_MAP";
	private static final String remoteSection = "REMOTE_AGENTS";
	private static final String externalSection = "EXTERNAL_AGENTS";

	private IniFile extFilePtr;

	/**
	 * The file is read once here. Later edits are seen only by new instances.
	 */
	public EgExternalInfo(String entity) {
		super(entity);
		extFilePtr = new IniFile(getExternalFile(entity));
	}

	/**
	 * Items are trimmed and blanks dropped: " a, ,b" gives ["a", "b"].
	 */
	private static String[] split(String list) {
		ArrayList items = new ArrayList();
		for (String item : list.split(",")) {
			if (item.trim().length() > 0) items.add(item.trim());
		}
		return (String[]) items.toArray(new String[0]);
	}

	public Hashtable getInternalAgentMap() {
		Hashtable map = new Hashtable();
		for (String agent : extFilePtr.getVariables(internalMapSection)) {
			map.put(agent, extFilePtr.getValue(internalMapSection, agent));
		}
		return map;
	}

	public boolean isRemoteBased(String host) {
		// A host with an empty REMOTE_AGENTS value counts as not remote based.
		return extFilePtr.getValue(remoteSection, host).length() > 0;
	}

	public String getRemoteAgentForHost(String host) {
		return extFilePtr.getValue(remoteSection, host);
	}

	/** The internal agent of the host, or null when it has none. */
	public String getAgentFor(String host) {
		String agent = extFilePtr.getValue(internalSection, host);
		// An empty value becomes null here, unlike getRemoteAgentForHost, which returns it as is.
		return agent.length() > 0 ? agent : null;
	}

	public boolean hasExternalAgent(String host) {
		return getExternalAgentsForHost(host).length > 0;
	}

	public String[] getExternalAgentsForHost(String host) {
		return split(extFilePtr.getValue(externalSection, host));
	}

	/** Every external agent named for any host, each once; null when there is none. */
	public String[] getAllExternalAgents() {
		ArrayList agents = new ArrayList();
		for (String host : extFilePtr.getVariables(externalSection)) {
			for (String agent : getExternalAgentsForHost(host)) {
				// Agents keep the order in which they are first seen, and each is listed once even
				// when several hosts name it.
				if (!agents.contains(agent)) agents.add(agent);
			}
		}
		// Callers must handle null rather than an empty array.
		return agents.isEmpty() ? null : (String[]) agents.toArray(new String[0]);
	}
}
