/*
 * Parses a fixed-order option string, then probes one host over SNMP to decide whether to report
 * it as a discovered server of the given type. startTest stores the parsed options in fields. It
 * then tries the inherited runSnmpCmdForOid for one fixed OID with each community string in turn.
 * The first try that succeeds and leaves a non-empty inherited lhs array produces the discovery
 * line. The fields are reused per call, so each instance runs one startTest at a time.
 */
package com.eg;

import java.util.StringTokenizer;

public class EqlLogicDiscovery extends EgSnmpDiscovery{
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	String EqlLogicDiscoveryOid=".1.3.6.1.4.1.12740.2.1.10.1.1";
	String whoami="manager";
	private String snmpCommunityStrings=null;
	private String[] communityStrings=null;
	private int timeOut;

	/**
	 * Runs the probe for two sample hosts and prints each returned line.
	 */
	public static void main(String args[]){
		EqlLogicDiscovery sd=new EqlLogicDiscovery();
		String a_responseArray[]=new String[1];
		String commandString = "-timeout 250 -server EQLLogic -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:<community>";
		a_responseArray = sd.startTest(commandString);
		if(a_responseArray !=null){
			for(int i=0;i< a_responseArray.length;i++){
				System.out.println(a_responseArray[i]);
			}
		}
		commandString = "-timeout 250 -server EQLLogic -hostIp 203.0.113.11 -hostName 203.0.113.11 -port NULL -snmpCommunity public:private:<community>";
		a_responseArray = sd.startTest(commandString);
		if(a_responseArray !=null){
			for(int i=0;i< a_responseArray.length;i++){
				System.out.println(a_responseArray[i]);
			}
		}
	}
	
	/**
	 * Needs at least 12 space-separated tokens in the order -timeout, -server, -hostIp, -hostName,
	 * -port, -snmpCommunity, each followed by its value, and returns null otherwise. A wrong flag
	 * after -timeout prints usage and returns null.
	 */
	public String[] startTest(String l_Command){

		StringTokenizer stringTokenizer=new StringTokenizer(l_Command," ");
		if(stringTokenizer.countTokens() < 12){
			return null;
		}else{
			if(stringTokenizer.nextToken().equals("-timeout")){
				// A non-numeric timeout throws NumberFormatException to the caller.
				timeOut = Integer.parseInt(stringTokenizer.nextToken());	
			}else{
				System.out.println("Usage:EqlLogicDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			}
			if(stringTokenizer.nextToken().equals("-server")){
				serverType=stringTokenizer.nextToken();
			}else{
				System.out.println("Usage:EqlLogicDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
				return null;
			}
			if(stringTokenizer.nextToken().equals("-hostIp")){
				hostIp=stringTokenizer.nextToken();
			}else{
				System.out.println("Usage:EqlLogicDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
				return null;
			}
			if(stringTokenizer.nextToken().equals("-hostName")){
				hostName=stringTokenizer.nextToken();
			}else{
				System.out.println("Usage:EqlLogicDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
				return null;
			}	
			// The port flag and its value are read without checking, and the reported port is
			// always NULL.
			stringTokenizer.nextToken();stringTokenizer.nextToken();//skip -port port
			if(stringTokenizer.nextToken().equals("-snmpCommunity")){
				snmpCommunityStrings=stringTokenizer.nextToken();
			}else{
				System.out.println("Usage:EqlLogicDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
				return null;
			}	
			
			// Slot 0 is a fixed format header. Slot 1 stays null unless a community answers, and
			// that includes the "", "none" and null cases.
			String[] l_responce=new String[2];
			l_responce[0]="Format:name=serverType,hostIp,hostName,portNo,isPassive";
			l_responce[1]=null;
			
			if(snmpCommunityStrings==null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none")){
				return l_responce;
			} else {
				if(snmpCommunityStrings.indexOf(":")<0){
					communityStrings=new String[1];
					communityStrings[0]=snmpCommunityStrings.trim();
				}else{
					// For example "public:private:x" gives the three communities "public",
					// "private" and "x", each trimmed.
					StringTokenizer st=new StringTokenizer(snmpCommunityStrings,":");
					communityStrings=new String[st.countTokens()];
					for(int k=0;k<communityStrings.length;k++){
						communityStrings[k]=st.nextToken().trim();
					}
				}
				for(int i=0;i<communityStrings.length;i++){
					// a successful walk leaves its results in lhs
					if(this.runSnmpCmdForOid(EqlLogicDiscoveryOid,hostIp,this.timeOut,communityStrings[i]) && lhs!=null && lhs.length>0){
						// For server type T, host name h and IP a this gives
						// "T:h:NULL=T,a,h,NULL,no", always with port NULL and passive "no".
						l_responce[1]=serverType+":"+hostName+":NULL="+serverType+","+hostIp+","+hostName+",NULL,no";
						break;
					}	
				}
				return l_responce;
			}
		}
	}
}
