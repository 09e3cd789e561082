/*
 * Discovers database server instances and returns them as text lines of the form "key=fields",
 * after a format header. startTest parses a fixed-order option string and then takes one of two
 * paths. It either probes the given ports with timed socket checks, or, in agent-discovery mode,
 * inspects the local machine. On Windows it uses WMIC, registry queries and PowerShell cluster
 * cmdlets; on Linux it uses package queries plus the services and config files. Agent-discovery
 * runs are throttled by the static lastRuntime. They also fill the static ht_ClusterNodeMap and
 * AgentDiscoveryHelper.ht_testConfigParams with owner-node lists and per-instance settings that
 * other code reads.
 */
package com.eg;

import com.zenrero.util.EgUtilities;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * An instance holds the arguments parsed by startTest and the current probe thread, while
 * lastRuntime and ht_ClusterNodeMap are static and so shared by every instance in the JVM.
 */
public class MSSQLDiscovery {
    String hostName;
    String serverType;
    String hostIp;
    /**
     * Ports from the -port option, split on ':'; startTest fills this before the probe loop reads
     * it.
     */
    int[] portNos;
    /**
     * Holds the one-line reply returned when the port value is "NULL".
     */
    String[] output;
    /**
     * Probe thread of the doesSocketExist call in progress; set to null when that probe runs out
     * of time.
     */
    HelperThread ph;
    /**
     * Budget from -timeout that doesSocketExist compares against the sum of its waits.
     */
    int timeOut;
    EgDateInfo dateInfo = new EgDateInfo();
    /**
     * End time of the last finished agent-discovery run. It is static so the five-minute throttle
     * holds across instances, and its initial zero lets the first run proceed.
     */
    public static long lastRuntime = 0;
    /**
     * Set when the object is built, not when startTest is called, so the throttle measures from
     * construction time.
     */
    public long currentRuntime = System.currentTimeMillis();
    /**
     * Maps cluster keys to lists of owner-node entries; replaced by a fresh table at the start of
     * each agent run that passes the throttle.
     */
    public static Hashtable ht_ClusterNodeMap = new Hashtable();

    /**
     * Runs one discovery with a fixed argument string and prints each returned line. Because the
     * server type is not MS_sql_server and no agent flag is passed, the result holds just the
     * format header.
     */
    public static void main(String[] args) {
        MSSQLDiscovery t = new MSSQLDiscovery();
        String argum1 = "-timeout 2000 -server Atg_server -hostIp 192.168.10.28 -hostName mf -port 1494";
        String[] res = t.startTest(argum1);
        for (int i = 0; i < res.length; i++)
            System.out.println(res[i]);

    }

