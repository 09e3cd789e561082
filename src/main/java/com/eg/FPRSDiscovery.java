/*
 * Probes one host over SNMP for a fixed OID and returns a discovery record if it answers.
 * startTest reads six flag pairs in a fixed order into instance fields, splits the community
 * argument on colons, and tries each community through the inherited four-argument
 * runSnmpCmdForOid until one call returns true with a non-empty inherited lhs array. There is no
 * agent-discovery option.
 */
package com.eg;

import java.util.StringTokenizer;

public class FPRSDiscovery extends EgSnmpDiscovery {

  String serverType;
  String commName;
  String hostName;
  String hostIp;
  String FPRSDiscoveryOid = ".1.3.6.1.4.1.231.2.10.2.2.10.2.2.0";
  String whoami = "manager";
  private String snmpCommunityStrings;
  private String[] communityStrings=null;
  private  int timeOut;






  /**
   * Runs startTest twice on one instance with sample arguments and prints each entry of every
   * non-null result.
   */
  public static void main (String[] args) {
            FPRSDiscovery tc = new FPRSDiscovery();
            String[] output = new String[1];
            output = tc.startTest("-timeout 250 -server FPRSDiscoveryOid -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:changeme");

            if (output != null) {
                for (int i = 0; i < output.length; i++) {
                    System.out.println(output[i]);
		        }
            }
          output = tc.startTest("-timeout 250 -server FPRSDiscoveryOid -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:changeme");

           if (output != null) {
             for (int i = 0; i < output.length; i++) {
                System.out.println(output[i]);

             }
          }

        }




  public String[] startTest(String arguments) {

    StringTokenizer st = new StringTokenizer(arguments, " ");

	// Twelve tokens hold the six required flags and values; fewer returns null, while tokens
	// beyond twelve are never read.
	if(st.countTokens()<12) return null;
	if (!st.nextToken().equals("-timeout")) {
		System.out.println("Usage:FPRSDiscoveryOid -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");


	}
	else {
					timeOut=(int)Integer.parseInt(st.nextToken());
	}

	if (!st.nextToken().equals("-server")) {
		System.out.println("Usage:FPRSDiscoveryOid -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					serverType = st.nextToken();
	}

	if (!st.nextToken().equals("-hostIp")) {
		System.out.println("Usage:FPRSDiscoveryOid -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					hostIp = st.nextToken();
	}

        if (!st.nextToken().equals("-hostName")) {
		System.out.println("Usage:FPRSDiscoveryOid-timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					hostName = st.nextToken();
	}
	// skip -port and its value
     	st.nextToken();
     	st.nextToken();

	if (!st.nextToken().equals("-snmpCommunity")) {
		System.out.println("Usage:FPRSDiscoveryOid -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					snmpCommunityStrings =  st.nextToken();
	}

    String[] retVal = new String[2];
      retVal[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
      retVal[1] = null;

	// An empty community or none skips all queries and returns the header with slot 1 null.
	if (snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none")) {
		return retVal;
	}

	// Without a colon the trimmed string is the only community; with colons, StringTokenizer skips
	// empty pieces, so "a::b" gives two entries.
	if(snmpCommunityStrings.indexOf(":") < 0){
		communityStrings = new String[1];
		communityStrings[0] = snmpCommunityStrings.trim();
	} else {

	      StringTokenizer communityStringToks = new StringTokenizer(snmpCommunityStrings, ":");
	      communityStrings = new String[communityStringToks.countTokens()];

   	      for (int i=0; i < communityStrings.length; i++) {
			communityStrings[i] = ((String)communityStringToks.nextToken()).trim();
	      }
	 }

	// Communities are tried in the order given; a true return with an empty lhs moves on to the
	// next, and the first full hit ends the loop.
	for (int i=0; i < communityStrings.length; i++){
	  if (runSnmpCmdForOid(FPRSDiscoveryOid, hostIp, timeOut, communityStrings[i])){
		if(lhs != null && lhs.length > 0) {
		// For serverType S, hostName h and hostIp ip this builds "S:h:NULL=S,ip,h,NULL,no", the
		// layout named in slot 0.
		retVal[1] = serverType + ":" + hostName + ":" + "NULL" + "=" + serverType + "," + hostIp + "," + hostName + "," + "NULL" + "," + "no";
		break;
		}
	  }
	}




    return retVal;
  }


}  // end of class
