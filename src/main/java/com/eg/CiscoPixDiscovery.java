/*
 * Decides whether a host answers an SNMP query for a fixed OID and reports it as a discovery entry
 * if it does. startTest parses six fixed-order flag/value pairs into fields. It then tries each
 * colon-separated community in turn with runSnmpCmdForOid, stopping at the first that both returns
 * true and leaves the inherited lhs array non-empty. main runs two sample hosts and prints the
 * results.
 */
package com.eg;

import java.util.StringTokenizer;

public class CiscoPixDiscovery extends EgSnmpDiscovery {
	String serverType;
	String commName;

	String hostName;
	String hostIp;
	/**
	 * OID probed with each community; a reply for it is what makes result[1] non-null.
	 */
	private static String ciscoPixOid = ".1.3.6.1.4.1.9.9.147.1.2.1.1.1.1";
	private static String whoami = "manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;

	/**
	 * Same instance for both hosts; if nothing answers, the second printed line is "null".
	 */
	public static void main(String[] args) {
		CiscoPixDiscovery cpdObj = new CiscoPixDiscovery();
		String temp[] = new String[1];
		String strTemp = new String();
		strTemp = "-timeout 250 -server Cisco_pix -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:example";
		temp = cpdObj.startTest(strTemp);
		if (temp != null) {
			for (int tmp = 0; tmp < temp.length; tmp++) {
				System.out.println(temp[tmp]);
			}
		}
		strTemp = "-timeout 250 -server Cisco_pix -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:example";
		temp = cpdObj.startTest(strTemp);
		if (temp != null) {
			for (int tmp = 0; tmp < temp.length; tmp++) {
				System.out.println(temp[tmp]);
			}
		}

	}

	/**
	 * Returns null for malformed input, else {format header, entry or null}. Tokens after the
	 * community value are ignored.
	 */
	public String[] startTest(String inputString) {
		StringTokenizer st;
		String[] result = new String[2];
		st = new StringTokenizer(inputString, " ");
		// Twelve tokens are needed so the fixed sequence of nextToken calls cannot run past the
		// end.
		if (st.countTokens() < 12) {
			return null;
		}
		// Only this flag prints usage without returning null; a non-numeric timeout throws
		// NumberFormatException.
		if (st.nextToken().equals("-timeout"))

			timeOut = Integer.parseInt(st.nextToken());
		else
			System.out
					.println("Usage:CiscoPixDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");

		if (st.nextToken().equals("-server"))

			serverType = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoPixDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		if (st.nextToken().equals("-hostIp"))

			hostIp = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoPixDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		if (st.nextToken().equals("-hostName"))

			hostName = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoPixDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		// skip -port and its value
		st.nextToken();
		st.nextToken();
		if (st.nextToken().equals("-snmpCommunity"))
			snmpCommunityStrings = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoPixDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		result[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
		result[1] = null;
		// "none" or an empty value skips all SNMP calls and leaves the entry null.
		if (snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none"))
			return result;

		boolean discoverySucceeded;

		// Example: "public:private:example" becomes three trimmed names; StringTokenizer skips
		// empty pieces between colons.
		if (snmpCommunityStrings.indexOf(":") < 0) {
			communityStrings = new String[1];
			communityStrings[0] = snmpCommunityStrings.trim();
		} else {
			StringTokenizer st1 = new StringTokenizer(snmpCommunityStrings, ":");
			communityStrings = new String[st1.countTokens()];
			for (int i = 0; i < communityStrings.length; i++)
				communityStrings[i] = st1.nextToken().trim();

		}
		for (int i = 0; i < communityStrings.length; i++) {
			discoverySucceeded = runSnmpCmdForOid(ciscoPixOid, hostIp, timeOut, communityStrings[i]);
			if (discoverySucceeded && lhs != null && lhs.length > 0) {
				result[1] = serverType + ":" + hostName + ":NULL=" + serverType +
						"," + hostIp + ","
						+ hostName + ",NULL,no";
				break;
			}
		}
		return result;

	}
}
