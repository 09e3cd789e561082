/*
 * Probes one host over SNMP for a fixed OID and reports it as a server of the given type when the
 * query succeeds. startTest parses a fixed flag sequence, plus an optional trailing block of
 * agent-discovery flags, and then takes one of two query paths. The normal path splits the
 * colon-separated community list and tries each community in turn. The agent-discovery path makes
 * one query with the whole community text, the SNMP version and the retries. Either path fills the
 * second slot of a header/result pair.
 */
package com.eg;

import java.util.StringTokenizer;

public class EDirNetServerDiscovery
    extends EgSnmpDiscovery {

  String serverType;
  String commName;
  String hostName;
  String hostIp;
  /**
   * A fixed OID used by both query paths.
   */
  String EDirNetServerDiscoveryOid = ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.4";
  String whoami = "manager";
  private String[] communityStrings;
  private String snmpCommunityStrings;
  private int timeOut;

  /**
   * Runs two sample probes without the agent-discovery flags, so only the per-community path runs,
   * and prints each returned element.
   */
  public static void main(String[] args) {
    EDirNetServerDiscovery test = new EDirNetServerDiscovery();
    String[] disc = new String[1];
    disc = test.startTest(
        "-timeout 250 -server EDirectory_netware_server -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:COMMUNITY");
    if (disc != null) {
      for (int zz = 0; zz < disc.length; zz++) {
        System.out.println(disc[zz]);
      }
    }

    disc = test.startTest(
        "-timeout 250 -server EDirectory_netware_server -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:COMMUNITY");
    if (disc != null) {
      for (int zz = 0; zz < disc.length; zz++) {
        System.out.println(disc[zz]);
      }
    }
  }

  public EDirNetServerDiscovery() {
  }

  /**
   * Returns null when fewer than 12 tokens are given or when a required or optional flag is
   * misplaced. Otherwise it returns the format header and either a discovery line or null.
   */
  public String[] startTest(String cmdArgs) {
    // checking if it is triggered from Agent Discovery
    String fromAgentDiscovery = "false";
    // Set to 0 in agent-discovery mode, which skips the per-community loop.
    int flag = 1;
    // These defaults are used only by the agent-discovery query, and only the trailing flags can
    // change them.
    String snmpVersion = "v1";
    String snmpRetries = null;
    StringTokenizer st = new StringTokenizer(cmdArgs, " ");

    // The six required flags with their values make up 12 tokens. The optional block adds six
    // more.
    if (st.countTokens() >= 12) {
      if (st.nextToken().equals("-timeout")) {
        // A non-numeric timeout makes Integer.parseInt throw NumberFormatException.
        timeOut = (Integer.parseInt(st.nextToken())) * 1;
      } else {
        System.out.println(
            "Usage:EDirNetServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
      }
      if (st.nextToken().equals("-server")) {
        serverType = st.nextToken();
      } else {
        System.out.println(
            "Usage:EDirNetServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        return null;
      }
      if (st.nextToken().equals("-hostIp")) {
        hostIp = st.nextToken();
      } else {
        System.out.println(
            "Usage:EDirNetServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        return null;
      }
      if (st.nextToken().equals("-hostName")) {
        hostName = st.nextToken();
      } else {
        System.out.println(
            "Usage:EDirNetServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        return null;
      }
      // The port pair is consumed unchecked. The result line always reports NULL for the port.
      st.nextToken(); // skip -port flag
      st.nextToken(); // skip port token

      if (st.nextToken().equals(
          "-snmpCommunity")) {
        snmpCommunityStrings = st.nextToken();
        // optional agent discovery arguments: -fromAgentDiscovery, -snmpVersion, -snmpRetries
        if (st.hasMoreTokens() && st.countTokens() == 6) {
          // The optional block is read only when exactly six tokens remain. Any other count is
          // ignored, and the defaults above stay in force.
          if (!new String(st.nextToken()).equals("-fromAgentDiscovery")) {
            System.out.println("please pass the proper argument for Agent Discovery");
            return null;
          } else {
            // Only the text true, after trimming, switches on agent-discovery mode. Any other
            // value keeps the normal path.
            fromAgentDiscovery = new String(st.nextToken());
          }
          if (!new String(st.nextToken()).equals("-snmpVersion")) {
            System.out.println("please pass the proper argument for SNMP Version");
            return null;
          } else {
            snmpVersion = new String(st.nextToken());
          }
          if (!new String(st.nextToken()).equals("-snmpRetries")) {
            System.out.println("please pass the proper argument for SNMP Retries");
            return null;
          } else {
            // The retries stay as text and are handed to runSnmpCmdForOid unchanged.
            snmpRetries = new String(st.nextToken());
          }
        }
      } else {
        System.out.println(
            "Usage:EDirNetServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        return null;
      }

      if (fromAgentDiscovery != null && fromAgentDiscovery.trim().length() > 0
          && fromAgentDiscovery.trim().equals("true")) {
        flag = 0;
      }

      // The second slot stays null unless a query succeeds.
      String results[] = new String[2];
      results[0] =
          "Format:name=serverType,hostIp,hostName,portNo,isPassive";
      results[1] = null;

      // This check comes before both query paths. A community of none or an empty one returns only
      // the header, even in agent-discovery mode.
      if (snmpCommunityStrings == null || snmpCommunityStrings.equals("") ||
          snmpCommunityStrings.equals("none")) {
        return results;
      } else if (flag != 0) {
        if (snmpCommunityStrings.indexOf(":") < 0) {
          communityStrings = new String[1];
          communityStrings[0] = snmpCommunityStrings.trim();
        } else {
          // Empty pieces are dropped, so a::b yields two communities.
          StringTokenizer itrStr = new StringTokenizer(snmpCommunityStrings,
              ":");
          communityStrings = new String[itrStr.countTokens()];
          for (int idx = 0; idx < communityStrings.length; idx++) {
            communityStrings[idx] = (itrStr.nextToken()).trim();

          }
        }

        // The communities are tried in the order given. The loop stops at the first one that gets
        // an answer.
        for (int idx = 0; idx < communityStrings.length; idx++) {
          boolean found = runSnmpCmdForOid(EDirNetServerDiscoveryOid,
                                           hostIp,
                                           timeOut,
                                           communityStrings[idx]);

          if (found && lhs != null && lhs.length > 0) {
            // The agent answered for the discovery OID with this community string
            results[1] = serverType + ":" + hostName + ":" +
                "NULL" + "=" + serverType + "," + hostIp + "," + hostName + "," +
                "NULL" + "," + "no" ;
            // break rather than return lets control reach the block below. That block is skipped
            // here, because flag is nonzero only when fromAgentDiscovery is not true.
            break;
          }
        }
      }
      // when invoked from agent discovery, query with the given SNMP version and retries
      if (fromAgentDiscovery != null && fromAgentDiscovery.trim().length() > 0
          && fromAgentDiscovery.equals("true") && snmpCommunityStrings != null
          && snmpCommunityStrings.trim().length() > 0) {
        // One call that passes the whole, unsplit community text along with the version and
        // retries, so the colon separators are not handled on this path.
        boolean found = runSnmpCmdForOid(EDirNetServerDiscoveryOid,
                                         hostIp,
                                         timeOut,
                                         snmpCommunityStrings, snmpVersion,
                                         snmpRetries);

        // On failure results[1] keeps its null.
        if (found && lhs != null && lhs.length > 0) {
          // The agent answered for the discovery OID with this community string
          results[1] = serverType + ":" + hostName + ":" +
              "NULL" + "=" + serverType + "," + hostIp + "," + hostName + "," +
              "NULL" + "," + "no" ;
        }
      }
      // Returns the header together with the found line or null.
      return results;
    } else
      return null;
  }
}
