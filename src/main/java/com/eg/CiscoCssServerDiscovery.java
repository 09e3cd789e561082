/*
 * Probes a host over SNMP for a single fixed OID and turns a successful reply into one discovery
 * entry. startTest first reads six mandatory flag/value pairs and an optional agent-discovery
 * triple into fields. It then chooses a path. Without agent mode, each colon-separated community
 * is tried in order until one answers. With agent mode, one call is made that carries the raw
 * community string, SNMP version and retries. Success requires both a true return and a non-empty
 * inherited lhs array. main exercises the method on two sample hosts.
 */
package com.eg;

import java.util.StringTokenizer;

public class CiscoCssServerDiscovery extends EgSnmpDiscovery {
	String serverType;
	String commName;

	String hostName;
	String hostIp;
	/**
	 * OID handed to each runSnmpCmdForOid call; a reply for it is what makes result[1] non-null.
	 */
	String CiscoCssServerDiscoveryOid = ".1.3.6.1.4.1.9.9.368.1.9.1.25.1";
	String whoami = "manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;

	/**
	 * Calls startTest twice on the same object and prints every returned line. A null entry prints
	 * as "null".
	 */
	public static void main(String[] args) {

		CiscoCssServerDiscovery cpdObj = new CiscoCssServerDiscovery();
		String temp[] = new String[1];
		String strTemp = new String();
		strTemp = "-timeout 250 -server Cisco_CSS_server -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:example";
		temp = cpdObj.startTest(strTemp);
		if (temp != null) {
			for (int tmp = 0; tmp < temp.length; tmp++) {
				System.out.println(temp[tmp]);
			}
		}
		strTemp = "-timeout 250 -server Cisco_CSS_server -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:example";
		temp = cpdObj.startTest(strTemp);
		if (temp != null) {
			for (int tmp = 0; tmp < temp.length; tmp++) {
				System.out.println(temp[tmp]);
			}
		}

	}

	/**
	 * Gives null for bad input, otherwise {header, entry-or-null}.
	 */
	public String[] startTest(String inputString) {
		String[] result = new String[2];
		String fromAgentDiscovery = "false";
		String snmpVersion = "v1";
		StringTokenizer st;
		String snmpRetries = null;
		int checkCommunity = 1;
		st = new StringTokenizer(inputString, " ");
		// Twelve tokens cover the six required flag/value pairs; with fewer, the unconditional
		// nextToken calls would throw NoSuchElementException.
		if (st.countTokens() < 12) {
			return null;
		}
		// A wrong timeout flag prints usage but does not stop parsing; the other flags return null
		// on a mismatch. Integer.parseInt throws on a non-numeric value.
		if (st.nextToken().equals("-timeout"))

			timeOut = Integer.parseInt(st.nextToken());
		else
			System.out
					.println("Usage:CiscoCssServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");

		if (st.nextToken().equals("-server"))

			serverType = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoCssServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		if (st.nextToken().equals("-hostIp"))

			hostIp = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoCssServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		if (st.nextToken().equals("-hostName"))

			hostName = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoCssServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		// skip -port and its value
		st.nextToken();
		st.nextToken();
		if (st.nextToken().equals("-snmpCommunity"))
			snmpCommunityStrings = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoCssServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		// The -fromAgentDiscovery, -snmpVersion, -snmpRetries triple is parsed only if exactly six
		// tokens are left. Otherwise the defaults "false", "v1" and null remain.
		if (st.hasMoreTokens() && st.countTokens() == 6) {
			if (!((new String(st.nextToken())).equals("-fromAgentDiscovery"))) {
				System.out
						.println("please pass the proper argument for Agent Discovery");
				return null;
			}
			fromAgentDiscovery = new String(st.nextToken());
			if (!((new String(st.nextToken())).equals("-snmpVersion"))) {
				System.out
						.println("please pass the proper argument for SNMP Version");
				return null;
			}
			snmpVersion = new String(st.nextToken());
			if (!((new String(st.nextToken())).equals("-snmpRetries"))) {
				System.out
						.println("please pass the proper argument for SNMP Retries");
				return null;
			}
			snmpRetries = new String(st.nextToken());
		}

		// Agent mode (exact token "true") bypasses the community-splitting loop.
		if (fromAgentDiscovery != null
				&& fromAgentDiscovery.trim().length() > 0
				&& fromAgentDiscovery.trim().equals("true"))
			checkCommunity = 0;
		result[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
		result[1] = null;
		// An empty string or "none" means no community to try, so the header comes back with a
		// null entry.
		if (snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none"))
			return result;
		boolean discoverySucceeded = false;
		if (checkCommunity != 0) {

			// Example: "public:private:example" splits into three trimmed names, tried left to
			// right. Empty pieces such as in "a::b" are skipped by StringTokenizer.
			if (snmpCommunityStrings.indexOf(":") < 0) {
				communityStrings = new String[1];
				communityStrings[0] = snmpCommunityStrings.trim();
			} else {
				StringTokenizer st1 = new StringTokenizer(
						snmpCommunityStrings, ":");
				communityStrings = new String[st1.countTokens()];
				for (int i = 0; i < communityStrings.length; i++)
					communityStrings[i] = st1.nextToken().trim();

			}
			for (int i = 0; i < communityStrings.length; i++) {
				discoverySucceeded = runSnmpCmdForOid(
						CiscoCssServerDiscoveryOid, hostIp, timeOut,
						communityStrings[i]);
				if (discoverySucceeded && lhs != null && lhs.length > 0) {
					result[1] = serverType + ":" + hostName + ":NULL="
							+ serverType + "," + hostIp + "," + hostName
							+ ",NULL,no";
					break;
				}
			}
		}
		if (fromAgentDiscovery != null
				&& fromAgentDiscovery.trim().length() > 0
				&& fromAgentDiscovery.equals("true")) {
			if (snmpCommunityStrings != null
					&& snmpCommunityStrings.trim().length() > 0) {
				// Agent mode makes a single call to the six-argument overload with the whole
				// community string, version and retries. On failure result[1] stays null.
				discoverySucceeded = runSnmpCmdForOid(
						CiscoCssServerDiscoveryOid, hostIp, timeOut,
						snmpCommunityStrings, snmpVersion, snmpRetries);
				if (discoverySucceeded && lhs != null && lhs.length > 0) {
					result[1] = serverType + ":" + hostName + ":NULL="
							+ serverType + "," + hostIp + "," + hostName
							+ ",NULL,no";
				}

			}
		}
		return result;
	}
}
