// Stand-in for the Oracle VM Manager web-services client (not served): only what OracleVMDiscovery calls.
package com.oracle.ovm.mgr.ws.model;

/** An Oracle VM server: name, run state (RUNNING, STOPPED, ...) and management address. */
public class Server {
	private final String name;
	private final String serverRunState;
	private final String ipAddress;

	public Server(String name, String serverRunState, String ipAddress) {
		this.name = name;
		this.serverRunState = serverRunState;
		this.ipAddress = ipAddress;
	}

	public String getName() {
		return name;
	}

	public String getServerRunState() {
		return serverRunState;
	}

	public String getIpAddress() {
		return ipAddress;
	}
}
