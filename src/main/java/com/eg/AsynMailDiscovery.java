/*
 * Checks over SNMP whether a host answers as the named server type and reports it as a discovery
 * record. startTest reads a command line whose flags must come in a fixed order, stores the values
 * in instance fields and builds the community list. It then queries the configured OID through the
 * inherited runSnmpCmdForOid, one community at a time, stopping at the first that succeeds.
 * Because state sits in fields, a new call replaces the last host's values, so one instance should
 * not run two probes at once. main issues two sample probes and prints the results.
 */
package com.eg;

import java.util.StringTokenizer;

public class AsynMailDiscovery extends EgSnmpDiscovery {

    String serverType;
    String commName;
    String hostName;
    String hostIp;
    /**
     * OID requested from the host; getting an answer for it is taken as proof of this server type.
     */
    String AsynMailDiscoveryOid = ".1.3.6.1.4.1.15497.1.1.1.2";
    String whoami = "manager";
    private int timeOut;
    private String snmpCommunityStrings;
    private String[] communityStrings;

    public AsynMailDiscovery() {
    }

    /**
     * Demo entry point: list is null for a too-short command line, and otherwise its second entry
     * prints as null when no community answered.
     */
    public static void main(String[] args) {
        AsynMailDiscovery asyn = new AsynMailDiscovery();
        String[] list;
        list = new String[1];
        list = asyn.startTest("-timeout 250 -server AsyncosMail " + "-hostIp 203.0.113.10 -hostName 203.0.113.10 "
                + "-port NULL -snmpCommunity public:private:sample");
        if (list != null) {
            for (int j = 0; j < list.length; j++) {
                System.out.println(list[j]);
            }
        }

        list = asyn.startTest("-timeout 250 -server AsyncosMail " + "-hostIp 203.0.113.20 -hostName 203.0.113.20 "
                + "-port NULL -snmpCommunity public:private:sample");
        if (list != null) {
            for (int j = 0; j < list.length; j++) {
                System.out.println(list[j]);
            }
        }
    }

    /**
     * Gives null for a malformed command line, otherwise two entries: a format header and either
     * one record or null.
     */
    public String[] startTest(String commandLine) {

        StringTokenizer tok = new StringTokenizer(commandLine, " ");

        String temp;
        String token;

        // The six flags each take one value, so twelve tokens are the minimum; anything after the
        // twelfth is ignored.
        if (tok.countTokens() < 12) {
            return null;
        }
        token = tok.nextToken();
        if (token.equals("-timeout")) {
            // A value that is not an integer throws NumberFormatException to the caller.
            timeOut = Integer.parseInt(tok.nextToken());
        } else {
            System.out.println(
                    "Usage:AsynMailDiscovery -timeout <timeout> "
                            + "-server <serverType> -hostIp <hostIp> "
                            + "-hostName <hostName> -port <port> "
                            + "-snmpCommunity <snmpCommunity>");
        }

        token = tok.nextToken();
        if (token.equals("-server")) {
            serverType = tok.nextToken();
        } else {
            System.out.println(
                    "Usage:AsynMailDiscovery -timeout <timeout> "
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
                    "Usage:AsynMailDiscovery -timeout <timeout> "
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
                    "Usage:AsynMailDiscovery -timeout <timeout> "
                            + "-server <serverType> -hostIp <hostIp> "
                            + "-hostName <hostName> -port <port> "
                            + "-snmpCommunity <snmpCommunity>");
            return null;
        }

        // The -port pair is skipped unchecked; the record below hardcodes NULL as the port.
        token = tok.nextToken();
        token = tok.nextToken();

        token = tok.nextToken();
        if (token.equals("-snmpCommunity")) {
            temp = snmpCommunityStrings = tok.nextToken();
        } else {
            System.out.println(
                    "Usage:AsynMailDiscovery -timeout <timeout> "
                            + "-server <serverType> -hostIp <hostIp> "
                            + "-hostName <hostName> -port <port> "
                            + "-snmpCommunity <snmpCommunity>");
            return null;
        }

        String[] list = new String[2];

        list[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
        list[1] = null;

        // An empty value or none turns off probing, leaving the header with a null record.
        if ((snmpCommunityStrings != null) && (!snmpCommunityStrings.equals(""))) {
            if (!snmpCommunityStrings.equals("none")) {

                if (snmpCommunityStrings.indexOf(":") < 0) {
                    communityStrings = new String[1];
                    communityStrings[0] = snmpCommunityStrings.trim();

                } else {
                    // Empty pieces between colons are dropped and each piece is trimmed, so "a:
                    // b::c" yields a, b and c.
                    StringTokenizer tok1 = new StringTokenizer(snmpCommunityStrings, ":");
                    communityStrings = new String[tok1.countTokens()];
                    for (int i = 0; i < communityStrings.length; i++) {
                        temp = tok1.nextToken();
                        communityStrings[i] = temp.trim();

                    }
                }

                boolean isSnmpReachable = false;
                for (int i = 0; i < communityStrings.length; i++) {

                    // Tried in the order given; the loop breaks on the first success, so no later
                    // community is used.
                    isSnmpReachable = runSnmpCmdForOid(AsynMailDiscoveryOid, hostIp, timeOut, communityStrings[i]);

                    if (isSnmpReachable) {
                        // The reply is accepted only when the inherited lhs array holds at least
                        // one element; otherwise the loop moves on.
                        if ((lhs != null) && (lhs.length > 0)) {
                            // Key serverType:hostName:NULL, value type, IP, name, port NULL and
                            // isPassive no; -server AsyncosMail with IP i and name n gives
                            // AsyncosMail:n:NULL=AsyncosMail,i,n,NULL,no.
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