    /**
     * Options must come in this exact order, each followed by one value: -timeout, -server,
     * -hostIp, -hostName, -port, then optionally -fromAgentDiscovery, -isPortBased,
     * -isNonPortBased and -isDependencyBased. A wrong option name prints a message and returns
     * null. A missing token makes StringTokenizer throw NoSuchElementException, and a non-numeric
     * timeout or port throws NumberFormatException.
     */
    public String[] startTest(String args) {
        // The optional flag values start as "false" and keep that value when the trailing options
        // are absent.
        String fromAgentPortDiscovery = "false";
        String isPortBased = "false";
        String isNonPortBased = "false";
        String isDependencyBased = "false";
        String hostName;
        // 1 selects port probing; it becomes 0 when -fromAgentDiscovery is "true", which selects
        // local inspection instead.
        int isPassive = 1;

        // Lower-cased so the Windows test further down can match on "win" without caring about
        // case.
        String os = System.getProperty("os.name").toLowerCase();

        EgUtilities utilities = EgUtilities.createInstance();

        StringTokenizer tok = new StringTokenizer(args, " ");
        // Counted before any token is consumed. The five mandatory pairs make 10 tokens, and a
        // full set of optional pairs brings the count to 18; the optional block below requires
        // more than 12.
        int noOfTokens = tok.countTokens();
        if (tok.nextToken().equals("-timeout"))
            timeOut = Integer.parseInt(tok.nextToken());
        else {
            System.out.println("please pass the proper argument");
            return null;
        }
        if (tok.nextToken().equals("-server"))
            serverType = new String(tok.nextToken());
        else {
            System.out.println("please pass the proper argument");
            return null;
        }
        if (new String(tok.nextToken()).equals("-hostIp"))
            hostIp = new String(tok.nextToken());
        else {
            System.out.println("please pass the proper argument");
            return null;
        }

        if (new String(tok.nextToken()).equals("-hostName"))
            hostName = new String(tok.nextToken());
        else {
            System.out.println("please pass the proper argument");
            return null;
        }

        if (new String(tok.nextToken()).equals("-port")) {
            String portNoString = tok.nextToken();
            // A port of "NULL" in any case only asks for the format line, so nothing is probed or
            // inspected.
            if (portNoString.equalsIgnoreCase("NULL")) {
                output = new String[1];
                output[0] = "Format:name=serverType,hostIp,hostName,portNo";
                return output;
            }

            // For example "1433:1434" gives portNos {1433, 1434}; each piece is trimmed before
            // parsing, and a value without ':' gives a single-element array.
            if (portNoString.indexOf(":") != -1) {
                StringTokenizer portTok = new StringTokenizer(portNoString, ":");
                int m = portTok.countTokens();
                portNos = new int[m];
                for (int p = 0; p < m; p++)
                    portNos[p] = Integer.parseInt(portTok.nextToken().trim());
            } else {
                portNos = new int[1];
                portNos[0] = Integer.parseInt(portNoString.trim());
            }

            // More than 12 tokens means optional flags were passed, and then all four must follow
            // in order. A wrong name returns null and a missing value throws.
            if (tok.hasMoreTokens() && noOfTokens > 12) {
                if (!new String(tok.nextToken()).equals("-fromAgentDiscovery")) {
                    System.out.println("please pass the proper argument");
                    return null;
                }
                fromAgentPortDiscovery = new String(tok.nextToken());
                if (!(new String(tok.nextToken())).equals("-isPortBased")) {
                    System.out.println("please pass the proper argument");
                    return null;
                } else
                    isPortBased = new String(tok.nextToken());
                if (!(new String(tok.nextToken())).equals("-isNonPortBased")) {
                    System.out.println("please pass the proper argument");
                    return null;
                } else
                    isNonPortBased = new String(tok.nextToken());
                if (!(new String(tok.nextToken())).equals("-isDependencyBased")) {
                    System.out.println("please pass the proper argument");
                    return null;
                } else
                    isDependencyBased = new String(tok.nextToken());
            }

            // Only the exact lower-case value "true" switches to agent discovery; "TRUE" or "yes"
            // leave passive mode on.
            if (fromAgentPortDiscovery != null && fromAgentPortDiscovery.equals("true")) {
                isPassive = 0;
            }

            // The header always comes first, so a successful call returns at least one line.
            ArrayList<String> aList = new ArrayList<String>();
            aList.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");

            boolean isPortAlive = false;
            // Probing happens only in passive mode and only for the server type MS_sql_server,
            // matched ignoring case. Other server types in passive mode return just the header.
            if (isPassive != 0 && portNos != null && portNos.length > 0 && serverType.equalsIgnoreCase("MS_sql_server")) {

                for (int i = 0; i < portNos.length; i++) {
                    if (!isPortAlive) {
                        // Each reachable port adds its own line. For example, type MS_sql_server,
                        // host name db1 and port 1433 give
                        // "MS_sql_server:db1:1433=MS_sql_server,<hostIp>,db1,1433,no".
                        if (doesSocketExist(hostIp, portNos[i])) {
                            aList.add(serverType + ":" + hostName + ":" + portNos[i] + "=" + serverType + "," + hostIp + "," + hostName + "," + portNos[i] + "," + "no");
                        }
                    }
                }
            } else if (fromAgentPortDiscovery != null && fromAgentPortDiscovery.equals("true")) {
                // Agent discovery runs at most once per 300000 ms, which is five minutes, per JVM.
                // Inside that window the call returns null, the same value used for argument
                // errors.
                if (currentRuntime - lastRuntime < 300000)
                    return null;

                String addr = "";
                new AgentDiscoveryHelper();

                int clustered = 0;
                boolean clusterResPresent = false;

                // A new table rather than clear(), so entries of a previous run do not carry over;
                // holders of the old reference keep seeing the old contents.
                ht_ClusterNodeMap = new Hashtable();

                // Local host name, or null when it cannot be found, in which case the agent
                // address below stays empty.
                String agHostName = getHostName();
                // os is already lower-case, so the indexOf("win") test alone matches every name
                // the startsWith("win") test matches.
                if (os != null && (os.startsWith("win") || os.startsWith("microsoft") || os.indexOf("win") >= 0)) {

                    // On Windows

                    String cmd = "cmd /C Wmic service where (PathName like '%sqlservr%') get name|find /i \"ms\" ";
                    String agHostIp = "";
                    // When the local name resolves, its address replaces hostIp in the standalone
                    // rows and their config keys emitted below.
                    if (agHostName != null && agHostName.length() > 0)
                        agHostIp = getIpforHostname(agHostName);

                    // Check if any SQL Server service is installed
                    ArrayList aListWSFC = EgUtilities.createInstance().getExecOutputLines(cmd);
                    // getExecOutputLines returns a list whose first element holds the command's
                    // standard output lines, and at least two elements are required before that
                    // element is read. Any output from the service query sets clustered, and
                    // without it no Windows instance is reported at all.
                    if (aListWSFC != null && aListWSFC.size() >= 2) {
                        ArrayList aListWSFC1 = (ArrayList) aListWSFC.get(0);
                        String cm = "";
                        if (aListWSFC1 != null && aListWSFC1.size() > 0)
                            clustered = 1;
                    }
                    if (clustered != 0) {
                        // Check if cluster resources are present
                        String cmdForClusterResources = "Get-ClusterResource|select Name,State,OwnerGroup|Format-Wide";
                        // Any output from the cluster-resource query sets clusterResPresent. That
                        // flag chooses between the plain per-instance reporting and the
                        // cluster-aware reporting further down.
                        ArrayList aListCResource = utilities.getExecOutputLinesForPSCommand(cmdForClusterResources);
                        if (aListCResource != null && aListCResource.size() >= 2) {
                            ArrayList aListCResource1 = (ArrayList) aListCResource.get(0);
                            if (aListCResource1 != null && aListCResource1.size() > 0)
                                clusterResPresent = true;
                        }

                        ArrayList aListMSSQLInstances = new ArrayList();
                        String regTest = "cmd /C REG QUERY \"HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Microsoft SQL Server\\Instance Names\\SQL\"";
                        // executeWinCommands yields an empty list when the result has an
                        // unexpected shape, so the parsing below simply finds no instances.
                        ArrayList aListOutput = executeWinCommands(regTest);

                        // Sample output:
                        //   REG QUERY HKEY_LOCAL_MACHINE\Software\Microsoft\Microsoft SQL Server\Instance Names\SQL
                        //   MSSQL12.MSSQLSERVER REG_SZ MSSQL12.MSSQLSERVER

                        aListOutput = removeEmptyLines(aListOutput);

                        // Default instance name mapped to its registry port.
                        Hashtable htDefInst = new Hashtable();
                        // Named instance name mapped to the placeholder port "NULL".
                        Hashtable htNamedInst = new Hashtable();
                        // Every instance name in registry order; the cluster path queries each of
                        // them.
                        ArrayList aListAllInst = new ArrayList();
                        // Instance name mapped to the value of its cluster IP resource.
                        Hashtable htMSSQLClusterInst = new Hashtable();

                        if (aListOutput != null && aListOutput.size() > 0) {
                            for (int i = 1; i < aListOutput.size(); i++) {
                                // skip the header line
                                String instDetail = (String)aListOutput.get(i);
                                if (instDetail != null && instDetail.length() > 0)
                                    aListMSSQLInstances.add(instDetail.trim());
                            }
                            if (aListMSSQLInstances != null && aListMSSQLInstances.size() > 0) {
                                String pName = null;
                                String iName = "";
                                String iVersion = "";
                                for (int i = 0; i< aListMSSQLInstances.size(); i++) {
                                    String cmd1 = (String)aListMSSQLInstances.get(i);
                                    iName = "";
                                    iVersion = "";
                                    StringTokenizer stk = new StringTokenizer(cmd1);
                                    // A line reads "name type value". With fewer than three tokens
                                    // iName stays "" and the line is stored as a named instance
                                    // under an empty name. The version is the value up to its
                                    // first dot, so the sample "MSSQL12.MSSQLSERVER" gives
                                    // "MSSQL12".
                                    if (stk.countTokens() >= 3) {
                                        iName = (String)stk.nextToken();
                                        String tmp = (String)stk.nextToken();
                                        iVersion = (String)stk.nextToken();
                                        if (iVersion != null && iVersion.indexOf(".") >= 0)
                                            iVersion = iVersion.substring(0,iVersion.indexOf("."));
                                    }
                                    // Only the default instance gets a registry port lookup,
                                    // through getPort with the version prefix. A repeated name
                                    // overwrites its table entry but is appended to aListAllInst
                                    // again.
                                    if (iName.equalsIgnoreCase("MSSQLSERVER")) {
                                        pName = getPort(iName, iVersion);
                                        htDefInst.put(iName, pName);
                                        aListAllInst.add(iName);
                                    } else {
                                        pName = "NULL";
                                        htNamedInst.put(iName, pName);
                                        aListAllInst.add(iName);
                                    }
                                }
                            }
                        }
                        // Without cluster resources every found instance is reported as a
                        // standalone server.
                        if (clusterResPresent == false) {

                            if (htDefInst != null && htDefInst.size() > 0) {
                                // Hashtable key order is unspecified, so the rows need not follow
                                // registry order.
                                Enumeration e2 = htDefInst.keys();
                                while (e2.hasMoreElements()) {
                                    String instName = (String)e2.nextElement();
                                    String pNum = (String)htDefInst.get(instName);
                                    // For port 1433 the row is
                                    // "MS_sql_server:<ip>:1433=MS_sql_server,<ip>,<ip>,1433,no".
                                    // <ip> is the agent's resolved address when there is one,
                                    // otherwise hostIp.
                                    addr = "MS_sql_server:" + hostIp + ":" + pNum + "=" + "MS_sql_server" + "," + hostIp + ","
                                        + hostIp + "," + pNum + "," + "no";
                                    if (agHostIp != null && agHostIp.length() > 0)
                                        addr = "MS_sql_server:" + agHostIp + ":" + pNum + "=" + "MS_sql_server" + "," + agHostIp + ","
                                            + agHostIp + "," + pNum + "," + "no";
                                    aList.add(addr);
                                }
                            }

                            if (htNamedInst != null && htNamedInst.size() > 0) {
                                // Reverse lookup of hostIp; getHostName(String) hands back hostIp
                                // itself when the lookup throws.
                                String hostIp2 = getHostName(hostIp);
                                Enumeration e2 = htNamedInst.keys();
                                while (e2.hasMoreElements()) {
                                    String iName = (String)e2.nextElement();
                                    String pNum1 = (String)htNamedInst.get(iName);
                                    String iName2 = iName;
                                    int iLength = iName.length();

                                    // the discovered name is limited to 32 characters
                                    int max = 0;
                                    // max is the room left for the host part within 32 characters;
                                    // an instance name of 32 or more characters makes it zero or
                                    // negative, which skips the host cut.
                                    if (iLength > 0)
                                        max = 32 - iLength;

                                    if (hostIp2 != null && hostIp2.length() > 0) {
                                        // IPv4 text is kept whole, while a DNS name is cut to its
                                        // first label, e.g. "db1.corp.local" becomes "db1".
                                        if (!IPV6Helper.validateIPV4(hostIp2)) {
                                            if (hostIp2.indexOf(".") > 0)
                                                hostIp2 = hostIp2.substring(0,hostIp2.indexOf("."));
                                        }

                                        // Cutting to max-1 characters makes host, "_" and name
                                        // total exactly 32. For example, name "SALES" gives max
                                        // 27, so a 29-character host is cut to 26 characters and
                                        // "_SALES" brings the total to 32.
                                        if (max > 0 && hostIp2.length() > max) {
                                            hostIp2 = hostIp2.substring(0, (max-1));
                                            iName2 = hostIp2 + "_" + iName;
                                        } else
                                            iName2 = hostIp2 + "_" + iName;
                                    } else
                                        iName2 = iName;

                                    // This final cap catches long instance names, where max was
                                    // not positive and host plus name can pass 32 characters.
                                    if (iName2 != null && iName2.length() > 32)
                                        iName2 = iName2.substring(0,32);

                                    addr = "MS_sql_server:" + iName2 + ":" + pNum1 + "=" + "MS_sql_server" + "," + hostIp + ","
                                        + iName2 + "," + pNum1 + "," + "no";
                                    if (agHostIp != null && agHostIp.length() > 0)
                                        addr = "MS_sql_server:" + iName2 + ":" + pNum1 + "=" + "MS_sql_server" + "," + agHostIp + ","
                                            + iName2 + "," + pNum1 + "," + "no";
                                    aList.add(addr);
                                    // Records the real instance name under the row's key so later
                                    // tests can connect to the named instance, whose display name
                                    // may have been cut.
                                    Hashtable instConfig = new Hashtable();
                                    instConfig.put("instance", iName);
                                    // The key repeats the row's fields joined by "~#~", using the
                                    // same address choice as the row.
                                    String key = "MS_sql_server~#~" + hostIp + "~#~" + iName2 + "~#~" + pNum1;
                                    if (agHostIp != null && agHostIp.length() > 0)
                                        key = "MS_sql_server~#~" + agHostIp + "~#~" + iName2 + "~#~" + pNum1;
                                    AgentDiscoveryHelper.ht_testConfigParams.put(key, instConfig);
                                }
                            }

                        } else {

                            // For each instance from htDefInst and htNamedInst..
                            for (int i = 0; i < aListAllInst.size(); i++) {
                                String instName = (String)aListAllInst.get(i);
                                // Asks for the IP Address resources owned by the instance's
                                // cluster group, one query per instance.
                                String cmd1 = "Get-ClusterResource|Where-Object {$_.ResourceType -eq 'IP Address'}|Where-Object {$_.OwnerGroup -eq 'SQL Server (" + instName + ")'}|select name|Format-list";
                                ArrayList aListPS = utilities.getExecOutputLinesForPSCommand(cmd1);
                                if (aListPS != null && aListPS.size() >= 2) {
                                    String val1 = "";
                                    ArrayList aListPS1 = (ArrayList) aListPS.get(0);
                                    if (aListPS1 != null && aListPS1.size() > 0) {
                                        for (int ii = 0; ii < aListPS1.size(); ii++) {
                                            String outLine = (String)aListPS1.get(ii);
                                            if (outLine.indexOf("(") > -1) {
                                                // Takes the text after the first "(" and drops the
                                                // last character, so "x (abc)" gives "abc". When
                                                // several lines match, the last one wins.
                                                val1 = outLine.substring((outLine.indexOf("(") + 1),(outLine.length()-1));
                                                if (val1 != null && val1.length() > 0)
                                                    htMSSQLClusterInst.put(instName, val1);
                                            }
                                        }
                                    }
                                }
                            }

                            if (htDefInst != null && htDefInst.size() > 0) {
                                Enumeration en = htDefInst.keys();
                                while (en.hasMoreElements()) {
                                    String instName = (String)en.nextElement();
                                    // An instance is reported as a plain server here only when
                                    // it is not among the cluster instances found, including
                                    // when none were mapped.
                                    if (htMSSQLClusterInst != null && htMSSQLClusterInst.containsKey(instName)) {
                                    } else {
                                        // The port comes from the registry lookup and may be ""
                                        // when no TcpPort line was found, in which case no row is
                                        // added.
                                        String pNum = (String)htDefInst.get(instName);
                                        if (pNum != null && pNum.length() > 0) {
                                            addr = "MS_sql_server:" + hostIp + ":" + pNum + "=" + "MS_sql_server" + "," + hostIp + ","
                                            + hostIp + "," + pNum + "," + "no";
                                            if (agHostIp != null && agHostIp.length() > 0)
                                                addr = "MS_sql_server:" + agHostIp + ":" + pNum + "=" + "MS_sql_server" + "," + agHostIp + ","
                                                    + agHostIp + "," + pNum + "," + "no";
                                            aList.add(addr);
                                        }
                                    }
                                }
                            }

                            if (htNamedInst != null && htNamedInst.size() > 0) {
                                Enumeration e3 = htNamedInst.keys();
                                while (e3.hasMoreElements()) {
                                    String instName = (String)e3.nextElement();
                                    // Same rule as for default instances: named instances are
                                    // emitted standalone only when the cluster map lacks them.
                                    if (htMSSQLClusterInst == null || !htMSSQLClusterInst.containsKey(instName)) {
                                        String pNum1 = (String)htNamedInst.get(instName);
                                        // Resolved once per instance here, whereas the standalone
                                        // path resolves it once for all named instances.
                                        String hostIp2 = getHostName(hostIp);
                                        String iName2 = "";
                                        String iName3 = instName;
                                        int iLength = instName.length();
                                        int max = 0;
                                        if (iLength > 0)
                                            max = 32 - iLength;

                                        if (hostIp2 != null && hostIp2.length() > 0) {
                                            // Only a non-IPv4 name is reduced to its first DNS label.
                                            if (!IPV6Helper.validateIPV4(hostIp2) && hostIp2.indexOf(".") > 0)
                                                hostIp2 = hostIp2.substring(0,hostIp2.indexOf("."));
                                            // Same 32-character rule as in the standalone path
                                            // above.
                                            if (max > 0 && hostIp2.length() > max) {
                                                hostIp2 = hostIp2.substring(0, (max-1));
                                                iName2 = hostIp2 + "_" + iName3;
                                            } else
                                                iName2 = hostIp2 + "_" + iName3;
                                        } else
                                            iName2 = iName3;
                                        if (iName2 != null && iName2.length() > 32)
                                            iName2 = iName2.substring(0,32);

                                        addr = "MS_sql_server:" + iName2 + ":" + pNum1 + "=" + "MS_sql_server" + "," + hostIp + ","
                                            + iName2 + "," + pNum1 + "," + "no";
                                        if (agHostIp != null && agHostIp.length() > 0)
                                            addr = "MS_sql_server:" + iName2 + ":" + pNum1 + "=" + "MS_sql_server" + "," + agHostIp + ","
                                                + iName2 + "," + pNum1 + "," + "no";
                                        aList.add(addr);
                                        // Same instance-config registration as in the standalone
                                        // path, so both paths produce identical keys for the same
                                        // instance.
                                        Hashtable instConfig = new Hashtable();
                                        instConfig.put("instance", instName);
                                        String key = "MS_sql_server~#~" + hostIp + "~#~" + iName2 + "~#~" + pNum1;
                                        if (agHostIp != null && agHostIp.length() > 0)
                                            key = "MS_sql_server~#~" + agHostIp + "~#~" + iName2 + "~#~" + pNum1;
                                        AgentDiscoveryHelper.ht_testConfigParams.put(key, instConfig);
                                    }
                                }
                            }

                            // Instance to IP mapping
                            // to get the owner node list for each instance
                            Enumeration en = htMSSQLClusterInst.keys();

                            // Cache from node address to its node entry, shared by all cluster
                            // instances of this run, so a node owning several instances yields one
                            // Windows_server row but appears in each instance's list.
                            Hashtable htOwnerNodes = new Hashtable();
                            while (en.hasMoreElements()) {
                                String instName = (String)en.nextElement();
                                String hostIp1 = (String)htMSSQLClusterInst.get(instName);
                                String key = "";
                                String hostIp2 = "";
                                if (hostIp1 != null && hostIp1.length() > 0) {
                                    boolean isipv4 = IPV6Helper.validateIPV4(hostIp1);
                                    boolean isipv6 = IPV6Helper.validateIPV6(hostIp1);
                                    // The resource value may already be an address; otherwise it
                                    // is treated as a network name and resolved.
                                    if (isipv4 || isipv6)
                                        hostIp2 = hostIp1;
                                    else
                                        hostIp2 = getIpforHostname(hostIp1);

                                    // The default table is checked first. The map key for a
                                    // default instance is "MS_sql_cluster:<name>:<port>", and for
                                    // a named one it is "MS_sql_cluster:<address>:<name>:<port>".
                                    if (htDefInst.containsKey(instName)) {
                                        String port = (String)htDefInst.get(instName);
                                        String addr1 = "MS_sql_cluster" + ":" + hostIp1 + ":" + port + "=" + "MS_sql_cluster" + "," + hostIp2
                                            + "," + hostIp1 + "," + port + "," + "no";
                                        key = "MS_sql_cluster" + ":" + hostIp1 + ":" + port;
                                        aList.add(addr1);
                                    } else if (htNamedInst.containsKey(instName)) {
                                        String port = (String)htNamedInst.get(instName);
                                        String addr1 = "MS_sql_cluster" + ":" + hostIp1 + ":" + port + "=" + "MS_sql_cluster" + "," + hostIp2
                                            + "," + hostIp1 + "," + port + "," + "no";
                                        aList.add(addr1);

                                        Hashtable instConfig = new Hashtable();
                                        instConfig.put("instance", instName);
                                        // key0 uses "~#~" separators for the config table, while
                                        // key uses ':' for ht_ClusterNodeMap; both are built from
                                        // the same values.
                                        String key0 = "MS_sql_cluster" + "~#~" + hostIp2 + "~#~" + hostIp1 + "~#~" + port;
                                        key = "MS_sql_cluster" + ":" + hostIp2 + ":" + hostIp1 + ":" + port;
                                        AgentDiscoveryHelper.ht_testConfigParams.put(key0, instConfig);
                                    }

                                    // Lists the possible owner nodes of the instance's cluster
                                    // resource, which the loop below turns into host rows.
                                    String cmd1 = "Get-ClusterResource|Where-Object {$_.Name -eq 'SQL Server (" + instName + ")'}| Get-ClusterOwnerNode|select OwnerNOdes";
                                    ArrayList aListPS = utilities.getExecOutputLinesForPSCommand(cmd1);
                                    ArrayList aList1 = new ArrayList();
                                    if (aListPS != null && aListPS.size() >= 2) {
                                        ArrayList aListPS1 = (ArrayList) aListPS.get(0);
                                        if (aListPS1 != null && aListPS1.size() > 0) {
                                            String outLine = "";
                                            int cnt = aListPS1.size();
                                            int i = 0;
                                            for (; i < cnt; i++) {
                                                outLine = (String)aListPS1.get(i);
                                                // to discard the unwanted lines
                                                if (outLine == null || outLine.length() == 0 || outLine.startsWith("OwnerNodes") || outLine.startsWith("--"))
                                                    continue;
                                                outLine = outLine.trim();
                                                // Strips the braces around the node list; after
                                                // that, only a line containing a comma is split, so
                                                // a single node without a comma adds no entry.
                                                if (outLine.startsWith("{") && outLine.endsWith("}"))
                                                    outLine = outLine.substring(1,(outLine.length()-1));
                                                if (outLine.indexOf(",") > 0) {
                                                    StringTokenizer nodeTok = new StringTokenizer(outLine, ",");
                                                    int m = nodeTok.countTokens();
                                                    int k;
                                                    String hName = "";
                                                    for (k = 0; k < m; k++) {
                                                        hName = nodeTok.nextToken().trim();
                                                        String val1 = hName;
                                                        // The lookup uses the trimmed node text, while
                                                        // entries are stored under the resolved value, so a
                                                        // hit needs the two to match, as happens with an
                                                        // IPv4 node name.
                                                        if (htOwnerNodes.containsKey(val1)) {
                                                            String val2 = (String) htOwnerNodes.get(val1);
                                                            aList1.add(val2);
                                                        } else {
                                                            boolean isi = IPV6Helper.validateIPV4(hName);
                                                            String hostIp3 = "";
                                                            if (isi) {
                                                                hostIp3 = hName;
                                                                val1 = hostIp3;
                                                            } else {
                                                                isi = IPV6Helper.validateIPV6(hName);
                                                                if (isi) {
                                                                    // Unbracketed IPv6 text is wrapped in brackets, e.g.
                                                                    // "fe80::1" becomes "[fe80::1]", so its colons are
                                                                    // not read as field separators in the rows.
                                                                    if ((hName.indexOf("[") <= -1) || (hName.indexOf("]") <= -1)) {
                                                                        if (hName.indexOf(":") > -1)
                                                                            val1 = "[" + hName + "]";
                                                                    }
                                                                } else {
                                                                    // A host name is replaced by its chosen IPv4
                                                                    // address, or kept as is when resolution finds none.
                                                                    hostIp3 = getIpforHostname(hName);
                                                                    val1 = hostIp3;
                                                                }
                                                            }
                                                            // One host row per newly seen node, with port "NULL"
                                                            // because no port applies.
                                                            String addr2 = "Windows_server" + ":" + val1
                                                                + ":" + "NULL" + "=" + "Windows_server"
                                                                + "," + val1 + "," + val1 + "," + "NULL" + "," + "no";
                                                            aList.add(addr2);
                                                            // The list entry adds the node's reverse-resolved
                                                            // name, giving
                                                            // "Windows_server:<address>:<name>:NULL".
                                                            hostIp3 = getHostName(val1);
                                                            String val2 = "Windows_server" + ":" + val1 + ":" + hostIp3 + ":" + "NULL";
                                                            aList1.add(val2);
                                                            htOwnerNodes.put(val1, val2);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // key stays empty when the instance is in neither table, so no
                                    // node list is stored for it.
                                    if (key != null && key.length() > 0) {
                                        ht_ClusterNodeMap.put(key, aList1);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // On Linux
                    int verCount = 0;

                    // Takes the last non-null output line of uname; a failure there ends the JVM.
                    String os1 = getOsName("uname");
                    String osId = getOsReleaseId();
                    // The os-release ID overrides only for the three listed cases, so for example
                    // ID "sles" makes os1 "sles", which the SUSE branch matches ignoring case.
                    if (osId.equalsIgnoreCase("ubuntu") || osId.equalsIgnoreCase("sles") || osId.toLowerCase().indexOf("suse") >= 0)
                        os1 = osId;

                    // uname output rarely contains a distribution name, so Ubuntu and SUSE are
                    // identified from the ID in /etc/os-release; other hosts use the uname output.
                    if (os1.equalsIgnoreCase("Red Hat") || os1.equalsIgnoreCase("Red Hat Enterprise Linux Server") || os1.startsWith("Red") || os1.indexOf("Hat") > 0) {

                        String hostIp1 = "";
                        boolean Installed = false;
                        // The first three branches use rpm; isSql compares the command text
                        // exactly, so it must stay this string.
                        String command = "rpm -qi mssql-server";
                        Installed = isSql(command);
                        String hostIp2 = "";
                        if (agHostName != null && agHostName.length() > 0)
                            hostIp2 = getIpforHostname(agHostName);

                        if (Installed) {
                            // isTcp reads the port from the "/tcp" entry in the services file, or
                            // returns "" when no line matches.
                            command = "grep Microsoft-SQL-Server /etc/services";
                            String port = isTcp(command);
                            String addr1 = "";
                            // "NULL" takes the place of the port when none was found, keeping the
                            // five-field row shape.
                            if (port != null && port.length() > 0) {
                                addr1 = "MS_sql_server" + ":" + hostIp + ":" + port + "=" + "MS_sql_server" + "," + hostIp + "," + hostIp + "," + port + "," + "no";
                            } else {
                                addr1 = "MS_sql_server" + ":" + hostIp + ":" + "NULL" + "=" + "MS_sql_server" + "," + hostIp + "," + hostIp + "," + "NULL" + "," + "no";
                            }
                            // When the agent's own name resolves, its address replaces hostIp in
                            // both the key and the fields.
                            if (hostIp2 != null && hostIp2.length() > 0) {
                                if (port != null && port.length() > 0) {
                                    addr1 = "MS_sql_server" + ":" + hostIp2 + ":" + port + "=" + "MS_sql_server" + "," + hostIp2 + "," + hostIp2 + "," + port + "," + "no";
                                } else
                                    addr1 = "MS_sql_server" + ":" + hostIp2 + ":" + "NULL" + "=" + "MS_sql_server" + "," + hostIp2 + "," + hostIp2 + "," + "NULL" + "," + "no";
                            }
                            aList.add(addr1);
                        }
                    } else if (os1.equalsIgnoreCase("CentOS Linux") || os1.equalsIgnoreCase("Linux")) {
                        String hostIp1 = "";
                        boolean Installed = false;
                        String command = "rpm -qi mssql-server";
                        Installed = isSql(command);
                        String hostIp2 = "";
                        if (agHostName != null && agHostName.length() > 0)
                            hostIp2 = getIpforHostname(agHostName);

                        if (Installed) {
                            command = "grep Microsoft-SQL-Server /etc/services";
                            String port = isTcp(command);
                            String addr1 = "";
                            if (port != null && port.length() > 0) {
                                addr1 = "MS_sql_server" + ":" + hostIp + ":" + port + "=" + "MS_sql_server" + "," + hostIp + "," + hostIp + "," + port + "," + "no";
                            } else {
                                addr1 = "MS_sql_server" + ":" + hostIp + ":" + "NULL" + "=" + "MS_sql_server" + "," + hostIp + "," + hostIp + "," + "NULL" + "," + "no";
                            }
                            if (hostIp2 != null && hostIp2.length() > 0) {
                                if (port != null && port.length() > 0) {
                                    addr1 = "MS_sql_server" + ":" + hostIp2 + ":" + port + "=" + "MS_sql_server" + "," + hostIp2 + "," + hostIp2 + "," + port + "," + "no";
                                } else
                                    addr1 = "MS_sql_server" + ":" + hostIp2 + ":" + "NULL" + "=" + "MS_sql_server" + "," + hostIp2 + "," + hostIp2 + "," + "NULL" + "," + "no";
                            }
                            aList.add(addr1);
                        }
                    } else if (os1.equalsIgnoreCase("openSUSE") || os1.equalsIgnoreCase("SLES") || os1.indexOf("SUSE") > 0 || os1.indexOf("suse") > 0 || os1.indexOf("Suse") > 0) {
                        String hostIp1 = "";
                        boolean Installed = false;
                        String command = "rpm -qi mssql-server";
                        Installed = isSql(command);
                        String hostIp2 = "";
                        if (agHostName != null && agHostName.length() > 0)
                            hostIp2 = getIpforHostname(agHostName);

                        if (Installed) {
                            // Reads the port from the config file's tcpport setting first and
                            // falls back to the services file when that gives "".
                            command = "grep tcpport /var/opt/mssql/mssql.conf";
                            String port = isTcp(command);
                            if (port.length() == 0) {
                                command = "grep ms-sql-s /etc/services";
                                port = isTcp(command);
                            }
                            String addr1 = "";
                            if (port != null && port.length() > 0) {
                                addr1 = "MS_sql_server" + ":" + hostIp + ":" + port + "=" + "MS_sql_server" + "," + hostIp + "," + hostIp + "," + port + "," + "no";
                            } else {
                                addr1 = "MS_sql_server" + ":" + hostIp + ":" + "NULL" + "=" + "MS_sql_server" + "," + hostIp + "," + hostIp + "," + "NULL" + "," + "no";
                            }
                            if (hostIp2 != null && hostIp2.length() > 0) {
                                if (port != null && port.length() > 0) {
                                    addr1 = "MS_sql_server" + ":" + hostIp2 + ":" + port + "=" + "MS_sql_server" + "," + hostIp2 + "," + hostIp2 + "," + port + "," + "no";
                                } else
                                    addr1 = "MS_sql_server" + ":" + hostIp2 + ":" + "NULL" + "=" + "MS_sql_server" + "," + hostIp2 + "," + hostIp2 + "," + "NULL" + "," + "no";
                            }
                            aList.add(addr1);
                        }
                    } else if (os1.equalsIgnoreCase("Ubuntu")) {
                        String hostIp1 = "";
                        boolean Installed = false;
                        // The Debian-style branch uses dpkg, whose status line isSql checks.
                        String command = "dpkg -s mssql-server";
                        Installed = isSql(command);
                        String hostIp2 = "";
                        if (agHostName != null && agHostName.length() > 0)
                            hostIp2 = getIpforHostname(agHostName);

                        if (Installed) {
                            command = "grep ms-sql-s /etc/services";
                            String port = isTcp(command);
                            String addr1 = "";
                            if (port != null && port.length() > 0) {
                                addr1 = "MS_sql_server" + ":" + hostIp + ":" + port + "=" + "MS_sql_server" + "," + hostIp + "," + hostIp + "," + port + "," + "no";
                            } else {
                                addr1 = "MS_sql_server" + ":" + hostIp + ":" + "NULL" + "=" + "MS_sql_server" + "," + hostIp + "," + hostIp + "," + "NULL" + "," + "no";
                            }
                            if (hostIp2 != null && hostIp2.length() > 0) {
                                if (port != null && port.length() > 0) {
                                    addr1 = "MS_sql_server" + ":" + hostIp2 + ":" + port + "=" + "MS_sql_server" + "," + hostIp2 + "," + hostIp2 + "," + port + "," + "no";
                                } else
                                    addr1 = "MS_sql_server" + ":" + hostIp2 + ":" + "NULL" + "=" + "MS_sql_server" + "," + hostIp2 + "," + hostIp2 + "," + "NULL" + "," + "no";
                            }
                            aList.add(addr1);
                        }
                    }
                }
                // Set only after an agent run completes, so throttled returns and thrown
                // exceptions leave the previous time in place.
                lastRuntime = System.currentTimeMillis();
            }

            // Copies the collected lines in insertion order into the array that is returned.
            String[] result = new String[aList.size()];
            for (int i = 0; i < aList.size(); i++) {
                result[i] = (String) aList.get(i);
            }
            System.out.println("[MSSQLDiscovery] output is " + java.util.Arrays.toString(result));
            return result;
        }
        // Reached when the fifth option is not "-port".
        System.out.println("please pass the proper argument");
        return null;
    }

    /**
     * Returns the unquoted ID value from /etc/os-release, or "" when it cannot be read.
     */
    private String getOsReleaseId() {
        String id = "";
        try {
            for (String line : Files.readAllLines(Paths.get("/etc/os-release"))) {
                line = line.trim();
                // The last "ID=" line wins, "ID_LIKE=" lines do not match, and quotes are removed,
                // so ID="sles" gives "sles". An unreadable file leaves "".
                if (line.startsWith("ID="))
                    id = line.substring(3).replace("\"", "").trim();
            }
        } catch (Exception ex) {
        }
        return id;
    }

    /**
     * Returns the last non-null line of the command's standard output, or "" when there is none;
     * any exception ends the whole JVM with status -1.
     */
    public String getOsName(String cmd) {
        String osName = "";
        try {
            ArrayList aList = (ArrayList) EgUtilities.createInstance().getExecOutputLines(cmd);
            if (aList != null && aList.size() > 0) {
                ArrayList aList1 = (ArrayList) aList.get(0);
                if (aList1 != null) {
                    for (int i = 0; i < aList1.size(); i++) {
                        String val1 = (String) aList1.get(i);
                        if (val1 != null)
                            osName = val1;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(-1);
        }
        return osName;
    }

    /**
     * Returns the port from the first line that contains either "/tcp" or "=", otherwise "". For
     * "ms-sql-s 1433/tcp" it takes the four characters before "/tcp", giving "1433", so ports of
     * other lengths are cut or padded with neighbouring text. For "tcpport = 1433" it returns the
     * trimmed text after "=", here "1433".
     */
    public static String isTcp(String cmd) {
        String str2 = "";
        try {
            // getCommandOutputLines returns the output lines directly, unlike the nested result of
            // getExecOutputLines used elsewhere.
            ArrayList aList = (ArrayList) EgUtilities.createInstance().getCommandOutputLines(cmd);
            String val2 = "";
            // An empty list prints the message and skips the loop, so the method returns "".
            if (aList.isEmpty())
                System.out.println("[MSSQLDiscovery] port is not available");
            for (int i = 0; i < aList.size(); i++) {
                String val1 = (String) aList.get(i);
                int num;
                // "/tcp" is tested before "=". A "/tcp" fewer than four characters from the start
                // makes substring throw, which the catch below turns into "".
                if (val1.indexOf("/tcp") > -1) {
                    num = val1.indexOf("/tcp");
                    val2 = val1.substring(num - 4, num);
                    return val2;
                } else if (val1.indexOf("=") > -1) {
                    val2 = val1.substring((val1.indexOf("=") + 1), val1.length()).trim();
                    return val2;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str2;
    }

    /**
     * Polls the probe thread with waits that double from 5, capped at the time left. With timeOut
     * 2000 the waits are 5, 10, 20, 40, 80, 160, 320 and 640, then 725, reaching 2000 and
     * returning false. A finished probe returns its status at the first poll after it ends.
     */
    public boolean doesSocketExist(String ip, int port) {
        this.ph = new HelperThread(ip, port, this.timeOut);
        long n1 = 0L;
        long n2 = 5L;
        while (true) {
            suspendForPeriod(n2);
            if (this.ph.done)
                return this.ph.status;
            // The summed waits have reached the budget, so the probe is interrupted and dropped
            // and the port counts as not reachable.
            if ((n1 = n1 + n2) >= this.timeOut) {
                this.ph.interrupt();
                Thread.currentThread();
                Thread.yield();
                this.ph = null;
                return false;
            }
            // Caps the next wait so the total never passes timeOut.
            if ((n2 *= 2L) > this.timeOut - n1) {
                n2 = this.timeOut - n1;
            }
            // Guards against a non-positive wait by giving up the same way as a timeout.
            if (n2 <= 0L) {
                this.ph.interrupt();
                Thread.currentThread();
                Thread.yield();
                this.ph = null;
                return false;
            }
        }
    }

    /**
     * Sleeps until a deadline on the egetUTCDate clock, recomputing the remainder after each
     * wake-up so that early or interrupted sleeps resume; interrupts are swallowed.
     */
    private void suspendForPeriod(long period) {
        long time = this.dateInfo.egetUTCDate() + period;
        while (period > 0L) {
            try {
                Thread.sleep(period);
            } catch (Exception localException) {
            }
            period = time - this.dateInfo.egetUTCDate();
        }
    }


    /**
     * Returns the standard output lines only when the result list has exactly two elements,
     * otherwise an empty list, so callers can iterate without null checks.
     */
    private ArrayList executeWinCommands(String cmd) {
        ArrayList aList1 = new ArrayList();
        ArrayList rList = (ArrayList) EgUtilities.createInstance().getExecOutputLines(cmd);
        if (rList != null && rList.size() == 2) {
            aList1 = (ArrayList) rList.get(0);
        }
        return aList1;
    }

    /**
     * Drops null and whitespace-only entries but keeps the others untrimmed; a null or empty input
     * gives an empty list.
     */
    public ArrayList removeEmptyLines(ArrayList rList) {
        ArrayList aList = new ArrayList();
        if (rList != null && rList.size() > 0) {
            for (int i = 0; i < rList.size(); i++) {
                String val1 = (String)rList.get(i);
                if (val1 != null && val1.trim().length() != 0)
                    aList.add(val1);
            }
        }
        return aList;
    }

    /**
     * Reads the TcpPort value under the instance's IPALL key. "TcpPort REG_SZ 1433" gives "1433",
     * a line with only two tokens gives "NULL", and no TcpPort line gives "". A later matching
     * line overwrites an earlier one.
     */
    public String getPort(String instName, String version) {
        String key = "";

        try {
            String cmd = "cmd /C REG QUERY \"HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Microsoft SQL Server\\" + version + "." + instName + "\\MSSQLServer\\SuperSocketNetLib\\Tcp\\IPALL";
            ArrayList aList1 = executeWinCommands(cmd);
            StringTokenizer tokP = null;
            for (int p = 0; p < aList1.size(); p++) {
                String ip = (String) aList1.get(p);
                // The value is the third space-separated token, after the value name and its type.
                if (ip != null && ip.indexOf("TcpPort") >= 0) {
                    tokP = new StringTokenizer(ip," ");
                    if (tokP.countTokens() > 2) {
                        String s = tokP.nextToken();
                        s = tokP.nextToken();
                        key = tokP.nextToken();
                    } else if (tokP.countTokens() == 2)
                        key = "NULL";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return key;
    }

    /**
     * Reverse lookup of the address; on an exception the input is returned unchanged, and an
     * unresolvable address comes back as its own text.
     */
    public String getHostName(String ip) {
        try {
            InetAddress ia = InetAddress.getByName(ip);
            String s = ia.getHostName();
            return s;
        }
        catch (Exception ex) {
            return ip;
        }
    }

    /**
     * Name of the local machine, or null when it cannot be determined.
     */
    public String getHostName() {
        String hostName1 = "";
        try {
            InetAddress ia = InetAddress.getLocalHost();
            hostName1 = ia.getHostName();
            return hostName1;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads the Nick value of the NICKNAME section in the agent's eg_nick.ini and returns the part
     * before the first ':', e.g. "abc:def" gives "abc", or the whole value when there is no ':'.
     */
    public String getAgentNickname() {
        String nickFilePath = EgInstallInfo.getInstallDir() + "/agent/config/eg_nick.ini";
        IniFile iniFile = new IniFile(nickFilePath);
        String str1 = iniFile.getValue("NICKNAME", "Nick");
        int index = str1.indexOf(":");
        String nickName = "";
        if (index > -1)
            nickName = str1.substring(0, index);
        else
            nickName = str1;
        return nickName;
    }

    /**
     * Expects a host name, since everything after the first dot is dropped before lookup, e.g.
     * "db1.corp.local" is looked up as "db1". One usable address is returned directly, and several
     * are narrowed by getValidIpForGuest. With none the original argument is returned, and on an
     * exception the shortened name is returned.
     */
    public String getIpforHostname(String host) {
        String ipAddr = host;
        AgentDiscoveryHelper agentH = new AgentDiscoveryHelper();
        if (host.indexOf(".") > -1)
            host = host.substring(0,host.indexOf("."));
        try {
            String hip = "";
            InetAddress ia[] = InetAddress.getAllByName(host);
            for (int i = 0; i < ia.length; i++) {
                String ip1 = ia[i].getHostAddress();
                if (ip1 != null && ip1.length() > 0) {
                    if ((!ip1.startsWith("169.254")) && (ip1.indexOf(":") < 0) && (ip1.startsWith("127.") == false) && (ip1.equals("0.0.0.0") == false))
                        hip += " " + ip1;
                }
            }
            if (hip != null && hip.length() > 0) {
                StringTokenizer etok = new StringTokenizer(hip);
                int mcount = etok.countTokens();
                // Several candidates are passed as one space-separated string, and the first
                // address getValidIpForGuest returns wins; an empty reply keeps the original
                // argument.
                if (mcount > 1) {
                    hip = hip.trim();
                    if (hip != null && hip.length() > 0) {
                        ArrayList srvrIPs = agentH.getValidIpForGuest(hip, false);
                        if (srvrIPs != null && srvrIPs.size() > 0)
                            ipAddr = ((String)srvrIPs.get(0)).trim();
                    }
                } else
                    ipAddr = hip.trim();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return host;
        }
        return ipAddr;
    }

    /**
     * Recognises only the exact rpm and dpkg command strings used by startTest; any other command,
     * a null output list or an exception gives false.
     */
    public boolean isSql(String cmd) {
        boolean flag = false;
        String Installed = "";
        try {
            ArrayList aList = (ArrayList) EgUtilities.createInstance().getCommandOutputLines(cmd);
            if (aList == null) {
                return flag;
            }
            if (cmd.equals("rpm -qi mssql-server")) {
                for (int i = 0; i < aList.size(); i++) {
                    String app = (String) aList.get(i);
                    // A "Name : mssql-server" line is reduced to its value after the colon, which
                    // then contains the package name and returns true.
                    if (app != null && app.startsWith("Name")) {
                        app = app.substring(app.indexOf(":") + 1, app.length()).trim();
                    }
                    // The not-installed message also contains the package name, so this test must
                    // come before the contains check below.
                    if (app.equalsIgnoreCase("package mssql-server is not installed")) {
                        flag = false;
                    }
                    else if (app.contains("mssql-server")) {
                        flag = true;
                        return flag;
                    }
                }
            } else if (cmd.equals("dpkg -s mssql-server")) {
                for (int i = 0; i < aList.size(); i++) {
                    String app = (String) aList.get(i);
                    app = app.trim();
                    // dpkg reports an installed package with a status line containing "install ok
                    // installed".
                    if (app.indexOf("install ok installed") > -1) {
                        flag = true;
                        return flag;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("[MSSQLDiscovery] exception ex is " + ex);
            ex.printStackTrace();
        }
        return flag;
    }
}
