/*
 * Discovers a host by asking it over SNMP for one fixed OID and returns a two-entry result: a
 * format header and, on success, a record for the host. startTest fills instance fields from a
 * space-separated argument string read in a fixed order. It then either loops over the
 * colon-separated communities with the inherited four-argument runSnmpCmdForOid, or, when agent
 * discovery is true, makes one six-argument call with SNMP version and retries. A probe succeeds
 * only when the call returns true and the inherited lhs array has entries.
 */
package com.eg;

import java.util.StringTokenizer;

public class F5TrafficMgrDiscovery extends EgSnmpDiscovery {

  String serverType;
  String commName;
  String hostName;
  String hostIp;
  String F5TrafficMgrDiscoveryOid = ".1.3.6.1.4.1.3375.2.1.3.1.2.1.3";
  String whoami = "manager";
  private String snmpCommunityStrings;
  private String[] communityStrings=null;
  private  int timeOut;






  /**
   * Exercises startTest twice with sample arguments on one reused instance and prints each
   * returned entry; a null return prints nothing.
   */
  public static void main (String[] args) {
            F5TrafficMgrDiscovery tc = new F5TrafficMgrDiscovery();
            String[] output = new String[1];
            output = tc.startTest("-timeout 250 -server F5TrafficManager -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:changeme");

            if (output != null) {
                for (int i = 0; i < output.length; i++) {
                    System.out.println(output[i]);

                }
            }
          output = tc.startTest("-timeout 250 -server F5TrafficManager -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:changeme");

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

	// The six required flags with their values make twelve tokens, so shorter input returns null
	// at once.
	if(st.countTokens()<12) return null;
	if (!st.nextToken().equals("-timeout")) {
		System.out.println("Usage:F5TrafficMgrDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");


	}
	else {
					timeOut=(int)Integer.parseInt(st.nextToken());
	}

	if (!st.nextToken().equals("-server")) {
		System.out.println("Usage:F5TrafficMgrDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					// Flag values are taken as single tokens, so a value containing a space would
					// shift every later flag out of place.
					serverType = st.nextToken();
	}

	if (!st.nextToken().equals("-hostIp")) {
		System.out.println("Usage:F5TrafficMgrDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					hostIp = st.nextToken();
	}

        if (!st.nextToken().equals("-hostName")) {
		System.out.println("Usage:F5TrafficMgrDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					hostName = st.nextToken();
	}
	// skip -port and its value
     	st.nextToken();
     	st.nextToken();

	if (!st.nextToken().equals("-snmpCommunity")) {
		System.out.println("Usage:F5TrafficMgrDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					snmpCommunityStrings =  st.nextToken();
	}

	// countTokens reports only what is left after the twelve fixed tokens, so the optional block
	// is read when exactly six remain; a different remainder is left unread.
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
				// Setting skipManDis to zero skips the per-community loop, leaving only the
				// agent-discovery probe for this call.
				if(checkAgentDiscovery != null && checkAgentDiscovery.trim().length() > 0 && checkAgentDiscovery.trim().equals("true")) {
					skipManDis = 0;
				}

    // Slot 0 is the fixed header describing the fields of slot 1; slot 1 is null unless a probe
    // hits.
    String[] retVal = new String[2];
      retVal[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
      retVal[1] = null;

	// No query is sent for an empty community or for none; the header comes back with slot 1 null.
	if (snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none")) {
		return retVal;
	}

if(skipManDis != 0) {

	if(snmpCommunityStrings.indexOf(":") < 0){
		communityStrings = new String[1];
		communityStrings[0] = snmpCommunityStrings.trim();
	} else {

	      // Empty pieces between colons are skipped by StringTokenizer, so " p : :q" gives "p" and
	      // "q" once trimmed.
	      StringTokenizer communityStringToks = new StringTokenizer(snmpCommunityStrings, ":");
	      communityStrings = new String[communityStringToks.countTokens()];

   	      for (int i=0; i < communityStrings.length; i++) {
			communityStrings[i] = ((String)communityStringToks.nextToken()).trim();
	      }
	 }

	// Each community is tried in turn; a true return with an empty lhs is not a hit, and the first
	// real hit stops the loop.
	for (int i=0; i < communityStrings.length; i++){
	  if (runSnmpCmdForOid(F5TrafficMgrDiscoveryOid, hostIp, timeOut, communityStrings[i])){
		if(lhs != null && lhs.length > 0) {
		// With serverType S, hostName h and hostIp ip this gives "S:h:NULL=S,ip,h,NULL,no", always
		// with port NULL and isPassive no.
		retVal[1] = serverType + ":" + hostName + ":" + "NULL" + "=" + serverType + "," + hostIp + "," + hostName + "," + "NULL" + "," + "no";
		break;
		}
	  }
	}

} //if skipManDis
if( checkAgentDiscovery != null && checkAgentDiscovery.trim().length() > 0 && checkAgentDiscovery.equals("true")) {
	if(snmpCommunityStrings != null && snmpCommunityStrings.trim().length() > 0) {
		// The full community string is passed as is, colons and all, with the version and retries
		// read from the optional block.
		if(runSnmpCmdForOid(F5TrafficMgrDiscoveryOid, hostIp, timeOut, snmpCommunityStrings, snmpVersion, snmpRetries)) {
			if(lhs != null && lhs.length > 0) {
			retVal[1] = serverType + ":" + hostName + ":" + "NULL" + "=" + serverType + "," + hostIp + "," + hostName + "," + "NULL" + "," + "no";
			}
		}
	}

}

    return retVal;
  }


}  // end of class
