package com.eg;

import java.util.StringTokenizer;

/**
 * Checks whether a host answers an SNMP query for one OID and, if so, reports it as a discovered
 * server. startTest takes six flag/value pairs in a fixed order and turns the colon-separated
 * community list into an array. It calls the inherited runSnmpCmdForOid with each entry until the
 * inherited lhs array comes back non-empty. A fully parsed request returns two entries: a format
 * header and either null or the discovery line. main feeds two sample requests and prints each
 * result.
 */
public class NSLBDiscovery extends EgSnmpDiscovery {

	/**
	 * Only a non-empty reply to this OID matters; the reply values themselves are not read.
	 */
	String NetscalerDiscoveryOid = ".1.3.6.1.4.1.5951.4.1.1.41.1";
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	String whoami = "manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;

	public static void main(String[] args) {
		NSLBDiscovery odd = new NSLBDiscovery();
		String[] content = new String[1];
		String cmd = "-timeout 250 -server Netscaler -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:changeme";
		String[] str = odd.startTest(cmd);
		if (str != null) {
			for (int i = 0; i < str.length; i++) {
				System.out.println(str[i]);
			}
		}
		cmd = "-timeout 250 -server Netscaler -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:changeme";
		str = odd.startTest(cmd);
		if (str != null) {
			for (int i = 0; i < str.length; i++) {
				System.out.println(str[i]);
			}
		}
		
	}

	public String[] startTest(String request) {
		StringTokenizer st = new StringTokenizer(request, " ");
		// Fewer than twelve tokens, the six required pairs, returns null immediately.
		if (st.countTokens() < 12)
			return null;
		if (st.nextToken().equals("-timeout")) {
			this.timeOut = Integer.parseInt(st.nextToken());
		} else {
			System.out
					.println("Usage:NSLBDiscovery -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
		}
		if (st.nextToken().equals("-server")) {
			this.serverType = st.nextToken();
		} else {
			System.out
					.println("Usage:NSLBDiscovery -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
			return null;
		}
		if (st.nextToken().equals("-hostIp")) {
			this.hostIp = st.nextToken();
		} else {
			System.out
					.println("Usage:NSLBDiscovery -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
			return null;
		}
		if (st.nextToken().equals("-hostName")) {
			this.hostName = st.nextToken();
		} else {
			System.out
					.println("Usage:NSLBDiscovery -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
			return null;
		}
		// Skips -port and its value; the port field of the output is written as NULL regardless.
		st.nextToken();
		st.nextToken();
		if (st.nextToken().equals("-snmpCommunity")) {
			snmpCommunityStrings = st.nextToken();
		} else {
			System.out
					.println("Usage:NSLBDiscovery -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
			return null;
		}

		String[] failString = new String[2];
		failString[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
		failString[1] = null;
		// Missing, empty or none community values return the header and a null line without
		// contacting the host.
		if (snmpCommunityStrings == null ||
				snmpCommunityStrings.equals("") || 
				snmpCommunityStrings.equals("none")) {
			return failString;
		}
		// A value without colons is one trimmed community; "public: private" yields public and
		// private, and empty pieces between colons are dropped by StringTokenizer.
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
			if (runSnmpCmdForOid(NetscalerDiscoveryOid, hostIp, timeOut,
					this.communityStrings[i])) {
				if (lhs != null && lhs.length > 0) {
					failString[1] = serverType + ":" + hostName + ":NULL=" + serverType
					+ "," + hostIp + "," + hostName + ",NULL,no";
					// The first community that draws a reply wins; remaining entries are not
					// queried.
					break;
				} 
			}
		}
		return failString;
	}	

}
