// Stand-in for the Oracle VM Manager web-services client (not served): only what OracleVMDiscovery calls.
package com.oracle.ovm.mgr.ws.client;

import com.oracle.ovm.mgr.ws.model.Server;
import com.oracle.ovm.mgr.ws.model.ServerPool;

import java.util.List;
import java.util.Locale;

/** A session with an Oracle VM Manager. */
public interface OvmWsClient {
	void setDialect(String dialect);

	void initialize(String host, String port, boolean ssl) throws Exception;

	void login(String user, String password, Locale locale) throws Exception;

	List<ServerPool> serverPoolGetAll() throws Exception;

	List<Server> serverGetListById(List ids) throws Exception;

	void logout() throws Exception;
}
