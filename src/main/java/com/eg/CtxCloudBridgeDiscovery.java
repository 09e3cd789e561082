/*
 * Checks whether one host responds to an SNMP query for a fixed OID and, if it does, reports the
 * host as a discovered server of the given type. startTest first reads six required flag/value
 * pairs. When exactly three more pairs follow, it also reads an agent-discovery flag, an SNMP
 * version and a retry count. A true flag sends the unsplit community value in one versioned query;
 * otherwise each colon-separated community is tried until one succeeds. The caller gets a header
 * entry plus either the discovery line or null.
 */
package com.eg;

import java.util.StringTokenizer;

/*
This discovery will check for server-ctxCLOUD
*/
public class CtxCloudBridgeDiscovery extends EgSnmpDiscovery{
        /**
         * Set by each startTest call and read when the result line is built, so an instance holds
         * only the last call's values.
         */
        String serverType;
        String commName;
        String hostName;
        String hostIp;
        String ctxCloudBridgeOid=".1.3.6.1.4.1.3845.30.4.1.1.1.20";
        String whoami="manager";
        private String snmpCommunityStrings;
        private String []  communityStrings;
        private int timeOut;



	public static void main(String[] args){
		CtxCloudBridgeDiscovery discovery = new CtxCloudBridgeDiscovery();
		String[] retValue=null;

		retValue=discovery.startTest("-timeout 250 -server Citrix_branch_repeater -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:example");
		if (retValue!=null) {
				for (int rI=0;rI<retValue.length;rI++) {
					 System.out.println(retValue[rI]);
				}
		}

		retValue=discovery.startTest("-timeout 250 -server Citrix_branch_repeater -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:example");
		if (retValue!=null) {
				for (int rI=0;rI<retValue.length;rI++) {
					 System.out.println(retValue[rI]);
				}
		}
	}


