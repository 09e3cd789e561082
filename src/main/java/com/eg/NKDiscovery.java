/*
 * Probes one host over SNMP to decide whether it should be reported as a discovered server.
 * startTest reads six flag/value pairs in fixed order and splits the community list on colons. It
 * then queries a single OID with each community through the inherited runSnmpCmdForOid until the
 * inherited lhs array comes back non-empty. A fully parsed request yields a two-element array: a
 * format header, then either null or one discovery line. main runs two sample requests and prints
 * what comes back.
 */
package com.eg;

import java.util.StringTokenizer;

public class NKDiscovery extends EgSnmpDiscovery {

	/**
	 * OID queried with every community string; any reply with entries is enough to report the
	 * host, and the reply values are not read.
	 */
	String NKDiscoveryOid = ".1.3.6.1.4.1.94.1.21.1.7.1.0";
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	String whoami = "manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;

	public static void main(String[] args) {
		NKDiscovery odd = new NKDiscovery();
		String[] content = new String[1];
		String cmd = "-timeout 250 -server NKDiscovery -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:changeme";
		String[] str = odd.startTest(cmd);
		if (str != null) {
			for (int i = 0; i < str.length; i++) {
				System.out.println(str[i]);
			}
		}
		cmd = "-timeout 250 -server NKDiscovery -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:changeme";
		str = odd.startTest(cmd);
		if (str != null) {
			for (int i = 0; i < str.length; i++) {
				System.out.println(str[i]);
			}
		}
		
	}

	public String[] startTest(String request) {
		StringTokenizer st = new StringTokenizer(request, " ");
		// Twelve tokens are the six required flag/value pairs; shorter requests return null before
		// anything is parsed.
		if (st.countTokens() < 12)
			return null;
		if (st.nextToken().equals("-timeout")) {
			this.timeOut = Integer.parseInt(st.nextToken());
		} else {
			System.out
					.println("Usage:NKDiscovery -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
		}
		if (st.nextToken().equals("-server")) {
			this.serverType = st.nextToken();
		} else {
			System.out
					.println("Usage:NKDiscovery -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
			return null;
		}
		if (st.nextToken().equals("-hostIp")) {
			this.hostIp = st.nextToken();
		} else {
			System.out
					.println("Usage:NKDiscovery -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
			return null;
		}
		if (st.nextToken().equals("-hostName")) {
			this.hostName = st.nextToken();
		} else {
			System.out
					.println("Usage:NKDiscovery-timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
			return null;
		}
		// The -port flag and its value are consumed and discarded; the discovery line writes NULL
		// for the port.
		st.nextToken();
		st.nextToken();
		if (st.nextToken().equals("-snmpCommunity")) {
			snmpCommunityStrings = st.nextToken();
		} else {
			System.out
					.println("Usage:NKDiscovery -timeout <timeout> "
							+ "-server <serverType> -hostIp <hostIp> "
							+ "-hostName <hostName> -port <port> "
							+ "-snmpCommunity <snmpCommunity>");
			return null;
		}

		String[] failString = new String[2];
		failString[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
		failString[1] = null;
		// No community, an empty one, or the word none yields the header with a null second entry,
		// without any SNMP query.
		if (snmpCommunityStrings == null ||
				snmpCommunityStrings.equals("") || 
				snmpCommunityStrings.equals("none")) {
			return failString;
		}
		// Colon-separated values are trimmed, so "public: private" becomes public and private;
		// StringTokenizer drops empty pieces, so "a::b" gives two entries.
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
			if (runSnmpCmdForOid(NKDiscoveryOid, hostIp, timeOut,
					this.communityStrings[i])) {
				if (lhs != null && lhs.length > 0) {
					failString[1] = serverType + ":" + hostName + ":NULL=" + serverType
					+ "," + hostIp + "," + hostName + ",NULL,no";
					// Stop at the first community that gets a reply, so later ones are never
					// tried.
					break;
				} 
			}
		}
		return failString;
	}	

}
