/*
 * Discovers MySQL servers for one host and returns them as discovery lines under a
 * "Format:name=serverType,hostIp,hostName,portNo,isPassive" header. startTest parses a fixed-order
 * argument string and then takes one of two paths. In manager mode it probes each given port with
 * doesSocketExist, which polls a HelperThread until it finishes or the timeout runs out. In agent
 * mode it inspects the local machine instead: on Windows through wmic and the server's defaults
 * file, and on Linux through the distribution name, a package query and /etc/services. The fields
 * filled by startTest (timeOut, ServerType, hostIp, PortNos) are read by the later helpers, so
 * startTest must run first.
 */
package com.eg;

import com.zenrero.util.EgUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MYSQLDiscovery {

    String hostName;
    String ServerType;
    String hostIp;
    /**
     * Ports parsed from the -port value; in manager mode they are probed in this order.
     */
    int[] PortNos;
    String[] output;
    /**
     * Probe budget in milliseconds, because doesSocketExist compares it against the total it has
     * passed to Thread.sleep.
     */
    int timeOut;
    /**
     * Probe for the port being checked; each doesSocketExist call replaces it and clears it again
     * after a timeout.
     */
    HelperThread ph;
    
    EgUtilities egutil1 = EgUtilities.createInstance();
    
    public static void main(String a[]){
        new MYSQLDiscovery();
    }
        
    /**
     * Expects "-timeout T -server S -hostIp IP -hostName H -port P", optionally followed by
     * "-fromAgentDiscovery X -isPortBased Y -isNonPortBased Z -isDependencyBased W". Any flag out
     * of place prints a message and returns null. A non-numeric timeout or port makes
     * Integer.parseInt throw, and too few tokens make nextToken throw.
     */
    public String[] startTest(String arg) {
        String fromAgentDis = "false";
        String isPortBased="false";
        String isNonPortBased="false";
        String isDependencyBased="false";
    	boolean fromManagerDis=true;
    	
    	 EgUtilities.createInstance();
    	 String os = (System.getProperty("os.name")).toLowerCase();
         
        StringTokenizer st = new StringTokenizer(arg, " ");
        // Counted before any token is consumed, so it holds the full argument length for the
        // optional-flag test further down.
        int argslen = st.countTokens();
        if (st.nextToken().equals("-timeout")) {
            this.timeOut = Integer.parseInt(st.nextToken());
        if (st.nextToken().equals("-server")) {
        	this.ServerType = new String(st.nextToken());
        	if (new String(st.nextToken()).equals("-hostIp")) {
                this.hostIp = new String(st.nextToken());
                if (new String(st.nextToken()).equals("-hostName")) {
                	String hostName = new String(st.nextToken());
                if (new String(st.nextToken()).equals("-port")) {
                    String ports = st.nextToken();
                    // A port of NULL ends discovery at once, so the caller gets only the header
                    // line and the optional flags are never read.
                    if (ports.equalsIgnoreCase("NULL")) {
                        output = new String[1];
                        output[0] = "Format:name=serverType,hostIp,hostName,portNo";
                        return output;
                    }
                    // Colon-separated port lists are split, e.g. "3306:3307" gives PortNos {3306,
                    // 3307}; a single value such as "3306" gives a one-element array.
                    if (ports.indexOf(":") != -1) {
                        StringTokenizer st1 = new StringTokenizer(ports, ":");
                        int count = st1.countTokens();
                        PortNos = new int[count];
                        for (int i = 0; i < count; i++) {
                            PortNos[i] = Integer.parseInt((st1.nextToken()).trim());
                        }
                    } else {
                        PortNos = new int[1];
                        PortNos[0] = Integer.parseInt((ports).trim());
                    }
                    // The required part is 10 tokens, and the four optional flag/value pairs bring
                    // it to 18, so the optional block is read only when more than 12 tokens were
                    // given.
                    if (st.hasMoreTokens() && argslen > 12) {
                    	if (!new String(st.nextToken()).equals("-fromAgentDiscovery")) {
                            System.out.println("[MYSQLDiscovery]  " +
                                    "pass the proper argument ");
                            return null;	
                    		}
                    	fromAgentDis = new String(st.nextToken());
                    	if (!new String(st.nextToken()).equals("-isPortBased")) {
                            System.out.println("[MYSQLDiscovery]  " +
                                    "pass the proper argument ");
                            return null;	
                    		}
                    	isPortBased = new String(st.nextToken());
                    	if (!new String(st.nextToken()).equals("-isNonPortBased")) {
                            System.out.println("[MYSQLDiscovery]   " +
                                    "pass the proper argument ");
                            return null;	
                    		}
                    	isNonPortBased = new String(st.nextToken());
                    	if (!new String(st.nextToken()).equals("-isDependencyBased")) {
                            System.out.println("[MYSQLDiscovery]   " +
                                    "pass the proper argument ");
                            return null;	
                    		}
                    	 isDependencyBased = new String(st.nextToken());
                    	}
                    
                    // Only the exact string "true" switches to agent mode; any other value keeps
                    // manager mode.
                    if(fromAgentDis!=null && fromAgentDis.equals("true")){
                    	fromManagerDis=false;
                    }
                    ArrayList<String> res=new ArrayList<String>();
                    res.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
                    System.out.println("[MYSQLDiscovery]  fromManagerDis=> "+fromManagerDis+" fromAgentDis=>"+fromAgentDis+" PortNos=>"+PortNos);
                    boolean isStop=false;
                    if(fromManagerDis && PortNos!=null && PortNos.length>0){
                    	 for (int j = 0; j < PortNos.length && !isStop; j++) {
                    		 boolean socketExist=doesSocketExist(hostIp,PortNos[j]);
                    		 if(socketExist){
                    			 res.add(this.ServerType + ":" + hostName + ":"+PortNos[j] + "=" + this.ServerType +
	                                    "," + this.hostIp + "," + hostName + ","+PortNos[j]+",no");
                    			 }
                      		 
                    	 }  
                    	 }else if( fromAgentDis!=null && fromAgentDis.equals("true") ){
                    		 // Any os.name containing "win" takes the Windows path; every other
                    		 // system goes to the Linux check, which itself returns an empty
                    		 // string for non-Linux names.
                    		 if (os!= null && (os.startsWith("win") || os.startsWith("microsoft")
         							|| (os.indexOf("win") >= 0))) {
                    			 	String res1=getmysqlinwindowsOs();
                                    // An empty result means no server was found, and the contains
                                    // check keeps a line from appearing twice.
                                    if ( res1.length() > 0 && !res.contains(res1)){
                            		    res.add(res1);
                                    }
                    		 }else{
                         		String res1=getmysqlonlinuxOs();	
                         		if ( res1.length() > 0  && !res.contains(res1)){
                         			res.add(res1);
                                 }
                             }
                    		 
                    	 }
                    // The header is always the first element, so a host with nothing found yields
                    // a one-element array.
                    String[] oput=new String[res.size()];
                    for(int ii=0;ii<res.size();ii++){
                    	oput[ii]=res.get(ii);
                    }
                    return oput;
                } else {
                    System.out.println("[MYSQLDiscovery] please pass the proper argument");
                    return null;
                }
            } else {
                System.out.println("[MYSQLDiscovery] please pass the proper argument");
                return null;
            }
        } else {
            System.out.println("[MYSQLDiscovery] please pass the proper argument");
            return null;
        }
    } else {
        System.out.println("[MYSQLDiscovery] please pass the proper argument");
        return null;
    }
    } else {
        System.out.println("[MYSQLDiscovery] please pass the proper argument");
        return null;
    }
    }

	/**
	 * Returns one discovery line for a local MySQL install, or an empty string if the OS is not
	 * Linux-like or no MySQL package is found. It uses hostIp as both the host name and the IP.
	 */
	private String getmysqlonlinuxOs() {

		boolean isValid=false;
		String jobSettingMsg = "";
        String osName = System.getProperty("os.name").toLowerCase();
        int found = 0;
        // os.name is matched by substring for "linux" and by prefix for the other distribution
        // names.
        if (osName.indexOf("linux") >= 0 || osName.startsWith("sles") || osName.startsWith("rhel") ||
                osName.startsWith("oes") || osName.startsWith("otherlinux") || osName.startsWith("redhat") 
                || osName.startsWith("freebsd") || osName.startsWith("suse") ||
                osName.startsWith("ubuntu")|| osName.startsWith("centos")) {
            found=1;
        }
        if(found==0){
        	System.out.println("[MYSQLDiscovery] strOs is ="+osName+". Not linux so return");
        	return jobSettingMsg;
        }

        String osVersion="";
    	// The release files are tried in turn, and only the first non-empty name is used.
    	osVersion=this.getVersionName("cat /etc/os-release"); //Ubuntu
		if(osVersion.length()==0){	
			osVersion=this.getVersionName("cat /etc/issue"); //SUSE
			if(osVersion.length()==0){	
				osVersion=this.getVersionName("cat /etc/redhat-release");
			}
		}
        // distribution not identified, try both package managers
        if (osVersion.length() == 0) {
        	isValid=isMySql("rpm -qi mysql-community-server"); //SUSE,Redhat,Centos(Redhat family flavor)
        	if(isValid==false)
        	{
        		isValid=isMySql("dpkg -s mysql-server");//Ubuntu
        	}
        		
            }
        // An empty osVersion matches none of these tests or the Ubuntu test below, so the package
        // result found above stands; a name that matches neither family (e.g. "Fedora") leaves
        // isValid false.
        if(osVersion.equalsIgnoreCase("Red Hat")|| osVersion.equalsIgnoreCase("Red Hat Enterprise Linux Server") 
        		|| osVersion.startsWith("Red")||osVersion.indexOf("Hat")>0 
        		|| osVersion.equalsIgnoreCase("CentOS Linux")||osVersion.equalsIgnoreCase("Linux")
        		|| osVersion.equalsIgnoreCase("openSUSE")|| osVersion.equalsIgnoreCase("SLES")||(osVersion.indexOf("SUSE")>0)||(osVersion.indexOf("suse")>0)||(osVersion.indexOf("Suse")>0))  {
        	isValid=isMySql("rpm -qi mysql-community-server");
        	}
        if(osVersion.equalsIgnoreCase("Ubuntu")|| osVersion.equalsIgnoreCase("Debian GNU/Linux")) {
        	isValid=isMySql("dpkg -s mysql-server");
        	}
        	
        if(isValid){
        	// The port is read from the services file rather than from the running server's
        	// configuration.
        	String port=this.getPort("cat /etc/services | grep  mysql | grep tcp");
        	
        	if(port!=null && port.length()>0){
                jobSettingMsg = "MySql_server:" + hostIp + ":" + port +
                        "=" + "MySql_server" + "," + hostIp + "," + hostIp +
                        "," + port +
                        ",no";
        	}
        	else{
                // When no mysql/tcp entry is found, the install is still reported with NULL as its
                // port.
                jobSettingMsg = "MySql_server:" + hostIp + ":" + "NULL" +
                        "=" + "MySql_server" + "," + hostIp + "," + hostIp +
                        "," + "NULL" +
                        ",no";
        	}
        	            
                   
            }
           
		return jobSettingMsg;
	

	}
	
	/**
	 * Picks the distribution name out of one release file, choosing the parsing rule by which of
	 * the three command literals was passed; any other command, or no matching line, returns "".
	 */
	private String getVersionName(String command) {
		String returnValue="";
		String fileontents="";
		try{
			ArrayList al_output=egutil1.getCommandOutputLines(command);
			
			//beginning of the if command
			if(command=="cat /etc/os-release"){
				//beginning of for loop
				for(int i=0;i<al_output.size();i++){
					fileontents=(String)al_output.get(i);
					fileontents=fileontents.trim();
					if(fileontents.startsWith("NAME")){
						// For NAME="Ubuntu" this takes the text from just after the first quote up
						// to, but not including, the last character, giving Ubuntu; a NAME line
						// without quotes loses its first "NAME=" characters only partly, because
						// indexOf returns -1 and the start becomes 0.
						int indexof=fileontents.indexOf("\"")+1;
						int length=fileontents.length()-1;
						returnValue=fileontents.substring(indexof,length);
						returnValue=returnValue.trim();
						break;	
						
					}
				}//end of for loop
			}//end of if command
			
			else if (command=="cat /etc/issue"){
				//beginning of for loop
				for(int i=0;i<al_output.size();i++){
					fileontents=(String)al_output.get(i);
					fileontents=fileontents.trim();
					// The name starts where SUSE or Ubuntu is found, e.g. "Welcome to SUSE Linux
					// Enterprise Server 15" gives "SUSE Linux Enterprise Server 15"; the first
					// line containing either ends the scan.
					if((fileontents.indexOf("SUSE"))>-1){
						int indexof=fileontents.indexOf("SUSE");
						int length=fileontents.length();
						returnValue=fileontents.substring(indexof,length);
						returnValue=returnValue.trim();
						break;			
					}
					if((fileontents.indexOf("Ubuntu"))>-1){
						int indexof=fileontents.indexOf("Ubuntu");
						int length=fileontents.length();
						returnValue=fileontents.substring(indexof,length);
						returnValue=returnValue.trim();
						break;			
					}
				}//end of for loop
			}//end of else if command
			else if(command=="cat /etc/redhat-release"){
				//beginning of for loop
				for(int i=0;i<al_output.size();i++){
					fileontents=(String)al_output.get(i);
					fileontents=fileontents.trim();
					// CentOS is tested before Red Hat on each line, and the first line with either
					// one ends the scan.
					if((fileontents.indexOf("CentOS"))>-1){
						int indexof=fileontents.indexOf("CentOS");
						int length=fileontents.length();
						returnValue=fileontents.substring(indexof,length);
						returnValue=returnValue.trim();
						break;			
					}
					if((fileontents.indexOf("Red Hat"))>-1){
						int indexof=fileontents.indexOf("Red Hat");
						int length=fileontents.length();
						returnValue=fileontents.substring(indexof,length);
						returnValue=returnValue.trim();
						break;			
					}
				}//end of for loop
			}	
				
		}//end of try block
		catch(Exception ex) {
			ex.printStackTrace();
		// Any failure running the command leaves the version name empty.
		returnValue="";
	}//end of catch block
	return returnValue;
	} 

	/**
	 * Returns the port from the first mysql/tcp line of the command output, or "" if there is none
	 * or the command fails.
	 */
	private String getPort(String command) {
		String portfinal="";
		try {
			ArrayList output = egutil1.getCommandOutputLines(command);
          if(output.isEmpty()){
        	  System.out.println("[MYSQLDiscovery] port is not available");
			}
            for(int i=0;i<output.size();i++){
            	String fileOutputValue=(String)output.get(i);
				// The line is split on single spaces and only tokens longer than one character are
				// kept, so "mysql  3306/tcp  # MySQL" gives [mysql, 3306/tcp, MySQL]; single
				// characters such as "#" are dropped.
				String[] splitVal=fileOutputValue.split(" ");
				List<String> al_fileOutput=new ArrayList<String>();
				for(int j=0;j<splitVal.length;j++){
					String fileValue=splitVal[j];
					if(fileValue.trim().length()>1){
						al_fileOutput.add(fileValue);
					}
				}//end of for loop
				if(al_fileOutput.size()>1){
					String eq=al_fileOutput.get(0).trim();
					String actualVal=al_fileOutput.get(1).trim();
					if(eq.equalsIgnoreCase("mysql") && (actualVal.indexOf("/tcp")>-1)){
						// With the first token "mysql" and the second "3306/tcp", the port is the
						// text before "/tcp", i.e. 3306.
						portfinal=actualVal.substring(0,actualVal.indexOf("/tcp"));
						break;	
					}
				}
				else if(al_fileOutput.size()==1){
					String eq=al_fileOutput.get(0);
					if(eq.indexOf("/tcp")>-1){
					int indexLen=eq.indexOf("/tcp");
					// A tab-separated line such as "mysql\t3306/tcp" stays one token, so exactly
					// the four characters before "/tcp" are taken ("3306"); a port of another
					// length would be cut or padded with the preceding characters.
					portfinal=eq.substring(indexLen-4,indexLen);
					break;
				}
			}}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		return portfinal;
		
	}
	/**
	 * Decides from package-manager output whether the MySQL server package is installed; only the
	 * two exact commands built in this class are interpreted, and any other command, an exception
	 * or no matching line gives false.
	 */
	private boolean isMySql(String cmd) {
		boolean isMySqlInstalled=false;
		String returnValue="";
		try{		
			ArrayList output1 = egutil1.getCommandOutputLines(cmd);
			if(output1==null){
				return false;
			}
			if(cmd.equals("rpm -qi mysql-community-server")){
				if(output1!=null && output1.size()>0){
					for(int i=0;i<output1.size();i++){
						String output=(String)output1.get(i);
						// "Name        : mysql-community-server" is reduced to
						// "mysql-community-server", which the mysql test below accepts.
						if(output!=null && output.startsWith("Name")){
							output=output.substring(output.indexOf(":")+1,output.length());
							output=output.trim();
						}
						// rpm reports a missing package as "package mysql-community-server is not
						// installed", which contains both mysql and "is not installed" and returns
						// false at once.
						if((output.contains("mssql")||output.contains("mysql"))&& output.contains("is not installed")){	
							isMySqlInstalled=false;
							return false;
						}
						else if(output.equalsIgnoreCase("package mssql-server is not installed")){
							isMySqlInstalled=false;
						}
						
						else if(output.contains("mysql")){
							isMySqlInstalled=true;
							return true;
						}
					
					}//end of for

				}//end of if command
				
			}//end of outer if
			else if(cmd.equals("dpkg -s mysql-server")){
				if(output1!=null && output1.size()>0){
						for(int i=0;i<output1.size();i++){
							String output=(String)output1.get(i);
							output=output.trim();
							// dpkg -s prints "Status: install ok installed" for an installed
							// package; any other status gives false.
							if(output.indexOf("install ok installed")>-1){
								isMySqlInstalled=true;
								return true;		
							}
						
					}//end of for
				}
			}//end of if command
			
	}//end of try block
	catch(Exception ex) {
		System.out.println("[MYSQLDiscovery] exception ex is "+ex);
		ex.printStackTrace();
}   //end of catch block
		return isMySqlInstalled;
	}	
	
    /**
     * Returns the last non-null line of the first output list from the command, or "" if there is
     * none; an exception prints its trace and exits the JVM with -1.
     */
    private String getOsName(String cmd) {
		String str="";
		ArrayList al_output=null;
		try {
			al_output = egutil1.getExecOutputLines(cmd);
			if(al_output!=null && al_output.size()>0){
				ArrayList al=(ArrayList)al_output.get(0);
				if(al!=null){
					for(int i=0;i<al.size();i++){
						String strSize=(String)al.get(i);
						if(strSize!=null){
							str=strSize;
							}
					}
				}
			}
					
		}
		catch (Exception e) {
			System.out.println("[MYSQLDiscovery] getOsName exception occured "+e);
			e.printStackTrace();
			System.exit(-1);
		}
		return str;
	}
	
	/**
	 * Finds a running MySQL Windows service, reads its defaults file and returns a discovery line
	 * with the port from that file, using hostIp as both host name and IP. It returns "" when no
	 * started service name contains MySQL.
	 */
	private String getmysqlinwindowsOs(){
		String returnVal="";
		ArrayList output4=null;
		String servicename="";
		String filecontents="";
		boolean mysqlRunning=false;
		// getExecOutputLines is treated as returning a list whose first element is the list of
		// stdout lines; the checks below cast it that way.
		String windowsMysqlCmd="cmd /C wmic service where started=true get name"+"|"+"findstr "+"MySQL";
		output4 = egutil1.getExecOutputLines(windowsMysqlCmd);
		System.out.println("[MYSQLDiscovery] mysqlrunning is "+output4);
		// The service counts as running only if the first output list has at least one line.
		if(output4!=null && output4.size()>0 && ((ArrayList)output4.get(0)).size()>0){
			mysqlRunning=true;
		}
		if(!mysqlRunning){
			return returnVal;
		}
		windowsMysqlCmd="cmd /C wmic service where started=true get pathname"+"|"+"findstr "+"MySQL";
		output4 = egutil1.getExecOutputLines(windowsMysqlCmd);
		System.out.println("[MYSQLDiscovery] mysqlPath is "+output4);
		if(output4!=null && output4.size()>0){
			 filecontents=null;
			ArrayList al1=(ArrayList)output4.get(0);
			if(al1!=null){
				for(int i=0;i<al1.size();i++){
					filecontents=(String)al1.get(i);
					String prop="--defaults-file=";
					// For a path such as ... --defaults-file="C:\ProgramData\MySQL\my.ini"
					// MySQL80, the text after the option and its quote, up to the next quote,
					// gives C:\ProgramData\MySQL\my.ini.
					int indexofVal1=filecontents.indexOf(prop);
					if(indexofVal1>-1){
						// skip the opening quote of the path as well
						filecontents=filecontents.substring(indexofVal1+prop.length()+1);
						int indexofIf=filecontents.indexOf("\"");
						if(indexofIf>-1){
						filecontents=filecontents.substring(0,indexofIf);
						break;
						}
					}
				}
			}
		// The file is searched for "port="; if no service line held --defaults-file, filecontents
		// is the last path line read and that line is passed to type instead.
		windowsMysqlCmd="cmd /C type \""+filecontents+"\"|findstr port=";
		output4=egutil1.getExecOutputLines(windowsMysqlCmd);
		if(output4!=null && output4.size()>0){
		    al1=(ArrayList)output4.get(0);
			if(al1!=null){
				for(int i=0;i<al1.size();i++){
					String fileContent=(String)al1.get(i);
					// Each line is kept as it is until one starting with "port=" is found; then
					// only its value, e.g. 3306 from "port=3306", is used. If no line starts with
					// "port=", the last line read stays as the port.
					servicename=fileContent;
					if(fileContent.startsWith("port=")){
						servicename=fileContent.substring(fileContent.indexOf("=")+1);
						break;
				}
			}
			}
		}
		}
		if(servicename!=null && servicename.length()>0){
		returnVal = "MySql_server:" + hostIp + ":"
                +servicename+ "=" + "MySql_server"
                + "," + hostIp + "," + hostIp +
                "," + servicename +
                ",no";
		}
		return returnVal;
    }

	/**
	 * Returns whether the probe for ip:portNo finishes with a positive status within timeOut
	 * milliseconds. The sleeps double and are capped at the time left: with timeOut 250 they run
	 * 5, 10, 20, 40, 80 and then 95, so the total reaches 250. The probe is then interrupted and
	 * false returned.
	 */
	public boolean doesSocketExist(String ip, int portNo) {
		ph = new HelperThread(ip, portNo, timeOut);
		long temp = 0;
		long sleeptime = 5;
		long difference = 0;
		do {
			suspendForPeriod(sleeptime);
			// A finished probe returns its own status at once, even when that status is false.
			if (ph.done)
				return ph.status;
			temp =  temp + sleeptime;
			// A timeOut of zero or less times out after the first 5 ms sleep.
			if (temp >=  timeOut) {
				ph.interrupt();
				Thread.currentThread();
				Thread.yield();
				ph = null;
				return false;
			} else {
				sleeptime = 2 * sleeptime;
			}
			// Trimming the next sleep to the time left keeps the total wait from going past
			// timeOut.
			difference = timeOut - temp;
			if (difference < sleeptime) {
				sleeptime = difference;
			}
		} while (sleeptime > 0);
		ph.interrupt();
		Thread.currentThread();
		Thread.yield();
		ph = null;
		return false;
	}


 	/**
 	 * An interrupted sleep is only printed, so the caller's wait ends early but the timing loop
 	 * carries on.
 	 */
 	private void suspendForPeriod(long sleeptime) {
		try {
			Thread.sleep(sleeptime);
		} catch(Exception e) {
                    e.printStackTrace();
                }
	}
}
