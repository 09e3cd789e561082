/*
 * Decides, through an SNMP probe, whether a host should be reported as a discovered server, and
 * returns a format header plus either null or one discovery entry. startTest parses six flag/value
 * pairs in a fixed order into fields, then builds a list of community strings from the
 * ':'-separated value. It queries the inherited runSnmpCmdForOid with each community until one
 * returns true with a non-empty lhs. The parsed values are instance state that each call replaces.
 * main is a sample driver that calls startTest on two option strings and prints the results.
 */
package com.eg;

import java.util.StringTokenizer;

public class F10Discovery extends EgSnmpDiscovery {

	/**
	 * OID probed for every community; success together with a non-empty lhs is treated as
	 * discovery.
	 */
	String F10DiscoveryOid = ".1.3.6.1.4.1.6027.3.10.1.2.9.1.2";
	String whoami = "manager";
	
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;

	String serverType;
	String commName;
	String hostName;
	String hostIp;
	
	public static void main(String[] args) {
		
		F10Discovery snmpconn=new F10Discovery();
		args=new String[1];
		String returnStr[]=null;
	
		args[0]="-timeout 250 -server F10Discovery -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:example";
		returnStr=snmpconn.startTest(args[0]);
		if(returnStr!=null){
			for(int i=0;i<returnStr.length;i++){
					System.out.println(returnStr[i]);
			}
		}
		
	
		args[0]="-timeout 250 -server F10Discovery -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:example";
		// Reuses the same instance, so the fields parsed by the first call are replaced here.
		returnStr=snmpconn.startTest(args[0]);
		if(returnStr!=null){
			for(int i=0;i<returnStr.length;i++){
					System.out.println(returnStr[i]);
				}
		}
		
	}
	
/**
 * The tokens must follow this order: -timeout, -server, -hostIp, -hostName, -port, -snmpCommunity,
 * each followed by its value. Any later flag in the wrong position prints usage and gives null.
 */
public String[] startTest(String params) {
		
		StringTokenizer st = new StringTokenizer(params, " ");
		// Fewer than twelve space-separated tokens yields null with no message; surplus tokens are
		// never read.
		if (st.countTokens() < 12) {
			return null;
		}

		String token = st.nextToken();
		if (token.equals("-timeout")) {
			token = st.nextToken();
			// A non-numeric timeout throws NumberFormatException out of startTest.
			timeOut = Integer.parseInt(token);
		} else {
			System.out.println("Usage:F10Discovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			
		}
		token = st.nextToken();
		if (token.equals("-server")) {
			serverType = st.nextToken();
		} else {
			System.out.println("Usage:F10Discovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		token = st.nextToken();
		if (token.equals("-hostIp")) {
			hostIp = st.nextToken();
		} else {
			
			System.out.println("Usage:F10Discovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		token = st.nextToken();
		if (token.equals("-hostName")) {
			hostName = st.nextToken();
		} else {
			System.out.println("Usage:F10Discovery-timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		// skip the -port option and its value
		token = st.nextToken();
		st.nextToken();
		token = st.nextToken();
		if (token.equals("-snmpCommunity")) {
			snmpCommunityStrings = st.nextToken();
		} else {
			
			System.out.println("Usage:F10Discovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			
			return null;
		}


		// Slot 0 is always the header; slot 1 remains null unless some community succeeds, which
		// includes the case where the value is null, empty or "none".
		String[] discovery = new String[2];
		discovery[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
		discovery[1] = null;

		/* configuration manipulation starts here */
		if (snmpCommunityStrings != null && !snmpCommunityStrings.equals("") && !snmpCommunityStrings.equals("none")) {

			//if no variable separator ":" present in community string
			if (snmpCommunityStrings.indexOf(":") < 0) {
				communityStrings = new String[1];
				communityStrings[0] = snmpCommunityStrings.trim();
			//else variable separator ":" present in community string
			} else {
				StringTokenizer stk = new StringTokenizer(snmpCommunityStrings, ":");
				// Empty segments are skipped by StringTokenizer, so "x::y" yields two entries and
				// ":" alone yields none, which means no probe is made.
				communityStrings = new String[stk.countTokens()];

				for (int i=0; i< communityStrings.length; i++) {
					communityStrings[i] = stk.nextToken().trim();
				}
			}

			for (int x = 0; x < communityStrings.length; x++) {
				// Probes stop at the first community that matches; the remaining ones are not
				// tried.
				boolean runTest = runSnmpCmdForOid(F10DiscoveryOid, hostIp, timeOut, communityStrings[x]);
				if ((runTest == true) && (lhs != null) && (lhs.length > 0)) {

					discovery[1] = serverType + ":" + hostName + ":NULL" + "=" + serverType + "," + hostIp + "," + hostName + ",NULL" + ",no";	
					break;
				}
			}
		}
		/* configuration manipulation end here */

		return discovery;
	}
}
