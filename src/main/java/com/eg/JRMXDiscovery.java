/*
 * Parses a space-separated argument string into instance fields, then probes the host over SNMP
 * for one fixed OID and reports the host as a discovered server when a probe succeeds. startTest
 * fills serverType, hostIp, hostName, timeOut and the community list, and the probes read those
 * fields, so one instance should not run two calls at once. A normal run tries each
 * colon-separated community string in turn with the inherited runSnmpCmdForOid and stops at the
 * first hit. An agent-driven run instead makes one call with the whole community string plus SNMP
 * version and retries. When parsing succeeds, the result is a two-element array holding a format
 * header and either a discovery line or null.
 */
package com.eg;

import java.util.StringTokenizer;

public class JRMXDiscovery extends EgSnmpDiscovery {
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	/**
	 * Object identifier passed to every probe; a probe counts as a hit only if the inherited lhs
	 * array then holds at least one element.
	 */
	String JRMXDiscoveryOid = ".1.3.6.1.4.1.2636.3.1.13.1.20";
	String whoami="manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;
	
	public static void main(String[] args) {		
		JRMXDiscovery obj = new JRMXDiscovery();
		String[] output = new String[1];
		
	output =obj.startTest ("-timeout 250 -server "+(String)"JRMXDiscoveryOid"+" -hostIp "+"203.0.113.10"+" -hostName "+"203.0.113.10"+" -port "+"NULL"+" -snmpCommunity "+"public:private:changeme");
		if (output != null) {
			for (int i = 0; i < output.length; i++) {
				System.out.println((String) output[i]);
			}
		}
		output =obj.startTest ("-timeout 250 -server "+(String)"JRMXDiscoveryOid"+" -hostIp "+"203.0.113.11"+" -hostName "+"203.0.113.11"+" -port "+"NULL"+" -snmpCommunity "+"public:private:changeme");
		if (output != null) {
			for (int i = 0; i < output.length; i++) {
				System.out.println((String) output[i]);
			}
		}
	}
	
	public String[] startTest(String param)
	{
		String fromAgentDiscovery="false";
		boolean doFullDiscoveryRun = true;
		String snmpVersion="v1";
		String snmpRetries=null;		
		
		StringTokenizer st = new StringTokenizer(param, " ");

		// Fewer than 12 tokens means the six mandatory flag/value pairs cannot all be present, so
		// the call returns null without printing usage.
		if(st.countTokens() <12)
		{
			return null;
		}
		if(st.nextToken().equals("-timeout"))
			 timeOut=Integer.parseInt(st.nextToken());
		else
			System.out.println("Usage:JRMXDiscoveryOid -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		
		if(st.nextToken().equals("-server"))
			serverType=st.nextToken();
		else
		{
			System.out.println("Usage:JRMXDiscoveryOid -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		
			
		if(st.nextToken().equals("-hostIp"))
			hostIp=st.nextToken();
		else
		{
			System.out.println("Usage:JRMXDiscoveryOid -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		if(st.nextToken().equals("-hostName"))
			hostName=st.nextToken();
		else
		{
			System.out.println("Usage:JRMXDiscoveryOid -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
			
		// skip "-port <port>"
		st.nextToken();		
		st.nextToken();				
		if(st.nextToken().equals("-snmpCommunity"))
			snmpCommunityStrings=st.nextToken();
		else
		{
			System.out.println("Usage:JRMXDiscoveryOid -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		
		
		// The optional pairs are read only when exactly six tokens remain after the mandatory
		// twelve, as in "-fromAgentDiscovery true -snmpVersion v2c -snmpRetries 2"; any other
		// remainder keeps the defaults false, v1 and null.
		if((st.hasMoreTokens()==true)&&(st.countTokens()==6))
		{
			if(!(new String(st.nextToken())).equals("-fromAgentDiscovery"))
			{
				System.out.println("please pass the proper argument for Agent Discovery");
				return null;
			}
			fromAgentDiscovery = new String(st.nextToken());
		
			if(!(new String(st.nextToken())).equals("-snmpVersion"))
			{
				System.out.println("please pass the proper argument for SNMP Version");
				return null;
			}
			snmpVersion = new String(st.nextToken());
		
			if(!(new String(st.nextToken())).equals("-snmpRetries"))
			{
				System.out.println("please pass the proper argument for SNMP Retries");
				return null;
			}
			snmpRetries = new String(st.nextToken());
			
		}
			
		// Only a trimmed value of exactly "true" turns off the community-by-community run;
		// "false", "TRUE" or an empty value keep it on.
		if((fromAgentDiscovery!=null)&&(fromAgentDiscovery.trim().length()>0))
		{
			if(fromAgentDiscovery.trim().equals("true"))
				doFullDiscoveryRun=false;
		}
		String[] output = new String[2];
		output[0]="Format:name=serverType,hostIp,hostName,portNo,isPassive" ;
		output[1] = null;
		// A null, empty or "none" community string skips all probing, so the header comes back
		// with a null second entry.
		if((snmpCommunityStrings != null) && !snmpCommunityStrings.equals("") && !snmpCommunityStrings.equals("none"))
		{	
			if(doFullDiscoveryRun)
			{
				// "public:private:changeme" becomes three trimmed entries, and a value without a
				// colon becomes one entry; StringTokenizer drops empty segments, so "a::b" gives
				// two entries, not three.
				if (snmpCommunityStrings.indexOf(":") < 0)
				{
					communityStrings = new String[1];
					communityStrings[0] = snmpCommunityStrings.trim();
				}
				else
				{
					StringTokenizer strTk = new StringTokenizer(snmpCommunityStrings,":");
					communityStrings = new String[strTk.countTokens()];
					for(int i=0;i<communityStrings.length;i++)
						communityStrings[i] = strTk.nextToken().trim();
				}
				
					// Communities are tried in list order, and the first one that both succeeds
					// and fills lhs ends the loop, so later strings are never sent.
					for(int i=0;i<communityStrings.length;i++)
				{	
					if(runSnmpCmdForOid(JRMXDiscoveryOid, hostIp, timeOut, communityStrings[i]))
					{
						if((lhs != null) && (lhs.length) > 0)
						{
							output[1] = serverType+":"+hostName+":NULL="+serverType+","+hostIp+","+hostName+","+"NULL,"+"no";
							break;
						}
					}
				}
			}
			
			if((fromAgentDiscovery!=null)&&(fromAgentDiscovery.trim().length()>0))
			{
				if(fromAgentDiscovery.equals("true"))
				{
					if(snmpCommunityStrings != null && snmpCommunityStrings.trim().length()>0)
					{						
						// The agent path passes the unsplit community string to the six-argument
						// overload along with snmpVersion and snmpRetries; this is a single call,
						// so no break is needed.
						if(runSnmpCmdForOid(JRMXDiscoveryOid, hostIp, timeOut, snmpCommunityStrings,snmpVersion,snmpRetries))
						{
							if((lhs != null) && (lhs.length) > 0)
							{
								output[1] = serverType+":"+hostName+":NULL="+serverType+","+hostIp+","+hostName+","+"NULL,"+"no";								
							}
						}
						
					}
				}
			}			
			
			return output;		
			
		}
		else
			return output;
		
	}

}
