/*
 * Checks whether a host answers an SNMP query for one fixed OID and, if so, reports it as a
 * discovery record. startTest reads six required flag pairs in a set order into instance fields,
 * plus an optional block of three more pairs. It then picks one probe path: a loop over
 * colon-separated communities using the inherited four-argument runSnmpCmdForOid, or a single
 * six-argument call when agent discovery is true. Success needs both a true return and a non-empty
 * inherited lhs array.
 */
package com.eg;

import java.util.StringTokenizer;

public class F5BigIpDicovery extends EgSnmpDiscovery {

  String serverType;
  String commName;
  String hostName;
  String hostIp;
  String F5BigIpDicoveryOid = ".1.3.6.1.4.1.3375.1.1.1.2.2";
  String whoami = "manager";
  private String snmpCommunityStrings;
  private String[] communityStrings=null;
  private  int timeOut;






  /**
   * Calls startTest twice on the same instance with sample arguments and prints every entry of
   * each result; a null result prints nothing.
   */
  public static void main (String[] args) {
            F5BigIpDicovery tc = new F5BigIpDicovery();
            String[] output = new String[1];
            output = tc.startTest("-timeout 250 -server F5_BigIp_server -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:changeme");

            if (output != null) {
                for (int i = 0; i < output.length; i++) {
                    System.out.println(output[i]);

                }
            }
          output = tc.startTest("-timeout 250 -server F5_BigIp_server -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:changeme");

           if (output != null) {
             for (int i = 0; i < output.length; i++) {
                System.out.println(output[i]);

             }
          }

 }




  public String[] startTest(String arguments) {

	String checkAgentDiscovery = "false";
	int skipManDis = 1;
	String snmpVersion = "v1";
	String snmpRetries = null;

    StringTokenizer st = new StringTokenizer(arguments, " ");

	// Below twelve tokens at least one required flag or value is absent, so null is returned
	// before anything is parsed.
	if(st.countTokens()<12) return null;
	if (!st.nextToken().equals("-timeout")) {
		System.out.println("Usage:F5BigIpDicovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");


	}
	else {
					// Integer.parseInt throws NumberFormatException on a non-numeric timeout, so
					// such input ends in an exception rather than null.
					timeOut=(int)Integer.parseInt(st.nextToken());
	}

	if (!st.nextToken().equals("-server")) {
		System.out.println("Usage:F5BigIpDicovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					serverType = st.nextToken();
	}

	if (!st.nextToken().equals("-hostIp")) {
		System.out.println("Usage:F5BigIpDicovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					hostIp = st.nextToken();
	}

        if (!st.nextToken().equals("-hostName")) {
		System.out.println("Usage:F5BigIpDicovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					hostName = st.nextToken();
	}
	// skip -port and its value
     	st.nextToken();
     	st.nextToken();

	if (!st.nextToken().equals("-snmpCommunity")) {
		System.out.println("Usage:F5BigIpDicovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					snmpCommunityStrings =  st.nextToken();
	}

	// Only tokens not yet read are counted, so the optional block is read when exactly six remain
	// after the required twelve; with any other remainder, agent discovery stays false.
	if (st.hasMoreTokens() && st.countTokens() == 6) {
					if(!(new String((String)st.nextToken()).equals("-fromAgentDiscovery"))) {
						System.out.println("please pass the proper argument for Agent Discovery");
					return null;

					}

					checkAgentDiscovery = new String((String)st.nextToken());
					if(!(new String((String)st.nextToken()).equals("-snmpVersion"))) {
						System.out.println("please pass the proper argument for SNMP Version");
					return null;
					}
					snmpVersion = new String((String)st.nextToken());
				if(!(new String((String)st.nextToken()).equals("-snmpRetries"))) {
						System.out.println("please pass the proper argument for SNMP Retries");
					return null;

					}
					snmpRetries =  new String((String)st.nextToken());
	}
				// Trimmed "true" is the only value that selects the agent-discovery path; any
				// other value keeps the per-community loop.
				if(checkAgentDiscovery != null && checkAgentDiscovery.trim().length() > 0 && checkAgentDiscovery.trim().equals("true")) {
					skipManDis = 0;
				}

    String[] retVal = new String[2];
      retVal[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
      retVal[1] = null;

	// An empty community or the word none returns the header with a null second slot and sends no
	// query.
	if (snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none")) {
		return retVal;
	}

if(skipManDis != 0) {

	if(snmpCommunityStrings.indexOf(":") < 0){
		communityStrings = new String[1];
		communityStrings[0] = snmpCommunityStrings.trim();
	} else {

	      // StringTokenizer drops empty pieces, so "x::y" yields two communities, not three, each
	      // then trimmed.
	      StringTokenizer communityStringToks = new StringTokenizer(snmpCommunityStrings, ":");
	      communityStrings = new String[communityStringToks.countTokens()];

   	      for (int i=0; i < communityStrings.length; i++) {
			communityStrings[i] = ((String)communityStringToks.nextToken()).trim();
	      }
	 }

	// The first community whose probe returns true with a non-empty lhs wins; a true result with
	// an empty lhs keeps searching.
	for (int i=0; i < communityStrings.length; i++){
	  if (runSnmpCmdForOid(F5BigIpDicoveryOid, hostIp, timeOut, communityStrings[i])){
		if(lhs != null && lhs.length > 0) {
		// For serverType S, hostName h and hostIp ip the record is "S:h:NULL=S,ip,h,NULL,no",
		// matching the header in slot 0 with port NULL and isPassive no.
		retVal[1] = serverType + ":" + hostName + ":" + "NULL" + "=" + serverType + "," + hostIp + "," + hostName + "," + "NULL" + "," + "no";
		break;
		}
	  }
	}

} //if skipManDis
if( checkAgentDiscovery != null && checkAgentDiscovery.trim().length() > 0 && checkAgentDiscovery.equals("true")) {
	if(snmpCommunityStrings != null && snmpCommunityStrings.trim().length() > 0) {
		// Here the unsplit community string, version and retries all go in one call, and no other
		// community is tried.
		if(runSnmpCmdForOid(F5BigIpDicoveryOid, hostIp, timeOut, snmpCommunityStrings, snmpVersion, snmpRetries)) {
			if(lhs != null && lhs.length > 0) {
			retVal[1] = serverType + ":" + hostName + ":" + "NULL" + "=" + serverType + "," + hostIp + "," + hostName + "," + "NULL" + "," + "no";
			}
		}
	}

}

    return retVal;
  }


}  // end of class
