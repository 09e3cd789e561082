/*
 * Discovers which components run on a host by parsing a fixed-order flag string and, when agent
 * discovery is requested, matching the server type against Windows service mappings read from
 * eg_agentTests.ini. startTest drives the work: it fills instance fields from the flags, reloads
 * the static mapping table only when the ini file's modification time advances, checks service
 * states through getServiceType and isWindowsServiceRunning, then appends non-port and
 * dependency-based results from AgentDiscoveryHelper. On success the returned array starts with a
 * Format header line. doesSocketExist and suspendForPeriod form a separate timed probe that polls
 * a HelperThread until it finishes or timeOut elapses.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ServiceBaseDiscovery {

	public static long lastruntime = -1;
	/**
	 * Modification time of eg_agentTests.ini at the last reload; starting at -1 means the first
	 * agent-discovery call always attempts a load, since a real modification time or the 0 for a
	 * missing file is larger.
	 */
	public static long lastmodifiedtime = -1;
	/**
	 * Shared by every instance: maps a trimmed component type to a three-element list of
	 * service-name list, port string and Boolean all-required flag. Entries are overwritten on
	 * reload but never removed.
	 */
	public static Hashtable component_Servicemapping = new Hashtable();
	public static ArrayList prev_list = new ArrayList();

	String hostName;
	String serverType;
	String hostIp;
	int[] portNos;
	String[] output;
	HelperThread ph;

	/**
	 * Milliseconds taken from the -timeout flag; it bounds the total wait in doesSocketExist.
	 */
	int timeOut;
	EgDateInfo dateInfo = new EgDateInfo();
	private int IMAport = 2512;

	public static void main(String[] args){
		// Sample run with only the twelve required tokens, so agent discovery stays off and the
		// printed result is just the header line.
		String argument = "-timeout 2000 -server Atg_server -hostIp 192.168.10.28 -hostName mf -port 1494";
		ServiceBaseDiscovery baseDiscovery = new ServiceBaseDiscovery(); 
		String[] components = 	baseDiscovery.startTest(argument);
		for(int i=0;i<components.length;i++){
			System.out.println(components[i]);
		}
	}

	/**
	 * Tokens must appear in exactly this order; a misplaced flag prints a message and returns
	 * null, a missing token throws NoSuchElementException from StringTokenizer, and a non-numeric
	 * timeout or port throws NumberFormatException.
	 */
	public String[] startTest(String argument) {
		String agentDiscovery = "false";
		String portCONtext = "false";
		String nonportCONtext = "false";
		String depCONtext = "false";
		int i = 1;


		StringTokenizer st = new StringTokenizer(argument, " ");
		int totalTokens = st.countTokens();

		if (!st.nextToken().equals("-timeout")) {
			System.out.println("please pass the proper argument");
			return null;
		}

		timeOut = Integer.parseInt(st.nextToken());

		if (!st.nextToken().equals("-server")) {
			System.out.println("please pass the proper argument");
			return null;
		}

		serverType = new String(st.nextToken());
		if (!new String(st.nextToken()).equals("-hostIp")) {
			System.out.println("please pass the proper argument");
			return null;
		}

		hostIp = new String(st.nextToken());

		if (!new String(st.nextToken()).equals("-hostName")) {
			System.out.println("please pass the proper argument");
			return null;
		}

		// This local hides the hostName field; the output lines built below use this local value.
		String hostName = new String(st.nextToken());

		if (!new String(st.nextToken()).equals("-port")) {
			System.out.println("please pass the proper argument");
			return null;
		}
		// port numbers
		String portNumbers = st.nextToken();

		// A port of NULL short-circuits with a header-only result that lacks the isPassive column.
		if (portNumbers.equalsIgnoreCase("NULL")){
				output = new String[1];
				output[0] = "Format:name=serverType,hostIp,hostName,portNo";
				return output;
		}
		// Ports may be colon-separated, e.g. 80:443 gives portNos {80, 443}.
		if (portNumbers.indexOf(":") != -1) {
			StringTokenizer st2 = new StringTokenizer(portNumbers, ":");
			int numPorts = st2.countTokens();
			portNos = new int[numPorts];
			for (int nPort = 0; nPort < numPorts; nPort++) {
				portNos[nPort] = Integer.parseInt(st2.nextToken().trim());
			}

		} else {
			portNos = new int[1];
			portNos[0] = Integer.parseInt(portNumbers.trim());
		}

		// optional values, so check for hasmoretokens
		if (st.hasMoreTokens() && totalTokens > 12) {
			// The required part is exactly twelve tokens, so this block is read only when more
			// follow, and then all eight optional tokens must be present in this order.
			if (!new String(st.nextToken()).equals("-fromAgentDiscovery")) {
				System.out.println("please pass the proper argument");
				return null;
			}
			agentDiscovery = new String(st.nextToken());

			if (!new String(st.nextToken()).equals("-isPortBased")) {
				System.out.println("please pass the proper argument");
				return null;
			}

			portCONtext = new String(st.nextToken());

			if (!new String(st.nextToken()).equals("-isNonPortBased")) {
				System.out.println("please pass the proper argument");
				return null;
			}

			nonportCONtext = new String(st.nextToken());

			if (!new String(st.nextToken()).equals("-isDependencyBased")) {
				System.out.println("please pass the proper argument");
				return null;
			}

			depCONtext = new String(st.nextToken());

		}

		if (agentDiscovery != null && agentDiscovery.equals("true")) {
			int discoverycount = 0;
		}

		ArrayList itemlist = new ArrayList();
		// Header entry; itemlist.size() > 1 later means at least one component was found.
		itemlist.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
		int discounter = 0;
		int agentcounter = 0;
		int discover = 0;
		if (null != agentDiscovery && agentDiscovery.equals("true")) {
			File aconfigfile = new File(EgInstallInfo.getInstallDir()+ "/agent/config/eg_agentTests.ini");
			long currmodifiedtime=aconfigfile.lastModified();
			// reload the service mapping only if the file changed since the last load
			if((currmodifiedtime-lastmodifiedtime) > 0){
				// Each variable name is a component type and its value has the form services -port
				// P, e.g. A:B -port 80 yields services [A, B], port 80 and all-required true.
				IniFile autoDiscoveryIni = new IniFile(EgInstallInfo.getInstallDir()
						+ "/agent/config/eg_agentTests.ini");
				String[] sections = autoDiscoveryIni.getVariables("COMPONENTS_WINDOWS_SERVICE_MAPPING");
				if(null != sections && sections.length > 0) {
					for (int sec = 0; sec < sections.length; sec++) {
						ArrayList srvlist = new ArrayList();
						String nxtSectionName = sections[sec];
						String value = autoDiscoveryIni.getValue("COMPONENTS_WINDOWS_SERVICE_MAPPING", nxtSectionName);
						if(null != value && value.length() > 0){
							boolean isall =false;
							String servicenames = null;
							String port = null;
							servicenames = value.substring(0,value.indexOf("-port")).trim();
							port = value.substring(value.indexOf("-port")+5).trim();
							ArrayList allServicelist = new ArrayList();
							// ':' separated services must all run, ',' separated need any one
							if(servicenames.indexOf(":")>=0){
								isall=true;
								StringTokenizer atk = new StringTokenizer(servicenames,":");
								while(atk.hasMoreTokens()){
									allServicelist.add(atk.nextToken());
								}
							}else if(servicenames.indexOf(",")>=0){
								StringTokenizer atk = new StringTokenizer(servicenames,",");
								while(atk.hasMoreTokens()){
									allServicelist.add(atk.nextToken());
								}

							}else{
								allServicelist.add(servicenames);
							}

							srvlist.add(allServicelist);
							srvlist.add(new String(port));
							srvlist.add(new Boolean(isall));
							component_Servicemapping.put(nxtSectionName.trim(),srvlist);
						}

					}
					// Updated only when the section has entries, so an empty or missing section is
					// re-read on the next call.
					lastmodifiedtime = currmodifiedtime;
				}
			}

			if(null != component_Servicemapping && component_Servicemapping.size() > 0 ){
				// The server type must match a mapping name exactly, since keys were stored
				// trimmed and looked up as given.
				ArrayList srv_port = (ArrayList)component_Servicemapping.get(serverType);
				if(null != srv_port && srv_port.size() ==3){
					ArrayList servicelist=(ArrayList)srv_port.get(0);
					String port = (String)srv_port.get(1);
					boolean all = (Boolean)srv_port.get(2);
					boolean available=false;
					// All-required mode stops at the first service that is not running; any-one
					// mode stops at the first running service. Each check calls getServiceType,
					// which takes a new service-state snapshot every time.
					if(all){
						available = true;
						for(int svriter=0;svriter < servicelist.size();svriter++){
							available = getServiceType(((String)servicelist.get(svriter)).trim());
							if(!available) break;
						}
						if(available){ // add to list
							itemlist.add(serverType+":"+hostName+":"+port+"="+serverType+","+hostIp+","+hostName+","+port+",no");
						}
					}else{
						for(int svriter=0;svriter < servicelist.size();svriter++){
							available = getServiceType(((String)servicelist.get(svriter)).trim());
							if(available) break;
						}
						if(available){ // add to list
							itemlist.add(serverType+":"+hostName+":"+port+"="+serverType+","+hostIp+","+hostName+","+port+",no");
						}
					}
				}
			}

		}// Over-all Agent Discovery Over.
		// Non-port and dependency discovery run only after the service mapping produced a
		// component; lines already in the list are skipped.
		if(null != agentDiscovery && agentDiscovery.equals("true") && itemlist.size() > 1){
			// Non-port Disovery Based components will be done here.
			if(null != nonportCONtext && nonportCONtext.equals("true")){
				ArrayList nonPortComp =  new AgentDiscoveryHelper().componentDiscover(serverType, hostName, hostIp);
				if(null != nonPortComp && nonPortComp.size() > 0){
					for(int comp=0;comp<nonPortComp.size();comp++){
						String comptdetails = (String)nonPortComp.get(comp);
						if(!itemlist.contains(comptdetails)) itemlist.add(comptdetails);
					}
				}
			}
			if(null != depCONtext && depCONtext.equals("true") && itemlist.size() > 1){
				// Services Dependency Based Discovery is done here.
				ArrayList depComps = new AgentDiscoveryHelper().discoverDependentComponents(serverType, hostName, hostIp);
				if(null != depComps && depComps.size() > 0){
					for(int comp=0;comp<depComps.size();comp++){
						String comptdetails = (String)depComps.get(comp);
						if(!itemlist.contains(comptdetails)) itemlist.add(comptdetails);
					}
				}
			}
		}// Agent Discovery Related Component Discovery Over.
		// Returning to Agent after discovery test.
		String[] outpDetails = new String[itemlist.size()];

		for (int complst = 0; complst < itemlist.size(); complst++) {
			outpDetails[complst] =(String) itemlist.get(complst);
		}
		return outpDetails;

	}
	/**
	 * Sleeps 5, 10, 20 ms and so on, doubling each round but clipped to the remaining timeout, and
	 * returns the helper's status as soon as done is set. With timeOut 2000 the waits run 5
	 * through 640 (total 1275), then 725 to reach 2000, after which the helper is interrupted and
	 * false is returned.
	 */
	public boolean doesSocketExist(String host, int portno) {
		ph = new HelperThread(host, portno, timeOut);
		long slpPeriod = 5; // five milli seconds
		long total_sleep_period_spent = 0;
		do {
			suspendForPeriod(slpPeriod); /* does some sleep for milli seconds */
			if (ph.done) {
				/* caught the signal / test result from the helper thread */
				return ph.status;
			}
			/*
			 * to extend the sleep period logarithmically in case if the
			 * helperthread is busy
			 */
			total_sleep_period_spent += slpPeriod;
			if (total_sleep_period_spent >= timeOut) {
				ph.interrupt();
				Thread.currentThread().yield();
				ph = null;
				return false;
			}
			slpPeriod *= 2;
			if ((timeOut - total_sleep_period_spent) < slpPeriod) {
				slpPeriod = (timeOut - total_sleep_period_spent);
			}
		} while (slpPeriod > 0);
		ph.interrupt();
		Thread.currentThread().yield();
		ph = null;
		return false;
	}

	/**
	 * Sleeps until the eG UTC clock reaches start plus period, re-sleeping the remainder after an
	 * early wake or an interrupt, whose exception is ignored; a zero or negative period returns at
	 * once.
	 */
	private void suspendForPeriod(long period) {
		long startSysTime = dateInfo.egetUTCDate();
		long endSysTime = startSysTime + period;
		while (period > 0) {
			try {
				Thread.currentThread().sleep(period);
			} catch (Exception e) {
				/* ignore */}
			period = endSysTime - dateInfo.egetUTCDate();
		}
	}

	/**
	 * Returns false on any platform whose lowercased os.name lacks win and does not start with
	 * microsoft.
	 */
	public boolean getServiceType(String servicename)
	{
		boolean available=false;

		String os = (System.getProperty("os.name")).toLowerCase();

		if(os != null && os.indexOf("win") < 0 && !os.startsWith("microsoft") && !os.startsWith("win"))
		{
			return false;
		}
		else
		{
			//Check for the service is running or not
			EgServiceStatesDiscovery serviceStatus = new EgServiceStatesDiscovery();
			// Six times EgConfigInfo.msecPerMin is passed to execute before the states are read.
			serviceStatus.execute(6L*EgConfigInfo.msecPerMin);
			Hashtable servicestatus = serviceStatus.getServiceStates();
			if(servicestatus == null || servicestatus.size() == 0)
				return available;

			available = isWindowsServiceRunning(servicename,servicestatus);
			return available;
		}


	}

	/**
	 * Keys are compared ignoring case, which is why the table is scanned rather than looked up; a
	 * match counts only when its value equals running, ignoring case, and blank keys are skipped.
	 */
	public boolean isWindowsServiceRunning(String service,Hashtable servicestatus){

		boolean serviceStatus=false;
		if(servicestatus == null || servicestatus.size() == 0) return serviceStatus;

		String svrAlias="";
		String svrName="";

		for(Enumeration enumerates = servicestatus.keys(); enumerates.hasMoreElements();){

			svrName=(String)enumerates.nextElement();
			if(svrName == null || svrName.trim().length() == 0) continue;
			if(svrName.equalsIgnoreCase(service)){
				svrAlias = (String)servicestatus.get(svrName);
				if(svrAlias != null && svrAlias.equalsIgnoreCase("running")){
					serviceStatus = true;
					break;
				}
			}
		}
		return serviceStatus;
	}
}
