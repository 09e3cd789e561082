/*
 * Discovers server instances on the local host and returns them as
 * 'type:ip:port=type,ip,ip,port,no' lines. It works in one of two ways: it hands the argument
 * string to PortDiscovery, or, when fromAgentDiscovery is true or yes, it scans running services
 * and processes, the pf= profiles they name, DEFAULT.PFL and saprfc.ini files, and the output of
 * instance-list and checkconfig commands. startTest drives everything: it turns away calls within
 * five minutes of the last full run through the static lastRuntime, then resets the temp field
 * that every step, webDispatcherRelationship and trexRelationship included, appends to. Besides
 * the lines it fills per-system tables keyed by system id plus SYS, INS, DB or JVM, and dispatcher
 * and SAP_TREX relation lists; a final pass turns these into parent#child links sent to
 * AgentDiscoveryHelper.updateDependency. Names and addresses are resolved through InetAddress,
 * nslookup and ping, each tried only when the one before gives an empty string.
 */
package com.eg;

import com.zenrero.util.EgUtilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * All state lives in unsynchronized instance fields plus the static lastRuntime, and startTest
 * replaces temp on every accepted call. Concurrent calls on one instance would therefore mix their
 * entries, and calls on different instances share one throttle window.
 */
public class SapDiscovery{

	Socket socket;
	String hostName;
	/**
	 * Any text after -server is accepted. It is consulted only in port-based mode, where SAP_BOBI
	 * or SAP_BODS ends the call with null before any probing.
	 */
	String serverType;
	/**
	 * Value after -hostIp. Every entry derived from local profiles and processes uses it as both
	 * the IP and the host column, and it is the last fallback for a row host that resolves to
	 * nothing.
	 */
	String hostIp;
	/**
	 * Ports after -port, split on ':'. "80:443" gives {80, 443} and "80" gives {80}.
	 */
	int[] portNos;
	/**
	 * Array returned by the last full run, copied from temp in insertion order; calls that return
	 * null leave it as it was.
	 */
	String[] output;
	/**
	 * Helper polled by doesSocketExist; it is set to null once a wait ends without the helper
	 * finishing.
	 */
	HelperThread helperThread;
    /**
     * Milliseconds taken from -timeout; doesSocketExist uses it as its total waiting budget,
     * counted in requested sleep time.
     */
    int timeOut;
	/**
	 * Static, so the five-minute throttle in startTest is shared by every instance in the JVM. Its
	 * starting value of zero lets the first call through, and it is set only when a call reaches
	 * the end of a full run.
	 */
	public static long lastRuntime = 0L;
	/**
	 * Taken again at each startTest call, so a reused instance measures from the call.
	 */
	public long currentRuntime = System.currentTimeMillis();
	/**
	 * Source of the OS name, the IP-address test and the shell command runners; every OS decision
	 * in this class is taken from its getOSName.
	 */
	EgUtilities egutil = EgUtilities.createInstance();
	/**
	 * Result lines of the current run. startTest replaces this list on each call, and
	 * webDispatcherRelationship and trexRelationship append to it directly. Because it starts out
	 * null on a fresh instance, those two helpers need startTest to have created it first.
	 */
	ArrayList temp;
	
	 /**
	  * Runs startTest once with a hand-built argument string. The returned array is discarded, so
	  * only the console output of the run shows what happened.
	  */
	 public static void main(String[]args){

	    	SapDiscovery obj = new SapDiscovery();
	    	String command = null;
	    	String hostIp="192.168.8.144";
	    	command="-timeout 2000 -hostIp "+hostIp+" -hostName "+hostIp+" -port 80"+" -fromAgentDiscovery true";
	    	
	    	obj.startTest(command);
	    	
	    }
	
