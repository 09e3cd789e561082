/*
 * Parses a fixed-order discovery command and reports the host as the given server type when an
 * SNMP query for NexusDiscoveryOid succeeds and leaves a non-empty lhs in the superclass. The
 * query goes through the inherited runSnmpCmdForOid. startTest keeps timeOut, serverType, hostIp,
 * hostName and the community list in fields. It then either tries each colon-separated community
 * in turn or, in agent-discovery mode, makes one query with the given community, version and
 * retries. The answer is a format header plus either a discovery row or null, while a malformed
 * command gives null.
 */
package com.eg;

import java.util.StringTokenizer;

public class CisNexusDiscovery extends EgSnmpDiscovery
{
	String serverType;

	String commName;

	String hostName;

	String hostIp;

	String NexusDiscoveryOid = ".1.3.6.1.4.1.9.9.109.1.1.1.1.2";

	String whoami = "manager";

	private String snmpCommunityStrings;

	private String communityStrings[];

	private int timeOut;

	public static void main(String args[])
	{
		CisNexusDiscovery nd = new CisNexusDiscovery();

		String cmdString = "-timeout 250 -server Cisco_Nexus_Switch -hostIp 203.0.113.1 -hostName 203.0.113.1 -port NULL -snmpCommunity public:private:community";

		String output[] = new String[1];

		output = nd.startTest(cmdString);
		if (output != null)
		{
			for (int n = 0; n < output.length; n++)
			{
				System.out.println(output[n]);
			}
		}

		cmdString = "-timeout 250 -server Cisco_Nexus_Switch -hostIp 203.0.113.2 -hostName 203.0.113.2 -port NULL -snmpCommunity public:private:community";

		output = nd.startTest(cmdString);
		if (output != null)
		{
			for (int n = 0; n < output.length; n++)
			{
				System.out.println(output[n]);
			}
		}
	}

