/*
 * Probes one host over SNMP to decide whether it should be reported as a server of the given type.
 * startTest reads a fixed sequence of flags into fields and splits the colon-separated community
 * list. It then queries one fixed OID through runSnmpCmdForOid with each community in turn,
 * stopping at the first success. The two-element result pairs a format header with either a
 * discovery line or null. Each call overwrites the fields, so calls on one instance share that
 * state.
 */
package com.eg;

import java.util.StringTokenizer;

public class DoubleTakeDiscovery
    extends EgSnmpDiscovery {

  String serverType;
  String commName;
  String hostName;
  String hostIp;
  /**
   * A fixed OID that is passed to every probe. The host counts as found only when a query for this
   * OID succeeds.
   */
  String DoubleTakeDiscoveryOid = ".1.3.6.1.4.1.2592.3.2.2";
  String whoami = "manager";
  /**
   * Rebuilt from snmpCommunityStrings on each call that reaches the probe loop. The field below
   * keeps the raw colon-separated text.
   */
  private String[] communityStrings;
  private String snmpCommunityStrings;
  /**
   * Parsed from the -timeout value and passed unchanged to each runSnmpCmdForOid call.
   */
  private int timeOut;

  /**
   * Runs two sample probes with the same three communities and prints each element of the returned
   * array. Nothing is printed when startTest returns null.
   */
  public static void main(String[] args) {
    DoubleTakeDiscovery test = new DoubleTakeDiscovery();
    String[] disc = new String[1];
    disc = test.startTest(
        "-timeout 250 -server DoubleTake -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:COMMUNITY");
    if (disc != null) {
      for (int zz = 0; zz < disc.length; zz++) {
        System.out.println(disc[zz]);
      }
    }

    disc = test.startTest(
        "-timeout 250 -server DoubleTake -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:COMMUNITY");
    if (disc != null) {
      for (int zz = 0; zz < disc.length; zz++) {
        System.out.println(disc[zz]);
      }
    }
  }

  public DoubleTakeDiscovery() {
  }

  /**
   * Expects the arguments in exactly this order: -timeout n -server type -hostIp ip -hostName name
   * -port p -snmpCommunity list. Returns null when fewer than 12 tokens are given or when a later
   * flag is out of place.
   */
  public String[] startTest(String cmdArgs) {

    StringTokenizer st = new StringTokenizer(cmdArgs, " ");

    // Six flags plus six values give the 12-token minimum. Any tokens after the community list are
    // ignored.
    if (st.countTokens() >= 12) {
      if (st.nextToken().equals("-timeout")) {
        // A non-numeric timeout makes Integer.parseInt throw NumberFormatException out of this
        // method.
        timeOut = (Integer.parseInt(st.nextToken())) * 1;
      } else {
        System.out.println(
            "Usage:DoubleTakeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
      }
      if (st.nextToken().equals("-server")) {
        serverType = st.nextToken();
      } else {
        System.out.println(
            "Usage:DoubleTakeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        return null;
      }
      if (st.nextToken().equals("-hostIp")) {
        hostIp = st.nextToken();
      } else {
        System.out.println(
            "Usage:DoubleTakeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        return null;
      }
      if (st.nextToken().equals("-hostName")) {
        hostName = st.nextToken();
      } else {
        System.out.println(
            "Usage:DoubleTakeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        return null;
      }
      // The port pair is consumed without any check, because the result line always reports NULL
      // for the port.
      st.nextToken(); // skip -port flag

      st.nextToken(); // skip port token

      if (st.nextToken().equals(
          "-snmpCommunity")) {
        snmpCommunityStrings = st.nextToken();
      } else {
        System.out.println(
            "Usage:DoubleTakeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        return null;
      }

      // results[1] stays null unless a probe succeeds. This lets callers tell "not found" apart
      // from bad arguments, which make the whole array null.
      String results[] = new String[2];
      results[0] =
          "Format:name=serverType,hostIp,hostName,portNo,isPassive";
      results[1] = null;

      // An empty list or the word none leaves no community to try, so only the header is returned
      // and no SNMP query is made.
      if (snmpCommunityStrings == null || snmpCommunityStrings.equals("") ||
          snmpCommunityStrings.equals("none")) {
        return results;
      } else if (snmpCommunityStrings.indexOf(":") < 0) {
        communityStrings = new String[1];
        communityStrings[0] = snmpCommunityStrings.trim();
      } else {
        // StringTokenizer drops empty pieces, so public::private yields two communities. A lone
        // colon yields none, and the loop below then tries nothing.
        StringTokenizer itrStr = new StringTokenizer(snmpCommunityStrings, ":");
        communityStrings = new String[itrStr.countTokens()];
        for (int idx = 0; idx < communityStrings.length; idx++) {
          communityStrings[idx] = (itrStr.nextToken()).trim();

        }
      }

      // Communities are tried in the order given. The first one that gets an answer decides the
      // result, and the rest are skipped.
      for (int idx = 0; idx < communityStrings.length; idx++) {
        boolean found = runSnmpCmdForOid(DoubleTakeDiscoveryOid,
                                         hostIp,
                                         timeOut,
                                         communityStrings[idx]);

        if (found && lhs != null && lhs.length > 0) {
          // The agent answered for the discovery OID with this community string
          results[1] = serverType + ":" + hostName + ":" +
              "NULL" + "=" + serverType + "," + hostIp + "," + hostName + "," +
              "NULL" + "," + "no" ;
          return results;
        }
      }
      return results;
    } else
      return null;
  }
}
