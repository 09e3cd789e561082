/*
 * Detects a McfeeDiscovery server on one host by querying a fixed SNMP OID through the inherited
 * runSnmpCmdForOid. startTest parses "-timeout T -server S -hostIp IP -hostName H -port P
 * -snmpCommunity C". It then tries each colon-separated community string in turn and stops at the
 * first one for which the call returns true and the inherited lhs array is non-empty. The result
 * holds the header and either one discovery line with port NULL or null.
 */
package com.eg;

import java.util.StringTokenizer;

public class McfeeDiscovery extends EgSnmpDiscovery{
		
		
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	/**
	 * Fixed OID that the server must answer for the host to be reported.
	 */
	String mcfeeDiscoveryOid = ".1.3.6.1.4.1.1230.2.4.1.2.3.1.3.0";
	String whoami = "manager";
	private String snmpCommunityStrings;
	/**
	 * Community strings split from the -snmpCommunity value, tried in their given order.
	 */
	private String[] communityStrings;
	private int timeOut;
	
	/**
	 * Runs two sample discoveries against documentation addresses and prints each line returned.
	 */
	public static void main (String[] args) {
		McfeeDiscovery est = new McfeeDiscovery();
		String[] resp = new String[1];
		   resp = est.startTest("-timeout 250 -server McfeeDiscovery -hostIp 203.0.113.10"
					+ " -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:example");
		   if (resp != null){	
			   for ( int i=0; i<resp.length;++i) { 
				    System.out.println(resp[i]);
				   }
		   }
		   resp = est.startTest("-timeout 250 -server McfeeDiscovery -hostIp 203.0.113.20"
					+ " -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:example");
		   if (resp != null){
			   for ( int i=0; i<resp.length;++i) { 
				    System.out.println(resp[i]);
				   }
		   } 
	}
	
	public String[] startTest(String args)  {   
		StringTokenizer st = new StringTokenizer(args, " ");
		// The full argument form has exactly 12 tokens, so anything shorter returns null before
		// any parsing.
		if (st.countTokens() < 12) {
			return null;
		}if (st.nextToken().equals("-timeout")) {
			timeOut = Integer.parseInt(st.nextToken());
		} else {
			System.out.println("Usage:McfeeDiscovery -timeout <timeout> -server <serverType>"
					+ " -hostIp <hostIp>"+
					" -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		}
		if (st.nextToken().equals("-server")) {
			serverType = st.nextToken();
			if (st.nextToken().equals("-hostIp")) {
				this.hostIp = st.nextToken();
				if(st.nextToken().equals("-hostName")) {
					this.hostName = st.nextToken();
				} else {
					System.out.println("Usage:McfeeDiscovery-timeout <timeout> -server <serverType>"
							+ " -hostIp <hostIp>"+
							" -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
					return null;
				}
				// The -port flag and its value are skipped, since the port is always reported as
				// NULL.
				st.nextToken();
				st.nextToken();	
				   if(st.nextToken().equals("-snmpCommunity")) {
					   this.snmpCommunityStrings=st.nextToken();
				   } else {
					   System.out.println("Usage:McfeeDiscovery -timeout <timeout> -server <serverType>"
								+ " -hostIp <hostIp>"+
								" -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
						return null;
				   }
			} else{
				System.out.println("Usage:McfeeDiscovery -timeout <timeout> -server <serverType>"
						+ " -hostIp <hostIp>"+
						" -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
				return null;
			}
			 // A two-element array is always returned from here; element 1 stays null when there
			 // are no usable communities or none succeeds.
			 String []res_str= new String[2];
			    res_str[0]="Format:name=serverType,hostIp,hostName,portNo,isPassive";
			    res_str[1]=null;
			   
			
			   
			  // An empty value or "none" means no SNMP query is made at all.
			  if( snmpCommunityStrings!=null && !snmpCommunityStrings.equals("") &&
					  !snmpCommunityStrings.equals("none") ){
				   			if(snmpCommunityStrings.indexOf(":")<0){
				   				 communityStrings=new String[1];
				   				 communityStrings[0]=snmpCommunityStrings.trim();
				   			} else {
				   				// "public:private:example" gives three strings, each trimmed.
				   				StringTokenizer ss= new StringTokenizer(snmpCommunityStrings, ":");
				   				communityStrings= new String[ss.countTokens()];
			   				 for(int i=0;i<communityStrings.length;i++){
			   				 communityStrings[i]= ss.nextToken().trim();
			   				 }
			   				
			   			} 
			   			for (int i = 0; i < communityStrings.length; i++) {
			   				boolean status =runSnmpCmdForOid(mcfeeDiscoveryOid,hostIp,timeOut,communityStrings[i]);
			   			  // On a match the line is "S:H:NULL=S,IP,H,NULL,no", and break keeps any
			   			  // later community from being tried.
			   			  if( status &&  lhs!=null && lhs.length>0 ) {
			   				  res_str[1]= serverType + ":" + hostName + ":"+"NULL=" + serverType +
			   						  "," + hostIp + "," + hostName + ",NULL" +",no";
			   				  break;
			   							   				 
			   			  }
			   		 } 
			  }
			  
		   return res_str;
		} else {
			System.out.println("Usage:McfeeDiscovery -timeout <timeout> -server <serverType>"
					+ " -hostIp <hostIp>"+
					" -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
	}
		 
	}
