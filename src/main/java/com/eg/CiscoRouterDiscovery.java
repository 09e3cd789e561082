/*
 * Queries a host over SNMP for one fixed OID and, on a reply, emits one discovery entry. startTest
 * reads six flag/value pairs in a fixed order into fields, then splits the community value on
 * colons. It tries each community in turn and stops at the first for which runSnmpCmdForOid
 * returns true and the inherited lhs array is non-empty. main feeds two sample hosts through the
 * same instance.
 */
package com.eg;

import java.util.StringTokenizer;

public class CiscoRouterDiscovery extends EgSnmpDiscovery {
	String serverType;
	String commName;

	String hostName;
	String hostIp;
	/**
	 * OID sent with every community; an answer for it is what fills result[1].
	 */
	String ciscoRouterOid = ".1.3.6.1.4.1.9.2.2.1.1.26";
	String whoami = "manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;

	/**
	 * Prints each returned line for two sample hosts; a missing entry shows as "null".
	 */
	public static void main(String[] args) {
		CiscoRouterDiscovery cpdObj = new CiscoRouterDiscovery();
		String temp[] = new String[1];
		String strTemp = new String();
		strTemp = "-timeout 250 -server Cisco_router -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:example";
		temp = cpdObj.startTest(strTemp);
		if (temp != null) {
			for (int tmp = 0; tmp < temp.length; tmp++) {
				System.out.println(temp[tmp]);
			}
		}
		strTemp = "-timeout 250 -server Cisco_router -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:example";
		temp = cpdObj.startTest(strTemp);
		if (temp != null) {
			for (int tmp = 0; tmp < temp.length; tmp++) {
				System.out.println(temp[tmp]);
			}
		}

	}

	/**
	 * Returns null when the input is malformed, otherwise the header plus one entry or null.
	 * Anything after the community value is ignored.
	 */
	public String[] startTest(String inputString) {
		StringTokenizer st;
		String[] result = new String[2];
		st = new StringTokenizer(inputString, " ");
		// With fewer than 12 tokens, the unconditional nextToken calls below would throw
		// NoSuchElementException.
		if (st.countTokens() < 12) {
			return null;
		}
		// A mismatched timeout flag only prints usage; the remaining flags return null when
		// mismatched. Integer.parseInt rejects a non-numeric timeout with an exception.
		if (st.nextToken().equals("-timeout"))

			timeOut = Integer.parseInt(st.nextToken());
		else
			System.out
					.println("Usage:CiscoRouterDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");

		if (st.nextToken().equals("-server"))

			serverType = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoRouterDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		if (st.nextToken().equals("-hostIp"))

			hostIp = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoRouterDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		if (st.nextToken().equals("-hostName"))

			hostName = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoRouterDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		// skip -port and its value
		st.nextToken();
		st.nextToken();
		if (st.nextToken().equals("-snmpCommunity"))
			snmpCommunityStrings = st.nextToken();
		else {
			System.out
					.println("Usage:CiscoRouterDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		result[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
		result[1] = null;
		// If the value is empty or "none", no probe is made and the entry stays null.
		if (snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none"))
			return result;

		boolean discoverySucceeded;

		// Example: "public:private:example" yields three trimmed names, tried in order; "a::b"
		// yields two because empty pieces are dropped.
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
			discoverySucceeded = runSnmpCmdForOid(ciscoRouterOid, hostIp, timeOut, communityStrings[i]);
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
