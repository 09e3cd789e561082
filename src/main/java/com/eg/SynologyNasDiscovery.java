/*
 * Decides whether a single host is a discoverable server by querying one fixed OID over SNMP under
 * each supplied community string. startTest walks a space-separated option string in a set order,
 * keeping timeout, server type, host IP and host name in instance fields that each call replaces.
 * It splits the colon-separated communities and calls the inherited runSnmpCmdForOid for each
 * until one yields data. It returns either a header plus a record or null, or returns null when
 * any option keyword is misplaced; main exercises two sample queries and prints the output.
 */
package com.eg;

import java.util.StringTokenizer;

public class SynologyNasDiscovery extends EgSnmpDiscovery {

	/**
	 * OID handed to each probe; success needs both a true return from runSnmpCmdForOid and a
	 * non-empty inherited lhs.
	 */
	String SynologyNasDiscoveryOid = ".1.3.6.1.4.1.6574.1.5.1";
	private int timeOut;
	String serverType;
	String commName;
	String hostName;
	String hostIp;
	String whoami="manager";

	private String[] communityStrings;
	private String snmpCommunityStrings;
	
	public static void main(String[] args) {
		SynologyNasDiscovery i= new SynologyNasDiscovery();
		String[] res=new String[1];
		String q="-timeout 250 -server Synology_NAS -hostIp 203.0.113.10 -hostName 203.0.113.10 -port NULL -snmpCommunity public:private:changeme";
		res= i.startTest(q);
		if (res!=null) {
			for (int m=0;m<res.length;m++) {
				System.out.println(res[m]);
			}
		}
		String w="-timeout 250 -server Synology_NAS -hostIp 203.0.113.20 -hostName 203.0.113.20 -port NULL -snmpCommunity public:private:changeme";
		res= i.startTest(w);
		if (res!=null) {
			for (int m=0;m<res.length;m++) {
				System.out.println(res[m]);
			}
		}
	}
	public String[] startTest(String query) {

		StringTokenizer st = new StringTokenizer(query," ");
		
		
		// Six option names with six values make twelve tokens; shorter input skips all parsing and
		// returns null, and extra trailing tokens are never read.
		if(st.countTokens() >=12) {

		
			// Tokens are read positionally: each check consumes the keyword and the next read
			// consumes its value, so reordering the options breaks parsing.
			if(st.nextToken().equals("-timeout"))
				timeOut=Integer.parseInt(st.nextToken());
			else
				System.out.println(
					"Usage:SynologyNasDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName" +
					" <hostName> -port <port> -snmpCommunity <snmpCommunity>");

			if(st.nextToken().equals("-server")) {
				serverType=st.nextToken();

				if(st.nextToken().equals("-hostIp")) {
					hostIp=st.nextToken();

					if(st.nextToken().equals("-hostName")) {
						hostName=st.nextToken();

						// skip the -port option and its value
						st.nextToken();
						st.nextToken();

						if(st.nextToken().equals("-snmpCommunity")) {
							snmpCommunityStrings=st.nextToken();
							
							// Two slots: a fixed header describing the record layout, and the
							// record itself, which remains null if no probe succeeds.
							String[] toReturn=new String[1+1];
							toReturn[0]="Format:name=serverType,hostIp,hostName,portNo,isPassive";
							toReturn[1]=null;
							
							// The literal none, like an empty value, means no probe is run and the
							// header comes back with a null record.
							if(snmpCommunityStrings==null||snmpCommunityStrings.equals("")||snmpCommunityStrings.equals("none")) {
								return toReturn;
							}
							if(snmpCommunityStrings.indexOf(":") < 0 ) {
								communityStrings=new String[1];
								communityStrings[0]=snmpCommunityStrings.trim();
							}else {
								// Empty pieces between colons are skipped by StringTokenizer; for
								// example x::y gives two communities, each trimmed.
								StringTokenizer st3=new StringTokenizer(snmpCommunityStrings,":");
								communityStrings=new String[st3.countTokens()];
								for(int q1=0;q1<communityStrings.length;q1++) {
									communityStrings[q1]=st3.nextToken().trim();
								}
							}
							for(int j=0;j<communityStrings.length;j++) {
								if(runSnmpCmdForOid(SynologyNasDiscoveryOid,hostIp,timeOut,communityStrings[j])) {
									if(lhs!=null&& lhs.length>0) {
										toReturn[1]=serverType+":"+hostName+":"+"NULL="+serverType+","+hostIp+","+hostName+",NULL,no";
										break;
									}
								}
							}
							// Reached whether or not a probe succeeded; callers tell the cases
							// apart by checking element 1 for null.
							return toReturn;

						}else {
							System.out.println(
							"Usage:SynologyNasDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName" +
							" <hostName> -port <port> -snmpCommunity <snmpCommunity>");
							return null;
						}

					}else {
						System.out.println(
						"Usage:SynologyNasDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName " +
						"<hostName> -port <port> -snmpCommunity <snmpCommunity>");
						return null;
					}

				}else {
						System.out.println(
						"Usage:SynologyNasDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName " +
						"<hostName> -port <port> -snmpCommunity <snmpCommunity>");
						return null;
					}

			}else {
					System.out.println(
					"Usage:SynologyNasDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName " +
					"<hostName> -port <port> -snmpCommunity <snmpCommunity>");
					return null;
	 			}
				
		}
			return null;
	}


	
}
