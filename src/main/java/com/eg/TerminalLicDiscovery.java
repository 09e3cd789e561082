/*
 * Builds a list of discovered server entries for one host. Each entry has the form
 * name=serverType,hostIp,hostName,portNo,isPassive, and a format header comes first. startTest
 * parses a fixed-order argument string and then takes one of two paths. It either probes the given
 * ports with PortDiscovery, or, when called from agent discovery, reads the installed Windows
 * features and running services through getServiceType and isWindowsServiceRunning to decide the
 * server type. Because lastRuntime is static, the agent path runs at most once per five minutes
 * per JVM, and it can add further entries from AgentDiscoveryHelper.
 */
package com.eg;

import com.zenrero.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TerminalLicDiscovery {
    /**
     * Ports to probe, filled by startTest from the -port value, one element per colon-separated
     * number.
     */
    int[] portNos;
	//makes sure the agent discovery runs at most once every 5 mins
    public static long lastRuntime = 0;
    /**
     * Overwritten in startTest just before the five-minute comparison, so the value set at
     * construction is not what that check uses.
     */
    public long currentRuntime = System.currentTimeMillis();
	public static ArrayList prev_list = new ArrayList();
    String hostName,hostIp,serverType;
    String[] output;
	int timeOut;
	EgUtilities egu = EgUtilities.createInstance();
    /**
     * Runs a single port probe with a hardcoded argument string and prints each returned line.
     */
    public static void main(String[] args) {
		TerminalLicDiscovery go= new TerminalLicDiscovery();
        String argString = "-timeout 2000 -server Atg_server -hostIp 192.168.10.28 -hostName mf -port 1494";
        String[] result = go.startTest(argString);
        for (int k = 0;k<result.length;k++){
			System.out.println(result[k]);
		}
    }
	/**
	 * Arguments must come in exactly this order, each followed by one value: -timeout, -server,
	 * -hostIp, -hostName, -port, then optionally -fromAgentDiscovery, -isPortBased,
	 * -isNonPortBased and -isDependencyBased. A wrong flag prints a message and returns null, and
	 * a missing token makes the tokenizer throw NoSuchElementException.
	 */
	public String[] startTest(String argString) {
		String fromAgentDiscovery = "false";
		String isPortBased = "false";
		String isNonPortBased = "false";
		String isDependencyBased = "false";
		String hostName;
		StringTokenizer st = new StringTokenizer(argString," ");
		boolean portDiscovery = true;
		// Counted before any token is consumed, so it holds the full argument count used in the
		// optional-flag check below.
		int tokenCount = st.countTokens();
		if(st.nextToken().equals("-timeout"))
			timeOut = Integer.parseInt(st.nextToken());
		else{
			System.out.println("please pass the proper argument");
			return null;
		}
		if(st.nextToken().equals("-server"))
		    serverType = new String(st.nextToken());
		else{
			System.out.println("please pass the proper argument");
			return null;
		}
		if(new String(st.nextToken()).equals("-hostIp"))
			hostIp = new String(st.nextToken());
		else{
			System.out.println("please pass the proper argument");
			return null;
		}
		if(new String(st.nextToken()).equals("-hostName"))
			hostName = new String(st.nextToken());
		else{
			System.out.println("please pass the proper argument");
			return null;
		}
		if(new String(st.nextToken()).equals("-port")){
			String portTokens = st.nextToken();
		// A port value of NULL, in any case, returns only a header without the isPassive field and
		// skips all probing.
		if(portTokens.equalsIgnoreCase("NULL")){
			output = new String[1];
			output[0] = "Format:name=serverType,hostIp,hostName,portNo";
			return output;
		}
		// Colon-separated ports such as 1494:2598 become {1494, 2598}, and a single value gives a
		// one-element array. A non-numeric part throws NumberFormatException.
		if(portTokens.indexOf(":")!=-1){
			StringTokenizer st1 = new StringTokenizer(portTokens,":");
			int tokens = st1.countTokens();
			portNos = new int[tokens];
			int l =0;
			while(l<tokens){
				portNos[l] = Integer.parseInt(st1.nextToken().trim());
				l++;
		 }
		}else{
			portNos = new int[1];
			portNos[0] = Integer.parseInt(portTokens.trim());
		}
		}
		else{
			System.out.println("please pass the proper argument");
			return null;
		}	
		// The five required flags take ten tokens, so more than twelve tokens means the optional
		// pairs are present, and then all four must follow in order.
		if(st.hasMoreTokens() && tokenCount>12){
			if(new String(st.nextToken()).equals("-fromAgentDiscovery"))
				fromAgentDiscovery = new String(st.nextToken());
			else{
				System.out.println("please pass the proper argument");
				return null;
			}
			if(new String(st.nextToken()).equals("-isPortBased"))
				isPortBased = new String(st.nextToken());
			else{
				System.out.println("please pass the proper argument");
				return null;
			}
			if(new String(st.nextToken()).equals("-isNonPortBased"))
				isNonPortBased = new String(st.nextToken());
			else{
				System.out.println("please pass the proper argument");
				return null;
			}
			if(new String(st.nextToken()).equals("-isDependencyBased"))
				isDependencyBased = new String(st.nextToken());
			else{
				System.out.println("please pass the proper argument");
				return null;
			}

		}
		// When called from agent discovery, port probing is skipped and detection relies on the
		// local machine instead.
		if(fromAgentDiscovery!=null && fromAgentDiscovery.equals("true")){
			portDiscovery = false;
		}
		ArrayList foundList = new ArrayList();
		foundList.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
		int[] portwithoutFallback = {1494,2598};
		if(portDiscovery){
		
		PortDiscovery pd = new PortDiscovery();
		
		
		// Each port that accepts a socket connection on hostIp adds one entry; for example, server
		// Atg_server, host mf and port 1494 give
		// Atg_server:mf:1494=Atg_server,<hostIp>,mf,1494,no.
		portLoop:
		for (int i = 0; i < portNos.length; i++) {
			
			if (hostIp != null && pd.doesSocketExist(hostIp, portNos[i])) {
				// This check runs before the entry is added, so an open 1494 or 2598 leaves out
				// the current port and every later one.
				if(serverType.equalsIgnoreCase("Terminal_server")){
					
					for (int k = 0; k < portwithoutFallback.length; k++) {
						boolean isAvailable = false;
						isAvailable = pd.doesSocketExist(hostIp, portwithoutFallback[k]);
						// an open ICA/session-reliability port stops the whole port scan
						if(isAvailable){
							break portLoop;
						}
					}
				}
			
				// A VMWareView_RDS entry also needs port 22443 or 4172 to be open, besides the
				// probed port.
				if(serverType.equalsIgnoreCase("VMWareView_RDS")){
					if(pd.doesSocketExist(hostIp, 22443) || pd.doesSocketExist(hostIp, 4172)){
						foundList.add(serverType + ":" + hostName + ":" + portNos[i]+ "=" + serverType + "," + hostIp + "," + hostName + "," + portNos[i] + "," +"no");
					}
				}else{
					foundList.add(serverType + ":" + hostName + ":" + portNos[i]+ "=" + serverType + "," + hostIp + "," + hostName + "," + portNos[i] + "," +"no");
				}
			}
		}
		}
		
		if(fromAgentDiscovery!=null && fromAgentDiscovery.equals("true")){
		currentRuntime = System.currentTimeMillis();
		// Compares the elapsed milliseconds with 5*60*1000, which is 300000 ms or five minutes.
		if((currentRuntime - lastRuntime) > (5*60*1000)){
			String os = System.getProperty("os.name").toLowerCase();
		// Feature and service checks run only on Windows, but lastRuntime is still updated on
		// other systems.
		if(os!=null && (os.indexOf("win")>=0 || os.startsWith("microsoft") || os.startsWith("win"))){
			boolean isRDSHost = false;
			boolean isTermLicense = false;
			boolean checkCitrix = false;
			String featureListCommand = "Import-module servermanager; Get-WindowsFeature|where-object{$_.Installed -eq $True}|format-list DisplayName";
			// The helper's result is used as a list whose first element holds the output lines;
			// fewer than two elements means no features are read.
			ArrayList featureA = egu.getExecOutputLinesForPSCommand(featureListCommand, "Get-WindowsFeature", 60L);
			
			if(featureA!=null && featureA.size()>=2){
				ArrayList featureLines = (ArrayList) featureA.get(0);
				if (featureLines != null){
					for (int offset = 0; offset < featureLines.size(); offset++) {
						String name = (String) featureLines.get(offset);
						if (name != null && name.indexOf(":")>=0) {
							// Lines from format-list look like DisplayName : Remote Desktop
							// Licensing, so the text after the first colon is trimmed and compared
							// ignoring case.
							String buffer = name.substring(name.indexOf(":")+1).trim();							
							if(buffer!=null && buffer.length()>0){
							if(buffer.equalsIgnoreCase("Remote Desktop Session Host")){
								isRDSHost = true;
							}
							if(buffer.equalsIgnoreCase("Remote Desktop Licensing")){
								isTermLicense = true;
							}
							}
						}
					}
				}
			
			}
			
			// A licensing role adds an entry on port 135 whether or not the session host role is
			// present.
			if(isTermLicense){
				foundList.add("TerminalLicensing_server" + ":" + hostName + ":" + 135+ "=" + "TerminalLicensing_server" + "," + hostIp + "," + hostName + "," + 135 + "," +"no");
			}
			if(isRDSHost){
				
		
			// On a session host, services decide the type in priority order: WSNM gives
			// VMWareView_RDS, BrokerAgent gives Citrix_XcXenApp_server, IMAAdvanceSrv gives
			// Citrix_server, and otherwise Terminal_server with an entry on port 3389. Each check
			// reruns the full service discovery.
			if(getServiceType("WSNM")){
				foundList.add("VMWareView_RDS" + ":" + hostName + ":" + 4172+ "=" + "VMWareView_RDS" + "," + hostIp + "," + hostName + "," + 4172 + "," +"no");
				serverType = "VMWareView_RDS";		
			}else{

				checkCitrix = false;
				
				serverType = "Citrix_XcXenApp_server";
				if(getServiceType("BrokerAgent")){
					checkCitrix = true;				
				}else{
					String citrixService = "IMAAdvanceSrv";
					serverType = "Citrix_server";
					if(getServiceType(citrixService)){
						checkCitrix = true;						
					}
				}
				if(!checkCitrix){					
					serverType = "Terminal_server";
					foundList.add("Terminal_server" + ":" + hostName + ":" + 3389+ "=" + "Terminal_server" + "," + hostIp + "," + hostName + "," + 3389 + "," +"no");
				}
			}
			
			// Runs only on session hosts, and the serverType chosen above decides what the helper
			// looks for. A helper entry is appended only when the same string is not already in
			// the list.
			AgentDiscoveryHelper adh = new AgentDiscoveryHelper();
			if(isNonPortBased!=null && (isNonPortBased.equalsIgnoreCase("true")|| isNonPortBased.equalsIgnoreCase("yes"))){
				ArrayList componentList = adh.componentDiscover(serverType,hostName,hostIp);
				if(componentList!=null){
					for(int i=0;i<componentList.size();i++){
						String buf = (String)componentList.get(i);
						if(buf!=null && !foundList.contains(buf)){
							foundList.add(buf);							
						}
					}
				}
			}
			if(isDependencyBased!=null && (isDependencyBased.equalsIgnoreCase("true")|| isDependencyBased.equalsIgnoreCase("yes"))){
				ArrayList dependencyCompArray = adh.discoverDependentComponents(serverType,hostName,hostIp,true);
				if(dependencyCompArray!=null){
					for(int i=0;i<dependencyCompArray.size();i++){
						String buf = (String)dependencyCompArray.get(i);
						if(buf!=null && !foundList.contains(buf)){
							foundList.add(buf);							
						}
					}
				}
			}
		}
	}
		// Set after every run that passed the five-minute check, so another agent call within five
		// minutes skips detection entirely.
		lastRuntime = System.currentTimeMillis();
	}
	}
		String foundArray[] = new String[foundList.size()];
		for(int i=0;i<foundList.size();i++){
			foundArray[i] = (String)foundList.get(i);
		}
		return foundArray;
	}


	/**
	 * Checks whether the given Windows service is running
	 */
	public boolean getServiceType(String serviceName) {
		// Returns false when discovery yields no service states, and otherwise the result of
		// isWindowsServiceRunning. Each call starts a new EgServiceStatesDiscovery run limited to
		// six times EgConfigInfo.msecPerMin.
		boolean foundServer = false;
		EgServiceStatesDiscovery ssd = new EgServiceStatesDiscovery();
		ssd.execute(6L * EgConfigInfo.msecPerMin);
		Hashtable serviceInfo = ssd.getServiceStates();
		if (serviceInfo != null && serviceInfo.size() != 0) {
			return isWindowsServiceRunning(serviceName,serviceInfo);
			
		}
		
		return foundServer;
	}
	/**
	 * Scans every key for a match with sName, ignoring case, and returns true only when that key's
	 * value is running, also ignoring case; blank keys and other states leave false.
	 */
	public boolean isWindowsServiceRunning(String sName,Hashtable serviceInfo){
		boolean flag = false;
		if (serviceInfo != null && serviceInfo.size() != 0) {
			String serviceName = "";
			String serviceAction = "";
			Enumeration serviceNames = serviceInfo.keys();
			while (serviceNames.hasMoreElements()) {
				serviceName = (String) serviceNames.nextElement();
				if (serviceName != null && serviceName.trim().length() > 0) {
					if(serviceName.equalsIgnoreCase(sName)){
						serviceAction = (String) serviceInfo.get(serviceName);
						if(serviceAction!=null && serviceAction.equalsIgnoreCase("running")){
							flag = true;
							break;
						}
					}
				}
			}
		}
		return flag;
	}
}
