/*
 * Checks one host over SNMP for a fixed OID and, on success, reports it as a server of the
 * requested type. startTest reads the required flags and an optional block of agent-discovery
 * flags. In normal mode it tries each colon-separated community until one answers. In
 * agent-discovery mode it makes one query with the full community text, the chosen SNMP version
 * and the retries. The fields keep the last call's values.
 */
package com.eg;

import java.util.StringTokenizer;

public class EDirServerDiscovery
    extends EgSnmpDiscovery {

  String serverType;
  String commName;
  String hostName;
  String hostIp;
  /**
   * This OID is queried on both paths.
   */
  String EDirServerDiscoveryOid = ".1.3.6.1.4.1.23.2.98.1.2.1.1.1.2";
  String whoami = "manager";
  private String[] communityStrings;
  private String snmpCommunityStrings;
  private int timeOut;

  /**
   * Runs two sample probes that use only the required flags and prints each returned element.
   * Nothing is printed for a null result.
   */
  public static void main(String[] args) {
    EDirServerDiscovery test = new EDirServerDiscovery();
    String[] disc = new String[1];
    disc = test.startTest(
        "-timeout 250 -server EDirectory_server -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:COMMUNITY");
    if (disc != null) {
      for (int zz = 0; zz < disc.length; zz++) {
        System.out.println(disc[zz]);
      }
    }

    disc = test.startTest(
        "-timeout 250 -server EDirectory_server -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:COMMUNITY");
    if (disc != null) {
      for (int zz = 0; zz < disc.length; zz++) {
        System.out.println(disc[zz]);
      }
    }
  }

  public EDirServerDiscovery() {
  }

  /**
   * Returns null when fewer than 12 tokens are given or when a required or optional flag is
   * misplaced. Otherwise it returns the header plus either a discovery line or null.
   */
  public String[] startTest(String cmdArgs) {

    // Stays false unless the optional block supplies another value. Only true, after trimming,
    // changes the query path.
    String fromAgentDiscovery = "false";
    // Cleared to 0 for agent-discovery mode, which bypasses the per-community loop.
    int flag = 1;
    // The version and retries defaults reach only the agent-discovery query.
    String snmpVersion = "v1";
    String snmpRetries = null;
    StringTokenizer st = new StringTokenizer(cmdArgs, " ");

    // Twelve tokens cover six flags and their values.
    if (st.countTokens() >= 12) {
      if (st.nextToken().equals("-timeout")) {
        // A non-numeric timeout throws NumberFormatException out of this method.
        timeOut = (Integer.parseInt(st.nextToken())) * 1;
      } else {
        System.out.println(
            "Usage:EDirServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
      }
      if (st.nextToken().equals("-server")) {
        serverType = st.nextToken();
      } else {
        System.out.println(
            "Usage:EDirServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        return null;
      }
      if (st.nextToken().equals("-hostIp")) {
        hostIp = st.nextToken();
      } else {
        System.out.println(
            "Usage:EDirServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        return null;
      }
      if (st.nextToken().equals("-hostName")) {
        hostName = st.nextToken();
      } else {
        System.out.println(
            "Usage:EDirServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        return null;
      }
      // The port pair is skipped unchecked, because the result always reports NULL for the port.
      st.nextToken(); // skip -port flag
      st.nextToken(); // skip port token

      if (st.nextToken().equals(
          "-snmpCommunity")) {
        snmpCommunityStrings = st.nextToken();
        // optional agent discovery arguments: -fromAgentDiscovery, -snmpVersion, -snmpRetries
        if (st.hasMoreTokens() && st.countTokens() == 6) {
          // The optional block is parsed only when exactly six tokens remain. Any other count
          // leaves the defaults unchanged.
          if (!new String(st.nextToken()).equals("-fromAgentDiscovery")) {
            System.out.println("please pass the proper argument for Agent Discovery");
            return null;
          } else {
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
            snmpRetries = new String(st.nextToken());
          }
        }
      } else {
        System.out.println(
            "Usage:EDirServerDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        return null;
      }

      // This switches to agent-discovery mode.
      if (fromAgentDiscovery != null && fromAgentDiscovery.trim().length() > 0
          && fromAgentDiscovery.trim().equals("true")) {
        flag = 0;
      }

      // The second slot is null unless a query succeeds.
      String results[] = new String[2];
      results[0] =
          "Format:name=serverType,hostIp,hostName,portNo,isPassive";
      results[1] = null;

      // This check comes first. Empty or none returns only the header on either path.
      if (snmpCommunityStrings == null || snmpCommunityStrings.equals("") ||
          snmpCommunityStrings.equals("none")) {
        return results;
      } else if (flag != 0) {
        if (snmpCommunityStrings.indexOf(":") < 0) {
          communityStrings = new String[1];
          communityStrings[0] = snmpCommunityStrings.trim();
        } else {
          // StringTokenizer drops empty pieces, and a lone colon yields an empty array, so nothing
          // is tried.
          StringTokenizer itrStr = new StringTokenizer(snmpCommunityStrings,
              ":");
          communityStrings = new String[itrStr.countTokens()];
          for (int idx = 0; idx < communityStrings.length; idx++) {
            communityStrings[idx] = (itrStr.nextToken()).trim();

          }
        }

        // The communities are tried in order, and the first one that gets an answer ends the loop.
        for (int idx = 0; idx < communityStrings.length; idx++) {
          boolean found = runSnmpCmdForOid(EDirServerDiscoveryOid,
                                           hostIp,
                                           timeOut,
                                           communityStrings[idx]);

          if (found && lhs != null && lhs.length > 0) {
            // The agent answered for the discovery OID with this community string
            results[1] = serverType + ":" + hostName + ":" +
                "NULL" + "=" + serverType + "," + hostIp + "," + hostName + "," +
                "NULL" + "," + "no" ;
            // After this break, the agent-discovery block is skipped, because flag is nonzero only
            // when fromAgentDiscovery is not true.
            break;
          }
        }
      }
      // when invoked from agent discovery, query with the given SNMP version and retries
      if (fromAgentDiscovery != null && fromAgentDiscovery.trim().length() > 0
          && fromAgentDiscovery.equals("true") && snmpCommunityStrings != null
          && snmpCommunityStrings.trim().length() > 0) {
        // A single call with the unsplit community text plus the version and retries.
        boolean found = runSnmpCmdForOid(EDirServerDiscoveryOid, hostIp, timeOut,
                                         snmpCommunityStrings, snmpVersion, snmpRetries);
        // As on the normal path, a hit needs a true return and a non-empty lhs. Otherwise
        // results[1] stays null.
        if (found && lhs != null && lhs.length > 0) {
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
