/*
 * Checks whether a host returns data for one fixed OID over SNMP and, if it does, reports it as a
 * single discovery entry. startTest reads a fixed-order flag string, splits the community strings,
 * and passes each in turn to the inherited runSnmpCmdForOid. It then reads the inherited lhs array
 * to see whether values came back. Once parsing succeeds, the result always has two slots: the
 * format header, then either the entry or null.
 */
package com.eg;

import java.util.StringTokenizer;

public class AlcLucentDiscovery extends EgSnmpDiscovery {
    /**
     * Only whether this OID returns any value decides a match; the values themselves are not read
     * here.
     */
    String AlcLucentDiscoveryOid = ".1.3.6.1.4.1.6486.801.1.1.1.3.1.1.3.1.7";
    String serverType;
    String commName;
    String hostName;
    String hostIp;
    String whoami = "manager";

    private String snmpCommunityStrings;
    private String[] communityStrings;
    private int    timeOut;

    /**
     * Runs discovery on two sample addresses with three community strings and prints each non-null
     * result.
     */
    public static void main(String args[]) {
        String u[] = new String[1];
        AlcLucentDiscovery Al  = new AlcLucentDiscovery();
        String str = "-timeout 250 -server Alcatel_Lucent_Switch -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:examplecomm";
        u = Al.startTest(str);

        if (u != null)
        {
            for(int i=0; i<u.length; i++) {
                System.out.println(u[i]);
            }
        }
		String str2 = "-timeout 250 -server Alcatel_Lucent_Switch -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:examplecomm";
		u = Al.startTest(str2);

		if (u != null)
		{
			for (int i=0; i<u.length; i++) {
				System.out.println(u[i]);
			}
		}
    }

    public String[] startTest(String argstring) {
        String output[] = null;
        StringTokenizer st = new StringTokenizer(argstring, " ");
        // Fewer than 12 tokens, the six flag/value pairs, returns null at once.
        if (st.countTokens() < 12) return null;

        String token = st.nextToken();
        if (token.equals("-timeout")) {
            timeOut = Integer.parseInt(st.nextToken());
        }
        else {
            System.out.println(
                "Usage:Alcatel_Lucent_Switch -timeout <timeout> -server <serverType> " +
                "-hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        }
        String token1 = st.nextToken();
        if (token1.equals("-server")) {
            serverType = st.nextToken();
        }
        else {
            System.out.println(
                "Usage:Alcatel_Lucent_Switch -timeout <timeout> -server <serverType> " +
                "-hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }
        String token2 = st.nextToken();
        if(token2.equals("-hostIp")) {
            hostIp = st.nextToken();
        }
        else {
            System.out.println(
                "Usage:Alcatel_Lucent_Switch -timeout <timeout> -server <serverType> " +
                "-hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }
        String token3 = st.nextToken();
        if(token3.equals("-hostName")) {
            hostName= st.nextToken();
        }
        else {
            System.out.println(
                "Usage:Alcatel_Lucent_Switch -timeout <timeout> -server <serverType> " +
                "-hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }
        // The port flag and its value are skipped unchecked, so the port never affects the result.
        String token4 = st.nextToken();
        String token5 = st.nextToken();
        String token6 = st.nextToken();
        if (token6.equals("-snmpCommunity")) {
            snmpCommunityStrings = st.nextToken();
            output = new String[2];
            output[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
            output[1] = null;
            // An empty value or "none" skips SNMP, leaving slot 1 null.
            if ( (snmpCommunityStrings != null) &&
                 (! snmpCommunityStrings.equals("")) &&
                 (! snmpCommunityStrings.equals("none")) )
            {
                // Colon-separated strings are tried in order, so "public:private:examplecomm"
                // allows up to three queries.
                if (snmpCommunityStrings.indexOf(":") < 0) {
                    communityStrings = new String[1];
                    communityStrings[0] = snmpCommunityStrings.trim();
                } else {
                    StringTokenizer st_communityStrings = new StringTokenizer(snmpCommunityStrings,":");
                    communityStrings = new String[st_communityStrings.countTokens()];
                    for (int i=0; i<communityStrings.length; i++) {
                        communityStrings[i] = st_communityStrings.nextToken().trim();
                    }
                }

                for (int i=0; i<communityStrings.length; i++) {
                    // A match needs the call to report output and lhs to be non-empty; the first
                    // community that matches wins and the rest are not tried.
                    boolean snmpOutputAvailable = super.runSnmpCmdForOid(AlcLucentDiscoveryOid, hostIp, timeOut, communityStrings[i]);
                    if ( snmpOutputAvailable && (lhs != null) && (lhs.length>0) ) {
                        output[1] = serverType+":"+hostName+":NULL="+serverType+","+hostIp+","+hostName+","+"NULL"+","+"no";
                        break;
                    }
                }
            }
            return output;
        }
        else {
            System.out.println(
                "Usage:Alcatel_Lucent_Switch -timeout <timeout> -server <serverType> " +
                "-hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }
    }
}
