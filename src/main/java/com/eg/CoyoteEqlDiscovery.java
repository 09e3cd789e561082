/*
 * Checks whether one host answers an SNMP query for a fixed OID and, if so, reports it as a
 * discovered server of the given type. startTest reads six space-separated flag/value pairs into
 * instance fields. It then splits the community list on colons and tries each community in turn
 * with the inherited runSnmpCmdForOid until one answers. The result is a two-entry array: a fixed
 * header naming the fields, then either the discovery line or null.
 */
package com.eg;

import java.util.StringTokenizer;

/*
This discovery will check for server-coyoteEQL
*/
public class CoyoteEqlDiscovery extends EgSnmpDiscovery{
        /**
         * serverType, hostName and hostIp are overwritten by every startTest call and read back
         * when the result line is built.
         */
        String serverType;
        String commName;
        String hostName;
        String hostIp;
        String CoyoteEqlDiscoveryOid=".1.3.6.1.4.1.24427.2.2.2.1.1.2.10.4.1";
        String whoami="manager";
        private String snmpCommunityStrings;
        private String []  communityStrings;
        private int timeOut;



	/**
	 * Runs two sample command lines and prints each entry; a null second entry prints as the text
	 * null.
	 */
	public static void main(String[] args){
		CoyoteEqlDiscovery discovery = new CoyoteEqlDiscovery();
		String[] retValue=null;

		retValue=discovery.startTest("-timeout 250 -server Coyote_equalizer -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:example");
		if (retValue!=null) {
				for (int rI=0;rI<retValue.length;rI++) {
					 System.out.println(retValue[rI]);
				}
		}

		retValue=discovery.startTest("-timeout 250 -server Coyote_equalizer -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:example");
		if (retValue!=null) {
				for (int rI=0;rI<retValue.length;rI++) {
					 System.out.println(retValue[rI]);
				}
		}
	}


        /**
         * Returns null when there are fewer than 12 tokens or when any flag after the first is
         * misnamed; otherwise it returns the header plus a result line or null.
         */
        public String[] startTest(String cmdString)
        {

        String[] retValue=new String[2];
        StringTokenizer argTokens;

		String delim=" ";
		argTokens = new StringTokenizer(cmdString,delim);
		// 12 tokens are the six flag/value pairs; any tokens after them are ignored.
		if (argTokens.countTokens()<12) {

			return null;
		}

		//For TimeOut
        String neededToken =  argTokens.nextToken();
        if (neededToken.equals("-timeout")) {
                timeOut = Integer.parseInt(argTokens.nextToken());
        }
        else {
                // Unlike the later flags, a wrong first flag only prints usage and parsing goes
                // on, so timeOut keeps its earlier value (0 on a fresh instance).
                System.out.println("Usage:CoyoteEqlDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
        }

        //For ServerType
        neededToken =  argTokens.nextToken();
        if (neededToken.equals("-server")) {
                serverType = argTokens.nextToken();
        }
        else {
                System.out.println("Usage:CoyoteEqlDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
                return null;
        }

        //For hostIp
        neededToken =  argTokens.nextToken();
        if (neededToken.equals("-hostIp")) {
                hostIp=argTokens.nextToken();
        }
        else {
                System.out.println("Usage:CoyoteEqlDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
                return null;
        }

       //For HostName
        neededToken =  argTokens.nextToken();
        if (neededToken.equals("-hostName")) {
                hostName=argTokens.nextToken();
        }
        else {
                System.out.println("Usage:CoyoteEqlDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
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
                System.out.println("Usage:CoyoteEqlDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
                return null;
        }



	String tmpStr="Format:name=serverType,hostIp,hostName,portNo,isPassive";;
	retValue[0]=tmpStr;
        retValue[1]=null;

                // A missing, empty or none community list skips the query and returns the header
                // with a null second entry.
                if (snmpCommunityStrings == null
                                || snmpCommunityStrings.equals("")
                                || snmpCommunityStrings.equals("none")) {
                        return retValue;
                }


        // Without a colon, the trimmed value is the only community. With colons, each piece is
        // trimmed, so public:private:example gives three communities tried in that order.
        // StringTokenizer drops empty pieces, so a::b gives two.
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
		// A true return is not enough on its own: the inherited field lhs must also be non-null
		// and hold at least one element.
		if (runSnmpCmdForOid(CoyoteEqlDiscoveryOid, hostIp, timeOut, communityStrings[x])&&
                                lhs != null && lhs.length > 0) {
			// For server type T, host name h and IP i, this builds T:h:NULL=T,i,h,NULL,no, which
			// matches the header with port NULL and isPassive no.
			retValue[1] = serverType + ":" + hostName + ":NULL="
			+ serverType + "," + hostIp + "," + hostName + ","
			+ "NULL" + "," + "no";
			 // Setting x to the length ends the loop at the first community that answers, so later
			 // communities are never tried.
			 x = communityStrings.length;

		} //end if
	}//end for

	return retValue;
 }//end startTest
}
