/*
 * Parses a space-separated option string in a fixed order, then probes the host over SNMP for one
 * OID with each community string in turn. It returns a header line plus, when the first community
 * gets a non-empty reply, one discovery record.
 */
package com.eg;

import java.util.StringTokenizer;

/**
 * <p>Title: XupsServerDiscovery				</p>
 * <p>Description: 	This is Main Class for Xups Server Discovery.
 *					It checks the Server running on specified device
 *					by querying an SNMP OID with each community string.
 *</p>
 **/
 

public class XupsServerDiscovery extends EgSnmpDiscovery
{
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	/**
	 * OID probed for each community. A reply that leaves the inherited lhs non-empty counts as a
	 * match.
	 */
	String XupsServerDiscoveryOid=".1.3.6.1.4.1.534.1.2.1";
	String whoami="manager";
	private String snmpCommunityStrings;
	private String[] communityStrings;
	private int timeOut;

	/**
	 * Runs two sample probes and prints each non-null result line.
	 */
	public static void main(String[] args)
	{
		XupsServerDiscovery disc=new XupsServerDiscovery();
		String str="-timeout 250 -server Xups_Server -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:COMMUNITY_PLACEHOLDER";
		String[] outstr=disc.startTest(str);
                if(outstr!=null)
                {
                        for(int i=0;i<outstr.length;i++)
                        {
                                System.out.println(outstr[i]);
                        }
                }
		str="-timeout 250 -server Xups_Server -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:COMMUNITY_PLACEHOLDER";
		outstr=disc.startTest(str);
                if(outstr!=null)
                {
                        for(int i=0;i<outstr.length;i++)
                        {
                                System.out.println(outstr[i]);
                        }
                }
	}

	/**
	 * Expects exactly the order -timeout t -server s -hostIp ip -hostName n -port p -snmpCommunity
	 * c, which is 12 tokens. Fewer tokens return null. Flags are checked by position, not searched
	 * for.
	 */
	public String[] startTest(String str)
	{
		StringTokenizer tokenizer= new StringTokenizer(str, " ");

		if (tokenizer.countTokens()<12)
		{
		  return(null);
		}

		// A wrong first flag only prints usage and keeps the previous timeOut (0 when new). A
		// non-numeric value throws NumberFormatException out of startTest.
		if(tokenizer.nextToken().equals("-timeout"))
		timeOut=Integer.parseInt(tokenizer.nextToken());
		else
		System.out.println("Usage:XupsServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		if(tokenizer.nextToken().equals("-server"))
		serverType=tokenizer.nextToken();
		else
		{
			System.out.println("Usage:XupsServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		if(tokenizer.nextToken().equals("-hostIp"))
		hostIp=tokenizer.nextToken();
		else
		{
			System.out.println("Usage:XupsServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		if(tokenizer.nextToken().equals("-hostName"))
		hostName=tokenizer.nextToken();
		else
		{
			System.out.println("Usage:XupsServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		// The port flag and its value are consumed without checking.
		tokenizer.nextToken();
		tokenizer.nextToken();
		if(tokenizer.nextToken().equals("-snmpCommunity"))
		snmpCommunityStrings=tokenizer.nextToken();
		else
		{
			System.out.println("Usage:XupsServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		String outputStr[]=new String[2];
		// Holds the literal field names, not values. Element 1 stays null unless a community
		// matches.
		outputStr[0]="Format:name="+"serverType"+","+"hostIp"+","+"hostName"+","+"portNo"+","+"isPassive";
		outputStr[1]=null;

		// A community value of "" or "none" returns only the header.
		if(snmpCommunityStrings!=null && (!snmpCommunityStrings.equals("") && !snmpCommunityStrings.equals("none")))
		{
			if(snmpCommunityStrings.indexOf(":") < 0)
			{
				communityStrings = new String[1];
				communityStrings[0] = snmpCommunityStrings.trim();
			}
			else
			{
				// For example, "public:private" gives two entries. StringTokenizer drops empty
				// pieces, so "a::b" also gives two.
				tokenizer = new StringTokenizer(snmpCommunityStrings, ":");
				communityStrings = new String[tokenizer.countTokens()];
				for(int i=0; i<communityStrings.length; i++)
				{
					communityStrings[i] = tokenizer.nextToken().trim();
				}
			}
			for(int i=0; i<communityStrings.length; i++)
			{
				// Stops at the first matching community. For serverType S, hostName h and hostIp
				// i, the record is "S:h:NULL=S,i,h,NULL,no".
				if(runSnmpCmdForOid(XupsServerDiscoveryOid,hostIp,timeOut,communityStrings[i]))
				{
					if( (lhs != null) && (lhs.length > 0) )
					{
						outputStr[1] =serverType+":"+hostName+":NULL="+serverType+","+hostIp+","+hostName+","+"NULL"+","+"no";
						break;
					}
				}
			}
			return outputStr;
		}
		else
		{
			return outputStr;
		}
	}
}
