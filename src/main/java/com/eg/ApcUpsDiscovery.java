/*
 * Probes one host over SNMP to decide whether it answers as the given server type, and returns
 * discovery lines for the caller. startTest parses a fixed-order command line into instance fields
 * and splits the community list. It then asks the inherited runSnmpCmdForOid to query the
 * configured OID with each community in turn until one yields a result. Parsed values live in
 * fields, so each call overwrites the previous host's state and one instance should run one probe
 * at a time. main runs two sample probes and prints what comes back.
 */
package com.eg;

import java.util.StringTokenizer;

public class ApcUpsDiscovery extends EgSnmpDiscovery {

    String serverType;
    String commName;
    String hostName;
    String hostIp;
    /**
     * OID queried on the device; a reply to it is what marks the host as this server type.
     */
    String ApcUpsDiscoveryOid = ".1.3.6.1.4.1.318.1.1.1.1.1.1";
    String whoami = "manager";
    private int timeOut;
    private String snmpCommunityStrings;
    private String[] communityStrings;

    public ApcUpsDiscovery() {
    }

    /**
     * Sample driver: list is null when the command line is too short, and otherwise its second
     * entry prints as null when no community got a reply.
     */
    public static void main(String[] args) {
        ApcUpsDiscovery ups = new ApcUpsDiscovery();
        String[] list;
        list = new String[1];
        list = ups.startTest("-timeout 250 -server APC_Ups " + "-hostIp 203.0.113.10 -hostName 203.0.113.10 "
                + "-port NULL -snmpCommunity public:private:sample");
        if (list != null) {
            for (int j = 0; j < list.length; j++) {
                System.out.println(list[j]);
            }
        }

        list = ups.startTest("-timeout 250 -server APC_Ups " + "-hostIp 203.0.113.20 -hostName 203.0.113.20 "
                + "-port NULL -snmpCommunity public:private:sample");
        if (list != null) {
            for (int j = 0; j < list.length; j++) {
                System.out.println(list[j]);
            }
        }
    }

    /**
     * Returns null on a malformed command line, otherwise a two-entry array holding a format
     * header, then one record or null.
     */
    public String[] startTest(String commandLine) {

        StringTokenizer tok = new StringTokenizer(commandLine, " ");

        String temp;
        String token;

        // Six flag/value pairs make twelve tokens, so fewer means some flag is missing and no
        // parse is tried; tokens beyond twelve are never read.
        if (tok.countTokens() < 12) {
            return null;
        }
        token = tok.nextToken();
        if (token.equals("-timeout")) {
            // A non-numeric value throws NumberFormatException out of this method.
            timeOut = Integer.parseInt(tok.nextToken());
        } else {
            System.out.println(
                    "Usage:ApcUpsDiscovery -timeout <timeout> "
                            + "-server <serverType> -hostIp <hostIp> "
                            + "-hostName <hostName> -port <port> "
                            + "-snmpCommunity <snmpCommunity>");
        }

        token = tok.nextToken();
        if (token.equals("-server")) {
            serverType = tok.nextToken();
        } else {
            System.out.println(
                    "Usage:ApcUpsDiscovery -timeout <timeout> "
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
                    "Usage:ApcUpsDiscovery -timeout <timeout> "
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
                    "Usage:ApcUpsDiscovery -timeout <timeout> "
                            + "-server <serverType> -hostIp <hostIp> "
                            + "-hostName <hostName> -port <port> "
                            + "-snmpCommunity <snmpCommunity>");
            return null;
        }

        // The -port flag and its value are consumed without being checked; the record built below
        // reports the port as NULL regardless.
        token = tok.nextToken();
        token = tok.nextToken();

        token = tok.nextToken();
        if (token.equals("-snmpCommunity")) {
            temp = snmpCommunityStrings = tok.nextToken();
        } else {
            System.out.println(
                    "Usage:ApcUpsDiscovery -timeout <timeout> "
                            + "-server <serverType> -hostIp <hostIp> "
                            + "-hostName <hostName> -port <port> "
                            + "-snmpCommunity <snmpCommunity>");
            return null;
        }

        String[] list = new String[2];

        list[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
        list[1] = null;

        // An empty value or the word none disables probing, so the caller gets the header with a
        // null record.
        if ((snmpCommunityStrings != null) && (!snmpCommunityStrings.equals(""))) {
            if (!snmpCommunityStrings.equals("none")) {

                if (snmpCommunityStrings.indexOf(":") < 0) {
                    communityStrings = new String[1];
                    communityStrings[0] = snmpCommunityStrings.trim();

                } else {
                    // StringTokenizer drops empty pieces and each piece is trimmed, so "public:
                    // private::x" yields three communities: public, private and x.
                    StringTokenizer tok1 = new StringTokenizer(snmpCommunityStrings, ":");
                    communityStrings = new String[tok1.countTokens()];
                    for (int i = 0; i < communityStrings.length; i++) {
                        temp = tok1.nextToken();
                        communityStrings[i] = temp.trim();

                    }
                }

                boolean isSnmpReachable = false;
                for (int i = 0; i < communityStrings.length; i++) {

                    // Communities are tried in the given order and the first success ends the
                    // loop, so later ones are never sent.
                    isSnmpReachable = runSnmpCmdForOid(ApcUpsDiscoveryOid, hostIp, timeOut, communityStrings[i]);

                    if (isSnmpReachable) {
                        // A reply only counts when the inherited lhs array is non-empty; otherwise
                        // the next community is tried.
                        if ((lhs != null) && (lhs.length > 0)) {
                            // Key is serverType:hostName:NULL and the value lists type, IP, name,
                            // port NULL and isPassive no; for -server APC_Ups with IP i and name n
                            // it reads APC_Ups:n:NULL=APC_Ups,i,n,NULL,no.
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
