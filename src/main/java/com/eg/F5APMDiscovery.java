/*
 * Probes one host over SNMP for a fixed OID and returns a discovery record when the host answers.
 * startTest parses a fixed-order, space-separated argument string into instance fields. It then
 * either tries each colon-separated community through the inherited four-argument
 * runSnmpCmdForOid, or, when agent discovery is passed as true, makes one six-argument call that
 * adds SNMP version and retries. A probe counts only if the call returns true and the inherited
 * lhs array is non-empty.
 */
package com.eg;

import java.util.StringTokenizer;

public class F5APMDiscovery extends EgSnmpDiscovery {

  String serverType;
  String commName;
  String hostName;
  String hostIp;
  String F5APMDiscoveryOid= ".1.3.6.1.4.1.3375.2.6.1.1.2";

  String whoami = "manager";
  private String snmpCommunityStrings;
  private String[] communityStrings=null;
  private  int timeOut;

 /**
  * Runs two sample probes on one instance, which works because startTest overwrites its fields on
  * every call; a null result prints nothing and a missed probe prints null.
  */
 public static void main (String[] args) {
            F5APMDiscovery tc = new F5APMDiscovery();
            String[] output = new String[1];
            output = tc.startTest("-timeout 250 -server F5_APM -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:changeme");

            if (output != null) {
                for (int i = 0; i < output.length; i++) {
                    System.out.println(output[i]);

                }
            }
          output = tc.startTest("-timeout 250 -server F5_APM -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:changeme");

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

	// Twelve tokens are the six required flags with their values, so shorter input returns null
	// before any field is set.
	if(st.countTokens()<12) return null;
	if (!st.nextToken().equals("-timeout")) {
		System.out.println("Usage:F5_APM -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		
					
	}
	else {
					timeOut=(int)Integer.parseInt(st.nextToken());
	}

	if (!st.nextToken().equals("-server")) {
		System.out.println("Usage:F5_APM -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					serverType = st.nextToken();
	}

	if (!st.nextToken().equals("-hostIp")) {
		System.out.println("Usage:F5_APM -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					hostIp = st.nextToken();
	}
	
        if (!st.nextToken().equals("-hostName")) {
		System.out.println("Usage:F5_APM -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					hostName = st.nextToken();
	}
	// skip -port and its value
     	st.nextToken();
     	st.nextToken();

	if (!st.nextToken().equals("-snmpCommunity")) {
		System.out.println("Usage:F5_APM -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		return null;
	}
	else {
					snmpCommunityStrings =  st.nextToken();
	}

	// At this point countTokens sees only the tokens left after the twelve fixed ones, so this
	// block needs exactly six more, 18 in all; any other remainder is ignored and the defaults
	// false, v1 and null stand.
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
				// A true flag turns off the per-community loop below, so one call takes only one
				// of the two probe paths.
				if(checkAgentDiscovery != null && checkAgentDiscovery.trim().length() > 0 && checkAgentDiscovery.trim().equals("true")) {
					skipManDis = 0;
				}

    // Slot 0 always holds the header naming the fields of slot 1, which stays null unless a probe
    // succeeds.
    String[] retVal = new String[2];
      retVal[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
      retVal[1] = null;

	if (snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none")) {
		return retVal;
	}

if(skipManDis != 0) {

	// Without a colon the whole string is one community; otherwise StringTokenizer skips empty
	// pieces, so " a ::b " gives two entries, "a" and "b", after trimming.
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

	for (int i=0; i < communityStrings.length; i++){
	  // Communities are tried in the order given; a true result with an empty lhs moves on to the
	  // next one, and the first full hit ends the loop.
	  if (runSnmpCmdForOid(F5APMDiscoveryOid, hostIp, timeOut, communityStrings[i])){
		if(lhs != null && lhs.length > 0) {
		// With serverType S, hostName h and hostIp ip this builds "S:h:NULL=S,ip,h,NULL,no"; the
		// port is always the literal NULL and isPassive always no.
		retVal[1] = serverType + ":" + hostName + ":" + "NULL" + "=" + serverType + "," + hostIp + "," + hostName + "," + "NULL" + "," + "no";
		break;
		} 
	  }
	}

} //if skipManDis
if( checkAgentDiscovery != null && checkAgentDiscovery.trim().length() > 0 && checkAgentDiscovery.equals("true")) {
	if(snmpCommunityStrings != null && snmpCommunityStrings.trim().length() > 0) {
		// The whole community string goes in unsplit, colons included, with version and retries
		// that can only have come from the six-token block.
		if(runSnmpCmdForOid(F5APMDiscoveryOid, hostIp, timeOut, snmpCommunityStrings, snmpVersion, snmpRetries)) {
			if(lhs != null && lhs.length > 0) {
			retVal[1] = serverType + ":" + hostName + ":" + "NULL" + "=" + serverType + "," + hostIp + "," + hostName + "," + "NULL" + "," + "no";
			}
		}
	}

}

    return retVal;
  }


}  // end of class
