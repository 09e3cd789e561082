/*
 * Probes one host over SNMP for the fixed OID in IBMBladeSvrDiscoveryOid and, if any supplied
 * community string gets a match, returns a line describing the host as a discovered server.
 * startTest parses a fixed-order option string into instance fields and splits the community list.
 * It then calls the inherited runSnmpCmdForOid once per community and reads the inherited lhs
 * array after each call that returns true. Parsed values stay in the fields between calls, so each
 * call overwrites what the previous one set.
 */
package com.eg;

import java.util.StringTokenizer;

public class IBMBladeSvrDiscovery extends EgSnmpDiscovery{
    /**
     * A probe counts as a match only when runSnmpCmdForOid returns true for this OID and lhs is
     * then non-null and non-empty.
     */
    String IBMBladeSvrDiscoveryOid=".1.3.6.1.4.1.2.3.51.2.2.7.1";
    String serverType;
    String commName;
    String hostName;
    String hostIp;
    String whoami="manager";
    /**
     * Raw -snmpCommunity value, a colon-separated list; communityStrings holds its trimmed pieces
     * for the latest call.
     */
    private String snmpCommunityStrings;
    /**
     * Passed unchanged to runSnmpCmdForOid, which decides its unit.
     */
    private int timeOut;
    private String[] communityStrings;

    /**
     * Runs startTest twice on one instance with sample option strings and prints each returned
     * entry: the header first, then the host line or null.
     */
    public static void main(String[] args)
    {
        IBMBladeSvrDiscovery testObj = new IBMBladeSvrDiscovery(); 
        String[] subject = new String[1];
        String[] retStr =testObj.startTest("-timeout 250 -server IBM_BladeCenter -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:CHANGE_ME");
        if(retStr!=null)
        {
            for(int i=0;i<retStr.length;i++)
            {
                System.out.println(retStr[i]);
            }
        }
        
        retStr =testObj.startTest("-timeout 250 -server IBM_BladeCenter -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:CHANGE_ME");
        if(retStr!=null)
        {
            for(int i=0;i<retStr.length;i++)
            {
                System.out.println(retStr[i]);
            }
        }
    }

    /**
     * Tokens split on spaces must come in this order: -timeout n -server type -hostIp ip -hostName
     * name -port p -snmpCommunity list. A short string or a misplaced option returns null;
     * otherwise it returns a two-entry array of the format header and the host line or null.
     */
    public String[] startTest(String serverStart) 
    {
        StringTokenizer st = new StringTokenizer(serverStart," ");
        // Twelve tokens are the six option names plus their values; fewer returns null with no
        // usage message, and tokens past twelve are ignored.
        if(st.countTokens() < 12)
        {
            return null;
        }
        String subOpt = st.nextToken();
        if(subOpt.equals("-timeout"))
        {
            // A non-numeric value throws NumberFormatException out of startTest.
            timeOut = Integer.parseInt(st.nextToken());
        }else{
            System.out.println("Usage:IBM_BladeCenter -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        }
        subOpt = st.nextToken();
        if(subOpt.equals("-server"))
        {
            serverType = st.nextToken();
        }else{
            System.out.println("Usage:IBM_BladeCenter -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }
        subOpt = st.nextToken();
        if(subOpt.equals("-hostIp"))
        {
            hostIp = st.nextToken();
        }else{
            System.out.println("Usage:IBM_BladeCenter -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }
        subOpt = st.nextToken();
        if(subOpt.equals("-hostName"))
        {
            hostName = st.nextToken();
        }else{
            System.out.println("Usage:IBM_BladeCenter -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }
        // skip the -port option and its value
        subOpt = st.nextToken();
        subOpt = st.nextToken();
        // This third read must be the -snmpCommunity label; the two tokens before it are not
        // checked, so any port value is accepted and dropped.
        subOpt = st.nextToken();
        if(subOpt.equals("-snmpCommunity"))
        {
            snmpCommunityStrings = st.nextToken();
        }else{
            System.out.println("Usage:IBM_BladeCenter -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
            return null;
        }
        String[] serverStr = new String[2];
        serverStr[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
        serverStr[1] = null;
        // An empty list or the word none returns the header with a null host line and makes no
        // SNMP call.
        if(snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none"))
        {
            return serverStr;
        }else if(snmpCommunityStrings.indexOf(":") < 0)
        {
            communityStrings = new String[1];
            communityStrings[0] = snmpCommunityStrings.trim();
        }else{
            // StringTokenizer drops empty pieces, so "a::b" yields two communities, a then b.
            StringTokenizer st2 = new StringTokenizer(snmpCommunityStrings,":");
            communityStrings = new String[st2.countTokens()];
            for(int s=0;s<communityStrings.length;s++)
            {
                communityStrings[s] = st2.nextToken().trim();
            }
        }
        // Communities are tried in list order and the loop stops at the first match; if none
        // matches, serverStr[1] stays null.
        for(int s=0;s<communityStrings.length;s++)
        {
            if(runSnmpCmdForOid(IBMBladeSvrDiscoveryOid,hostIp, timeOut,communityStrings[s])){
                if(lhs != null)
                {
                    if(lhs.length > 0)
                    {
                        serverStr[1] = serverType+":"+hostName+":"+"NULL"+"="+serverType+","+hostIp+","+hostName+","+"NULL"+","+"no";
                        break;
                    }
                }
            }
        }
        return serverStr;
    }
}
