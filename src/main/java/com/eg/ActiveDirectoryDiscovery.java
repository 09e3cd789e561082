/*
 * Finds directory servers for a Windows host and returns them as discovery lines of the form
 * "key=serverType,ip,host,port,isPassive", after a leading format header. startTest reads a
 * fixed-order flag string into fields and then takes one of two paths. From agent discovery, it
 * checks through getServiceType and isWindowsServiceRunning whether the local NTDS service is
 * running, and if so adds the local host and the hosts that nltest lists for its domain. Otherwise
 * it runs a PowerShell script and turns each address the script prints into an entry. The static
 * startTime is shared by every instance, so the script runs at most once per five minutes in a
 * JVM.
 */
package com.eg;

import com.zenrero.util.EgUtilities;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ActiveDirectoryDiscovery
{
    /**
     * Holds the time of the last script run in milliseconds; it starts at 0 so the first call
     * passes the five-minute check.
     */
    public static long startTime = 0;
    public static long lastruntime = -1;
    public static long lastmodifiedtime = -1;
    public static Hashtable component_Servicemapping = new Hashtable();
	public static ArrayList prev_list=new ArrayList();
    String hostName;
    String serverType;
    /**
     * Stores host ip address requested for discovery.
     */
    String hostIp;
    /**
     * Stores port numbers to look for while discovery.
     */
    int portNos[];
    String output[];
    HelperThread ph;
	int timeOut;
    EgDateInfo dateInfo = new EgDateInfo();

    public static void main(String args[]) {
        ActiveDirectoryDiscovery adTest = new ActiveDirectoryDiscovery();
        String str[] = adTest.startTest("-timeout 2000 -server Atg_server -hostIp 192.168.10.28 -hostName mf -port 1494");
        for(int i=0; i<str.length; i++) { System.out.println(str[i]); }
    }

    /**
     * Expects -timeout, -server, -hostIp, -hostName and -port, each followed by its value and in
     * that order, optionally followed by the -fromAgentDiscovery, -isPortBased, -isNonPortBased
     * and -isDependencyBased pairs; a flag out of place prints a message and returns null. A
     * returned array of length 1 holds only the header, meaning nothing was found.
     */
    public String[] startTest(String argstring) {
        String fromAgentDiscovery = "false";
        String isPortBased ="false";
        String isNonPortBased = "false";
        String isDependencyBased = "false";
        int runPowerShellDiscovery = 1;

		// The lowercased OS name must contain "win", so "windows server" passes and "linux"
		// returns null.
		String osName = System.getProperty("os.name");
		osName = osName.toLowerCase();
		if ((osName != null) && (osName.indexOf("win") < 0) && (!osName.startsWith("microsoft")) && (!osName.startsWith("win"))) {
			return null;
		}

        StringTokenizer st = new StringTokenizer(argstring, " ");
        int tokenCount = st.countTokens();
        String token = st.nextToken();
        if(token.equals("-timeout")) {
            timeOut = Integer.parseInt(st.nextToken());
        } else {
            System.out.println("please pass the proper argument");
            return null;
        }

        token = st.nextToken();
        if(token.equals("-server")) {
            serverType = new String(st.nextToken());
        } else {
            System.out.println("please pass the proper argument");
            return null;
        }

        token = new String(st.nextToken());
        if(token.equals("-hostIp")) {
            hostIp = new String(st.nextToken());
        } else {
            System.out.println("please pass the proper argument");
            return null;
        }

        token = new String(st.nextToken());
        if(token.equals("-hostName")) {
            // the host name value is consumed but not used
            st.nextToken();
        } else {
            System.out.println("please pass the proper argument");
            return null;
        }

        token = new String(st.nextToken());
        String strPortNos;
        if(token.equals("-port")) {
            strPortNos = st.nextToken();
            // A port of NULL, in any case, returns only the four-field header, without the
            // isPassive field that real results carry.
            if(strPortNos.equalsIgnoreCase("NULL")) {
                output = new String[1];
                output[0] = "Format:name=serverType,hostIp,hostName,portNo";
                return output;
            }
            // Colon-separated ports become one int each, so "389:636" gives {389, 636}.
            if(strPortNos.indexOf(":") != -1) {
                StringTokenizer st_port = new StringTokenizer(strPortNos, ":");
                int i=0;
                int numOfPorts = st_port.countTokens();
                portNos = new int[numOfPorts];
                while(st_port.hasMoreTokens()) {
                    portNos[i] = Integer.parseInt((st_port.nextToken()).trim());
                    i++;
                }
            } else {
                portNos = new int[1];
                portNos[0] = Integer.parseInt(strPortNos.trim());
            }
        } else {
            System.out.println("please pass the proper argument");
            return null;
        }

        // The optional pairs are read only when more than 12 tokens were supplied, beyond the 10
        // used by the five mandatory flag/value pairs.
        if(st.hasMoreTokens() && (tokenCount > 12)) {
            token = new String(st.nextToken());
            if(token.equals("-fromAgentDiscovery")) {
                fromAgentDiscovery = new String(st.nextToken());
            } else {
                System.out.println("please pass the proper argument");
                return null;
            }

            token = new String(st.nextToken());
            if(token.equals("-isPortBased")) {
                isPortBased = new String(st.nextToken());
            } else {
                System.out.println("please pass the proper argument");
                return null;
            }

            token = new String(st.nextToken());
            if(token.equals("-isNonPortBased")) {
                isNonPortBased = new String(st.nextToken());
            } else {
                System.out.println("please pass the proper argument");
                return null;
            }

            token = new String(st.nextToken());
            if(token.equals("-isDependencyBased")) {
                isDependencyBased = new String(st.nextToken());
            } else {
                System.out.println("please pass the proper argument");
                return null;
            }
        }

        ArrayList list = new ArrayList();
        list.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");

		int lhdn = 0;
		// The comparison is case-sensitive, so only "true" or "yes" selects the agent path, which
		// also turns off the script path for this call.
		if ((fromAgentDiscovery != null) && (fromAgentDiscovery.equals("true") || fromAgentDiscovery.equals("yes"))) {
			runPowerShellDiscovery = 0;
			String LDAPport = "389";
			boolean isAvailabe = getServiceType("NTDS");
			if (isAvailabe) {
				String key = serverType+":"+hostIp+":"+LDAPport;
				String value = key+"="+serverType+","+hostIp+","+hostIp+","+LDAPport+",no";
				list.add(value);
				String dotDelimitedDomainName = "";
				String machineCanonicalName = "";
				String machineIpAddress = "";
				try {
					dotDelimitedDomainName = InetAddress.getLocalHost().getHostName();
					InetAddress localMachine = InetAddress.getLocalHost();
					machineIpAddress = localMachine.getHostAddress();
					machineCanonicalName = localMachine.getCanonicalHostName();
				} catch (Exception exe) { exe.printStackTrace(); }

				// Any exception here, including one from the address parsing, is printed, and the
				// entries added before it are kept.
				try {
					boolean machineCanonicalNameCoulNotBeResolved = false;
					machineIpAddress = machineIpAddress.trim();
					int firstDotPos = machineIpAddress.indexOf(".");
					String partialFqdnPattern = machineIpAddress.substring(0,firstDotPos);
					// The canonical name counts as unresolved when it equals the address, starts
					// with the address's text before the first dot (such as "192"), or equals the
					// short name; in those cases nltest is not run.
					if (machineCanonicalName.equals(machineIpAddress) || machineCanonicalName.startsWith(partialFqdnPattern)) {
						machineCanonicalNameCoulNotBeResolved = true;
					} else if (machineCanonicalName.equalsIgnoreCase(dotDelimitedDomainName)) {
						machineCanonicalNameCoulNotBeResolved = true;
					}

					int nameLength = dotDelimitedDomainName.length();
					if (machineCanonicalNameCoulNotBeResolved == false) {
						String tempString = "";
						// The domain is whatever follows the short name and its dot: "dc1" (length
						// 3) and "dc1.corp.example" give substring(4) = "corp.example". The length
						// check ensures something remains after that dot.
						if ((nameLength > 0) && (machineCanonicalName != null) && (machineCanonicalName.equals("") == false) && (machineCanonicalName.length() > nameLength+1)) {
							tempString = machineCanonicalName.substring(nameLength+1);
						}
						if ((tempString != null) && tempString.equals("") == false) {
							String command = "nltest /dclist:";
							command += tempString;
							ArrayList commandOutputLines = EgUtilities.createInstance().getCommandOutputLines(command);				
							if ((commandOutputLines != null) && commandOutputLines.size() > 0) {
								int lineCount = commandOutputLines.size();
								for (int i=0; i<lineCount; i++) {
									String line = (String)commandOutputLines.get(i);
									// Only output lines that contain "Site:" and have at least two
									// tokens are used, and the first token is taken as a host
									// name.
									if ((line != null) && line.length() != 0 && (line.indexOf("Site:") >= 0)) {
										StringTokenizer lineST = new StringTokenizer(line);
										if (lineST.countTokens() >= 2) {
											String hostName = lineST.nextToken();
											if (hostName != null) {
												// When the name gives no usable address (null, empty
												// or "-"), the name itself goes into the entry.
												String hostIpLocal = IPV6Helper.getValidIPForHostName(hostName);
												if ((hostIpLocal == null) || (hostIpLocal.length() == 0) || (hostIpLocal.equalsIgnoreCase("-"))) {
													hostIpLocal = hostName;
												}
												key = serverType+":"+hostIpLocal+":"+LDAPport;
												value = key+"="+serverType+","+hostIpLocal+","+hostIpLocal+","+LDAPport+",no";
												list.add(value);
											}
										}
									}
								}
							}
						}
					} 
				} catch (Exception exeIgnored) { exeIgnored.printStackTrace(); }
			} 
		}

		if (runPowerShellDiscovery != 0) {
			long currentTime = System.currentTimeMillis();
			long timeDiff = (currentTime - this.startTime);
			// Updating startTime before the script runs means a slow or failed run still holds off
			// the next run for five minutes. A call made within that window adds no script
			// entries.
			if (timeDiff > (5*60*1000)) {	// 5 minutes
				this.startTime = currentTime;
				AgentDiscoveryHelper adh = new AgentDiscoveryHelper();
				String LDAPport = "389";
				String powerShellCommand = EgInstallInfo.getInstallDir()+"/lib/ADDiscovery.ps1";
				String fileName = EgInstallInfo.getInstallDir()+"/manager/config/eg_tests.ini";
				IniFile iniFile = new IniFile(fileName);
				// A UsedSignedPSScripts value of "true" or "yes" (any case) under AGENT_SETTINGS
				// selects the signed copy of the script.
				String runSignedScript = iniFile.getValue("AGENT_SETTINGS", "UsedSignedPSScripts");
				if (runSignedScript.equalsIgnoreCase("true") || runSignedScript.equalsIgnoreCase("yes")) {
					powerShellCommand = EgInstallInfo.getInstallDir()+"/bin/PSSignedScripts/lib/ADDiscovery.ps1";
				}
				ArrayList commandOutputLines = EgUtilities.createInstance().getExecOutputLinesForPSCommand(powerShellCommand);
				if ((commandOutputLines != null) && (commandOutputLines.size() >= 2)) {
					ArrayList lines = (ArrayList)commandOutputLines.get(0);
					int lineCount = lines.size();
					for (int i=0; i<lineCount; i++) {
						String line = (String)lines.get(i);
						// A usable line is "key=addresses" with the "=" after the first character;
						// the addresses are split by the separator that getIpSeparater picks.
						if ((line != null) && line.length() != 0 && (line.indexOf("=") > 0)) {
							int delimiter = line.indexOf("=");
							String key = line.substring(0, delimiter);
							String value = line.substring(delimiter+1);
							value = value.trim();
							String ipSeparater = adh.getIpSeparater(value);
							StringTokenizer lineST = new StringTokenizer(value, ipSeparater);
							while (lineST.hasMoreTokens()) {
								String token1 = lineST.nextToken();
								adh.addToIpHostTable(token1.trim(), key.trim());
								String AD_Key = "ActiveDirectory_server"+":"+token1.trim()+":"+LDAPport;
								String AD_Value = AD_Key+"="+"ActiveDirectory_server"+","+token1.trim()+","+token1.trim()+","+LDAPport+",no";
								list.add(AD_Value);
							}
						} 
					} 
				}
			}
		}

        String output[] = new String[list.size()];
        int i=0;
        while(i < list.size()) {
            output[i] = (String)list.get(i);
            i++;
        }
        return output;
	}

    /**
     * Returns false when not on Windows or when no service states come back. Otherwise a fresh
     * EgServiceStatesDiscovery is given six times EgConfigInfo.msecPerMin to gather the states.
     */
    public boolean getServiceType(String serviceName) {

		boolean isRunning = false;
		String osName = System.getProperty("os.name");
		osName = osName.toLowerCase();
		if ((osName != null) && (osName.indexOf("win") < 0) && (!osName.startsWith("microsoft")) && (!osName.startsWith("win"))) {
			return isRunning;
		}
		EgServiceStatesDiscovery EgSSD = new EgServiceStatesDiscovery();
		long execMSecs = 6 * EgConfigInfo.msecPerMin;
		EgSSD.execute(execMSecs);
		Hashtable serviceStatesLocal = EgSSD.getServiceStates();
		if ((serviceStatesLocal == null) || (serviceStatesLocal.size() == 0)) {
			return isRunning;
		}
		isRunning = isWindowsServiceRunning (serviceName, serviceStatesLocal);
		return isRunning;
	}


    /**
     * Compares the name with each non-blank key, ignoring case, and returns true at the first
     * match whose state is "running" in any case. A null or empty table gives false, as does
     * having no running match.
     */
    public boolean isWindowsServiceRunning(String serviceName, Hashtable serviceStatesLocal) {

		boolean isRunning = false;

		if ((serviceStatesLocal == null) || (serviceStatesLocal.size() == 0)) {
			return isRunning;
		}

		String tempStr = "";
		String key = "";
		String value = "";
		Enumeration enumer = serviceStatesLocal.keys();
		while (enumer.hasMoreElements()) {
			key = (String)enumer.nextElement();
			if ((key != null) && (key.trim().length() != 0)) {
				if (key.equalsIgnoreCase(serviceName)) {
					value = (String)serviceStatesLocal.get(key);
					if ((value != null) && (value.equalsIgnoreCase("running"))) {
						isRunning = true;
						break;
					}
				}
			}
		}
		return isRunning;
	}
}
