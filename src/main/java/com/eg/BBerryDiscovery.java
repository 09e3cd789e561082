/*
 * Uses SNMP to test whether one host responds as the requested server type and returns a discovery
 * record for it. startTest parses a strictly ordered command line into instance fields and turns
 * the colon-separated community value into an array. Each community is then passed in turn to the
 * inherited runSnmpCmdForOid with the configured OID, and the first success produces the record.
 * The fields carry state between parsing and probing, so every call overwrites them and probes on
 * one instance must not overlap. main drives two sample probes and prints each result.
 */
package com.eg;

import java.util.StringTokenizer;

public class BBerryDiscovery extends EgSnmpDiscovery {

    String serverType;
    String commName;
    String hostName;
    String hostIp;
    /**
     * OID fetched from the host; a successful fetch identifies it as this server type.
     */
    String BBerryDiscoveryOid = ".1.3.6.1.4.1.3530.6.7.10.80.10.1";
    String whoami = "manager";
    private int timeOut;
    private String snmpCommunityStrings;
    private String[] communityStrings;

    public BBerryDiscovery() {
    }

    /**
     * Example run: list comes back null only for a too-short command line, and otherwise its
     * second line prints as null when nothing answered.
     */
    public static void main(String[] args) {
        BBerryDiscovery bberry = new BBerryDiscovery();
        String[] list;
        list = new String[1];
        list = bberry.startTest("-timeout 250 -server BBerry_server "
                + "-hostIp 203.0.113.10 -hostName 203.0.113.10 "
                + "-port NULL -snmpCommunity public:private:sample");
        if (list != null) {
            for (int j = 0; j < list.length; j++) {
                System.out.println(list[j]);
            }
        }

        list = bberry.startTest("-timeout 250 -server BBerry_server "
                + "-hostIp 203.0.113.20 -hostName 203.0.113.20 "
                + "-port NULL -snmpCommunity public:private:sample");
        if (list != null) {
            for (int j = 0; j < list.length; j++) {
                System.out.println(list[j]);
            }
        }
    }

    /**
     * Null means the command line was malformed; otherwise the array has a format header followed
     * by one record or null.
     */
    public String[] startTest(String commandLine) {

        StringTokenizer tok = new StringTokenizer(commandLine, " ");

        String temp;
        String token;

        // Each of the six flags is paired with a value, so at least twelve tokens are needed;
        // extras after the twelfth are never consumed.
        if (tok.countTokens() < 12) {
            return null;
        }
        token = tok.nextToken();
        if (token.equals("-timeout")) {
            // Throws NumberFormatException when the timeout is not an integer.
            timeOut = Integer.parseInt(tok.nextToken());
        } else {
            System.out.println(
                    "Usage:BBerryDiscovery -timeout <timeout> "
                            + "-server <serverType> -hostIp <hostIp> "
                            + "-hostName <hostName> -port <port> "
                            + "-snmpCommunity <snmpCommunity>");
        }

        token = tok.nextToken();
        if (token.equals("-server")) {
            serverType = tok.nextToken();
        } else {
            System.out.println(
                    "Usage:BBerryDiscovery -timeout <timeout> "
                            + "-server <serverType> -hostIp <hostIp> "
                            + "-hostName <hostName> -port <port> "
                            + "-snmpCommunity <snmpCommunity>");
            return null;
        }

        token = tok.nextToken();
        if (token.equals("-hostIp")) {
            hostIp = tok.nextToken();
        } else {
            System.out.println(
                    "Usage:BBerryDiscovery -timeout <timeout> "
                            + "-server <serverType> -hostIp <hostIp> "
                            + "-hostName <hostName> -port <port> "
                            + "-snmpCommunity <snmpCommunity>");
            return null;
        }

        token = tok.nextToken();
        if (token.equals("-hostName")) {
            hostName = tok.nextToken();
        } else {
            System.out.println(
                    "Usage:BBerryDiscovery -timeout <timeout> "
                            + "-server <serverType> -hostIp <hostIp> "
                            + "-hostName <hostName> -port <port> "
                            + "-snmpCommunity <snmpCommunity>");
            return null;
        }

        // Reads past the -port flag and its value without validating them; the port in the record
        // is always NULL.
        token = tok.nextToken();
        token = tok.nextToken();

        token = tok.nextToken();
        if (token.equals("-snmpCommunity")) {
            temp = snmpCommunityStrings = tok.nextToken();
        } else {
            System.out.println(
                    "Usage:BBerryDiscovery -timeout <timeout> "
                            + "-server <serverType> -hostIp <hostIp> "
                            + "-hostName <hostName> -port <port> "
                            + "-snmpCommunity <snmpCommunity>");
            return null;
        }

        String[] list = new String[2];

        list[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
        list[1] = null;

        // An empty value or the word none means no SNMP query is made, and the caller gets a null
        // record.
        if ((snmpCommunityStrings != null) && (!snmpCommunityStrings.equals(""))) {
            if (!snmpCommunityStrings.equals("none")) {

                if (snmpCommunityStrings.indexOf(":") < 0) {
                    communityStrings = new String[1];
                    communityStrings[0] = snmpCommunityStrings.trim();

                } else {
                    // Consecutive colons produce no empty entry and surrounding spaces are
                    // trimmed, so "x : y::z" gives x, y and z.
                    StringTokenizer tok1 = new StringTokenizer(snmpCommunityStrings, ":");
                    communityStrings = new String[tok1.countTokens()];
                    for (int i = 0; i < communityStrings.length; i++) {
                        temp = tok1.nextToken();
                        communityStrings[i] = temp.trim();

                    }
                }

                boolean isSnmpReachable = false;
                for (int i = 0; i < communityStrings.length; i++) {

                    // The first community that succeeds stops the loop, so order in the input
                    // decides which ones are tried.
                    isSnmpReachable = runSnmpCmdForOid(BBerryDiscoveryOid, hostIp, timeOut, communityStrings[i]);

                    if (isSnmpReachable) {
                        // A reply only counts when the inherited lhs array is non-empty; otherwise
                        // the next community is tried.
                        if ((lhs != null) && (lhs.length > 0)) {
                            // Produces
                            // serverType:hostName:NULL=serverType,hostIp,hostName,NULL,no; with
                            // -server BBerry_server, IP i and name n that is
                            // BBerry_server:n:NULL=BBerry_server,i,n,NULL,no.
                            list[1] = serverType + ":" + hostName + ":NULL=" + serverType
                                    + "," + hostIp + "," + hostName + "," + "NULL,no";
                            break;
                        }
                    }
                }
            }
        }

        return list;

    }
}