        public String[] startTest(String cmdString)
        {
        // flagN is cleared only when the agent-discovery value is true, which selects the single
        // versioned query instead of the community loop.
        int flagN=1;
		String vflag="v1";
		String rflag=null;
		// The false default keeps the community loop when no extras are supplied.
		String discVersion="false";
        String[] retValue=new String[2];
        StringTokenizer argTokens;

		String delim=" ";
		argTokens = new StringTokenizer(cmdString,delim);
		// Fewer than 12 tokens means the six required pairs are incomplete, and null is returned.
		if (argTokens.countTokens()<12) {

			return null;
		}

		//For TimeOut
        String neededToken =  argTokens.nextToken();
        if (neededToken.equals("-timeout")) {
                // A non-numeric timeout makes Integer.parseInt throw NumberFormatException, which
                // is not caught here.
                timeOut = Integer.parseInt(argTokens.nextToken());
        }
        else {
                // A wrong first flag only prints usage; the remaining flags still return null on a
                // mismatch.
                System.out.println("Usage:CtxCloudBridgeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        }

        //For ServerType
        neededToken =  argTokens.nextToken();
        if (neededToken.equals("-server")) {
                serverType = argTokens.nextToken();
        }
        else {
                System.out.println("Usage:CtxCloudBridgeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
                return null;
        }

        //For hostIp
        neededToken =  argTokens.nextToken();
        if (neededToken.equals("-hostIp")) {
                hostIp=argTokens.nextToken();
        }
        else {
                System.out.println("Usage:CtxCloudBridgeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
                return null;
        }

       //For HostName
        neededToken =  argTokens.nextToken();
        if (neededToken.equals("-hostName")) {
                hostName=argTokens.nextToken();
        }
        else {
                System.out.println("Usage:CtxCloudBridgeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
                return null;
        }

        //for port
		neededToken= argTokens.nextToken();
		neededToken= argTokens.nextToken();

       //For snmpCommunityString handling
        neededToken =  argTokens.nextToken();
        if (neededToken.equals("-snmpCommunity")) {
                snmpCommunityStrings=argTokens.nextToken();
        }
        else {
                System.out.println("Usage:CtxCloudBridgeDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
                return null;
        }
       // The extra pairs are parsed only if exactly 6 tokens remain, 18 in total; each flag must
       // match in turn, or null is returned.
       if (argTokens.hasMoreTokens() && argTokens.countTokens() == 6) {
            //Handling Discovery Flag
            if(!(new String(argTokens.nextToken())).equals("-fromAgentDiscovery")){
                System.out.println("please pass the proper argument for Agent Discovery");
                return null;
            }
            discVersion = new String(argTokens.nextToken());

            if(!(new String(argTokens.nextToken())).equals("-snmpVersion")){
                System.out.println("please pass the proper argument for SNMP Version");
                return null;
            }
            vflag = new String(argTokens.nextToken());

            //Handling SNMP Retries
            if(!(new String(argTokens.nextToken())).equals("-snmpRetries")){
                System.out.println("please pass the proper argument for SNMP Retries");
                return null;
            }
            rflag = new String(argTokens.nextToken());
        }
            // For instance, -fromAgentDiscovery true makes flagN 0, so the colon split and loop
            // are skipped.
            if (discVersion != null && discVersion.trim().length() > 0 && (discVersion.trim()).equals("true"))
            flagN=0;

	String tmpStr="Format:name=serverType,hostIp,hostName,portNo,isPassive";;
	retValue[0]=tmpStr;
        retValue[1]=null;

                // Returning here, before either path, means a null, empty or none list yields the
                // header and a null second entry whatever the mode.
                if (snmpCommunityStrings == null
                                || snmpCommunityStrings.equals("")
                                || snmpCommunityStrings.equals("none")) {
                        return retValue;
                }

    if(flagN!=0){
        // public alone becomes a single community; public:private:example becomes three trimmed
        // entries tried in order, and StringTokenizer skips the empty piece in a::b.
        if (snmpCommunityStrings.indexOf(":") < 0) {
                int i = 0;
                communityStrings = new String[i + 1];
                communityStrings[i] = snmpCommunityStrings.trim();
        }
        else {
                StringTokenizer communityTokens = new StringTokenizer(snmpCommunityStrings, ":");
                int i = 0;
                communityStrings = new String[communityTokens.countTokens()];
                while (communityTokens.hasMoreTokens()) {
                        communityStrings[i] = communityTokens.nextToken().trim();
                        i++;
                }
        } //end else


	for (int x = 0; x < communityStrings.length; x++) {
		// Both the true return and a non-null, non-empty inherited lhs are required before the
		// host counts as found.
		if (runSnmpCmdForOid(ctxCloudBridgeOid, hostIp, timeOut, communityStrings[x])&&
                                lhs != null && lhs.length > 0) {
			// For type T, name h and IP i, the line is T:h:NULL=T,i,h,NULL,no, in header order
			// with port NULL and isPassive no.
			retValue[1] = serverType + ":" + hostName + ":NULL="
			+ serverType + "," + hostIp + "," + hostName + ","
			+ "NULL" + "," + "no";
			 // Pushing x to the length ends the loop after the first community that works.
			 x = communityStrings.length;

		} //end if
	}//end for
	}
	   // The exact match on true here is also what cleared flagN, so at most one of the two query
	   // paths runs per call.
	   if (discVersion != null && discVersion.trim().length() > 0 && discVersion.equals("true") &&
           snmpCommunityStrings != null && snmpCommunityStrings.trim().length() > 0) {
           // This call passes the full community string, colons included, together with the
           // version and retry values parsed from the extras, instead of trying communities one by
           // one.
           if (runSnmpCmdForOid(ctxCloudBridgeOid, hostIp, timeOut, snmpCommunityStrings, vflag, rflag)&&
                   lhs != null && lhs.length > 0) {

                   retValue[1] = serverType + ":" + hostName + ":NULL=" + serverType + ","+ hostIp + "," + hostName + ","
                   + "NULL" + "," + "no";

           }
        }
	return retValue;
 }//end startTest
}
