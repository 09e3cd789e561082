// Stand-in for the Oracle VM Manager web-services client (not served): only what OracleVMDiscovery calls.
package com.oracle.ovm.mgr.ws.model;

import java.util.List;

/** A server pool: its name and the ids of its servers. */
public class ServerPool {
	private final String name;
	private final List serverIds;

	public ServerPool(String name, List serverIds) {
		this.name = name;
		this.serverIds = serverIds;
	}

	public String getName() {
		return name;
	}

	public List getServerIds() {
		return serverIds;
	}
}