	/**
	 * Argument order is fixed: -timeout N -server TYPE -hostIp IP -hostName NAME -port P[:P...].
	 * Optionally, -fromAgentDiscovery X, -isPortBased X, -isNonPortBased X and -isDependencyBased
	 * X may follow, each pair only after the one before it. A misplaced option prints a message
	 * and returns null, and so does any call within five minutes of the last full run. A full run
	 * returns temp as an array and reports its links through
	 * AgentDiscoveryHelper.updateDependency. A non-numeric timeout or port throws
	 * NumberFormatException.
	 */
	public String[] startTest(String arg){
			 		    	
		  // Defaults for the optional tail; of these four values, only fromAgentDiscovery later
		  // changes what the method does.
		  String fromAgentDiscovery="false";
	      String isPortBased= "false";
	      String isNonPortBased = "false";
	      String isDependencyBased ="false";
	      
	      // A value of 1 selects port-based discovery through PortDiscovery. It becomes 0 when
	      // fromAgentDiscovery is true or yes, which selects the local process scan instead.
	      int isfromAgentDiscovery = 1;
	      EgUtilities egutil = this.egutil;
	      // Lower-cased once, so the Windows and Unix tests below compare against lower-case
	      // prefixes and substrings.
	      String osName=egutil.getOSName().toLowerCase();
	      int isWindows = 0;
	   	  int isUnix = 0;
	   	  // Per-call collectors: lists of 'type:ip:port' keys per category, and Hashtables keyed
	   	  // by profile path or by system id plus a suffix. Being locals, none of them survives the
	   	  // call; only temp, output and lastRuntime do.
	   	  ArrayList r3Servers = new ArrayList();
	   	  Hashtable instanceTable = new Hashtable();
	   	  ArrayList sapProcessFullDetail = new ArrayList();
	   	  ArrayList systemNames = new ArrayList();
	   	  ArrayList systemServers = new ArrayList();
	   	  ArrayList webdispatchers = new ArrayList();
	   	  // exePaths, defaultProfiles and saprfcPaths are filled together with systemNames under
	   	  // the same pf value. Every profile the loop visits therefore has an entry in all three
	   	  // maps, and the lookups by line cannot miss.
	   	  Hashtable exePaths = new Hashtable();
	   	  Hashtable defaultProfiles = new Hashtable();
	   	  ArrayList tempAL = new ArrayList();
	   	  ArrayList systems = new ArrayList();
	   	  // Java-stack counterpart of instanceTable. It holds <SID>SYS, <SID>INS and <SID>DB, plus
	   	  // <SID>JVM for the server entries read from dev_jstart.
	   	  Hashtable javaTable = new Hashtable();
	   	  Hashtable saprfcPaths = new Hashtable();
	   	  ArrayList trexServers = new ArrayList();
	   	  ArrayList trexRelations = new ArrayList();
	   	  ArrayList hybrisServers = new ArrayList();
	   	  // Maps a SAP_TREX key to the keys that trexRelationship found in that instance's
	   	  // saprfc.ini; only non-empty lists are stored.
	   	  Hashtable trexDependents = new Hashtable();
	   	  Hashtable webtable = new Hashtable();
	   	  ArrayList javaSystemServers = new ArrayList();
	   	  ArrayList sapSystemServers = new ArrayList();
	   	  
	   	 AgentDiscoveryHelper agentDiscoveryHelper = new AgentDiscoveryHelper();
   	     // Local host name from AgentDiscoveryHelper. It names the saprfc.ini folder and the web
   	     // dispatcher profile file; the -hostName argument plays no part in either.
   	     String hostName = agentDiscoveryHelper.getHostName();
	      
	   	     // Created before the throttle check, so even a call that is turned away drops the
	   	     // lines collected by the previous run; output still holds that run's array.
	   	     temp = new ArrayList();
	   	  
	   	  currentRuntime = System.currentTimeMillis();
	   	  // Throttle: diff is the time since the last full run. Example: a run that ended at t and
	   	  // a call at t + 240000 ms gives 240000, which is under 300000, so the call returns null.
	   	  // The check comes before argument parsing, so every call inside that window is turned
	   	  // away, well-formed or not.
	   	  long diff = currentRuntime - lastRuntime;
	   	  if(diff < 5*60*1000)
	   	  {
	   		  return null;
	   	  }
	   	  
	   	   
	   	  // Windows means a name that starts with win or microsoft, or contains win after its
	   	  // first character; otherwise the Unix list is tried. A name matching neither leaves both
	   	  // flags at 0, and the process scan then adds nothing but the format line.
	   	  if(osName != null && (osName.startsWith("win") || osName.startsWith("microsoft") || osName.indexOf("win") > 0))
	   	  {
	   		 isWindows = 1;
	   	  }
	   	  else if(osName.equalsIgnoreCase("linux") || osName.equalsIgnoreCase("sunos") || osName.equalsIgnoreCase("hp-ux") || osName.equalsIgnoreCase("aix") ||
	   			  osName.equalsIgnoreCase("osf1") || osName.startsWith("sles") || osName.startsWith("rhel") || osName.startsWith("oes") ||osName.startsWith("otherlinux") 
	   			  || osName.startsWith("redhat") || osName.startsWith("freebsd") || osName.startsWith("suse") ||osName.startsWith("ubuntu") ||
	   			  osName.startsWith("centos") || osName.indexOf("linux") >= 0 || osName.startsWith("aix") || osName.indexOf("aix") > -1 
	   			  ||osName.startsWith("vio") || osName.indexOf("vio") > -1)   
	   	  {
	   		   isUnix = 1;
	   	  }
	   			
		
		      // tokenCounts is taken before any token is consumed and later decides whether the
		      // optional tail is read. An empty arg makes the first nextToken throw
		      // NoSuchElementException, and so does a fixed option given without its value.
		      StringTokenizer st= new StringTokenizer(arg," ");
		      int tokenCounts = st.countTokens();
		      
		      
		      String str = st.nextToken();
		      // Each fixed option is matched by a nested if, in order. The message and null return
		      // for a wrong option sit after the closing brace of that if, at the end of the
		      // method.
		      if(str.equals("-timeout"))
		      {
		         // A non-numeric value throws NumberFormatException out of startTest; nothing in
		         // this method catches it.
		         this.timeOut=Integer.parseInt(st.nextToken());
		      	
		         String str1 = st.nextToken();
		         if(str1.equals("-server"))
		         {
		        	
		        	this.serverType= new String(st.nextToken());
		        	String str2 = new String(st.nextToken());
		        	if(str2.equals("-hostIp"))
		        	{
		        		 this.hostIp = new String(st.nextToken());
		        		 String str3 = new String(st.nextToken());
		        		 if(str3.equals("-hostName"))
		        		 {
		        			 // The -hostName value is read only so that the following tokens stay
		        			 // in position.
		        			 String str4=new String(st.nextToken());
		        			 String str5 = new String(st.nextToken());
		        			 if(str5.equals("-port"))
		        			 {
		        				String str6 = st.nextToken();
		        				
		        				// Pieces are trimmed and parsed one by one. StringTokenizer skips
		        				// empty pieces, so "80::443" also gives {80, 443}, while a
		        				// non-numeric piece throws NumberFormatException.
		        				if(str6.indexOf(":") != -1)
		        				{
		        					StringTokenizer st2 = new StringTokenizer(str6,":");
		    	        			int noOfToken = st2.countTokens();
		    	        			portNos = new int[noOfToken];
		    	        			for(int p = 0; p < noOfToken; p++)
		    	        			{
		    	        				String str6portNos = st2.nextToken();
		    	        				portNos[p] = Integer.parseInt(str6portNos.trim());				        					
		    	        			}
		        				}
		        				else
		        				{
		        				     portNos= new int[1];
		        				     portNos[0]= Integer.parseInt(str6.trim());
		        				}
		        				// The full fixed form has 10 tokens through the port value. The
		        				// optional tail is read only when more tokens exist, and it may
		        				// end after any complete option and value pair.
		        				if(st.hasMoreTokens() && tokenCounts > 10)
		        				{
		        					 String matchToken = new String(st.nextToken());
		        					// The tail must begin with -fromAgentDiscovery. Any other
		        					// option name prints the numbered message and returns null,
		        					// leaving lastRuntime untouched.
		        					if(!matchToken.equals("-fromAgentDiscovery"))
		        					{
		        						System.out.println("please pass the proper argument 6");
		        						return null;
		        					}
		        					else
		        					{
		        						fromAgentDiscovery = new String(st.nextToken());
		        						// An empty string stands for 'no more tokens', so the tail
		        						// may stop after any complete pair. An option name given
		        						// without its value still throws from nextToken.
		        						String matchToken2 = st.hasMoreTokens() ? new String(st.nextToken()) : "";
		        						if(matchToken2.length() > 0 && !matchToken2.equals("-isPortBased"))
		        						{
		        							System.out.println("please pass the proper argument 7");
		        							return null;
		        						}
		        						else if(matchToken2.length() > 0)
		        						{
		        							isPortBased = new String(st.nextToken());
		        							String matchToken3 = st.hasMoreTokens() ? new String(st.nextToken()) : "";
		        							if(matchToken3.length() > 0 && !matchToken3.equals("-isNonPortBased"))
		        							{
		        								System.out.println("please pass the proper argument 8");
		        								return null;
		        							}
		        							else if(matchToken3.length() > 0)
		        							{
		        								isNonPortBased = new String(st.nextToken());
		        								String matchToken4 = st.hasMoreTokens() ? new String(st.nextToken()) : "";
		    		        						if(matchToken4.length() > 0 && !matchToken4.equals("-isDependencyBased"))
		    		        						{
		    		        							System.out.println("please pass the proper argument 9");
		    		        							return null;
		    		        						}
		    		        						else if(matchToken4.length() > 0)
		    		        						{
		    		        							isDependencyBased = new String(st.nextToken());
		    		        						}
		        							}
		        						}
		        					}
		        				}
		        				
		        					// Only true or yes, in any case, selects the process scan; any
		        					// other value, including the default false, keeps port-based
		        					// discovery.
		        					if(fromAgentDiscovery != null && (fromAgentDiscovery.equalsIgnoreCase("true") || fromAgentDiscovery.equalsIgnoreCase("yes")) )
		        					{
		        						isfromAgentDiscovery = 0;
		        					}
					      
		        				if(isfromAgentDiscovery != 0)
		        				{
		        					// These two types are not probed in port-based mode. The call
		        					// returns null before the relation pass, so lastRuntime is not
		        					// updated and output keeps its previous array.
		        					if(this.serverType.equalsIgnoreCase("SAP_BOBI") || this.serverType.equalsIgnoreCase("SAP_BODS"))
		        					{
		        						return null;
		        					}
		        					else
		        					{
		        						// PortDiscovery receives the original argument string. Its
		        						// entries are copied into temp without a duplicate check;
		        						// the relation pass then runs on empty tables, and the
		        						// array is built from temp as usual.
		        						PortDiscovery portDiscovery = new PortDiscovery();
				        				String[] portDiscoveryArray = portDiscovery.startTest(arg);
				        				if(portDiscoveryArray != null && portDiscoveryArray.length > 0)
				        				{
				        				   for(int p = 0; p < portDiscoveryArray.length; p++)
				        				   {
		 		        					     temp.add(portDiscoveryArray[p]);
				        				   }
				        				}
		        					}
		        					
		        				}
		        				
					      // The same "true" or "yes" that disables port probing enables the process scan.
					      if(isfromAgentDiscovery == 0)
					      {

						      // Header naming the five columns that follow the '=' in every entry:
						      // serverType, hostIp, hostName, portNo and isPassive. Every entry
						      // built in this class repeats the IP in the host column and ends in
						      // no.
						      if(!temp.contains("Format:name=serverType,hostIp,hostName,portNo,isPassive"))
							  {
							     temp.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
							  }
	    
						      if(isWindows != 0)
						      {
							     // Selects services whose path contains both usr and sapstartsrv
							     // and prints their display name and path. The first non-empty
							     // output line is the column header, which is removed below.
							     String getProcessListCommand = "cmd /C wmic service where 'pathname like \"%usr%\" and pathname like \"%sapstartsrv%\"' get displayname,pathname";
						  		 sapProcessFullDetail = executeWinCommands(getProcessListCommand);
						      }
						      else if(isUnix != 0)
						      {
						    	   // Keeps ps -ef lines under usr/sap that run sapstartsrv,
						    	   // excluding the grep itself, and prints fields 8 and 9. In ps
						    	   // -ef output these are the command and its first argument, read
						    	   // below as the executable path and the pf= argument.
						    	   String getProcessListCommand = "ps -ef | grep -i \"usr/sap\" | grep -i \"sapstartsrv\" | grep -v \"grep\" |  awk '{print $8,$9}'";
						    	   sapProcessFullDetail = egutil.getCommandOutputLines(getProcessListCommand);
						      }
					  	  
					  	  if(sapProcessFullDetail.size() > 0)
					  	  {
					  		 if(isWindows != 0)
					  		 {
						  		 // Blank lines are removed first, so index 0 is the header even
						  		 // when the wmic output starts with empty lines.
						  		 sapProcessFullDetail = removeEmptyLines(sapProcessFullDetail);
								 if(sapProcessFullDetail.size() > 0)
								 {
									 sapProcessFullDetail.remove(0);
								 }
		  			  		 }
					  		 
					  		if(isWindows != 0)
					  		{
					  			for(int k = 0; k < sapProcessFullDetail.size(); k++)
					  		    {
								   String line = ((String)sapProcessFullDetail.get(k)).trim();
								   if(line != null && line.length() != 0)//check for null content and length 
								   {
									   // Tokens are split on single spaces: the first is skipped,
									   // the second is taken as the executable path and the third
									   // as the pf= argument. A third token that does not start
									   // with pf= drops the line through the check below.
									   StringTokenizer st1 = new StringTokenizer(line," ");
									   if(st1.hasMoreTokens())
									   {
										   st1.nextToken();
										   String txtName = st1.nextToken();
										   String pfPath = st1.nextToken().trim();
										   
										   if(pfPath != null && pfPath.length() > 0 && pfPath.startsWith("pf=") == true)
										   {
											   // pf, the profile path after the first '=', is used
											   // only to find the system id; the maps below are
											   // keyed by the same text cut again from pfPath.
											   String pf = pfPath.substring(pfPath.indexOf("=") + 1);
											   String defaultPath = "";
											   String sysName="";
											   
											   if(pf.substring(pf.lastIndexOf("\\") + 1,pf.length()).trim().startsWith("START_"))
											   {
												   sysName = pf.substring((pf.indexOf("\\SYS") - 3), pf.indexOf("\\SYS"));
											   }
											   else
											   {
												   sysName = pf.substring(pf.lastIndexOf("\\") + 1,pf.lastIndexOf("\\") + 4);
											   }
											   
											   String absolutePath = txtName.substring(0,txtName.lastIndexOf(sysName) + 4);
										    		defaultPath = absolutePath+"SYS\\profile\\DEFAULT.PFL";
										   	
										   	String rfcPath= txtName.substring(0,txtName.indexOf("exe"))+hostName+"\\saprfc.ini";
									    	
									    	// All four collections share the pf value as key.
									    	// There is no duplicate check on Windows, so a profile
									    	// listed twice is visited twice by the loop below,
									    	// while the maps keep a single entry.
									    	systemNames.add(pfPath.substring(pfPath.indexOf("=") +1));
									    	exePaths.put(pfPath.substring(pfPath.indexOf("=") +1), txtName);
									    	defaultProfiles.put(pfPath.substring(pfPath.indexOf("=") +1), defaultPath);
									    	saprfcPaths.put(pfPath.substring(pfPath.indexOf("=") +1), rfcPath);
										   }
									   }
								   }
					  		    }
					  		}
					  		else if(isUnix != 0)
					  		{
					  			for(int k = 0; k < sapProcessFullDetail.size(); k++)
					  		    {
								   String line = (String)sapProcessFullDetail.get(k);
								   if(line != null && line.length() != 0)
								   {
									   StringTokenizer st1 = new StringTokenizer(line," ");
									   if(st1.hasMoreTokens())
									   {
										   String txtName = st1.nextToken();
										   String pfPath = st1.nextToken().trim();
										   if(pfPath != null && pfPath.length() > 0 && pfPath.startsWith("pf=") == true)
										   {
										      // On Unix a profile is taken only once, and only
										      // when its path contains profile/; later lines
										      // naming the same profile are ignored.
										      if(!systemNames.contains(pfPath.substring(pfPath.indexOf("=") +1)) && pfPath.matches(".*profile/.*") == true)
										      {
											      // The DEFAULT.PFL path is the profile path cut
											      // before its first SYS. Example:
											      // pf=/usr/sap/ABC/SYS/profile/ABC_D00_host gives
											      // /usr/sap/ABC/SYS/profile/DEFAULT.PFL.
											      String path = pfPath.substring(pfPath.indexOf("=") + 1,pfPath.indexOf("SYS")) +  "SYS/profile/DEFAULT.PFL";
										    	 
										    	// Same rule as on Windows:
										    	// /usr/sap/ABC/D00/exe/sapstartsrv gives
										    	// /usr/sap/ABC/D00/<hostName>/saprfc.ini.
										    	String rfcPath= txtName.substring(0,txtName.indexOf("exe"))+hostName+"/saprfc.ini";
										    	 
												 systemNames.add(pfPath.substring(pfPath.indexOf("=") +1));
												 exePaths.put(pfPath.substring(pfPath.indexOf("=") +1), txtName);
										    	 defaultProfiles.put(pfPath.substring(pfPath.indexOf("=") +1), path);
										    	 saprfcPaths.put(pfPath.substring(pfPath.indexOf("=") +1), rfcPath);
										      }
										   }
									   }
								   }
					  		    }  
					  		}
					  	  }
		  		 
		  			//// For System Name, R3 Server and TREX
			  		 for(int u=0; u < systemNames.size(); u++)
			  		 {
			  			 // Each profile path is decoded into an instance name, instance number,
			  			 // host part and system id. It is then handled by every branch below whose
			  			 // prefix test the instance name passes.
			  			 boolean startProfile = false;
						 String line=(String)systemNames.get(u);
						 // Worked example for /usr/sap/ABC/SYS/profile/ABC_D00_myhost. instanceNo
						 // is the text between the first and last underscore, D00; compName is the
						 // text after the last underscore, myhost; instanceNo2 is the last two
						 // characters, 00; systemName is the three characters before /SYS, ABC.
						 // The first underscore is searched in the whole path, not just in the
						 // file name.
						 String instanceNo = line.substring(line.indexOf("_") + 1,line.lastIndexOf("_") + 1).replace("_","");
						 String compName = line.substring(line.lastIndexOf("_") + 1,line.length()).replace("\"","").replace("_","").toLowerCase();
						 String instanceNo2 = instanceNo.substring(instanceNo.length() - 2,instanceNo.length()).replace("_","");
						 String systemName = line.substring(line.indexOf("SYS") - 4,line.indexOf("SYS") - 1);
						  
						  String fileName = line;
						  // The file name is the text after the last slash of either kind. START_
						  // files set startProfile, which enables the extra START_ checks in the
						  // ABAP and Java branches.
						  String profileName = fileName.substring(Math.max(fileName.lastIndexOf("\\"), fileName.lastIndexOf("/")) + 1,fileName.length()).replace("\"","");
						  if(profileName.startsWith("START_"))
						  {
							  startProfile = true;
						  }
						  
						  // systems collects each system id once, in discovery order; the relation
						  // pass iterates it to look up the SYS, INS, DB and JVM keys.
						  if(systems != null && !systems.contains(systemName))
						  {
							  systems.add(systemName);
						  }
						  
						   System.out.println("[SapDiscovery] ::::::::::::: instance = "+instanceNo);
						   System.out.println("[SapDiscovery] compname = "+compName);
						   System.out.println("[SapDiscovery] instanceNum = "+instanceNo2);	
						   System.out.println("[SapDiscovery] systemname = "+systemName);
						  
				  		 // Names starting with D give a SAP_R3_server entry on 33 followed by the
				  		 // two-digit number: D00 gives 3300, and DVEBMGS01 gives 3301.
				  		 if(instanceNo.startsWith("D"))
				  		 {
				  			 if(isWindows != 0 || isUnix != 0)
				  			 {
				  			    String portNo = "33"+instanceNo2;
				  			    String txt = "SAP_R3_server:"+this.hostIp+":"+portNo+"=SAP_R3_server,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
					          
				  			    if(!temp.contains(txt))
				  			    {
						    	  temp.add(txt);
				  			    }
				  			 }
				  		 }
						 
				  		 // Names starting with ASCS give a SAP_system entry on 36 plus the number,
				  		 // so ASCS01 gives 3601. The key is also kept in systemServers.
				  		 if(instanceNo.startsWith("ASCS"))
				  		 {
				  			    String portNo = "36"+instanceNo2;
				  			    String txt = "SAP_system:"+this.hostIp+":"+portNo+"=SAP_system,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
				  			    
				  			  if(!temp.contains(txt))
				  			  {
						    	temp.add(txt);
				  			  }
				  			  systemServers.add("SAP_system:"+this.hostIp+":"+portNo);
				  		 }
						 
						 // central is set by a GetSystemInstanceList row whose features contain
						 // ABAP, MESSAGESERVER and ENQUE. When it is set, a D profile also gets
						 // the DEFAULT.PFL database lookup that ASCS profiles get.
						 boolean central = false;
					  	 if(instanceNo.startsWith("ASCS") || instanceNo.startsWith("D"))
					  	 {
					  		 if(isWindows != 0)
					  		 {
							     String defaultCommand = "";
							  	 // Double quotes are removed from both paths. Both lookups find a
							  	 // value, because exePaths and defaultProfiles were filled under
							  	 // every key of systemNames.
							  	 String execuatbleUsed = exePaths.get(line).toString().replace("\"", "");
							  	 String defaultPath =  defaultProfiles.get(line).toString().replace("\"", "");
							  	 String path = "";
							  	 if(startProfile == true)
							  	 {
						  		  // Only when the START_ file name equals
						  		  // START_<instanceNo>_<compName> is the instance profile
						  		  // <SID>_<instanceNo>_<compName> in the DEFAULT.PFL folder
						  		  // printed with type. More than five output lines count as a
						  		  // present profile and add a SAP_system entry on 36 plus the
						  		  // number.
						  		  if(profileName.equals("START_"+instanceNo+"_"+compName) && defaultPath != null && defaultPath.length() > 0)
						  		  {
						  			   if(defaultPath.indexOf("\\") != -1)
						  			   {
						  			      defaultCommand = "type "+defaultPath.substring(0,defaultPath.lastIndexOf("\\") + 1)+systemName+"_"+instanceNo+"_"+compName;
						  			      ArrayList reslt =  executeWinCommands(defaultCommand);
						  			      
						  			      if(reslt.size() > 5)
						  			      {
								        	  	    String portNo = "36"+instanceNo2;
									       			String txt = "SAP_system:"+this.hostIp+":"+portNo+"=SAP_system,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
									       			
									       			if(!temp.contains(txt))
									       			{
									       				temp.add(txt);
									       			}
									       			systemServers.add("SAP_system:"+this.hostIp+":"+portNo);
						  			      }
						  			   }
						  		  }
							  	 }
							  	 // Cuts the executable path right after its first exe, giving its
							  	 // folder: ...\D00\exe\sapstartsrv.exe becomes ...\D00\exe, where
							  	 // sapcontrol is then run.
							  	 if(execuatbleUsed != null && execuatbleUsed.length() > 0 && execuatbleUsed.indexOf("exe") > 0)
							  	 {
									execuatbleUsed = execuatbleUsed.substring(0,execuatbleUsed.indexOf("exe") + 3);
							  	 }
						      executeWinCommands(execuatbleUsed);
							  	 // The instance list is requested with this profile's instance
							  	 // number. Its rows can name other hosts, which is why each row's
							  	 // host is resolved separately below.
							  	 tempAL = executeWinCommands(execuatbleUsed.trim()+"\\sapcontrol -nr "+instanceNo2+" -function GetSystemInstanceList");
							  	
							  	 if(tempAL != null)
							  	 {
							  		 ArrayList Systems = new ArrayList();
							  		 ArrayList sapInstances = new ArrayList();
							  		 tempAL = removeEmptyLines(tempAL);
							  		// After blank lines are removed, the first four lines are
							  		// skipped as headers; each later line is one comma-separated
							  		// row.
							  		if(tempAL.size() > 4)
							  		{
								  		 for(int k = 4; k <= (tempAL.size() - 1); k++)
									     {
									  		 String s = (String)tempAL.get(k);
									  		 StringTokenizer st2 = new StringTokenizer(s,",");
									  		 // Each pass consumes seven fields: host, instance
									  		 // number, http port, https port, start priority,
									  		 // features and display status. A row with fewer
									  		 // fields throws NoSuchElementException from
									  		 // nextElement.
									  		 while(st2.hasMoreElements())
									  		 {
									  			 // The host column may be a name or an IP. An IP is
									  			 // kept as it is; a name goes through GetIpaddress,
									  			 // then GetIPAddrNew, and stays the name itself when
									  			 // both return an empty string.
									  			 String host =st2.nextElement().toString().toLowerCase();
									  			 String ipAddress="";
									  			 String resolvedName = "";
									  			 if(egutil.isIPAddress(host))
									  			 {
									  				ipAddress = host;
									  				resolvedName = GetHostname(host);
									  				if(resolvedName.equalsIgnoreCase(""))
									  				{
									  					resolvedName = GetHostNameNew(host);
									  					if(resolvedName.equalsIgnoreCase(""))
									  					{
										  					resolvedName = host;
									  					}
									  				}
									  			 }
									  			 else if(!egutil.isIPAddress(host))
									  			 {
									  				 ipAddress  = GetIpaddress(host);
									  				 if(ipAddress == null || ipAddress.equalsIgnoreCase(""))
									  				 {
									  					 ipAddress  = GetIPAddrNew(host);
									  					 if(ipAddress == null || ipAddress.equalsIgnoreCase(""))
									  					 {
									  					   ipAddress = host;
									  					 }
									  				 }
									  			 }
									  			 
									  			 // Last fallback: a row whose host and lookups all
									  			 // leave an empty string is attributed to the target
									  			 // IP.
									  			 if(ipAddress.equalsIgnoreCase(""))
									  			 {
									  				ipAddress = this.hostIp;
									  			 }
									  			 String InstanceNo = st2.nextElement().toString().trim();
									  			 // A one-character number is padded, so 1 becomes 01
									  			 // and the ports below come out as 3601 and 3301.
									  			 if(InstanceNo.length() == 1)
									  			 {
									  				InstanceNo = "0"+InstanceNo.trim();
									  			 }
									  			 
									  			 // remaining fields: http port, https port, start priority, features, display status
									  			 String httpPort = st2.nextElement().toString().trim();
									  			 String httpsPort = (String)st2.nextElement();
									  			 String startPriority = (String)st2.nextElement();
									  			 String processName =(String)st2.nextElement();
									  			 String dispStatus = (String)st2.nextElement();
									  			 
									  			 // Every row yields both candidate keys: SAP_system
									  			 // on 36 plus the number, and SAP_R3_server on 33
									  			 // plus the number. Number 00 on address x gives
									  			 // SAP_system:x:3600 and SAP_R3_server:x:3300. The
									  			 // features decide which of the two are kept.
									  			 String portNo = "36"+InstanceNo;
									  			 String sysKey = "SAP_system:"+ipAddress+":"+portNo;
									  			 String txt = sysKey+"=SAP_system,"+ipAddress+","+ipAddress+","+portNo+","+"no";
									  			 
									  			 String portNo1 = "33"+InstanceNo;
									  			 String insKey = "SAP_R3_server:"+ipAddress+":"+portNo1;
									  			 String txt1 = insKey+"=SAP_R3_server,"+ipAddress+","+ipAddress+","+portNo1+","+"no";
									  			 
									  			 if(processName == null)
									  			 {
									  				 continue;
									  			 }
										  			// Features containing ABAP, MESSAGESERVER and ENQUE
										  			// mark a central row. Both keys go into the system's
										  			// SYS and INS lists and into temp, and central is
										  			// set so that the DEFAULT.PFL database lookup runs.
										  			if(processName.toUpperCase().indexOf("ABAP") >= 0 && processName.toUpperCase().indexOf("MESSAGESERVER") >= 0 && processName.toUpperCase().indexOf("ENQUE") >= 0)
										  			{
										  				central=true;
										  				Systems.add(sysKey);
										  				// Systems and sapInstances are created per profile,
										  				// so each put stores this profile's list under
										  				// <SID>SYS or <SID>INS. That replaces any list
										  				// stored there by an earlier profile of the same
										  				// system.
										  				instanceTable.put(systemName.toUpperCase()+"SYS",Systems);
										  				
										  				sapInstances.add(insKey);
										  				instanceTable.put(systemName.toUpperCase()+"INS",sapInstances);
										  				if(!temp.contains(txt))
										  				{
										  					temp.add(txt);	
										  				}										  				
										  				if(!temp.contains(txt1))
										  				{
										  					temp.add(txt1);
										  				}
										  				
										  			}
										  			else if(processName.toUpperCase().indexOf("MESSAGESERVER") >= 0 && processName.toUpperCase().indexOf("ENQUE") >= 0)
										  			{
										  				// Message server and enqueue without ABAP make a
										  				// system row. When the features also contain WEBDISP
										  				// and ASCS, a SAP_WEB_DISP entry on 80 plus the
										  				// number is added too, and it is listed in
										  				// webdispatchers.
										  				if(processName.toUpperCase().indexOf("WEBDISP") >= 0 && processName.toUpperCase().indexOf("ASCS") >= 0)
										  				{
										  					String webdispportNo = "80"+InstanceNo;
										  					String webdispTxt = "SAP_WEB_DISP:"+ipAddress+":"+webdispportNo+"=SAP_WEB_DISP,"+ipAddress+","+ipAddress+","+webdispportNo+","+"no";									  				 
										  						if(!temp.contains(webdispTxt))
										  						{
										  							temp.add(webdispTxt);
										  						}
										  					    webdispatchers.add("SAP_WEB_DISP:"+ipAddress+":"+webdispportNo);
										  				}
										  		  		    Systems.add(sysKey);
										  		  		    instanceTable.put(systemName.toUpperCase()+"SYS",Systems);
										  		  		   
										  		  		    if(!temp.contains(txt))
										  		  		    {
										  				     temp.add(txt);
										  				    }
										  			}
										  			
										  			// ABAP without message server or enqueue makes an
										  			// application row, so only the SAP_R3_server key is
										  			// kept. This test excludes both branches above, so a
										  			// row lands in at most one category.
										  			if((processName.toUpperCase().indexOf("ABAP") >= 0) && (processName.toUpperCase().indexOf("MESSAGESERVER") < 0) && (processName.toUpperCase().indexOf("ENQUE") < 0))
										  			{
										  				sapInstances.add(insKey);
											  		  	instanceTable.put(systemName.toUpperCase()+"INS",sapInstances);
									  			        if(!temp.contains(txt1))
									  			        {
									  			    	    temp.add(txt1);
									  			        }
										  			}										  			
									  		 	}
									  		} 
							  		}
							  	 }
							 
							 // The database lookup runs for ASCS profiles, or when a central row
							 // was seen, and only for a DEFAULT.PFL path containing a backslash.
							 // The resulting ServerType:IpAddress:DBPort key is stored as <SID>DB
							 // and its entry is added to temp.
							 if((instanceNo.startsWith("ASCS") || central == true) && defaultPath != null && defaultPath.length() > 0 && defaultPath.indexOf("\\") >= 0)
							  {
									   Hashtable dbTable = (Hashtable)DBFileReader(defaultPath, this.hostIp);
									   // DBFileReader returns null for a missing profile, else
									   // these three keys.
									   if(dbTable != null && dbTable.size() >= 3)
									   {
										   String serverType = (String)dbTable.get("ServerType");
										   String ip = (String)dbTable.get("IpAddress");
										   String port = (String)dbTable.get("DBPort");
										   // dbKey equals the part of dependentDb before '=', so
										   // the relation pass links the system to the same string
										   // that names the database in the output.
										   String dbKey = serverType+":"+ip+":"+port;
										   String dependentDb = serverType+":"+ip+":"+port+"="+serverType+","+ip+","+ip+","+port+","+"no";
										  
										   instanceTable.put(systemName.toUpperCase()+"DB", dbKey);
										   if(!temp.contains(dependentDb))
										   {
											   temp.add(dependentDb);
										   } 
									   }
							  }
					  		}
					  		else if(isUnix != 0)
							 {
							  	 // Unix ABAP branch: the same keys, ports and tables as the
							  	 // Windows one, with / paths, ls instead of type, and no quote
							  	 // stripping.
							  	 String execuatbleUsed = exePaths.get(line).toString();
							  	 String defaultPath = defaultProfiles.get(line).toString();
							  	 String path = "";
							  	 if(startProfile == true)
							  	 {
							  	   if(defaultPath != null && defaultPath.length() > 0 && defaultPath.indexOf("/") >= 0)
							  	   {
								       // Lists the profile folder through executeWinCommands. The
								       // START_ file and the instance profile
								       // <SID>_<instanceNo>_<compName> must both appear as exact
								       // output lines before the SAP_system entry is added.
								       ArrayList commandArrayList = executeWinCommands("ls "+defaultPath.substring(0,defaultPath.lastIndexOf("/")));
							  	   
								       if(commandArrayList.contains("START_"+instanceNo+"_"+compName) && commandArrayList.contains(systemName+"_"+instanceNo+"_"+compName))
								       {
							        	   String portNo = "36"+instanceNo2;
						       			   String txt = "SAP_system:"+this.hostIp+":"+portNo+"=SAP_system,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
						     
						       			   if(!temp.contains(txt))
						       			   {
											  temp.add(txt);
						       			   }
						       			   systemServers.add("SAP_system:"+this.hostIp+":"+portNo);
								       }          
							  	   }
							  	 }
							  	 
							  	if(execuatbleUsed != null && execuatbleUsed.length() > 0 && execuatbleUsed.indexOf("exe") >= 0)
							  	 {
									execuatbleUsed = execuatbleUsed.substring(0,execuatbleUsed.indexOf("exe") + 3);
									execuatbleUsed = execuatbleUsed.trim();
							  	 }
							  	try{
							  	 if(execuatbleUsed != null)
							  	 {
							  	    tempAL = executeWinCommands(execuatbleUsed+"/sapcontrol -nr "+instanceNo2+" -function GetSystemInstanceList");
							  	 }
							  	}
							  	catch(Exception e)
							  	{
							  		// keep the previous instance list
							  	}
							  	// Same row format and classification as the Windows ABAP branch.
							  	// Here the web dispatcher check comes after the system entry,
							  	// which changes only the order of the lines in temp.
							  	if(tempAL.size() > 0)
							  	{
							  		tempAL = removeEmptyLines(tempAL);
							  		ArrayList sapInstances = new ArrayList();
							  		ArrayList Systems = new ArrayList();
								  	
							  		if(tempAL.size() > 4)
							  		{
							  		 for(int k = 4; k <= (tempAL.size() - 1); k++)
								     {
								  		 String s = (String)tempAL.get(k);
								  		 StringTokenizer st2 = new StringTokenizer(s,",");
								  		 while(st2.hasMoreElements())
								  		 {
								  			 String host =st2.nextElement().toString().toLowerCase();
								  			 String ipAddress="";
								  			 String resolvedName = "";
								  			 if(egutil.isIPAddress(host))
								  			 {
								  				ipAddress = host;
								  				resolvedName = GetHostname(host);
								  				if(resolvedName.equalsIgnoreCase(""))
								  				{
								  					resolvedName = GetHostNameNew(host);
								  					if(resolvedName.equalsIgnoreCase(""))
								  					{
									  					resolvedName = host;
								  					}
								  				}
								  			 }
								  			 else if(!egutil.isIPAddress(host))
								  			 {
								  				 ipAddress  = GetIpaddress(host);
								  				 if(ipAddress == null || ipAddress.equalsIgnoreCase(""))
								  				 {
								  					 ipAddress  = GetIPAddrNew(host);
								  					 if(ipAddress == null || ipAddress.equalsIgnoreCase(""))
								  					 {
								  					   ipAddress = host;
								  					 }
								  				 }
								  			 }
								  			 
								  			 if(ipAddress.equalsIgnoreCase(""))
								  			 {
								  				ipAddress = this.hostIp;
								  			 }
								  			 String InstanceNo = st2.nextElement().toString().trim();
								  			 if(InstanceNo.length() == 1)
								  			 {
								  				InstanceNo = "0"+InstanceNo.trim();
								  			 }
										  			 
								  			 // remaining fields: http port, https port, start priority, features, display status
								  			 String httpPort = (String)st2.nextElement();
								  			 String httpsPort = (String)st2.nextElement();
								  			 String startPriority = (String)st2.nextElement();
								  			 String processName =(String)st2.nextElement();
								  			 String dispStatus = (String)st2.nextElement();
								  			 
								  			 String portNo = "36"+InstanceNo;
								  			 String sysKey = "SAP_system:"+ipAddress+":"+portNo;
								  			 String txt = sysKey+"=SAP_system,"+ipAddress+","+ipAddress+","+portNo+","+"no";
								  			 
								  			 String portNo1 = "33"+InstanceNo;
								  			 String insKey = "SAP_R3_server:"+ipAddress+":"+portNo1;
								  			 String txt1 = insKey+"=SAP_R3_server,"+ipAddress+","+ipAddress+","+portNo1+","+"no";
								  			
								  			 if(processName == null)
									  			 {
									  				 continue;
									  			 }
										  			if(processName.toUpperCase().indexOf("ABAP") >= 0 && processName.toUpperCase().indexOf("MESSAGESERVER") >= 0 && processName.toUpperCase().indexOf("ENQUE") >= 0)
										  			{
										  				central=true;
										  				Systems.add(sysKey);
										  				instanceTable.put(systemName.toUpperCase()+"SYS",Systems);
										  				
										  				sapInstances.add(insKey);
										  				instanceTable.put(systemName.toUpperCase()+"INS",sapInstances);
										  				if(!temp.contains(txt))
										  				{
										  					temp.add(txt);	
										  				}										  				
										  				if(!temp.contains(txt1))
										  				{
										  					temp.add(txt1);
										  				}
										  				
										  			}
										  			else if(processName.toUpperCase().indexOf("MESSAGESERVER") >= 0 && processName.toUpperCase().indexOf("ENQUE") >= 0)
										  			{
										  				Systems.add(sysKey);
									  		  		    instanceTable.put(systemName.toUpperCase()+"SYS",Systems);
									  		  		    if(!temp.contains(txt))
									  		  		    {
									  				     temp.add(txt);
									  				    }
									  		  		    
									  		  		   if(processName.toUpperCase().indexOf("WEBDISP") >= 0 && processName.toUpperCase().indexOf("ASCS") >= 0)
									  				  {
									  					String webdispportNo = "80"+InstanceNo;
									  					String webdispTxt = "SAP_WEB_DISP:"+ipAddress+":"+webdispportNo+"=SAP_WEB_DISP,"+ipAddress+","+ipAddress+","+webdispportNo+","+"no";									  				 
									  						if(!temp.contains(webdispTxt))
									  						{
									  							temp.add(webdispTxt);
									  						}
									  						webdispatchers.add("SAP_WEB_DISP:"+ipAddress+":"+webdispportNo);
									  				  }											  		  		    
									  				}
										  			
									  				 if((processName.toUpperCase().indexOf("ABAP") >= 0) && ((processName.toUpperCase().indexOf("MESSAGESERVER") < 0)) && (processName.toUpperCase().indexOf("ENQUE") < 0))
									  				 {
										  				sapInstances.add(insKey);
									  		  		    instanceTable.put(systemName.toUpperCase()+"INS",sapInstances);
									  		  		    if(!temp.contains(txt1))
											  			{
											  			   temp.add(txt1);
											  			}
									  				  }
								  		 	  }
							  		    }
							  		} 
							    }
								 
								 // Unlike the Windows branch, this test does not look at the path
								 // separator, so any non-empty DEFAULT.PFL path is passed to
								 // DBFileReader.
								 if((instanceNo.startsWith("ASCS") || central == true) && defaultPath != null && defaultPath.length() > 0)
								  {
										   Hashtable dbTable = (Hashtable)DBFileReader(defaultPath, this.hostIp);
										   if(dbTable != null && dbTable.size() >= 3)
										   {
											   String serverType = (String)dbTable.get("ServerType");
											   String ip = (String)dbTable.get("IpAddress");
											   String port = (String)dbTable.get("DBPort");
											   String dbKey = serverType+":"+ip+":"+port;
											   String dependentDb = serverType+":"+ip+":"+port+"="+serverType+","+ip+","+ip+","+port+","+"no";
											  
											   instanceTable.put(systemName.toUpperCase()+"DB", dbKey);
											   if(!temp.contains(dependentDb))
											   {
											   temp.add(dependentDb);
											   }  
										   }
								  }
							 }   
					  	 }
						 
				  		 // Names starting with SCS give a SAP_JAVA_SYSTEM entry on 33 plus the
				  		 // number, the reverse of the ABAP pairing: SCS01 gives 3301. ASCS names
				  		 // do not start with SCS, so they never reach this branch.
				  		 if(instanceNo.startsWith("SCS"))
				  		 {
				  			    String portNo = "33"+instanceNo2;
				  			    String txt = "SAP_JAVA_SYSTEM:"+this.hostIp+":"+portNo+"=SAP_JAVA_SYSTEM,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
				  			    if(!temp.contains(txt))
				  			    {
						    	     temp.add(txt);
						  	    }
				  		 }
				  		 
				  		 // Names starting with J give a SAPWAS_server entry on 36 plus the number,
				  		 // so J00 gives 3600.
				  		 if(instanceNo.startsWith("J"))
				  		 {
				  			    String portNo = "36"+instanceNo2;
				  			    String txt = "SAPWAS_server:"+this.hostIp+":"+portNo+"=SAPWAS_server,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
				  			    if(!temp.contains(txt))
				  			    {
						    	     temp.add(txt);
				  			    }
				  		 }
						  
				  		 
						 // scscentral plays the role of central for the Java stack. It is set by a
						 // J2EE row with message server and enqueue, and it enables the database
						 // lookup for J profiles.
						 boolean scscentral = false;
					  	 if((instanceNo.startsWith("SCS") || instanceNo.startsWith("J")))
					  	 {
					  		 if(isWindows != 0)
					  		 {
								 String defaultCommand = "";
								 String execuatbleUsed = exePaths.get(line).toString().replace("\"", "");
								 String defaultPath =  defaultProfiles.get(line).toString().replace("\"", "");
								 ArrayList jstartLines = getFileReader(execuatbleUsed.substring(0,execuatbleUsed.indexOf(instanceNo) + instanceNo.length())+"\\work\\dev_jstart");
								 String path = "";
								 
								   if(jstartLines.size() > 0)
								   {
									   jstartLines =  removeEmptyLines(jstartLines);
								   }
								 
								 if(jstartLines.size() > 0)
								 {
									 ArrayList jvmServers = new ArrayList();
									 ArrayList temp2=removeEmptyLines(jstartLines);
									 for(int k1=0; k1<temp2.size(); k1++)
									 {
										 	   String s= temp2.get(k1).toString();
										 	   // Each line holding 'Java process [server' followed
										 	   // by a number and ']' yields one JVM entry. The
										 	   // marker must not start the line, because s2 > 0 is
										 	   // required.
										 	   String s1 = "Java process [server";
										 	   int s2 = s.indexOf(s1);
										 	   int s3 = s.indexOf("]", s2);
											   if(s != null && s.length() > 0 && s2 > 0)
											   {
												   // The server number is padded to two digits, and the
												   // port is 4 plus the instance number plus the server
												   // number. Instance 00 with [server0] gives 40000,
												   // and [server12] gives 40012.
												   String s4 = s.substring(s2 + s1.length(),s3);
												   if(s4.length() == 1)
												   {
													   s4 = "0"+s4;
												   }
												   String s5 = "srv"+s4;
												   String portNo1 = "4"+instanceNo2+s4;
												   String txt3 = "Java_virtual_machine:"+this.hostIp+":"+portNo1+"=Java_virtual_machine,"+this.hostIp+","+this.hostIp+","+portNo1+","+"no";
												   jvmServers.add("Java_virtual_machine:"+this.hostIp+":"+portNo1);
												   if(!temp.contains(txt3))
												   {
													   temp.add(txt3);
												   }
											   }
									 }

									 	 // Keyed <SID>JVM, the key the relation pass reads.
									 	 javaTable.put(systemName.toUpperCase()+"JVM", jvmServers);
								 }
								  
								 
								 if(startProfile == true)
								 {
									 // Same START_ check as in the ABAP branch, but a present
									 // instance profile adds SAP_JAVA_SYSTEM on 33 plus the
									 // number, and the key goes into systemServers.
									 if(profileName.equals("START_"+instanceNo+"_"+compName) && defaultPath != null && defaultPath.length() > 0)
									 {
										 if(defaultPath.indexOf("\\") >= 0)
										 {
											  defaultCommand = "type "+defaultPath.substring(0,defaultPath.lastIndexOf("\\") + 1)+systemName+"_"+instanceNo+"_"+compName;
									    	  ArrayList reslt =  executeWinCommands(defaultCommand);
									    	  
									    	  if(reslt.size() > 5)
										      {
									    		     String portNo = "33"+instanceNo2;
												  	 String txt = "SAP_JAVA_SYSTEM:"+this.hostIp+":"+portNo+"=SAP_JAVA_SYSTEM,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
												  	 if(!temp.contains(txt))
												  	 {
											    	     temp.add(txt);
												  	 }
												  	 systemServers.add("SAP_JAVA_SYSTEM:"+this.hostIp+":"+portNo);
										      }		  		    
									 	 }
									 }
								   }
								 
							  	 if(execuatbleUsed != null && execuatbleUsed.length() > 0 && execuatbleUsed.indexOf("exe") >= 0)
							  	 {
									execuatbleUsed = execuatbleUsed.substring(0,execuatbleUsed.indexOf("exe") + 3);
							  	 }
							     
								 // The bare kernel path is run first. Only when that yields no
								 // output lines is GetSystemInstanceList called; otherwise tempAL
								 // keeps the list it already held.
								 if(executeWinCommands(execuatbleUsed).size() == 0)
								 {
									  tempAL = executeWinCommands(execuatbleUsed.trim()+"\\sapcontrol -nr "+instanceNo2+" -function GetSystemInstanceList");
								 }
								 
								  if(tempAL.size() > 0)
							  	  {
							  		 ArrayList Systems = new ArrayList();
							  		 ArrayList sapInstances = new ArrayList();

							  		 tempAL = removeEmptyLines(tempAL);
							  		 
							  		if(tempAL.size() > 4)
							  		{
								  		 // Java rows use swapped ports: SAP_JAVA_SYSTEM on 33 plus
								  		 // the number and SAPWAS_server on 36 plus the number.
								  		 // J2EE takes the place of ABAP in the feature tests, and
								  		 // the results go to javaTable.
								  		 for(int k = 4; k <= (tempAL.size() - 1); k++)
									     {
									  		 String s = (String)tempAL.get(k);
									  		 StringTokenizer st2 = new StringTokenizer(s,",");
									  		 while(st2.hasMoreElements())
									  		 {
									  			 String host =st2.nextElement().toString().toLowerCase();
									  			 String ipAddress="";
									  			 String resolvedName = "";
									  			 if(egutil.isIPAddress(host))
									  			 {
									  				ipAddress = host;
									  				resolvedName = GetHostname(host);
									  				if(resolvedName.equalsIgnoreCase(""))
									  				{
									  					resolvedName = GetHostNameNew(host);
									  					if(resolvedName.equalsIgnoreCase(""))
									  					{
										  					resolvedName = host;
									  					}
									  				}
									  			 }
									  			 else if(!egutil.isIPAddress(host))
									  			 {
									  				 ipAddress  = GetIpaddress(host);
									  				 if(ipAddress == null || ipAddress.equalsIgnoreCase(""))
									  				 {
									  					 ipAddress  = GetIPAddrNew(host);
									  					 if(ipAddress == null || ipAddress.equalsIgnoreCase(""))
									  					 {
									  					   ipAddress = host;
									  					 }
									  				 }
									  			 }
									  			 
									  			 if(ipAddress.equalsIgnoreCase(""))
									  			 {
									  				ipAddress = this.hostIp;
									  			 }
									  			 String InstanceNo = st2.nextElement().toString().trim();
									  			 if(InstanceNo.length() == 1)
									  			 {
									  				InstanceNo = "0"+InstanceNo.trim();
									  			 }
									  			 
									  			 // remaining fields: http port, https port, start priority, features, display status
									  			 String httpPort = st2.nextElement().toString().trim();
									  			 String httpsPort = (String)st2.nextElement();
									  			 String startPriority = (String)st2.nextElement();
									  			 String processName =(String)st2.nextElement();
									  			 String dispStatus = (String)st2.nextElement();
									  			 
									  			 String portNo = "33"+InstanceNo;
									  			 String sysKey = "SAP_JAVA_SYSTEM:"+ipAddress+":"+portNo;
									  			 String txt = sysKey+"=SAP_JAVA_SYSTEM,"+ipAddress+","+ipAddress+","+portNo+","+"no";
									  			 
									  			 String portNo1 = "36"+InstanceNo;
									  			 String insKey = "SAPWAS_server:"+ipAddress+":"+portNo1;
									  			 String txt1 = insKey+"=SAPWAS_server,"+ipAddress+","+ipAddress+","+portNo1+","+"no";
								  			 
									  			 if(processName == null)
									  			 {
									  				 continue;
									  			 }
									  			  if(processName.toUpperCase().indexOf("J2EE") >= 0 && processName.toUpperCase().indexOf("MESSAGESERVER") >= 0 && processName.toUpperCase().indexOf("ENQUE") >= 0)
												  {
												  		scscentral=true;
												  		Systems.add(sysKey);
												  		javaTable.put(systemName.toUpperCase()+"SYS",Systems);
												  		
												  		sapInstances.add(insKey);
												  		javaTable.put(systemName.toUpperCase()+"INS",sapInstances);
												  		if(!temp.contains(txt))
												  		{
												  			temp.add(txt);	
												  		}
												  		
												  		if(!temp.contains(txt1))
												  		{
												  			temp.add(txt1);
												  		}
												  }
												  else if(processName.toUpperCase().indexOf("MESSAGESERVER") >= 0 && processName.toUpperCase().indexOf("ENQUE") >= 0)
												  {
													  // Besides WEBDISP in the features, this test
													  // requires the profile's own instance name to start
													  // with SCS, not anything in the row.
													  if(processName.toUpperCase().indexOf("WEBDISP") >= 0 && (instanceNo.startsWith("SCS")))
													  {
														String webdispportNo = "80"+InstanceNo;
														String webdispTxt = "SAP_WEB_DISP:"+ipAddress+":"+webdispportNo+"=SAP_WEB_DISP,"+ipAddress+","+ipAddress+","+webdispportNo+","+"no";									  				 
													   	if(!temp.contains(webdispTxt))
													  	{
													   	  temp.add(webdispTxt);
													  	}
													   	webdispatchers.add("SAP_WEB_DISP:"+ipAddress+":"+webdispportNo);
													  }
												  		Systems.add(sysKey);
											  		    javaTable.put(systemName.toUpperCase()+"SYS",Systems);
											  		    if(!temp.contains(txt))
											  		    {
											  				temp.add(txt);
											  		    }
											  	  }
												  if((processName.toUpperCase().indexOf("J2EE") >= 0) && (processName.toUpperCase().indexOf("MESSAGESERVER") < 0) && (processName.toUpperCase().indexOf("ENQUE") < 0))
												  {		
													  sapInstances.add(insKey);
										  		  	  javaTable.put(systemName.toUpperCase()+"INS",sapInstances);
										  		  	  if(!temp.contains(txt1))
										  		  	  {
												  	   temp.add(txt1);
										  		  	  }
												  }										  			
									  		 }
									  		} 
							  		}
							  	  }
								 
									  // The Java system's database link is stored as <SID>DB in
									  // javaTable, from the same three-key table that the ABAP
									  // branch reads.
									  if ((instanceNo.startsWith("SCS") || scscentral == true) && defaultPath != null && defaultPath.length() > 0 && defaultPath.contains("\\"))
									  {
												  Hashtable dbTable = (Hashtable)DBFileReader(defaultPath, this.hostIp);
												  if(dbTable != null && dbTable.size() >= 3)
												  {
												    String serverType = (String)dbTable.get("ServerType");
												    String ip = (String)dbTable.get("IpAddress");
												    String port = (String)dbTable.get("DBPort");
												    
												    String dbKey = serverType+":"+ip+":"+port;
												    String dependentDb = serverType+":"+ip+":"+port+"="+serverType+","+ip+","+ip+","+port+","+"no";
												   
												    javaTable.put(systemName.toUpperCase()+"DB", dbKey);
												    if(!temp.contains(dependentDb))
												    {
												     temp.add(dependentDb);	
												    }
												  } 
									  }
					  		 }
					  		 else if(isUnix != 0)
					  		 {
								 // Unix Java branch. The casts hold because only Strings are put
								 // into exePaths and defaultProfiles.
								 String execuatbleUsed = (String)exePaths.get(line);
								 String defaultPath =  (String)defaultProfiles.get(line);
								 String path = "";
								 // Unix form of the dev_jstart path:
								 // /usr/sap/ABC/J00/exe/sapstartsrv with J00 gives
								 // /usr/sap/ABC/J00/work/dev_jstart.
								 ArrayList jstartLines = getFileReader(execuatbleUsed.substring(0,execuatbleUsed.indexOf(instanceNo) + instanceNo.length())+"/work/dev_jstart");
								 
								     if(jstartLines.size() > 0)
								     {
									   jstartLines =  removeEmptyLines(jstartLines);
								     }
								 
								 if(jstartLines.size() > 0)
								 {
									 ArrayList jvmServers = new ArrayList();
									 ArrayList temp2 = removeEmptyLines(jstartLines);
									 for(int k1=0; k1<temp2.size(); k1++)
									 {
									   String s=temp2.get(k1).toString();
									   String s1 = "Java process [server";
									   int s2 = s.indexOf(s1);
									   int s3 = s.indexOf("]", s2);
									   if(s != null && s.length() > 0 && s2 > 0)
									   {
										   String s4 = s.substring(s2 + s1.length(),s3);
										   if(s4.length()  == 1)
										   {
											   s4 = "0"+s4;
										   }
										   String s5 = "srv"+s4;
										   String portNo1 = "4"+instanceNo2+s4;
										   
										   String txt3 = "Java_virtual_machine:"+this.hostIp+":"+portNo1+"=Java_virtual_machine,"+this.hostIp+","+this.hostIp+","+portNo1+","+"no";
										   jvmServers.add("Java_virtual_machine:"+this.hostIp+":"+portNo1);
										   if(!temp.contains(txt3))
										   {
										    temp.add(txt3);
										   }
									    }
									 	}
									 	javaTable.put(systemName.toUpperCase()+"JVM", jvmServers);
								  }
								 
								 if(startProfile == true)
								 {
								    if(defaultPath != null && defaultPath.length() > 0 && defaultPath.indexOf("/") >= 0)
								    {
								 	 ArrayList commandArrayList = executeWinCommands("ls "+defaultPath.substring(0,defaultPath.lastIndexOf("/")));
								 	 if(commandArrayList.contains("START_"+instanceNo+"_"+compName) && commandArrayList.contains(systemName+"_"+instanceNo+"_"+compName))
								 	 {
								 		 String portNo = "33"+instanceNo2;
										 String txt = "SAP_JAVA_SYSTEM:"+this.hostIp+":"+portNo+"=SAP_JAVA_SYSTEM,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
										 if(!temp.contains(txt))
										 {
											temp.add(txt);
										 }
										 systemServers.add("SAP_JAVA_SYSTEM:"+this.hostIp+":"+portNo);
								     }          
								 	}
								 }
								 
								 if(execuatbleUsed != null && execuatbleUsed.length() > 0 && execuatbleUsed.contains("exe"))
								 {
										execuatbleUsed = execuatbleUsed.substring(0,execuatbleUsed.indexOf("exe") + 3);
								 }
									// Unlike the Windows Java branch, GetSystemInstanceList is
									// called here without first running the bare kernel path.
									tempAL = executeWinCommands(execuatbleUsed+"/sapcontrol -nr "+instanceNo2+" -function GetSystemInstanceList");
								 
								 if(tempAL.size() > 0)
								 {
									  tempAL = removeEmptyLines(tempAL);
								      ArrayList Systems = new ArrayList();
								      ArrayList sapInstances = new ArrayList();

								    	  if(tempAL.size() > 4)
									  	  {
									  		 for(int k =4; k <= (tempAL.size() - 1); k++)
										     {
									  			 String s = (String)tempAL.get(k);
									  			 	
										  		 StringTokenizer st2 = new StringTokenizer(s,",");
										  		 while(st2.hasMoreElements())
										  		 {
										  			 String host =st2.nextElement().toString().toLowerCase();
										  			 String ipAddress="";
										  			 String resolvedName = "";
										  			 if(egutil.isIPAddress(host))
										  			 {
										  				ipAddress = host;
										  				resolvedName = GetHostname(host);
										  				if(resolvedName.equalsIgnoreCase(""))
										  				{
										  					resolvedName = GetHostNameNew(host);
										  					if(resolvedName.equalsIgnoreCase(""))
										  					{
											  					resolvedName = host;
										  					}
										  				}
										  			 }
										  			 else if(!egutil.isIPAddress(host))
										  			 {
										  				 ipAddress  = GetIpaddress(host);
										  				 if(ipAddress == null || ipAddress.equalsIgnoreCase(""))
										  				 {
										  					 ipAddress  = GetIPAddrNew(host);
										  					 if(ipAddress == null || ipAddress.equalsIgnoreCase(""))
										  					 {
										  					   ipAddress = host;
										  					 }
										  				 }
										  			 }
										  			 
										  			 if(ipAddress.equalsIgnoreCase(""))
										  			 {
										  				ipAddress = this.hostIp;
										  			 }
										  			 String InstanceNo = st2.nextElement().toString().trim();
										  			 if(InstanceNo.length() == 1)
										  			 {
										  				InstanceNo = "0"+InstanceNo.trim();
										  			 }
										  			 // remaining fields: http port, https port, start priority, features, display status
										  			 String httpPort = st2.nextElement().toString().trim();
										  			 String httpsPort = (String)st2.nextElement();
										  			 String startPriority = (String)st2.nextElement();
										  			 String processName =(String)st2.nextElement();
										  			 String dispStatus = (String)st2.nextElement();
										  			 
										  			 String portNo = "33"+InstanceNo;
										  			 String sysKey = "SAP_JAVA_SYSTEM:"+ipAddress+":"+portNo;
										  			 String txt = sysKey+"=SAP_JAVA_SYSTEM,"+ipAddress+","+ipAddress+","+portNo+","+"no";
										  			 
										  			 String portNo1 = "36"+InstanceNo;
										  			 String insKey = "SAPWAS_server:"+ipAddress+":"+portNo1;
											  		 String txt1 = insKey+"=SAPWAS_server,"+ipAddress+","+ipAddress+","+portNo1+","+"no";
											  		 
												  		 // Classified as in the Windows Java branch; a J2EE
												  		 // row with message server and enqueue sets
												  		 // scscentral for the database lookup below.
												  		 if(processName.toUpperCase().indexOf("J2EE") >= 0 && processName.toUpperCase().indexOf("MESSAGESERVER") >= 0 && processName.toUpperCase().indexOf("ENQUE") >= 0)
														  {
														  		scscentral=true;
														  		Systems.add(sysKey);
														  		javaTable.put(systemName.toUpperCase()+"SYS",Systems);
														  		sapInstances.add(insKey);
														  		javaTable.put(systemName.toUpperCase()+"INS",sapInstances);
														  		if(!temp.contains(txt))
														  		{
														  			temp.add(txt);	
														  		}
														  		
														  		if(!temp.contains(txt1))
														  		{
														  			temp.add(txt1);
														  		}
														  }
														  else if(processName.toUpperCase().indexOf("MESSAGESERVER") >= 0 && processName.toUpperCase().indexOf("ENQUE") >= 0)
														  {
														  		Systems.add(sysKey);
													  		    javaTable.put(systemName.toUpperCase()+"SYS",Systems);
													  		    if(!temp.contains(txt))
													  		    {
													  				temp.add(txt);
													  		    }
													  		    if(processName.toUpperCase().indexOf("WEBDISP") >= 0 && (instanceNo.startsWith("SCS")))
															  	{
															  		String webdispportNo = "80"+InstanceNo;
															  		String webdispTxt = "SAP_WEB_DISP:"+ipAddress+":"+webdispportNo+"=SAP_WEB_DISP,"+ipAddress+","+ipAddress+","+webdispportNo+","+"no";									  				 
															  		 if(!temp.contains(webdispTxt))
															  		 {
															  			 temp.add(webdispTxt);
															  		 }
															  		webdispatchers.add("SAP_WEB_DISP:"+ipAddress+":"+webdispportNo);
															  	}
														  }
														  
														  if(processName.toUpperCase().indexOf("J2EE") >= 0 && ((processName.toUpperCase().indexOf("MESSAGESERVER") < 0)) && (processName.toUpperCase().indexOf("ENQUE") < 0))
														  {
										  		  		   sapInstances.add(insKey);
											  		  	   javaTable.put(systemName.toUpperCase()+"INS",sapInstances);
											  		  	   
											  		  	   if(!temp.contains(txt1))
											  		  	   {
													  	       temp.add(txt1);
											  		  	   }
													  } 
										  		 }
										   	}
									  	  }
								 }
								        
									     // The / requirement limits this lookup to Unix-style
									     // profile paths.
									     if((instanceNo.startsWith("SCS") || scscentral == true) && defaultPath != null && defaultPath.length() > 0 && defaultPath.indexOf("/") >= 0)
									     {
									    	 Hashtable dbTable = (Hashtable)DBFileReader(defaultPath, this.hostIp);
									    	 if(dbTable != null && dbTable.size() >= 3)
									    	 {
										    	 String serverType = (String)dbTable.get("ServerType");
										    	 String ip = (String)dbTable.get("IpAddress");
										    	 String port = (String)dbTable.get("DBPort");
										    	 String dbKey = serverType+":"+ip+":"+port;
										    	 
										    	 String dependentDb = serverType+":"+ip+":"+port+"="+serverType+","+ip+","+ip+","+port+","+"no";
										    	 
										    	 javaTable.put(systemName.toUpperCase()+"DB", dbKey);
										    	 if(!temp.contains(dependentDb))
										    	 {
										    	  temp.add(dependentDb);	
										    	 }
									    	 }
									   }
					  		 }
					      }
						  
						 // For TRX names, trexRelationship reads the saprfc.ini found beside the
						 // instance. Each key it returns is also filed as an R3 server or a
						 // system, and the SAP_TREX port is 3 plus the number plus 01, so TRX00
						 // gives 30001.
						 if(instanceNo.startsWith("TRX"))
				  		 {
		 		        	if(saprfcPaths != null && saprfcPaths.size() > 0)
		 		        	{
		 		        		trexRelations = trexRelationship(saprfcPaths.get(line).toString().replace("\"", ""));
		 		        	}
				  			  for(int k=0; k<trexRelations.size(); k++)
							  {	  
								  String s = trexRelations.get(k).toString();
								  if(s.indexOf("SAP_R3_server") > -1 && !r3Servers.contains(s))
								  {
									  r3Servers.add(s); 
								  }
								  else if(s.indexOf("SAP_system") > -1 && !systemServers.contains(s))
								  {
									  systemServers.add(s);
								  }
							  }
					  		    
					  		    // trexDependents links this SAP_TREX key to its destinations; the
					  		    // relation pass turns each of them into destination#trex.
					  		    String portno = "3"+instanceNo2+"01";
					  		    String txt = "SAP_TREX:"+this.hostIp+":"+portno+"=SAP_TREX,"+this.hostIp+","+this.hostIp+","+portno+","+"no";
					  		    String serverKey = "SAP_TREX:"+this.hostIp+":"+portno;
					  		    if(trexRelations != null && trexRelations.size() > 0)
					  		    {
					  		    	trexDependents.put(serverKey, trexRelations);
					  		    }
					  		    
					  		    if(!temp.contains(txt))
					  		    {
					  		     temp.add(txt);
					  		    }
					  		    String txt2 = "SAP_TREX:"+this.hostIp+":"+portno;
					  		    if(!trexServers.contains(txt2))
					  		    {
					  		    	 trexServers.add(txt2);	
					  		    }
				  		 }
				  		// Names starting with W give a SAP_WEB_DISP entry on 80 plus the number,
				  		// so W00 gives 8000; the key is recorded once in webdispatchers.
				  		if(instanceNo.startsWith("W"))
				  		{
				  			String portno = "80"+instanceNo2;
				  			String txt = "SAP_WEB_DISP:"+this.hostIp+":"+portno+"=SAP_WEB_DISP,"+this.hostIp+","+this.hostIp+","+portno+","+"no";
						  	
				  			if(!temp.contains(txt))
						  	{
				  			    temp.add(txt);
						  	}
						  	String txt2 = "SAP_WEB_DISP:"+this.hostIp+":"+portno;
						  	if(!webdispatchers.contains(txt2))
						  	{
						  		webdispatchers.add(txt2);
						  	}
				  		}
				  		// HDB names are handled on Unix only and give SAP_HANA on 3 plus the
				  		// number plus 15, so HDB00 gives 30015.
				  		if(isUnix != 0)
						  {
						  		 if(instanceNo.startsWith("HDB"))
						  		 {
						  			 String portno = "3"+instanceNo2+"15";
						  			 String txt = "SAP_HANA:"+this.hostIp+":"+portno+"=SAP_HANA,"+this.hostIp+","+this.hostIp+","+portno+","+"no";
						  			 if(!temp.contains(txt))
						  		     {
						  			   temp.add(txt);
						  		     }
						  		 }
						  }
						  // Web dispatchers are also found among running processes. This block
						  // sits inside the profile loop, so the process list is queried once per
						  // profile, and the contains checks keep the entries single.
						  if(isWindows != 0)
						  {
							  ArrayList reslt = new ArrayList();
							  // The output is a header line followed by caption and command line;
							  // only lines with pf= after their first character are used.
							  String GetListCommand = "cmd /C wmic process where 'caption like \"wd.sap\"' get caption,commandline";
							  reslt = executeWinCommands(GetListCommand);
							  if(reslt.size() > 0)
							  {
								  reslt = removeEmptyLines(reslt);
							  }
							  if(reslt.size() > 1)
							  {
								  for(int k=1; k<reslt.size(); k++)
								  {
									  String s = (String)reslt.get(k);
									  
									  if(s != null && s.indexOf("pf=") > 0)
									  {
										  String pf = s.substring(s.indexOf("pf=") + 3,s.length()).replace("\"", "");
										  String pfFile = "";
										  if(pf.indexOf("\\") > 0)
										  {
											   // Example: a profile file ABC_W00_host gives
											   // instance W00, number 00 and port 8000. The
											   // instance is the text between the first and last
											   // underscore of the file name.
											   pfFile = pf.substring(pf.lastIndexOf("\\") + 1);
											   String sysName = pfFile.substring(0,pfFile.indexOf("_"));
											   String wdInstanceNo = pfFile.substring(pfFile.indexOf("_") + 1,pfFile.lastIndexOf("_"));
											   String wdInstanceNo2 = wdInstanceNo.substring(wdInstanceNo.length() - 2);
											   
											   String portNo = "80"+wdInstanceNo2;
									  		   String txt =  "SAP_WEB_DISP:"+this.hostIp+":"+portNo+"=SAP_WEB_DISP,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
									  		   
									  		   if(!temp.contains(txt))
									  		   {
									  			  temp.add(txt);
									  		   }
									  		   String txt2 = "SAP_WEB_DISP:"+this.hostIp+":"+portNo;
											  	if(!webdispatchers.contains(txt2))
											  	{
											  		webdispatchers.add(txt2);
											  	}
										  }
									  }	  
								  }
							  }			  
						  }
						  else if(isUnix != 0)
						  {
							  // ps lines are read whole. One with pf= after its first character
							  // and a / in the profile path gives an entry, exactly as on Windows.
							  String GetListCommand = "ps -ef | grep -i \"wd.sap\" | grep -v \"grep\"";
							  ArrayList reslt = egutil.getCommandOutputLines(GetListCommand);							 
							  if(reslt.size() > 0)
							  {
								  for(int k=0; k<reslt.size(); k++)
								  {
									  String s = (String)reslt.get(k);
									  
									  if(s != null && s.indexOf("pf=") > 0)
									  {
										  String pf = s.substring(s.indexOf("pf=") + 3,s.length()).replace("\"", "");
										  String pfFile = "";
										  
										  if(pf.indexOf("/") > 0)
										  {
											   pfFile = pf.substring(pf.lastIndexOf("/") + 1);
											   String sysName = pfFile.substring(0,pfFile.indexOf("_"));
											   String wdInstanceNo = pfFile.substring(pfFile.indexOf("_") + 1,pfFile.lastIndexOf("_"));
											   String wdInstanceNo2 = wdInstanceNo.substring(wdInstanceNo.length() - 2);
											   
											   String portNo = "80"+wdInstanceNo2;
									  		   String txt =  "SAP_WEB_DISP:"+this.hostIp+":"+portNo+"=SAP_WEB_DISP,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
									  		   
									  		   if(!temp.contains(txt))
									  		   {
									  			  temp.add(txt);
									  		   }
									  		   
									  		   String txt2 = "SAP_WEB_DISP:"+this.hostIp+":"+portNo;
											  	if(!webdispatchers.contains(txt2))
											  	{
											  		webdispatchers.add(txt2);
											  	}
										  }
									  }	  
								  }
							  }
						  }
					  		
					  		//////Webdispatcher Relation With Other 
					  		if(webdispatchers.size() >= 1)
					  		{  
					  			// Once any dispatcher is known, this runs for every later profile,
					  			// not only W ones. It uses the current profile's kernel folder and
					  			// profile folder to run sapwebdisp -checkconfig against
					  			// <SID>_<instanceNo>_<hostName>.
					  			String executablePath1 = exePaths.get(line).toString().replace("\"", "");
					  			String executablePath = "";
					  			
					  			if(executablePath1 != null && executablePath1.length() > 0)
					  			{
					  			  // The kernel folder is the executable path up to sapstartsrv, so
					  			  // ...\W00\exe\sapstartsrv.exe gives ...\W00\exe. The backslash
					  			  // cut is used only on Windows; every other case takes the
					  			  // /sapstartsrv cut.
					  			  if(isWindows != 0 && executablePath1.indexOf("\\sapstartsrv") > -1) 
					  			  {
					  				  executablePath = executablePath1.substring(0,executablePath1.indexOf("\\sapstartsrv"));   
					  			  }
					  			  else
					  			  {
					  			    executablePath=executablePath1.substring(0,executablePath1.indexOf("/sapstartsrv"));
					  			  }
					  			  
					  			   String profilePath1 = defaultProfiles.get(line).toString().replace("\"", "");
					  			   
					  			   if(profilePath1 != null && !profilePath1.equals(""))
					  			   {
					  				  String profilePath = "";
					  				  String checkCommand = "";
					  				   if(isWindows != 0 && profilePath1.contains("\\"))
						  			   {
					  					   profilePath = profilePath1.substring(0,profilePath1.lastIndexOf("\\") + 1) + systemName + "_" + instanceNo + "_" + hostName;
					  					   checkCommand = executablePath+"\\sapwebdisp pf="+profilePath+" -checkconfig";
						  			   }	
					  				   else
					  				   {
					  					   profilePath = profilePath1.substring(0,profilePath1.lastIndexOf("/") + 1) + systemName + "_" + instanceNo + "_" + hostName;
					  					   checkCommand = executablePath+"/sapwebdisp pf="+profilePath+" -checkconfig";
					  				   }
					  			  
					  			  if(checkCommand != null && !checkCommand.equals(""))
					  			  {
					  				 ArrayList webdispatcherRelation = webDispatcherRelationship(checkCommand);
					  				 // Related keys are split by type into the Java and ABAP
					  				 // system lists. The relation pass later links every
					  				 // dispatcher to every key in both lists, not only to the keys
					  				 // found through its own profile.
					  				 for(int k=0; k < webdispatcherRelation.size(); k++)
					  				 {	  
					  				    String s = webdispatcherRelation.get(k).toString();
					  				    if(s.indexOf("SAP_JAVA_SYSTEM") > -1 && !javaSystemServers.contains(s))
					  				    {
					  				      javaSystemServers.add(s); 
					  				    }
					  				    else if(s.indexOf("SAP_system") > -1 && !sapSystemServers.contains(s))
					  				    {
					  				      sapSystemServers.add(s);
					  				    }
					  				 }
					  				 
					  				if(webdispatcherRelation != null && webdispatcherRelation.size() > 0)
					  				{
					  		         webtable.put(systemName+"_"+hostName+"_"+instanceNo2, webdispatcherRelation);	
					  				}
					  			  }
					  			   }
					  			}
					  		}	  
			  		 }
			  		/// For Business one
				  		 if(isWindows != 0)
						  {
							  // After the profile loop, fixed checks run once per call, each on
							  // the target IP. A non-empty service list after the header adds
							  // SAP_B1 on the fixed port 40000.
							  ArrayList reslt = new ArrayList();
							  String GetListCommand = "cmd /C wmic service where 'displayname like \"%SAP Business One License Manager%\"' get displayname,pathname";
							 
							  reslt = executeWinCommands(GetListCommand);
							  if(reslt.size() > 0)
							  {
								  reslt = removeEmptyLines(reslt);
								  if(reslt.size() > 0)
								  {
									  reslt.remove(0);
								  }
								  
								  if(reslt.size() > 0)
								  {
									  String a = "40000";
									  String b = "SAP_B1:"+this.hostIp+":"+a+"=SAP_B1,"+this.hostIp+","+this.hostIp+","+a+","+"no";
									  if(!temp.contains(b))
									  {
									   temp.add(b);
									  }
								  }
							  }
						  }
						  else if(isUnix != 0)
						  {
							   // On Unix, any ps line containing SAPBusinessOne is enough for the
							   // single SAP_B1 entry.
							   String GetListCommand = "ps -ef | grep -i \"SAPBusinessOne\" | grep -v \"grep\"";
							   ArrayList reslt = egutil.getCommandOutputLines(GetListCommand);							 
							   if(reslt.size() > 0)
							   {
								  String a = "40000";
								  String b = "SAP_B1:"+this.hostIp+":"+a+"=SAP_B1,"+this.hostIp+","+this.hostIp+","+a+","+"no";
								  
								  if(!temp.contains(b))
								  {
								   temp.add(b);
								  } 
							   }
						  }	  
				  		 
				  		 //// For Data Services
				  		if(isWindows != 0)
						  {
							  // Matching processes add one SAP_BODS entry on port 6400, however
							  // many of them are running.
							  ArrayList reslt = new ArrayList();
							  String GetListCommand = "cmd /C wmic process where 'caption like \"AL_JobService.exe\"' get caption,commandline";
							  reslt = executeWinCommands(GetListCommand);
							  if(reslt.size() > 0)
							  {
								  reslt = removeEmptyLines(reslt);
							  }
							  if(reslt.size() > 0)
							  {
								  reslt.remove(0);
								  
								  if(reslt.size() > 0)
								  {
									  String a = "6400";
									  String b = "SAP_BODS:"+this.hostIp+":"+a+"=SAP_BODS,"+this.hostIp+","+this.hostIp+","+a+","+"no";
									  if(!temp.contains(b))
									  {
									   temp.add(b);
									  }
								  }	
							  }
						  }
						  else if(isUnix != 0)
						  {
							   String GetListCommand = "ps -ef | grep -i \"AL_JobService\" | grep -v \"grep\"";
							   ArrayList reslt = egutil.getCommandOutputLines(GetListCommand);							 
							   if(reslt.size() > 0)
							   {
								  String a = "6400";
								  String b = "SAP_BODS:"+this.hostIp+":"+a+"=SAP_BODS,"+this.hostIp+","+this.hostIp+","+a+","+"no";
								  
								  if(!temp.contains(b))
								  {
								   temp.add(b);
								  } 
							   }
						  }	  
				  		
				  		//////For BOBI
				  		if(isWindows != 0)
						  {
							  ArrayList reslt = new ArrayList();
							  String GetListCommand = "cmd /C wmic service where 'displayname like \"%Server Intelligence Agent%\"' get displayname";
							  reslt = executeWinCommands(GetListCommand);
							  if(reslt.size() > 0)
							  {
								  reslt = removeEmptyLines(reslt);
							  }
							  if(reslt.size() > 0)
							  {
								  reslt.remove(0);
								  
								  // One SAP_BOBI entry per matching service, with the port built
								  // as 64 plus the row index plus 0: k = 0 gives 6400, k = 1 gives
								  // 6410 and k = 10 gives 64100.
								  for(int k=0; k<reslt.size(); k++)
								  {
									  String portNo = "64"+k+"0";
									  String printString = "SAP_BOBI:"+this.hostIp+":"+portNo+"=SAP_BOBI,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
									  if(!temp.contains(printString))
									  {
										  temp.add(printString);
									  }	
								  }	
							  }
						  }
						  else if(isUnix != 0)
						  {
							   String GetListCommand = "ps -ef | grep -i \"sap_bobj\"| grep -i \"boe_cmsd \"| grep -v \"grep\"";
							   ArrayList reslt = egutil.getCommandOutputLines(GetListCommand);							 
							   if(reslt.size() > 0)
							   {
								   // Same port rule per ps line: the third matching process gets
								   // 6420.
								   for(int k=0; k<reslt.size(); k++)
								   {
									    String portNo = "64"+k+"0";
									    String printString = "SAP_BOBI:"+this.hostIp+":"+portNo+"=SAP_BOBI,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
									    if(!temp.contains(printString))
									    {
									     temp.add(printString); 
									    }
								   }
							   }
						  }	  
				  		////for Hybris
				  		if(isWindows != 0)
						  {
							  ArrayList reslt = new ArrayList();
							  String GetListCommand = "cmd /C wmic service where 'displayname like \"%hybris server%\"' get displayname";
							  
							  reslt = executeWinCommands(GetListCommand);
							  if(reslt.size() > 0)
							  {
								  reslt = removeEmptyLines(reslt);
							  }
							  if(reslt.size() > 0)
							  {
								  reslt.remove(0);
								  
								  // Every matching service produces the same key on 9002, so temp
								  // gets one entry while hybrisServers gets one copy per match.
								  for(int k=0; k<reslt.size(); k++)
								  {
									  String portNo ="9002";
									  String printString = "SapHybris_Server:"+this.hostIp+":"+portNo+"=SapHybris_Server,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
									  hybrisServers.add("SapHybris_Server:"+this.hostIp+":"+portNo);
									  if(!temp.contains(printString))
									  {
										  temp.add(printString);
									  }
								  }
						  	}
						 }
						 else if(isUnix != 0)
						  {
							   // On Unix every non-empty ps line containing wrapper counts, and
							   // all of them give the same 9002 key.
							   String GetListCommand = "ps -ef | grep -i \"wrapper\" | grep -v \"grep\"";
							   ArrayList reslt = egutil.getCommandOutputLines(GetListCommand);
							   reslt = removeEmptyLines(reslt);
							   if(reslt.size() > 0)
							   {
								   for(int k=0; k<reslt.size(); k++)
								   {
									   String portNo ="9002";
									   String printString = "SapHybris_Server:"+this.hostIp+":"+portNo+"=SapHybris_Server,"+this.hostIp+","+this.hostIp+","+portNo+","+"no";
									   hybrisServers.add("SapHybris_Server:"+this.hostIp+":"+portNo);
									   if(!temp.contains(printString))
									   {
										 temp.add(printString); 
									   }
								   }
							   }   
							 }
				  		
				  		// MaxDB servers
				  		if(isWindows != 0)
						  {
							    ArrayList reslt = new ArrayList();
							    // The wmic filter keeps kernel.exe services whose path contains
							    // sapdb or sdb, and drops some entries by display name and path.
							    String GetListCommand = "wmic service where '(pathname like \"%sapdb%\" or pathname like \"%sdb%\") and not displayname like \"%.%\" and not displayname like \"%(%\" and pathname like \"%kernel.exe\"  and not pathname like \"%MAXDB%\"' get displayname,pathname";
							  
							    reslt = executeWinCommands(GetListCommand);
								  
								if(reslt.size() > 0)
								{
								  reslt = removeEmptyLines(reslt);
								  
								  if(reslt.size() > 0)
								  {
									  reslt.remove(0);
								  }
								  
									String port = "7210";
									String database = "";
									
									for(int k= 0; k < reslt.size(); k++)
									{
										String rowInfo = ((String)reslt.get(k)).trim();
										String s1 = "MAXDB_server";
										
										// The database name is the folder after sapdb\ or sdb\ and
										// before \db: C:\sapdb\ABC\db\pgm\kernel.exe gives ABC. It
										// becomes the <NAME>DB key of instanceTable, pointing at
										// MAXDB_server on port 7210.
										if(rowInfo.contains("sapdb\\") && rowInfo.contains("\\db"))
										{
											database = rowInfo.substring(rowInfo.indexOf("sapdb\\") + 6,rowInfo.indexOf("\\db"));
										}
										else if(rowInfo.contains("sdb\\") && rowInfo.contains("\\db")){
											database = rowInfo.substring(rowInfo.indexOf("sdb\\") + 4,rowInfo.indexOf("\\db"));
										}
										// database starts as "" and is never null. A kernel.exe
										// row without the folder pattern reuses the name of an
										// earlier row, or gives the bare key DB when there was
										// none.
										if(rowInfo.endsWith("kernel.exe") && database != null){
										    String txt = s1+":"+this.hostIp+":"+port+"="+s1+","+this.hostIp+","+this.hostIp+","+port+","+"no";
										   
										    String dbkey=s1+":"+this.hostIp+":"+port;
										    
										    if(!temp.contains(txt))
										    {
										      temp.add(txt);
										    }
										    // This is the same <SID>DB key that a DEFAULT.PFL
										    // lookup writes, and this block runs after that lookup
										    // for every profile. For a matching name, the
										    // MAXDB_server key is therefore the one the relation
										    // pass links to.
										    instanceTable.put(database.toUpperCase()+"DB",dbkey);
										}
									}
								}
						  }
						  else if(isUnix != 0)
						  {
							  String GetListCommand = "ps -ef | grep  \"kernel\" | grep -e \"sapdb\" -e \"sdb\" | grep -v \"grep\"";
							  ArrayList reslt = egutil.getCommandOutputLines(GetListCommand);				 
							  if(reslt.size() > 0)
							  {
								  String port = "7210";
								  String dbName = "";
								  
								  for(int m = 0; m < reslt.size(); m++)
								  {
									  String s = (String)reslt.get(m);
									  // Same name rule on Unix with / separators. Every ps line
									  // adds the entry and the key, even one that yields no name.
									  if(s.indexOf("sapdb/") > 0 && s.indexOf("/db") > 0)
									  {
										  dbName = s.substring(s.indexOf("sapdb/") + 6,s.indexOf("/db"));
									 
									  }else if (s.indexOf("sdb/") > 0 && s.indexOf("/db") > 0){
										  dbName = s.substring(s.indexOf("sdb/") + 4,s.indexOf("/db"));
									  }
									  
										String s1 = "MAXDB_server";
										String txt1 = s1+":"+this.hostIp+":"+port+"="+s1+","+this.hostIp+","+this.hostIp+","+port+","+"no";
									    String dbkey=s1+":"+this.hostIp+":"+port;
									    
									    if(!temp.contains(txt1))
									    {
									      temp.add(txt1);
									    }
									    instanceTable.put(dbName.toUpperCase()+"DB",dbkey);
								  }
							   }
						  }	  
			  		 }
		  
		  		// Relation pass: for every system id, each SYS key is linked to each INS key and
		  		// to the DB key, stored as parent#child mapped to child. SAP_system:x:3600 with
		  		// SAP_R3_server:x:3300 gives the key SAP_system:x:3600#SAP_R3_server:x:3300, and a
		  		// repeated pair collapses into one Hashtable entry.
		  		System.out.println("----------------Relation With ABAP System --> ABAP Instances and DB------------------");
		  		Hashtable instancesdBTable = new Hashtable();
		  		// systems is filled from profile names only, so a MAXDB_server <NAME>DB key whose
		  		// name is not a system id is never read.
		  		if(instanceTable.size() > 0 && systems.size() > 0)
		  		{
			  		for(int u = 0; u < systems.size(); u++)
			  		{
			  			String systemName1 = (String)systems.get(u);
			  			String systemName = systemName1.toUpperCase();
			  			String rowinfo1 = "";
			  			String entry5 = "";
			  			
			  			ArrayList rowinfo12 = (ArrayList)instanceTable.get(systemName+"SYS");
			  			
			  			ArrayList rowinfo13 = (ArrayList)instanceTable.get(systemName+"INS");
			  			
			  			entry5 = (String)instanceTable.get(systemName+"DB");
			  				
			  				if(rowinfo12 != null && rowinfo12.size() > 0)
			  				{
					  			for(int p = 0;(p<rowinfo12.size()); p++)
					  			{
					  				rowinfo1 = (String)rowinfo12.get(p);
					  				
					  				if(rowinfo13 != null)
					  				{
								  		for(int m = 0; m<rowinfo13.size(); m++)
								  		{
								  			String insEntry = (String)rowinfo13.get(m);
								  			instancesdBTable.put(rowinfo1+"#"+insEntry, insEntry);
								  		}
					  				}
					  				
					  				if(entry5 != null && entry5.length() > 0)
					  				{
					  					instancesdBTable.put(rowinfo1+"#"+entry5, entry5);
					  				}
					  			}
			  				}
			  		    }	   
		  		}
		  		
		  		
		  		   // Java links: each system to its instances and database as above, plus each
		  		   // instance to every JVM key of the same system id.
		  		   System.out.println("[SapDiscovery]----------------Relation With Java System --> Java Instances and DB------------------");
		           if(javaTable.size() > 0 && systems.size() > 0)
		  		   {
		  				for(int u = 0; u < systems.size(); u++)
						{
							String systemName1 = (String)systems.get(u);
							String systemName = systemName1.toUpperCase();
							String rowinfo1 = "";
							String engineServer = "";
							String entry5 = "";
							
							ArrayList rowinfo12 = (ArrayList)javaTable.get(systemName+"SYS");
							
							ArrayList rowinfo13 = (ArrayList)javaTable.get(systemName+"INS");
							
							// The JVM servers of the SID's Java instance, stored under <SID>JVM.
							ArrayList engineServer1 = (ArrayList)javaTable.get(systemName+"JVM");
							
							entry5 = (String)javaTable.get(systemName+"DB");
								
								if(rowinfo12 != null)
								{
						  			for(int p = 0; p<rowinfo12.size(); p++)
						  			{
						  				rowinfo1 = (String)rowinfo12.get(p);
						  				if(rowinfo13 != null)
						  				{
									  		for(int m = 0; m<rowinfo13.size(); m++)
									  		{
									  			String insEntry = (String)rowinfo13.get(m);
									  			
									  			if(engineServer1 != null)
									  			{
									  				for(int n= 0; n<engineServer1.size(); n++)
									  				{
									  					engineServer = (String)engineServer1.get(n);
									  					instancesdBTable.put(insEntry+"#"+engineServer, engineServer);
									  				}
									  			}
									  			
									  			instancesdBTable.put(rowinfo1+"#"+insEntry, insEntry);
									  		}
						  				}
						  				
						  				if(entry5 != null && entry5.length() > 0)
						  				{
						  					instancesdBTable.put(rowinfo1+"#"+entry5, entry5);
						  				}
						  			}
								}
					    }	   
		  		   }
		  		   // Every known dispatcher is linked to every Java and ABAP system key found
		  		   // through the checkconfig output.
		  		   System.out.println("----------------Web Dispatcher Mapping with other System ------------------");
		  		   if(webdispatchers.size() > 0)
		  		   {
					  		if(javaSystemServers.size() > 0)
					  		{
						  		for(int g =0; g<webdispatchers.size(); g++)
						  		{
  									 String dispatcher = (String)webdispatchers.get(g);

						  			 for(int h=0; h<javaSystemServers.size(); h++)
							  		 {
										    String related = (String)javaSystemServers.get(h);
									  		instancesdBTable.put(dispatcher+"#"+related, related);
							  		 }	  		  
						  		} 	
					  		}
					  		
					  		if(sapSystemServers.size() > 0)
					  		{
						  		for(int g =0; g<webdispatchers.size(); g++)
						  		{
  									 String dispatcher = (String)webdispatchers.get(g);

						  			 for(int h=0; h<sapSystemServers.size(); h++)
							  		 {
										    String related = (String)sapSystemServers.get(h);
									  		instancesdBTable.put(dispatcher+"#"+related, related);
							  		 }	  		  
						  		} 	
					  		}
		  		 }	   
		  		 
		  		 // SAP_TREX links point from each destination to the SAP_TREX server that named
		  		 // it: dependent#trex.
		  		 System.out.println("----------------Trex Mapping with other System ------------------");
				  		 if(trexServers.size() > 0 && trexDependents.size() > 0)
				  		 {
					  		 for(int g =0; g<trexServers.size(); g++)
					  		 {
					  		    String trexServer = (String)trexServers.get(g);
					  		    if(trexDependents.containsKey(trexServer))
					  		    {
					  		      ArrayList dependents = (ArrayList)trexDependents.get(trexServer);
					  		  
					  		      for(int h=0; h<dependents.size(); h++)
						  		  {
									    String dependent = (String)dependents.get(h);
									    instancesdBTable.put(dependent+"#"+trexServer, trexServer);
						  		  }
					  		    }
					  		 }
					    }
		  		 // lastRuntime is updated only here, after the relation pass, so a call that
		  		 // returned null earlier does not open a new five-minute window.
		  		 long lastruntime = System.currentTimeMillis();
		  		 
		  		 lastRuntime = lastruntime;
		  		
		  	System.out.println("[SapDiscovery] :::::: temp = "+temp);
		  	System.out.println("[SapDiscovery] :::::: dependencyTable = "+instancesdBTable);
		  	
		  	// The full link table goes to AgentDiscoveryHelper before the array is built; in
		  	// port-based mode the table is empty.
		  	agentDiscoveryHelper.updateDependency(instancesdBTable);
		  	// The array mirrors temp in insertion order; in process-scan mode the format line
		  	// comes first.
		  	output = new String[temp.size()];
		  	
		  	for(int i1 = 0; i1 < temp.size(); i1++)
		  	{
		  		output[i1] = (String)temp.get(i1);
		  	}
		  return output;
		        			 }
		        			 // Error exits for the fixed options, innermost first: a wrong -port,
		        			 // then -hostName, -hostIp, -server and finally -timeout.
		        			 System.out.println("please pass the proper argument");
		        			 return null;
		        		 }
		        		 System.out.println("please pass the proper argument");
		        		 return null;
		        	}
		        	System.out.println("please pass the proper argument");
		        	return null;
		         }
		         System.out.println("please pass the proper argument");
		         return null;
		      }
		      System.out.println("please pass the proper argument");
		      return null;
	}
	
