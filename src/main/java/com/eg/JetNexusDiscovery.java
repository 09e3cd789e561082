/*
 * Parses the mandatory space-separated arguments into instance fields, then probes the host over
 * SNMP for one fixed OID with each colon-separated community string until one succeeds. A hit
 * fills the second slot of a two-element result with a discovery line; otherwise that slot stays
 * null, and malformed flags give null instead of an array. No optional trailing arguments are
 * read, so tokens after the community value are ignored.
 */
package com.eg;

import java.util.StringTokenizer;

public class JetNexusDiscovery extends EgSnmpDiscovery 
{
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	String JetNexusDiscoveryOid = ".1.3.6.1.4.1.38370.1.1.5";
	String whoami="manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;

	
	public static void main(String[] args) {		
		JetNexusDiscovery obj = new JetNexusDiscovery();
		String[] output = new String[1];
		
	output =obj.startTest ("-timeout 250 -server "+(String)"Peplink_WAN_Router"+" -hostIp "+"203.0.113.10"+" -hostName "+"203.0.113.10"+" -port "+"NULL"+" -snmpCommunity "+"public:private:changeme");
		if (output != null) {
			for (int i = 0; i < output.length; i++) {
				System.out.println((String) output[i]);
			}
		}
		output =obj.startTest ("-timeout 250 -server "+(String)"Peplink_WAN_Router"+" -hostIp "+"203.0.113.11"+" -hostName "+"203.0.113.11"+" -port "+"NULL"+" -snmpCommunity "+"public:private:changeme");
		if (output != null) {
			for (int i = 0; i < output.length; i++) {
				System.out.println((String) output[i]);
			}
		}
	}
	
	public String[] startTest(String param)
	{
		StringTokenizer st = new StringTokenizer(param, " ");

		// Twelve tokens are the six mandatory flag/value pairs; with fewer, the call returns null
		// without printing usage.
		if(st.countTokens() <12)
		{
			return null;
		}
		if(st.nextToken().equals("-timeout"))
			 timeOut=Integer.parseInt(st.nextToken());
		else
			System.out.println("Usage:Peplink_WAN_Router -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		
		if(st.nextToken().equals("-server"))
			serverType=st.nextToken();
		else
		{
			System.out.println("Usage:Peplink_WAN_Router -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		
			
		if(st.nextToken().equals("-hostIp"))
			hostIp=st.nextToken();
		else
		{
			System.out.println("Usage:Peplink_WAN_Router -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		if(st.nextToken().equals("-hostName"))
			hostName=st.nextToken();
		else
		{
			System.out.println("Usage:Peplink_WAN_Router -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
			
		// skip "-port <port>"
		st.nextToken();		
		st.nextToken();				
		// Token positions are fixed, so the port flag and its value are consumed without being
		// checked and the community flag must come next.
		if(st.nextToken().equals("-snmpCommunity"))
			snmpCommunityStrings=st.nextToken();
		else
		{
			System.out.println("Usage:Peplink_WAN_Router -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		
		String[] output = new String[2];
		output[0]="Format:name=serverType,hostIp,hostName,portNo,isPassive" ;
		output[1] = null;
		// A null, empty or "none" community value skips probing and returns the header with a null
		// second entry.
		if((snmpCommunityStrings != null) && !snmpCommunityStrings.equals("") && !snmpCommunityStrings.equals("none"))
		{	
			if (snmpCommunityStrings.indexOf(":") < 0)
			{
				communityStrings = new String[1];
				communityStrings[0] = snmpCommunityStrings.trim();
			}
			else
			{
				// "public:private:changeme" splits into three trimmed entries; empty segments
				// between colons are dropped by StringTokenizer.
				StringTokenizer strTk = new StringTokenizer(snmpCommunityStrings,":");
				communityStrings = new String[strTk.countTokens()];
				for(int i=0;i<communityStrings.length;i++)
					communityStrings[i] = strTk.nextToken().trim();
			}
			
				// The first community whose probe succeeds and leaves a non-empty lhs writes the
				// result and breaks, so later strings are not sent.
				for(int i=0;i<communityStrings.length;i++)
			{	
				if(runSnmpCmdForOid(JetNexusDiscoveryOid, hostIp, timeOut, communityStrings[i]))
				{
					if((lhs != null) && (lhs.length) > 0)
					{
						output[1] = serverType+":"+hostName+":NULL="+serverType+","+hostIp+","+hostName+","+"NULL,"+"no";
						break;
					}
				}
			}
			return output;		
			
		}
		else
			return output;
		
	}

}
