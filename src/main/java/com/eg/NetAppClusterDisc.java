/*
 * Decides whether a host should be reported as discovered by making two SNMP queries through the
 * inherited runSnmpCmdForOid. startTest parses six required flag/value pairs and an optional
 * agent-discovery block, then follows one of two paths. By default it tries each colon-separated
 * community string in turn. For agent discovery it makes a single attempt with the whole community
 * value plus the requested SNMP version and retries. Either path reports the host only when the
 * first reply text contains a marker and the second reply's first value contains the host IP.
 */
package com.eg;

import java.util.StringTokenizer;

public class NetAppClusterDisc extends EgSnmpDiscovery {

	/**
	 * First query; its first reply value is scanned for the text 8.3 or Cluster-Mode.
	 */
	String NetAppClusterDiscoveryOid = ".1.3.6.1.4.1.789.1.1.2";
	/**
	 * Second query; the host is reported only if its first reply value contains hostIp.
	 */
	String NetAppAdminGuiUrl = ".1.3.6.1.4.1.789.1.1.7";	
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	String whoami = "manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;

	public static void main(String[] args) {
		NetAppClusterDisc odd = new NetAppClusterDisc();
		String[] content = new String[1];
		String cmd = "-timeout 250 -server NetAppCluster -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:changeme";
		String[] str = odd.startTest(cmd);
		if (str != null) {
			for (int i = 0; i < str.length; i++) {
				System.out.println(str[i]);
			}
		}
		cmd = "-timeout 250 -server NetAppCluster -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:changeme";
		str = odd.startTest(cmd);
		if (str != null) {
			for (int i = 0; i < str.length; i++) {
				System.out.println(str[i]);
			}
		}
		
	}
/**
 * This is for NetApp Cluster Discovery and we can pass multiple community strings
 * delimited by ":"
 * 
 * ie: NetAppCluster -timeout 5000 -server NetAppCluster -hostIp <hostIp> -hostName <hostName> -port NULL
 * -snmpCommunity public:private
 */
	public String[] startTest(String request) {
		// Defaults used when the optional block is absent: the community-list path runs, and the
		// version and retries stay unused.
		String fromAD = "false";
		boolean findSnmpCom = true;
		String snmpVersion = "v1";
		String snmpRetries = null;
		
		StringTokenizer st = new StringTokenizer(request, " ");
		if (st.countTokens() < 12)
			return null;
		if (st.nextToken().equals("-timeout")) {
			this.timeOut = Integer.parseInt(st.nextToken());
		} else {
			System.out
					.println("Usage:NetAppCluster -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
		}
		if (st.nextToken().equals("-server")) {
			this.serverType = st.nextToken();
		} else {
			System.out
					.println("Usage:NetAppCluster -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
			return null;
		}
		if (st.nextToken().equals("-hostIp")) {
			this.hostIp = st.nextToken();
		} else {
			System.out
					.println("Usage:NetAppCluster -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
			return null;
		}
		if (st.nextToken().equals("-hostName")) {
			this.hostName = st.nextToken();
		} else {
			System.out
					.println("Usage:NetAppCluster -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
			return null;
		}
		st.nextToken();
		st.nextToken();
		if (st.nextToken().equals("-snmpCommunity")) {
			snmpCommunityStrings = st.nextToken();
		} else {
			System.out
					.println("Usage:NetAppCluster -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
			return null;
		}
		
		// The optional block is read only when exactly six tokens remain, three pairs in this
		// order; any other remaining count is ignored.
		if(st.hasMoreTokens() && st.countTokens() == 6) {
  		  if (new String(st.nextToken()).equals("-fromAgentDiscovery")) {
  			fromAD = new String(st.nextToken());
  		  } else {
  			System.out.println("please pass the proper argument for Agent Discovery");
  			return null;
  		  }
  		  if (new String(st.nextToken()).equals("-snmpVersion")) {
  			  snmpVersion = new String(st.nextToken());
  		  } else {
  			  System.out.println("please pass the proper argument for SNMP Version");
  			  return null;
  		  }
  		  if (new String(st.nextToken()).equals("-snmpRetries")) {
  			  snmpRetries = new String(st.nextToken());
  		  } else {
  			  System.out.println("please pass the proper argument for SNMP Retries");
  			  return null;
  		  }
  	  	}
		
		// An agent-discovery request skips the community-list loop below and takes the
		// single-attempt path instead.
		if(fromAD != null && fromAD.trim().length()>0 && fromAD.trim().equals("true")) {
			findSnmpCom = false;
		}

		String[] failString = new String[2];
		failString[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
		failString[1] = null;
		// No community, an empty one, or none returns the header with a null second entry on
		// either path.
		if (snmpCommunityStrings == null ||
				snmpCommunityStrings.equals("") || 
				snmpCommunityStrings.equals("none")) {
			return failString;
		}

		if(findSnmpCom) {
			// Split on colons and trim, so "public: private" gives public and private.
			if (snmpCommunityStrings.indexOf(":") < 0) {
				this.communityStrings = new String[1];
				this.communityStrings[0] = snmpCommunityStrings.trim();
			} else {
				StringTokenizer communityStringTokens = new StringTokenizer(snmpCommunityStrings, ":");
				this.communityStrings = new String[communityStringTokens.countTokens()];
				for(int i = 0; i < this.communityStrings.length; i++) {
					this.communityStrings[i] = communityStringTokens.nextToken().trim();
				}
			}
	
			for (int i = 0; i < this.communityStrings.length; i++) {
				if (runSnmpCmdForOid(NetAppClusterDiscoveryOid, hostIp, timeOut,
						this.communityStrings[i])) {
					if (lhs != null && lhs.length > 0) {
						// The first reply value is saved before the second query, whose success
						// check reads lhs and rhs again.
						String sysDescr = rhs[0];
						if (sysDescr.indexOf("8.3") >= 0 || sysDescr.indexOf("Cluster-Mode") >= 0) {					
							boolean exec = this.runSnmpCmdForOid(NetAppAdminGuiUrl, hostIp, timeOut, this.communityStrings[i]);
							if(exec && lhs != null && lhs.length > 0) {
								if(rhs[0].indexOf(hostIp) >= 0) {
									failString[1] = serverType + ":" + hostName + ":NULL=" + serverType
									+ "," + hostIp + "," + hostName + ",NULL,no";
									// Stop at the first community that yields a discovery line.
									break;
								}
							}
						}
					} 
				}
			}
		}
		
		if(fromAD != null && fromAD.trim().length() > 0 && fromAD.equals("true")) {
			// The whole community value, colons included, is sent as one string along with
			// snmpVersion and snmpRetries through the six-argument overload.
			if(snmpCommunityStrings != null && snmpCommunityStrings.trim().length() > 0 && 
				this.runSnmpCmdForOid(NetAppClusterDiscoveryOid, hostIp, timeOut, 
						snmpCommunityStrings, snmpVersion, snmpRetries)) {
					if (lhs != null && lhs.length > 0) {
						String sysDescr = rhs[0];
						if (sysDescr.indexOf("8.3") >= 0 || sysDescr.indexOf("Cluster-Mode") >= 0) {					
							boolean exec = this.runSnmpCmdForOid(NetAppAdminGuiUrl, hostIp, timeOut, 
									snmpCommunityStrings, snmpVersion, snmpRetries);
							if(exec && lhs != null && lhs.length > 0) {
								if(rhs[0].indexOf(hostIp) >= 0) {
									failString[1] = serverType + ":" + hostName + ":NULL=" + serverType
									+ "," + hostIp + "," + hostName + ",NULL,no";
								}
							}
						}
					}
			}
		}
		// Index zero holds the format header; index one holds the discovery line or null.
		return failString;
	}	

}