	/**
	 * Waits for the helper built for hostName and port and returns its status once its done flag
	 * is set, or false when the summed sleeps reach timeOut. Sleeps start at 5 ms and double,
	 * capped at the time left. With timeOut 100 the sleeps are 5, 10, 20, 40 and 25 ms, ending at
	 * 100 with false if the helper never finished; it is then interrupted and the field cleared.
	 */
	public boolean doesSocketExist(String hostName, int port) {
		helperThread =new HelperThread(hostName, port, timeOut);
		long startTime=0L;
		long timeToSleep = 5L;
		while (true) {
			// sleep for some time to give other thread a chance to finish
			suspendForPeriod(timeToSleep);
			// check if the helper thread has finished
			if (helperThread.done == true)
				return helperThread.status;
			// increment the startTime by timeToSleep
			startTime = startTime + timeToSleep;
			// Elapsed time is the sum of requested sleeps, not clock time, so the real wait can
			// exceed timeOut by scheduling delays.
			if (startTime >= timeOut) {
				helperThread.interrupt();
				Thread.currentThread().yield();
				helperThread = null;
				return false;
			}
			// increase the sleep time which will in turn increase the
			// granularity of the down time
			// decrease the sleep time if you are about to go over the timeout
			if ((timeToSleep * 2) < (timeOut - startTime))
				timeToSleep = timeToSleep * 2;
			else
				timeToSleep = timeOut - startTime;
			if (timeToSleep <= 0)
				break;
		}
		helperThread.interrupt();
		Thread.currentThread().yield();
		helperThread = null;
		return false;
	}
    /**
     * An interrupt ends the sleep early and is swallowed, so the caller's loop simply polls again
     * sooner.
     */
    private void suspendForPeriod(long period) {
    	try {
    		Thread.sleep(period);
    	}
    	catch (Exception e) {
    		// nothing to do
    	}
    	}
    
