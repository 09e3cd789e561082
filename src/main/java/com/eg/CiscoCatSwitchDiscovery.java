/*
 * Checks whether a host answers an SNMP query for one fixed OID and, if it does, reports the host
 * as a discovery entry. startTest parses a fixed-order flag string into instance fields. It then
 * takes one of two paths. Normally it tries each colon-separated community in turn with the
 * four-argument runSnmpCmdForOid. When -fromAgentDiscovery is true, it instead makes one call that
 * passes the whole community string with the SNMP version and retries. A probe counts only when it
 * returns true and the inherited lhs array is non-null and non-empty.
 */
package com.eg;

import java.util.StringTokenizer;

public class CiscoCatSwitchDiscovery extends EgSnmpDiscovery {
	String serverType;
	String commName;

	String hostName;
	String hostIp;
	/**
	 * OID passed to every SNMP probe below; a successful reply for it is what fills result[1].
	 */
	String ciscoCatSwitchOid = ".1.3.6.1.4.1.9.5.1.4.1.1.11";
	String whoami = "manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;

	/**
	 * Reuses one instance for two hosts; startTest reassigns the parsed fields on each call. If no
	 * community answers, the second printed line is "null".
	 */
	public static void main(String[] args) {

		CiscoCatSwitchDiscovery cpdObj = new CiscoCatSwitchDiscovery();
		String temp[] = new String[1];
		String strTemp = new String();
		strTemp = "-timeout 250 -server CiscoCat_switch -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:example";
		temp = cpdObj.startTest(strTemp);
		if (temp != null) {
			for (int tmp = 0; tmp < temp.length; tmp++) {
				System.out.println(temp[tmp]);
			}
		}
		strTemp = "-timeout 250 -server CiscoCat_switch -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:example";
		temp = cpdObj.startTest(strTemp);
		if (temp != null) {
			for (int tmp = 0; tmp < temp.length; tmp++) {
				System.out.println(temp[tmp]);
			}
		}

	}

	/**
	 * Returns null on malformed input. Otherwise it returns two elements: the format header, then
	 * either one entry or null.
	 */
	public String[] startTest(String inputString) {
		String[] result = new String[2];
		String fromAgentDiscovery = "false";
		String snmpVersion = "v1";
		StringTokenizer st;
		String snmpRetries = null;
		int checkCommunity = 1;
		st = new StringTokenizer(inputString, " ");
		// Six flag/value pairs make exactly 12 tokens; fewer would make the fixed run of nextToken
		// calls below throw NoSuchElementException.
		if (st.countTokens() < 12) {
			return null;
		}
		// A wrong first flag only prints usage and parsing carries on, whereas each later flag
		// returns null. A non-numeric timeout value throws NumberFormatException.
		if (st.nextToken().equals("-timeout"))

			timeOut = Integer.parseInt(st.nextToken());
		else
			System.out
					.println("Usage:CiscoCatSwitchDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");

		if (st.nextToken().equals("-server"))

			serverType = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoCatSwitchDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		if (st.nextToken().equals("-hostIp"))

			hostIp = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoCatSwitchDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		if (st.nextToken().equals("-hostName"))

			hostName = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoCatSwitchDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		// skip -port and its value
		st.nextToken();
		st.nextToken();
		if (st.nextToken().equals("-snmpCommunity"))
			snmpCommunityStrings = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoCatSwitchDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		// The agent-discovery triple is read only when exactly six tokens remain. Any other
		// remainder is ignored, and the defaults "false", "v1" and null retries stay.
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

		// Only the token "true" switches off the per-community loop below.
		if (fromAgentDiscovery != null
				&& fromAgentDiscovery.trim().length() > 0
				&& fromAgentDiscovery.trim().equals("true"))
			checkCommunity = 0;
		result[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
		result[1] = null;

		// An empty or "none" community list returns the header with a null entry and makes no SNMP
		// call.
		if (snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none"))
			return result;

		boolean discoverySucceeded = false;
		if (checkCommunity != 0) {

			// Example: "public:private:example" becomes three trimmed names, tried in that order.
			// StringTokenizer drops empty pieces, so "a::b" yields two.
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
				discoverySucceeded = runSnmpCmdForOid(ciscoCatSwitchOid,
						hostIp, timeOut, communityStrings[i]);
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
				// In agent mode the unsplit community string goes to the six-argument overload
				// with the parsed version and retries. If that call fails, result[1] stays null.
				discoverySucceeded = runSnmpCmdForOid(ciscoCatSwitchOid,
						hostIp, timeOut, snmpCommunityStrings, snmpVersion,
						snmpRetries);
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
