/*
 * Checks one host for a known SNMP OID, trying each supplied community string in turn, and reports
 * it as a server of the given type on the first reply. startTest parses a fixed-order option
 * string into fields, splits the community list and calls the inherited runSnmpCmdForOid for each
 * entry. It returns a format header plus a result line that stays null when nothing answers. The
 * fields are overwritten on every call.
 */
package com.eg;

import java.util.StringTokenizer;

/**
 * SM1ViewDiscovery - discovers SM 1view servers by querying an SNMP OID
 */
public class SM1ViewDiscovery extends EgSnmpDiscovery {
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	
	/**
	 * OID checked for every community. Success also needs the inherited lhs array to be non-empty
	 * after the call.
	 */
	private static String sm1viewserverOid = ".1.3.6.1.4.1.23.2.28.2.13";
	private static String whoami = "manager";
	private String snmpCommunityStrings;
	private String [] communityStrings;
	private int timeOut;
	
	/**
	 * Runs startTest against two hosts and prints whatever lines come back.
	 */
	public static void main (String args[])	{
		
		SM1ViewDiscovery sM1viewDiscovery = new SM1ViewDiscovery();
		String [] testResults = new String [1];
		testResults = sM1viewDiscovery.startTest("-timeout 250 -server SM_1view_server -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:example");
		if (testResults != null) {
			for (int i=0; i<testResults.length; ++i) {
				System.out.println(testResults[i]);
			}
		}
		
		testResults = sM1viewDiscovery.startTest("-timeout 250 -server SM_1view_server -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:example");
		if (testResults != null) {
			for (int i=0; i<testResults.length; ++i) {
				System.out.println(testResults[i]);
			}
		}
	}
	
	public String [] startTest (String argumentStr)	{

		StringTokenizer st = new StringTokenizer(argumentStr," ");
		
		// The option string must hold six name/value pairs, twelve tokens in all; shorter input
		// returns null at once.
		if (st.countTokens() < 12) {
			return null;		
		}
		
		String token = st.nextToken();
		
		// Only a bad first option prints usage without returning. Its value token is then read as
		// the next option name, and the -server check below fails.
		if (token.equals("-timeout")) {
			timeOut = Integer.parseInt(st.nextToken());
		} else { // Wrong usage.
			System.out.println("Usage:SM1ViewDiscovery -timeout <timeout> "
					+ "-server <serverType> -hostIp <hostIp> -hostName <hostName> "
					+ "-port <port> -snmpCommunity <snmpCommunity>");
		}
		token = st.nextToken();
		
		if (token.equals("-server")) {
			serverType = st.nextToken();
		} else { // Wrong usage.
			System.out.println("Usage:SM1ViewDiscovery -timeout <timeout> "
					+ "-server <serverType> -hostIp <hostIp> -hostName <hostName> "
					+ "-port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		token = st.nextToken();
		if (token.equals("-hostIp")) {
			hostIp = st.nextToken();
		} else { // Wrong usage.
			System.out.println("Usage:SM1ViewDiscovery -timeout <timeout> "
					+ "-server <serverType> -hostIp <hostIp> -hostName <hostName> "
					+ "-port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		
		token = st.nextToken();
		if (token.equals("-hostName")) {
			hostName = st.nextToken();
		} else { // Wrong usage.
			System.out.println("Usage:SM1ViewDiscovery -timeout <timeout> "
					+ "-server <serverType> -hostIp <hostIp> -hostName <hostName> "
					+ "-port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		
		// Skip the port option and its value
		st.nextToken();
		st.nextToken();
		
		token = st.nextToken();
		if (token.equals("-snmpCommunity")) {
			snmpCommunityStrings = st.nextToken();
		} else { // Wrong usage.
			System.out.println("Usage:SM1ViewDiscovery -timeout <timeout> "
					+ "-server <serverType> -hostIp <hostIp> -hostName <hostName> "
					+ "-port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
	
		String [] results = new String [2];
		// Both lines are always returned when parsing succeeds, and a second line of null means no
		// community answered.
		results [0] = "Format:name="+"serverType"+",hostIp,hostName,portNo,isPassive";
		results [1] = null;	
		
		// A null, empty or none community list skips the SNMP queries entirely.
		if ((null != snmpCommunityStrings) && !(snmpCommunityStrings.equals("")) &&
				!(snmpCommunityStrings.equals("none"))) {
			
			// Without a colon the whole value is one community. Otherwise, colon-separated parts
			// are trimmed and empty parts are dropped, so a: b gives a and b.
			if (snmpCommunityStrings.indexOf(":") < 0){ // Single SnmpCommunityString
				communityStrings = new String[1];
				communityStrings [0] = snmpCommunityStrings.trim();
			}else {
				st = new StringTokenizer(snmpCommunityStrings,":");
				communityStrings = new String[st.countTokens()];
				for (int i=0; i<communityStrings.length; ++i){
					communityStrings [i] = st.nextToken().trim();
				}
			}
			
			for(int i = 0; i<communityStrings.length;++i) {
				
				// Stops at the first community that answers. For example, serverType T, hostName n
				// and hostIp p give T:n:NULL=T,p,n,NULL,no.
				if(runSnmpCmdForOid(sm1viewserverOid, hostIp, timeOut, communityStrings [i])) {
					if (null != lhs && lhs.length > 0) {
						results [1] = serverType + ":" + hostName + ":NULL=" + serverType
								+ "," + hostIp + "," + hostName + ",NULL,no";
						return results;
					}
				}
			}
		}
		return results;
	}
}