   /**
    * Runs a command through EgUtilities.getExecOutputLines and returns the first element of its
    * two-element result as the output lines; startTest uses it on both Windows and Unix. Any other
    * shape, including null, gives an empty list, so callers can test size() without a null check.
    */
   public ArrayList executeWinCommands(String command)
   {
        ArrayList output = new ArrayList();
        EgUtilities utility = EgUtilities.createInstance();
        ArrayList execOutput = utility.getExecOutputLines(command);
        if (execOutput != null && execOutput.size() == 2) {
            output = (ArrayList) execOutput.get(0);
        }
        return output;
   }
   
   /**
    * Reads an SAP profile and returns ServerType, IpAddress and DBPort for its database. Missing
    * values are returned as "" in the table; a missing profile gives null.
    */
   public Hashtable DBFileReader(String profileName,String machineName){

		
		FileInputStream	in = null;
		// A missing file is the only case that returns null; every other path builds the full
		// three-key table.
		try {
			in = new FileInputStream(profileName);
		} 
		catch (FileNotFoundException e) {
		
			// No profile, no database: the callers skip a null table.
			e.printStackTrace();
			return null;
		}
		
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String strLine = "";
		ArrayList lines = new ArrayList();
		int i =0;
		String dbType = "";
		String serverType = "";
		String ip = "";
		String dBPortNo = "";
		String dbInstanceName = "";
		
		try
		{
			// All lines are read before any parsing. An IOException stops the reading, and the
			// lines read so far are still scanned.
			while ((strLine = br.readLine()) != null)   
			{
				lines.add(strLine);
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		
		// Each value is the trimmed text after the last '=' on its line, and later matching lines
		// override earlier ones. Matches are case-sensitive substrings: "x/dbtype = ora" gives
		// ora, and any line containing both dbs and port sets the port.
		for(i=0; i<lines.size(); i++)
		{
			String s = lines.get(i).toString();
			
			if(s.indexOf("/dbtype") >= 0)
			{
				dbType = s.substring(s.lastIndexOf("=") + 1).trim();
			}
			if(s.indexOf("/dbname") >= 0)
			{
				dbInstanceName = s.substring(s.lastIndexOf("=") + 1).trim();
			}
			if(s.indexOf("/dbhost") >= 0)
			{
				ip = s.substring(s.lastIndexOf("=") + 1).trim();
			}
			if(s.indexOf("dbs") >= 0 && s.indexOf("port") >= 0)
			{
				dBPortNo = s.substring(s.lastIndexOf("=") + 1).trim();
			}
		}
		
		// Known codes map to server-type strings. An unknown code leaves serverType empty, but the
		// returned table still has all three keys, so callers' size checks pass.
		if(dbType.equalsIgnoreCase("DB2") || dbType.equalsIgnoreCase("DB4") || dbType.equalsIgnoreCase("DB6") || dbType.equalsIgnoreCase("sap") || dbType.equalsIgnoreCase("sdb") ||
				dbType.equalsIgnoreCase("hdb") || dbType.equalsIgnoreCase("mys") || dbType.equalsIgnoreCase("ora") || dbType.equalsIgnoreCase("syb") ||
				dbType.equalsIgnoreCase("mss"))
		{
			if(dbType.equalsIgnoreCase("DB2") || dbType.equalsIgnoreCase("DB4") || dbType.equalsIgnoreCase("DB6"))
			{ serverType = "Db2_server"; }
			
			if(dbType.equalsIgnoreCase("sap") || dbType.equalsIgnoreCase("sdb"))
			{ serverType = "MAXDB_server"; }
			
			if(dbType.equalsIgnoreCase("HDB"))
			{ serverType = "SAP_HANA"; }
			
			if(dbType.equalsIgnoreCase("mys"))
			{ serverType = "MySql_server"; }
			
			if(dbType.equalsIgnoreCase("ora"))
			{ serverType = "Oracle_server"; }
			
			if(dbType.equalsIgnoreCase("mss"))
			{ serverType = "MS_sql_server"; }
			
			if(dbType.equalsIgnoreCase("SYB"))
			{ serverType = "SybaseDb_Server"; }
		}
		
		// Default ports apply only when no port line was found: ora gives 1521 and hdb gives
		// 30015. An unknown code leaves the port empty.
		if(dBPortNo == null || dBPortNo.length() <= 0 )
		{
			if(dbType.equalsIgnoreCase("DB2") || dbType.equalsIgnoreCase("DB4") || dbType.equalsIgnoreCase("DB6"))
			{
				dBPortNo = "50000";
			}
			if(dbType.equalsIgnoreCase("sap") || dbType.equalsIgnoreCase("sdb"))
			{
				dBPortNo = "7210";
			}
			if(dbType.equalsIgnoreCase("HDB"))
			{
				dBPortNo = "30015";
			}
			if(dbType.equalsIgnoreCase("mys"))
			{
				dBPortNo = "3306";
			}
			if(dbType.equalsIgnoreCase("ora"))
			{
				dBPortNo = "1521";
			}
			if(dbType.equalsIgnoreCase("mss"))
			{
				dBPortNo = "1433";
			}
			if(dbType.equalsIgnoreCase("SYB"))
			{
				dBPortNo = "5000";
			}
		}
		

		// An IP found in /dbhost is first turned into a host name, falling back to the IP itself.
		// That value is then resolved forward below, so a profile IP passes through the same
		// address filter as any name.
		if(egutil.isIPAddress(ip))
		{
			String hostName = GetHostname(ip);
			if(hostName.equalsIgnoreCase(""))
			{
				hostName = GetHostNameNew(ip);
				if(hostName.equalsIgnoreCase(""))
				{
					hostName = ip;
				}
			}
			ip = hostName;
		}
		
		String ipAddress1 = GetIpaddress(ip);
		
		if(ipAddress1 == null || ipAddress1.equalsIgnoreCase(""))
		{
			ipAddress1 = GetIPAddrNew(ip);
			if(ipAddress1 == null || ipAddress1.equalsIgnoreCase(""))
			{
				ipAddress1 = ip;
			}
		}
		
		// Reached when ip is empty, as with no /dbhost line. GetIpaddress filters out the loopback
		// address that InetAddress returns for an empty name, and GetIPAddrNew rejects the empty
		// name, so the caller's machineName is used.
		if(ipAddress1.equalsIgnoreCase(""))
		{
			ipAddress1 = machineName;
		}
		Hashtable dBTable = new Hashtable();
		dBTable.put("ServerType", serverType);
		dBTable.put("IpAddress",ipAddress1);
		dBTable.put("DBPort",dBPortNo);
		return dBTable;
	}
   /**
    * Parses the checkconfig output of the web dispatcher command and returns the deduplicated keys
    * of the Java and ABAP systems it reports, adding their full entries to temp. A 'Server info
    * will be retrieved from host:' line sets the current IP and number. A later 'no ABAP server'
    * line yields SAP_JAVA_SYSTEM on 33 plus the number, and a 'Checking ABAP server ... OK' line
    * yields SAP_system on 36 plus the number.
    */
   public ArrayList webDispatcherRelationship(String command)
   {
	   ArrayList serverRelationship = new ArrayList();
	   ArrayList lines = new ArrayList();
	   EgUtilities egutil = this.egutil;
       String osName=egutil.getOSName().toLowerCase();
       
       // Both platforms gather the lines the same way. An OS name matching neither list leaves
       // lines empty, and the result is empty.
       if(osName != null && (osName.startsWith("win") || osName.startsWith("microsoft") || osName.indexOf("win") > 0))
       {
    	   lines = egutil.getCommandOutputLines(command);
       }
       else if(osName.equalsIgnoreCase("linux") || osName.equalsIgnoreCase("sunos") || osName.equalsIgnoreCase("hp-ux") || osName.equalsIgnoreCase("aix") ||
	   			  osName.equalsIgnoreCase("osf1") || osName.startsWith("sles") || osName.startsWith("rhel") || osName.startsWith("oes") ||osName.startsWith("otherlinux") 
	   			  || osName.startsWith("redhat") || osName.startsWith("freebsd") || osName.startsWith("suse") ||osName.startsWith("ubuntu") ||
	   			  osName.startsWith("centos") || osName.indexOf("linux") >= 0 || osName.startsWith("aix") || osName.indexOf("aix") > -1 
	   			  ||osName.startsWith("vio") || osName.indexOf("vio") > -1)   
       {
    	   lines = egutil.getCommandOutputLines(command);
       }
      
	 	boolean abap=false;
	 	boolean abapFinish=false;
		String ip="";
		String java_sysNr="";
		
		for(int i=0; i<lines.size(); i++)
		{
			
			String line = (String)lines.get(i);
			
			if(!line.startsWith("#") && line.startsWith("Server info will be retrieved from host: ") && line.contains(" with"))
			{
				String server1 = "Server info will be retrieved from host: ";
				ip = "";
				// Example: 'Server info will be retrieved from host: myhost:3201 with ...' gives
				// server myhost and java_sysNr 01. The cut starts three characters after the
				// colon, which drops the first two digits of the port.
				String serverInfo = line.substring(server1.length(),line.indexOf(" with"));
				java_sysNr = serverInfo.substring(serverInfo.indexOf(":") + 3);
				String server = serverInfo.substring(0,serverInfo.indexOf(":")).toLowerCase();
				
				// An IP is kept as it is; a name is resolved through GetIpaddress and then
				// GetIPAddrNew, and falls back to the name itself.
				if(egutil.isIPAddress(server))
				{
					ip = server;
					String hostname = GetHostname(server);
					if(hostname.equalsIgnoreCase(""))
					{
						hostname = GetHostNameNew(server);
						if(hostname.equalsIgnoreCase(""))
						{
							hostname = server;
						}
					}
				}
				else if(!egutil.isIPAddress(server))
				{
					ip = GetIpaddress(server);
					if(ip == null || ip.equalsIgnoreCase(""))
					{
						ip = GetIPAddrNew(server);
						if(ip == null || ip.equalsIgnoreCase(""))
						{
							ip = server;
						}
					}
				}
			}
			
			// Each flag is set by its line type and consumed in the same pass below, so every
			// matching line produces at most one entry of its kind.
			if(!line.startsWith("#") && line.startsWith("no ABAP server"))
			{
				abap=true;
			}
			else if(!line.startsWith("#") && line.startsWith("Checking ABAP server") && line.endsWith("OK"))
			{
				abapFinish=true;
			}
			
			if(!line.startsWith("#") && line.startsWith("Checking connection to message server of system "))
			{
				String sysName = "Checking connection to message server of system ";
				String systemName = line.substring(sysName.length(),line.indexOf(".."));
			}
			
			if(abap == true && !line.startsWith("#") && line.startsWith("Checking JE22 server") && line.endsWith("OK"))
			{
				abap=true;
			}
			else if(abap == false && line.startsWith("#") && !line.startsWith("Checking JE22 server") && !line.endsWith("OK"))
			{
				abap=false;
			}
			    
			    // Uses the ip and number from the most recent server-info line; before any such
			    // line both are empty, which gives SAP_JAVA_SYSTEM::33.
			    if(abap == true)
			    {
			    	abap =false;
			    	String portNo = "33"+java_sysNr;
			    	String getPort = "SAP_JAVA_SYSTEM:"+ip+":"+portNo;
			    	String txt = "SAP_JAVA_SYSTEM:"+ip+":"+portNo+"=SAP_JAVA_SYSTEM,"+ip+","+ip+","+portNo+","+"no";
			    	if(!temp.contains(txt))
			    	{
			    		temp.add(txt);
			    	}
		    		
		    		// Together the two branches add getPort exactly once: to an empty list, or to
		    		// a non-empty one that does not contain it yet.
		    		if(getPort != null && getPort.length() > 1 && serverRelationship != null
			    			&& serverRelationship.size() > 0 && !serverRelationship.contains(getPort))
			    	{
			    		serverRelationship.add(getPort);
			    	}
			    	else if((getPort != null && getPort.length() > 1) && serverRelationship.size() == 0)
			    	{
			    		serverRelationship.add(getPort);
			    	} 
			    }
			    
			    if(abapFinish == true)
			    {
			    	abapFinish=false;
			    	String portNo2 = "36"+java_sysNr;
			    	String getPort2 = "SAP_system:"+ip+":"+portNo2;
			    	String txt2 = "SAP_system:"+ip+":"+portNo2+"=SAP_system,"+ip+","+ip+","+portNo2+","+"no";
			    	
			    	if(!temp.contains(txt2))
			    	{
			    		temp.add(txt2);
			    	}
			    	if(getPort2 != null && getPort2.length() > 1 && serverRelationship != null
			    			&& serverRelationship.size() > 0 && !serverRelationship.contains(getPort2))
		    	    {
				    	serverRelationship.add(getPort2);
				    }
				    else if((getPort2 != null && getPort2.length() > 1) && serverRelationship.size() == 0)
				    {
				    	serverRelationship.add(getPort2);
				    } 
			    }
		}
		return serverRelationship;
	}
   /**
    * Prints the file at the given path with type or cat and reads it as destination blocks
    * separated by blank lines. It returns a deduplicated list of SAP_R3_server and SAP_system keys
    * for the hosts those blocks name, and adds their full entries to temp.
    */
   public ArrayList trexRelationship(String command)
   {
	   ArrayList serverRelationship = new ArrayList();
	   ArrayList lines = new ArrayList();
	   String line = "";
	   EgUtilities egutil = this.egutil;
       String osName=egutil.getOSName().toUpperCase();
       
       // Only the exact OS names tested here pick a command; for any other name lines stays empty
       // and the result is empty.
       if(osName.startsWith("WINDOWS"))
       {
    	  command = "type "+command;
    	  lines = egutil.getCommandOutputLines(command);
       }
       
       else if (osName.equalsIgnoreCase("LINUX") || osName.equalsIgnoreCase("SUNOS") || osName.equalsIgnoreCase("HP-UX") || osName.equalsIgnoreCase("AIX") ||
			  osName.equalsIgnoreCase("OSF1"))   
       {
    	   command = "cat "+command;
    	   lines = egutil.getCommandOutputLines(command);
       }
      
	   	String destination="";
	   	String host = "";
		String sysNr = "";
		String type = "";
		
		for(int i=0; i<lines.size(); i++)
		{
			
			 line = lines.get(i).toString();
			 if(line.trim().equals(""))
			 {
				destination="";
				host="";
				sysNr="";
				type = "";
			 }
			else
			{
			    if(line.contains("DEST="))
			    {
					host="";
					sysNr="";
					type = "";
			    	// Each value runs to the end of its line, untrimmed: DEST=X gives X and
			    	// SYSNR=00 gives 00. A new DEST= clears host, type and number, so they never
			    	// carry over between destinations.
			    	destination=line.substring(line.indexOf("DEST=") + 5);
			    }
			    
			    if(line.contains("TYPE="))
				{
			    	type = line.substring(line.indexOf("TYPE=") + 5);
				}
			    
				// ASHOST wins when one line holds both keys; across lines, whichever comes later
				// wins.
				if(line.contains("ASHOST="))
			    {
			    	host=line.substring(line.indexOf("ASHOST=") + 7).toLowerCase();
			    }
				else if(line.contains("MSHOST="))
				{
					host=line.substring(line.indexOf("MSHOST=") + 7).toLowerCase();
				}
			    
			    if(line.contains("SYSNR="))
				{
					sysNr = line.substring(line.indexOf("SYSNR=") + 6);
				}
			    
			    // By operator precedence the test reads: destination, host and type all set with
			    // type a and SYSNR set, or type b. A type b line therefore qualifies even before a
			    // host is known. Every later line of a qualifying block rechecks and re-adds the
			    // same key, which the contains checks absorb.
			    if(!destination.equals("") && !host.equals("") && !type.equals("") && (type.equalsIgnoreCase("a") && !sysNr.equals(""))
				    || (type.equalsIgnoreCase("b")))
			    {
				   String getPort2 = "";
				   String ip = "";
				   // For an IP host, host is replaced by its resolved name, so later lines of the
				   // same block resolve that name forward again; ip keeps the address for this
				   // line.
				   if(egutil.isIPAddress(host))
				   {
				     ip = host;
				     String hostName = GetHostname(host);
				     if(hostName.equalsIgnoreCase(""))
				     {
					    hostName = GetHostNameNew(host);
					    if(hostName.equalsIgnoreCase(""))
					    {
						   hostName = host;
					    }
				     }
				     host = hostName;
				   }
				   else if(!egutil.isIPAddress(host))
				   {
					 ip = GetIpaddress(host);
					 if(ip == null || ip.equalsIgnoreCase(""))
					 {
						ip = GetIPAddrNew(host);
						if(ip == null || ip.equalsIgnoreCase(""))
						{
						    ip = host;
						}
					 }
				   }
				   
				   // Entries are made only when the host resolves to an IP. A type "a" destination
				   // uses port 33 + SYSNR, and a type "b" destination uses the fixed 3600.
				   if(egutil.isIPAddress(ip))
				   {
					   // Example: TYPE=A with SYSNR=05 on a host resolving to x gives
					   // SAP_R3_server:x:3305.
					   if(type.equalsIgnoreCase("a") && !sysNr.equals(""))
					   {
						    String portNo = "33"+sysNr;
				            getPort2 	  = "SAP_R3_server:"+ip+":"+portNo;
				            String txt = "SAP_R3_server:"+ip+":"+portNo+"=SAP_R3_server,"+ip+","+ip+","+portNo+","+"no";
				            
				            if(!temp.contains(txt))
				            {
				            	temp.add(txt);
				            }
					   }
					   else if(type.equalsIgnoreCase("b"))
					   {
						  String portNo = "3600";	
						  getPort2 = "SAP_system:"+ip+":"+portNo;
						  String txt = "SAP_system:"+ip+":"+portNo+"=SAP_system,"+ip+","+ip+","+portNo+","+"no";
						    
						    if(!temp.contains(txt))
						    {
						    	temp.add(txt);
						    }
					   }
				    
				      // Same add-once rule as in webDispatcherRelationship; getPort2 is always set
				      // here, because the type is a with SYSNR or b.
				      if(serverRelationship.size() == 0 && !ip.equals(""))
				      {
				    	  serverRelationship.add(getPort2);
				      }
				      else if(serverRelationship.size() > 0 && !(serverRelationship.contains(getPort2)) && !ip.equals(""))
				      {
				    	  serverRelationship.add(getPort2);
				      }
				    }
			     }
					
			   }
			}
		
		return serverRelationship;
	}
   /**
    * Returns a new list without null or zero-length entries. Whitespace-only lines are kept, a
    * null or empty input gives an empty list, and a non-String element makes the cast throw.
    */
   public ArrayList removeEmptyLines(ArrayList arrayList)
   {
	   ArrayList outputList = new ArrayList();
	   String string = "";
	   
	   if(arrayList != null && arrayList.size() > 0)
	   {
		   for(int i=0; i<arrayList.size(); i++)
		   {
			   string = (String)arrayList.get(i);
			   if(string != null && string.length() != 0)
			   {
				   outputList.add(string);
			   }
		   }
	   }
	   
	   return outputList;
   }
   
   /**
    * Accepts one token of letters, digits, underscore, dot, colon and hyphen that does not start
    * with a hyphen. The lookups check names with it before appending them to a ping or nslookup
    * command line, so spaces, shell characters and option-like values never reach the command.
    * Null and empty give false.
    */
   private static boolean isHostToken(String machineName)
   {
       return machineName != null && machineName.matches("[A-Za-z0-9_.:][A-Za-z0-9_.:-]*");
   }
   
   /**
    * Resolves a name to an address by parsing ping output. It returns "" for a rejected name, for
    * output of three lines or fewer, or when no line matches.
    */
   public String GetIPAddrNew(String machineName)
   {
       if(!isHostToken(machineName))
       {
           return "";
       }
       String pingCmd = "";
       
       EgUtilities egutil = this.egutil;
       String osName=egutil.getOSName().toUpperCase();
       if(osName.startsWith("WINDOWS"))
       {
    	   // -4 limits the Windows ping to IPv4; the Unix form sends four packets with -c 4.
    	   pingCmd = "ping -a "+machineName+" -4";
           }
       else if(osName.equalsIgnoreCase("LINUX") || osName.equalsIgnoreCase("SUNOS") || osName.equalsIgnoreCase("HP-UX") || osName.equalsIgnoreCase("AIX") ||
	   			  osName.equalsIgnoreCase("OSF1"))
       {
    	   pingCmd = "ping -c 4 "+machineName;	
       }
       
           ArrayList output = egutil.getCommandOutputLines(pingCmd);
           String line="";
           if(output != null && output.size() > 3)
           {
                   for(int i=0; i<output.size(); i++)
                   {
                	   // All whitespace is removed before matching. On Windows the text between
                	   // the first [ and ] is taken, on the listed Unix names the text between the
                	   // first ( and ), and the first matching line wins.
                	   line  = output.get(i).toString().replaceAll("\\s",""); 
                	   if(osName.startsWith("WINDOWS"))
                	   {
                		   if(line != null && (line.indexOf("[")  > -1 && line.indexOf("]")  > -1))
                		   {
                			   
                			   return line = line.substring(line.indexOf("[") + 1,line.indexOf("]"));
                		   }	   
                	   }
                	   else if((osName.equalsIgnoreCase("LINUX") || osName.equalsIgnoreCase("SUNOS") || osName.equalsIgnoreCase("HP-UX") ||
                	   			osName.equalsIgnoreCase("AIX") || osName.equalsIgnoreCase("OSF1")))
                	   {
                		   if(line != null && (line.indexOf("(")  > -1 && line.indexOf(")")  > -1))
                		   {
                			   return line = line.substring(line.indexOf("(") + 1,line.indexOf(")"));
                		   }
                	   }   
                   }
              
           }
       
           return "";
   }
   
   /**
    * Uses the same ping commands as GetIPAddrNew but takes the name: the text between Pinging and
    * [ on Windows, or between PING and ( elsewhere, lower-cased. 'Pinging HostA [...]' gives
    * hosta. Returns "" for a rejected name, short output or no match.
    */
   public String GetHostNameNew(String machineName)
   {
       if(!isHostToken(machineName))
       {
           return "";
       }
       String pingCmd = "";
       
       EgUtilities egutil = this.egutil;
       String osName=egutil.getOSName().toUpperCase();
       if(osName.startsWith("WINDOWS"))
       {
    	   pingCmd = "ping -a "+machineName+" -4";
           }
       else if(osName.equalsIgnoreCase("LINUX") || osName.equalsIgnoreCase("SUNOS") || osName.equalsIgnoreCase("HP-UX") || osName.equalsIgnoreCase("AIX") ||
	   			  osName.equalsIgnoreCase("OSF1"))
       {
    	   pingCmd = "ping -c 4 "+machineName;	
       }
       
           ArrayList output = egutil.getCommandOutputLines(pingCmd);
           String line="";
           if(output != null && output.size() > 3)
           {
              for(int i=0; i<output.size(); i++)
              {
            	  line  = output.get(i).toString().replaceAll("\\s",""); 
            	  if(osName.startsWith("WINDOWS"))
            	  {
            		   if(line != null && (line.indexOf("Pinging")  > -1 && line.indexOf("[")  > -1))
            		   {
            			   return  line.substring(line.indexOf("Pinging") + 7,line.indexOf("[")).toLowerCase();
            		   }			   
            	   }
            	   else if((osName.equalsIgnoreCase("LINUX") || osName.equalsIgnoreCase("SUNOS") || osName.equalsIgnoreCase("HP-UX") ||
            	   			osName.equalsIgnoreCase("AIX") || osName.equalsIgnoreCase("OSF1")))
            	   {
            		   if(line != null && (line.indexOf("PING")  > -1 && line.indexOf("(")  > -1))
            		   {
            			 return line.substring(line.indexOf("PING") + 4,line.indexOf("(")).toLowerCase();
            		   }
            	   }      	              
              }  
           }	   
           return "";
   }
   
   /**
    * Looks the name or address up with nslookup and removes all whitespace from each line. It
    * returns the lower-cased text after Name: on Windows, where the line must start with it, or
    * after name= on the listed Unix names. It returns "" when nothing matches or the output has
    * three lines or fewer.
    */
   public String GetHostname(String machineName)
   {
       if(!isHostToken(machineName))
       {
           return "";
       }
       EgUtilities egutil = this.egutil;
       String osName=egutil.getOSName().toUpperCase();
       String pingCmd = "nslookup "+machineName;
       String line="";
           ArrayList output = egutil.getCommandOutputLines(pingCmd);
           
           if(output != null && output.size() > 3)
           {
               for(int i=0; i<output.size(); i++)
               {
            	   line = output.get(i).toString().replaceAll("\\s","");
            	   
            	   if(osName.startsWith("WINDOWS"))
            	   {
            	      if(line != null && line.startsWith("Name:"))
            	      {
            		     return line = line.substring(line.indexOf("Name:") + 5).toLowerCase();
            	      }
            	   }
            	   else if((osName.equalsIgnoreCase("LINUX") || osName.equalsIgnoreCase("SUNOS") || osName.equalsIgnoreCase("HP-UX") ||
            			   osName.equalsIgnoreCase("AIX") || osName.equalsIgnoreCase("OSF1")))
            	   {
            		   if(line != null && line.contains("name="))
            		   {
            			   return line.substring(line.indexOf("name=") + 5).toLowerCase();
            		   }
            	   }
               }   
           } 
           return "";
   }
   
   /**
    * Forward-resolves through InetAddress.getAllByName and keeps IPv4 addresses that are not
    * loopback, link-local or the unspecified address. The joined list goes to
    * AgentDiscoveryHelper.getValidIpForGuest, and the first address it returns, trimmed, is the
    * result. A lookup exception or an empty filtered list gives "".
    */
   public String GetIpaddress(String machineName)
    {
           InetAddress addr[] = null;
           AgentDiscoveryHelper agentDiscoHelper = new AgentDiscoveryHelper();
           
           try
           {
               addr = InetAddress.getAllByName(machineName);
           }
           catch(Exception ex)
           {
        	   // unresolved name leaves the address list empty
           }
           
           String ip = "";
           String response = "";
           String validIp = "";
           if(addr != null && addr.length > 0)
           {
        	   for(int u = 0; u < addr.length; u++)
        	   {
        		   ip = addr[u].getHostAddress();
        		   if(ip != null && ip.length() > 0)
        		   {
        		     // The ':' test drops IPv6 textual forms, so only dotted IPv4 addresses pass.
        		     if(!ip.startsWith("169.254") && ip.indexOf(":") < 0 && !ip.startsWith("127.") && !ip.equals("0.0.0.0"))   
        			 {
        		       // Each kept address is appended with a leading space, so two addresses a
        		       // and b give " a b", the form passed to getValidIpForGuest.
        		       response = response+" "+ip;
        		     }
        		   }
        	   }
           }
           if(response != null && response.length() > 0)
           {
        	   ArrayList validIps = agentDiscoHelper.getValidIpForGuest(response, false);
        	   
        	   if(validIps != null && validIps.size() > 0)
        	   {
        		   validIp = ((String)validIps.get(0)).trim();
        	   }
           }
           
           return validIp;
     }
   
   /**
    * Prints the file at command1 with type on Windows or cat on the listed Unix names and returns
    * its lines; any other OS name gives an empty list.
    */
   public ArrayList getFileReader(String command1){
	
	   	ArrayList output=new ArrayList();
	   	EgUtilities egutil = this.egutil;
	   	String osName=egutil.getOSName().toUpperCase();
		String command="";	
		if(osName.startsWith("WINDOWS"))
		{				
			String temp = command1;
			command="type "+temp;
    		output=egutil.getCommandOutputLines(command);
		}
		else if(osName.equalsIgnoreCase("LINUX") || osName.equalsIgnoreCase("SUNOS") || osName.equalsIgnoreCase("HP-UX") || osName.equalsIgnoreCase("AIX") ||
	   			  osName.equalsIgnoreCase("OSF1"))
		{
			String temp =command1;
			command="cat "+temp;
			output=egutil.getCommandOutputLines(command);
		}
		return output;
	}
}
