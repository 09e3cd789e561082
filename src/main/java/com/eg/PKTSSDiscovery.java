/*
 * Probes one host over SNMP and returns a discovery entry for it when a query on a fixed OID
 * succeeds under any of the given community strings. startTest parses a space-separated string of
 * six option-value pairs in fixed order. It then tries each colon-separated community string
 * through the inherited runSnmpCmdForOid and returns a two-element array: a format header, and the
 * host entry or null when no query succeeded. main runs two sample hosts and prints what comes
 * back.
 */
package com.eg;

import java.util.StringTokenizer;

public class PKTSSDiscovery extends EgSnmpDiscovery
{

	String PKTSSDiscoveryOid = ".1.3.6.1.4.1.14501.11.2.1.4.8";
	String whoami = "manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;
	String serverType; 
	String commName;
	String hostName;
	String hostIp;

	/**
	 * Runs the discovery for one host.
	 * 
	 * @param testArgs, test time parameters.
	 * @return array of discovery template name-value string pairs.
	 */
	public String[] startTest( String testArgs)
	{
		int RuleTemplateLen = 2;
		String[] ruleTemplate = new String[RuleTemplateLen];
		String HostInfo;
		StringTokenizer st = new StringTokenizer(testArgs, " ");
		// Fewer than 12 tokens returns null at once; for example, a string without the
		// -snmpCommunity value has 11.
		if (st.countTokens() < 12) return(null);

		// A wrong first option only prints the usage: parsing goes on, timeOut keeps its earlier
		// value and the second token is then expected to be -server. A non-numeric timeout throws
		// NumberFormatException to the caller.
		if( (st.nextToken()).equals("-timeout") ) 
		{
			timeOut	= Integer.parseInt(st.nextToken());
		}
		else
		{
			System.out.println("Usage:PKTSSDiscoveryOid -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		}
		if( (st.nextToken()).equals("-server") )
		{
			serverType = st.nextToken();
			if( (st.nextToken()).equals("-hostIp") )
			{
				hostIp = st.nextToken();
				if( (st.nextToken()).equals("-hostName") )
				{
					hostName = st.nextToken(); 
					// The -port option and its value are skipped
					st.nextToken();
					st.nextToken();
					if( (st.nextToken()).equals("-snmpCommunity") )
					{
						snmpCommunityStrings = st.nextToken();
						ruleTemplate[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
						ruleTemplate[1] = null;
						// Empty or none means no probe is made, and the header is returned with a
						// null entry.
						if ((snmpCommunityStrings == null) || (snmpCommunityStrings.equals("")) || snmpCommunityStrings.equals("none") )
						{
							return(ruleTemplate);
						}
						if ( snmpCommunityStrings.indexOf(":") < 0 )
						{
							communityStrings	= new String[1];
							communityStrings[0] = snmpCommunityStrings.trim();
						}
						else
						{
							// For example, public:private gives two trimmed strings tried in that
							// order; the first query that succeeds with a non-empty lhs wins, and
							// later strings are not tried.
							StringTokenizer commStrTok = new StringTokenizer(snmpCommunityStrings, ":");
							communityStrings = new String[commStrTok.countTokens()];
							for(int i=0; i < communityStrings.length; i++)
							{
								communityStrings[i] = (commStrTok.nextToken()).trim();
							}
						}
						for(int i=0; i < communityStrings.length; i++)
						{
							if ( runSnmpCmdForOid(PKTSSDiscoveryOid, hostIp, timeOut, communityStrings[i]) && (lhs != null) && (lhs.length > 0) )
							{
								// With serverType S, hostIp ip1 and hostName h1 this gives
								// S:h1:NULL=S,ip1,h1,NULL,no; the port is always NULL and
								// isPassive always no.
								HostInfo = serverType+":"+hostName+":NULL"+"="+serverType+","+hostIp+","+hostName+","+"NULL"+","+"no";
								ruleTemplate[1] = HostInfo;
								break;
							}
						}
					}
					else
					{
						System.out.println("Usage:PKTSSDiscoveryOid -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
						return(null);
					}

				}
				else
				{
					System.out.println("Usage:PKTSSDiscoveryOid-timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
					return(null);
				}
			}
			else
			{
				System.out.println("Usage:PKTSSDiscoveryOid -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
				return(null);
			}
		}
		else
		{
			System.out.println("Usage:PKTSSDiscoveryOid -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return(null);

		}
		return( ruleTemplate );
	}

	public static void main(String[] args)
	{

		PKTSSDiscovery objDis = new PKTSSDiscovery();
		String[] ruleTemp = new String[1]; 
		String[] res =  objDis.startTest("-timeout 250" + " -server " + "PKTSSDiscoveryOid" + " -hostIp " + "203.0.113.10" + " -hostName " + "203.0.113.10" + " -port " + "NULL" + " -snmpCommunity public:private:COMMUNITY_PLACEHOLDER");
		if( res != null )
		{
			for(int i=0; i<res.length; i++)
			{
				System.out.println(res[i]);
			}
		}

		res =  objDis.startTest("-timeout 250" + " -server " + "PKTSSDiscoveryOid" + " -hostIp " + "203.0.113.20" + " -hostName " + "203.0.113.20" + " -port " + "NULL" + " -snmpCommunity public:private:COMMUNITY_PLACEHOLDER");
		
		if( res != null )
		{
			for(int i=0; i<res.length; i++)
			{
				System.out.println(res[i]);
			}
		}

	}

}
