/*
 * Detects a host by querying one fixed OID over SNMP with each community string from a
 * colon-separated list, and reports a discovery record on the first hit. startTest reads six
 * option pairs in a fixed order, calls the inherited runSnmpCmdForOid per community and accepts a
 * result only when the inherited lhs array is non-empty. It returns null for malformed input, or a
 * two-slot array with a format header and either a record or null.
 */
package com.eg;

import java.util.StringTokenizer;

public class JuniperSaDiscovery extends EgSnmpDiscovery
{

  String serverType;

  String commName;

  String hostName;

  String hostIp;

  /**
   * The single OID used for every community string.
   */
  private static String junipersaOid = ".1.3.6.1.4.1.12532";

  private static String whoami = "manager";

  private String snmpCommunityStrings;

  private String[] communityStrings;

  private int timeOut;

  /**
   * Runs two sample probes and prints every returned line; a null result prints nothing.
   */
  public static void main(String[] args)
  {
    JuniperSaDiscovery obj = new JuniperSaDiscovery();
    String args2[] = new String[1];

    String return_values[] =
        obj
            .startTest("-timeout 250 -server Juniper_sa_node -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:examplecomm");
    if (return_values != null)
      for (int k = 0; k < return_values.length; ++k)
      {
        System.out.println(return_values[k]);
      }
    args2[0] =
        "-timeout 250 -server Juniper_sa_node -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:examplecomm";
    return_values = obj.startTest(args2[0]);
    if (return_values != null)
      for (int k = 0; k < return_values.length; ++k)
      {
        System.out.println(return_values[k]);
      }
  }

  public String[] startTest(String test_arg1)
  {

    StringTokenizer test_args = new StringTokenizer(test_arg1, " ");
    // Twelve tokens are six option and value pairs, the layout of the sample strings in main.
    if (test_args.countTokens() < 12)
    {
      return null; // need at least 12 tokens
    }
    String temp = test_args.nextToken();

    // A wrong first option prints usage only and consumes no value, so the next token is checked
    // as -server.
    if (temp.equals("-timeout"))
      timeOut = Integer.parseInt(test_args.nextToken());
    else
      System.out
          .println("Usage:JuniperSaDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
    temp = test_args.nextToken();
    if (temp.equals("-server"))
      serverType = test_args.nextToken();
    else
    {
      System.out
          .println("Usage:JuniperSaDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
      return null;
    }
    temp = test_args.nextToken();

    if (temp.equals("-hostIp"))
      hostIp = test_args.nextToken();
    else
    {
      System.out
          .println("Usage:JuniperSaDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
      return null;
    }
    temp = test_args.nextToken();

    if (temp.equals("-hostName"))
      hostName = test_args.nextToken();
    else
    {
      System.out
          .println("Usage:JuniperSaDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
      return null;
    }

    // Discards -port and its value unchecked; the record always carries NULL for the port.
    temp = test_args.nextToken();
    temp = test_args.nextToken();

    temp = test_args.nextToken();

    if (temp.equals("-snmpCommunity"))
      snmpCommunityStrings = test_args.nextToken();
    else
    {
      System.out
          .println("Usage:JuniperSaDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
      return null;
    }

    String[] return_v = new String[2];
    return_v[0] =
        "Format:name=serverType,hostIp,hostName,portNo,isPassive";
    return_v[1] = null;
    // None, empty or null communities give the header with a null record and no SNMP request.
    if (snmpCommunityStrings == null
        || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none"))
    {
      return return_v;
    }
    else if (snmpCommunityStrings.indexOf(":") < 0)
    {
      communityStrings = new String[1];
      communityStrings[0] = snmpCommunityStrings.trim();
    }
    else
    {
      // public:private:examplecomm yields three trimmed entries; empty pieces between colons are
      // dropped.
      StringTokenizer commSt =
          new StringTokenizer(snmpCommunityStrings, ":");
      communityStrings = new String[commSt.countTokens()];
      for (int t = 0; t < communityStrings.length; ++t)
      {
        communityStrings[t] = commSt.nextToken().trim();
      }
    }
    for (int co = 0; co < communityStrings.length; ++co)
    {
      // The loop ends at the first community that succeeds with a non-empty lhs.
      if (runSnmpCmdForOid(junipersaOid, hostIp, timeOut, communityStrings[co]))
      {
        if (lhs != null && lhs.length > 0)
        {
          return_v[1] =
              serverType + ":" + hostName + ":" + "NULL=" + serverType
                  + "," + hostIp + "," + hostName + ","
                  + "NULL" + "," + "no";
          break;
        }
      }
    }
    return return_v;
  }
}
