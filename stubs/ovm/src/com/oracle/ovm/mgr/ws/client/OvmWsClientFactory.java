// Stand-in for the Oracle VM Manager web-services client (not served): only what OracleVMDiscovery calls.
package com.oracle.ovm.mgr.ws.client;

/** Gives a client; every kind asked for speaks HTTP with XML bodies under /ovm/core/wsapi/rest. */
public class OvmWsClientFactory {
	public static OvmWsClient getOvmWsClient(String kind) {
		return new OvmWsHttpClient();
	}
}
