/*
 * Finds the databases a WebLogic server at hostIp uses by reading JDBC data source URLs over JMX
 * and turning them into Oracle_server and MS_sql_server discovery lines. discoverDependencyServers
 * reads user:password pairs from an ini file chosen by who. For each pair and port it calls
 * connectToWebLogic, then getJdbcRuntime, then closes the connector; the static connector,
 * connection and service fields carry the session between those calls, so that order matters.
 * parseOracleUrl and parseSqlUrl build the lines and also record each dependency in a second ini
 * file, saving it.
 */
package com.eg;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class WebLogicDependencyServers {

    private String hostIp;
    private ArrayList portNos;
    /**
     * Expected to be Manager or Agent; it picks the ini files that are read and written.
     */
    private String who;

    public WebLogicDependencyServers(String hostIp, ArrayList portNos, String who) {
        this.hostIp = hostIp;
        this.portNos = portNos;
        this.who = who;
    }


    /**
     * Shared by every instance; each successful connect replaces the previous connector, which is
     * closed once its data sources have been read.
     */
    static JMXConnector connector;
    /**
     * Set only by a successful connectToWebLogic and read by getObjectName; a failed connect keeps
     * the earlier value.
     */
    static MBeanServerConnection connection;
    static ObjectName service;


    private boolean connectToWebLogic(String _hostName, int _portNo, String userName, String password) {
        //Variables
        String protocol = "t3";
        int counter = 0;
        String jndiroot = "/jndi/";
        String mserver = "weblogic.management.mbeanservers.domainruntime";
        boolean status = true;
        //Instatiate a JMXServiceURL for the WebLogic Platform
        //MBeanServer
        try {
            JMXServiceURL serviceURL = new JMXServiceURL(protocol, _hostName, _portNo, jndiroot + mserver);
            //Name of the DomainRuntimeService MBean
            service = new ObjectName("com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");

            Hashtable h = new Hashtable();
            h.put(Context.SECURITY_PRINCIPAL, userName);
            h.put(Context.SECURITY_CREDENTIALS, password);
            h.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
            h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
            connector = JMXConnectorFactory.connect(serviceURL, h);
            connection = connector.getMBeanServerConnection();
        } catch (Exception ex) {
            status = false;
        }
        return status;
    }

    /**
     * Reads one attribute through the static connection, so a successful connectToWebLogic must
     * come first.
     */
    private Object getObjectName(javax.management.ObjectName name, String attr) throws javax.management.AttributeNotFoundException, javax.management.InstanceNotFoundException, javax.management.MBeanException, javax.management.ReflectionException, IOException {
        return connection.getAttribute(name, attr);
    }

    /**
     * Walks ServerRuntimes from the DomainRuntimeService, then each server's JDBCServiceRuntime
     * and data source runtimes, then each JDBCSystemResource's JDBCResource and JDBCDriverParams
     * to read Url. An exception anywhere ends the walk, and the URLs gathered so far are returned.
     */
    private ArrayList getJdbcRuntime() {
        ArrayList connPools = null;
        try {

            connPools = new ArrayList();
            //Get the server runtimes from the DomainRuntimeService MBean
            javax.management.ObjectName servers[] = (javax.management.ObjectName[]) (javax.management.ObjectName[]) getObjectName(service, "ServerRuntimes");
            for (int i = 0, length = servers.length; i < length; i++) {
                //retrieve the server name
                String svrName = (String) getObjectName(servers[i], "Name");
                StringBuffer sb = new StringBuffer();
                sb.append("com.bea:Name=");
                sb.append(svrName);
                sb.append(",ServerRuntime=");
                sb.append(svrName);
                sb.append(",Location=");
                sb.append(svrName);
                sb.append(",Type=JDBCServiceRuntime");
                // For server s this is
                // com.bea:Name=s,ServerRuntime=s,Location=s,Type=JDBCServiceRuntime.
                ObjectName jdbcService = new ObjectName(sb.toString());
                javax.management.ObjectName pools[] = (javax.management.ObjectName[]) (javax.management.ObjectName[]) getObjectName(jdbcService, "JDBCDataSourceRuntimeMBeans");
                for (int j = 0, pLength = pools.length; j < pLength; j++) {
                    String resourceNm = (String) getObjectName(pools[j], "Name");
                    StringBuffer sb1 = new StringBuffer();
                    sb1.append("com.bea:Name=");
                    sb1.append(resourceNm);
                    sb1.append(",Type=JDBCSystemResource");
                    // The runtime's name addresses the configuration MBean, e.g.
                    // com.bea:Name=ds,Type=JDBCSystemResource for data source ds.
                    ObjectName resourceName = new ObjectName(sb1.toString());
                    ObjectName resource = (ObjectName) getObjectName(resourceName, "JDBCResource");
                    ObjectName driverParams = (ObjectName) getObjectName(resource, "JDBCDriverParams");
                    String url = (String) getObjectName(driverParams, "Url");
                    if (url != null && url.length() > 0) {
                        connPools.add(url);
                    }
                }
            }
        }
        catch (Exception ex) {
        }
        return connPools;
    }


    /**
     * A who other than Manager or Agent leaves iniFile null, so getValue throws
     * NullPointerException. With two credentials and two ports up to four sessions run, and a
     * database seen in several of them appears in the result more than once.
     */
    public ArrayList discoverDependencyServers() {
        ArrayList result = new ArrayList();
        IniFile iniFile = null;
        if (who.equals("Manager"))
            iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_tests.ini");
        else if (who.equals("Agent"))
            iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_agentTests.ini");

        String jdbcCred = iniFile.getValue("DISCOVERY_CREDENTIAL", "WebLogic_server");
        if (jdbcCred != null && jdbcCred.length() > 0) {
            StringTokenizer credProps = new StringTokenizer(jdbcCred, ",");
            while (credProps.hasMoreTokens()) {
                String propToken = credProps.nextToken();
                // Tokens with no colon past the first character are skipped. The split is at the
                // first colon, so admin:a:b gives user admin and password a:b.
                if (propToken != null && propToken.indexOf(":") > 0) {
                    String userName = propToken.substring(0, propToken.indexOf(":"));
                    String password = propToken.substring(propToken.indexOf(":") + 1);
                    for (int i = 0; i < portNos.size(); i++) {
                        boolean status = connectToWebLogic(hostIp, ((Integer) portNos.get(i)).intValue(), userName, password);
                        if (status) {
                            ArrayList urls = getJdbcRuntime();
                            try {
                                // Closed right after the read, before any parsing; close errors
                                // are ignored.
                                connector.close();
                            } catch (IOException ex) {
                            }
                            if (urls != null && urls.size() > 0) {
                                for (int j = 0; j < urls.size(); j++) {
                                    // Lowercasing makes the tests case-insensitive. oracle is
                                    // checked before sql, and each parser gets the WebLogic port
                                    // the URL was read from.
                                    String url = ((String) urls.get(j)).toLowerCase();
                                    if (url.indexOf("oracle") > 0) {
                                        String oracleUrl = parseOracleUrl(url, ((Integer) portNos.get(i)).intValue());
                                        // Both parsers return null when the URL fits none of their
                                        // patterns, and that null is still added.
                                        result.add(oracleUrl);
                                    } else if (url.indexOf("sql") > 0) {
                                        String msSqlUrl = parseSqlUrl(url, ((Integer) portNos.get(i)).intValue());
                                        result.add(msSqlUrl);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private String parseSqlUrl(String url, int port) {

        String sql = null;
        IniFile myfile = null;
        if (who.equals("Agent"))
            myfile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_discover.ini", true);
        else if (who.equals("Manager"))
            myfile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_topology.ini", true);

        if ((url.indexOf("sqlserver") > 0 || url.indexOf("microsoft") > 0) && url.indexOf(":", url.indexOf("://") + 3) > 0) {
            url = url.substring(url.indexOf("://") + 3);
            String host = url.substring(0, url.indexOf(":"));
            String port1 = url.substring(url.indexOf(":") + 1);
            if (port1.indexOf("/") > 0) {
                port1 = port1.substring(0, port1.indexOf("/"));
            } else if (port1.indexOf(";") > 0) {
                port1 = port1.substring(0, port1.indexOf(";"));
            }
            sql = "MS_sql_server:" + host + ":" + port1 + "=" + "MS_sql_server" + "," + host + "," + host + "," + port1 + "," + "no";
            // Stored under hostIp followed by _DEPENDENCY_COMPONENTS, linking
            // MS_sql_server:host:port to WebLogic_server:hostIp:port; the file is saved whether or
            // not anything was set.
            myfile.setValue(hostIp + "_DEPENDENCY_COMPONENTS", "MS_sql_server:" + host + ":" + port1, "WebLogic_server:" + hostIp + ":" + port);
        }
        myfile.saveFile();
        return sql;
    }

    private String parseOracleUrl(String url, int port) {
        String oracleUrl = null;
        IniFile myfile = null;
        if (who.equals("Agent"))
            myfile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_discover.ini", true);
        else if (who.equals("Manager"))
            myfile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_topology.ini", true);

        if (url.indexOf("@") > 0) {
            url = url.substring(url.indexOf("@") + 1);
            if (url.startsWith("//"))
                url = url.substring(2);
            String host = null;
            String port1 = null;
            String sid = null;
            // Descriptor form: host, port and sid each run up to the next ')' after their own
            // marker.
            if (url.indexOf("address") > 0 || url.indexOf("protocol") > 0) {
                //check manually for address and port
                String test = url;
                host = test.substring(test.indexOf("host=") + 5, test.indexOf(")", test.indexOf("host=")));
                test = test.substring(test.indexOf("port=") + 5);
                port1 = test.substring(0, test.indexOf(")"));
                test = test.substring(test.indexOf("sid=") + 4);
                sid = test.substring(0, test.indexOf(")"));
            } else if (url.indexOf("/") > 0) {
                host = url.substring(0, url.indexOf(":"));
                port1 = url.substring(url.indexOf(":") + 1, url.indexOf("/"));
                sid = url.substring(url.indexOf("/") + 1);

            } else if (url.indexOf(":") > 0) {
                StringTokenizer st = new StringTokenizer(url, ":");
                // Only exactly three colon-separated parts are used; otherwise host, port1 and sid
                // stay null.
                if (st.countTokens() == 3) {
                    host = st.nextToken();
                    port1 = st.nextToken();
                    sid = st.nextToken();
                }
            }
            // A host that is not four dot-separated parts is resolved to its address, keeping the
            // name if lookup fails.
            StringTokenizer token = new StringTokenizer(host, ".");
            if (token.countTokens() != 4) {// host name doesnt contain ipaddr
                try {
                    host = InetAddress.getByName(host).getHostAddress();
                }
                catch (Exception ioe) {
                }
            }
            // Adds sid as a sixth value, e.g. Oracle_server:A:1521=Oracle_server,A,A,1521,no,orcl
            // for resolved host A; the link is recorded as in parseSqlUrl.
            oracleUrl = "Oracle_server:" + host + ":" + port1 + "=" + "Oracle_server" + "," + host + "," + host + "," + port1 + "," + "no" + "," + sid;
            myfile.setValue(hostIp + "_DEPENDENCY_COMPONENTS", "Oracle_server:" + host + ":" + port1, "WebLogic_server:" + hostIp + ":" + port);
        }
        myfile.saveFile();
        return oracleUrl;
    }

}