	public String[] startTest(String cmdString)
	{

		String fromAgentDiscovery = "false";
		int scanMode = 1; // set to 0 when called from agent discovery
		String snmpVersion = "v1";
		String snmpRetries = null;
		StringTokenizer st = new StringTokenizer(cmdString, " ");
		// Twelve tokens are the six required flag/value pairs, so anything shorter returns null
		// before parsing.
		if (st.countTokens() < 12)
		{
			return null;
		}

		if ((st.nextToken()).equals("-timeout")) // 1
		{
			timeOut = Integer.parseInt(st.nextToken()); // 2
		}
		else
		{
			// A missing -timeout flag only prints usage: that token is dropped, the next one is
			// checked as -server, and timeOut keeps its previous value.
			System.out.println("Usage:CisNexusDiscovery -timeout <timeout> -server <serverType> " + "-hostIp <hostIp> -hostName <hostName> " + "-port <port> -snmpCommunity <snmpCommunity>");
		} // end of case "-timeout"

		if ((st.nextToken()).equals("-server")) // 3
		{
			serverType = st.nextToken(); // 4
			if ((st.nextToken()).equals("-hostIp")) // 5
			{
				hostIp = st.nextToken(); // 6
				if ((st.nextToken()).equals("-hostName")) // 7
				{
					hostName = st.nextToken(); // 8
					// The -port flag and its value are consumed without checks; the port plays no
					// part in the SNMP test.
					st.nextToken(); // -port
					st.nextToken(); // port value
					if ((st.nextToken()).equals("-snmpCommunity")) // 9
					{
						snmpCommunityStrings = st.nextToken(); // 10
						// The optional tail is read only when exactly six tokens remain. It must
						// be -fromAgentDiscovery, -snmpVersion and -snmpRetries with values, in
						// that order. Any other remaining count is ignored, which leaves version
						// v1 and retries null.
						if (st.hasMoreTokens() && st.countTokens() == 6)
						{
							if (!(new String(st.nextToken())).equals("-fromAgentDiscovery"))
							{
								System.out.println("please pass the proper argument for Agent Discovery");
								return null;
							}
							else
							{
								fromAgentDiscovery = new String(st.nextToken());

							}

							if (!(new String(st.nextToken())).equals("-snmpVersion"))
							{
								System.out.println("please pass the proper argument for SNMP Version");
								return null;
							}
							else
							{
								snmpVersion = new String(st.nextToken());
							}

							if (!(new String(st.nextToken())).equals("-snmpRetries"))
							{
								System.out.println("please pass the proper argument for SNMP Retries");
								return null;
							}
							else
							{
								snmpRetries = new String(st.nextToken());
							}

						}
						// Only the value true switches to agent-discovery mode (scanMode 0), which
						// replaces the per-community loop with one versioned query.
						if (fromAgentDiscovery != null && fromAgentDiscovery.trim().length() > 0 && fromAgentDiscovery.trim().equals("true"))
						{
							scanMode = 0;
						}

						String[] result;
						result = new String[2];
						result[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
						result[1] = null;

						// Without a usable community no query is made, and the header is returned
						// with a null row.
						if (snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none"))
						{
							return result;
						}

						if (scanMode != 0)
						{
							if (snmpCommunityStrings.indexOf(":") < 0)
							{
								communityStrings = new String[1];
								communityStrings[0] = snmpCommunityStrings.trim();
							}
							else
							{ // when there are more than one
								// For example "public:private:community" yields three trimmed
								// names, tried in that order.
								StringTokenizer snmpComm = new StringTokenizer(snmpCommunityStrings, ":");
								communityStrings = new String[snmpComm.countTokens()];
								for (int i = 0; i < communityStrings.length; i++)
								{
									communityStrings[i] = snmpComm.nextToken().trim();
								}
							}

							// The first community whose query succeeds with a non-empty lhs fills
							// the row and ends the loop. If every community fails, result[1] stays
							// null.
							for (int i = 0; i < communityStrings.length; i++)
							{
								if (super.runSnmpCmdForOid(NexusDiscoveryOid, hostIp, timeOut, communityStrings[i]))
								{
									if (super.lhs != null && super.lhs.length > 0)
									{
										result[1] = serverType + ":" + hostName + ":NULL=" + serverType + "," + hostIp + "," + hostName + "," + "NULL" + "," + "no";
										break;
									}
								}
							}
						}
						if (fromAgentDiscovery != null && fromAgentDiscovery.trim().length() > 0 && fromAgentDiscovery.equals("true"))
						{
							if (snmpCommunityStrings != null && snmpCommunityStrings.trim().length() > 0)
							{
								// The whole community string, colons included, is passed as one
								// value together with the parsed version and retries.
								if (super.runSnmpCmdForOid(NexusDiscoveryOid, hostIp, timeOut, snmpCommunityStrings, snmpVersion, snmpRetries))
								{
									if (super.lhs != null && super.lhs.length > 0)
									{
										result[1] = serverType + ":" + hostName + ":NULL=" + serverType + "," + hostIp + "," + hostName + "," + "NULL" + "," + "no";
									}
								}// If snmp passed
							}// If snmpCreds are given
						}

						return result;

					} // end of case "-snmpCommunity"
					else
					{
						System.out
								.println("Usage:CisNexusDiscovery -timeout <timeout> -server <serverType> " + "-hostIp <hostIp> -hostName <hostName> "
										+ "-port <port> -snmpCommunity <snmpCommunity>");
						return null;
					}
				}
				else
				{
					System.out
							.println("Usage:CisNexusDiscovery -timeout <timeout> -server <serverType> " + "-hostIp <hostIp> -hostName <hostName> "
									+ "-port <port> -snmpCommunity <snmpCommunity>");
					return null;
				} // end of case "-hostName"
			}
			else
			{
				System.out.println("Usage:CisNexusDiscovery -timeout <timeout> -server <serverType> " + "-hostIp <hostIp> -hostName <hostName> " + "-port <port> -snmpCommunity <snmpCommunity>");
				return null;
			} // end of case "-hostIp"
		}
		else
		{
			System.out.println("Usage:CisNexusDiscovery -timeout <timeout> -server <serverType> " + "-hostIp <hostIp> -hostName <hostName> " + "-port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}// end of case "-server"
	}
}
