/*
 * Decides whether the host runs the service for the given server type and returns discovery
 * records. startTest parses a fixed-order command line, then picks one of two checks. When
 * -fromAgentDiscovery is true or yes, it looks for a running local service: the Windows service
 * table via getServiceType, or systemctl output on Linux. Otherwise it connects with
 * doesSocketExist to each listed port plus 443. doesSocketExist hands each connection to a
 * HelperThread kept in a field and polls its done and status flags with a growing sleep until the
 * timeout, so calls on one instance must not overlap.
 */
package com.eg;

import com.zenrero.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AppVolumeManagerDiscovery {

	String serverType;
	String hostIp;
	/**
	 * Ports from -port; left unset when -port is NULL, because that path returns before any check
	 * runs.
	 */
	int[] portNos;
	java.lang.String[] output;
	HelperThread helperThread;
	/**
	 * Milliseconds; passed to HelperThread and also used as the polling budget in doesSocketExist.
	 */
	int timeOut;

	public AppVolumeManagerDiscovery() {
	}

	public static void main(String[] args) {
		AppVolumeManagerDiscovery av = new AppVolumeManagerDiscovery();
		String[] list;
		list = av.startTest("-timeout 2000 -server App_Volume_Manager -hostIp 192.168.8.92 -hostName vmappmgr -port 443:3443");
		for (int i = 0; i < list.length; i++) {
			System.out.println(list[i]);
		}

	}
	
	public String[] startTest(String commandLine) {

		// Every record reports this port, whatever ports were actually probed.
		String portStr = "3443";
		StringTokenizer tok;
		String token;
		String fromAgentDiscovery = "false";
		String isPortBased = "false";
		String isNonPortBased = "false";
		String isDependencyBased = "false";
		boolean isPortCheck = true;
		tok = new StringTokenizer(commandLine, " ");

		// Counted before any token is consumed, so the later tokens > 12 test measures the whole
		// command line.
		int tokens = tok.countTokens();
		token = tok.nextToken();

		/** Parsing the command line to get the user entered data. */
		if (token.equals("-timeout")) {
			timeOut = Integer.parseInt(tok.nextToken());
		} else {
			System.out.println("please pass the proper argument");
			return null;
		}

		token = tok.nextToken();
		if (token.equals("-server")) {
			serverType = new String(tok.nextToken());
		} else {
			System.out.println("please pass the proper argument");
			return null;
		}

		token = tok.nextToken();
		if (token.equals("-hostIp")) {
			hostIp = new String(tok.nextToken());
		} else {
			System.out.println("please pass the proper argument");
			return null;
		}

		token = tok.nextToken();
		String vName = "";
		if (token.equals("-hostName")) {
			vName = new String(tok.nextToken());
		} else {
			System.out.println("please pass the proper argument");
			return null;
		}

		token = tok.nextToken();
		if (token.equals("-port")) {
			token = tok.nextToken();
			// A NULL port skips every check and returns only a header, which lacks the isPassive
			// column the other results carry.
			if (token.equalsIgnoreCase("NULL")) {
				output = new String[1];
				output[0] = "Format:name=serverType,hostIp,hostName,portNo";
				return output;
			}

			else if (token.indexOf(":") != -1) {
				// "443:3443" gives {443, 3443}; a non-numeric piece throws NumberFormatException.
				StringTokenizer tok1 = new StringTokenizer(token, ":");
				int tokcnt1 = tok1.countTokens();
				portNos = new int[tokcnt1];
				for (int i = 0; i < tokcnt1; i++) {
					String temp = tok1.nextToken();
					portNos[i] = Integer.parseInt(temp.trim());
				}
			} else {
				portNos = new int[1];
				portNos[0] = Integer.parseInt(token.trim());
			}
		} else {
			System.out.println("please pass the proper argument");
			return null;
		}


		
		// The five base pairs make ten tokens; only when more than twelve are present are the four
		// agent flags read, and then they must appear in this order.
		if (tok.hasMoreTokens() && tokens > 12) {
			
			token = new String(tok.nextToken());
			if (token.equals("-fromAgentDiscovery")) {
				fromAgentDiscovery = new String(tok.nextToken());
			}
			else{
				System.out.println("please pass the proper argument");
				return null;
			}

					
			token = new String(tok.nextToken());
			if (token.equals("-isPortBased")) {
				isPortBased = new String(tok.nextToken());
			}
			else{
				System.out.println("please pass the proper argument");
				return null;
			}
			
			token = new String(tok.nextToken());
			if (token.equals("-isNonPortBased")) {
				isNonPortBased = new String(tok.nextToken());
			}
			else{
				System.out.println("please pass the proper argument");
				return null;
			}
			
			token = new String(tok.nextToken());
			if (token.equals("-isDependencyBased")) {
				isDependencyBased = new String(tok.nextToken());
			}
			else{
				System.out.println("please pass the proper argument");
				return null;
			}
					
		}
		ArrayList serverList = new ArrayList();
		

		serverList.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");

		// Agent mode replaces the port probe entirely, so on an OS that is neither Windows-like
		// nor exactly linux no record is added.
		if (fromAgentDiscovery != null
				&& (fromAgentDiscovery.equals("true") || fromAgentDiscovery
						.equals("yes"))) {
			isPortCheck = false;
			String oSname = System.getProperty("os.name").toLowerCase();
			if (oSname != null) {
				// it is agent based system and not able to use generic port
				// based check and need to check whether end point is reaching
				// from agent to avoiding port check
				if (oSname.startsWith("win")
						|| oSname.startsWith("microsoft")
						|| oSname.indexOf("win") > 0) {
					try {
						// Any exception in this block is swallowed and leaves the list holding
						// only what was already added.
						boolean isHostReachable = getServiceType("svmanager");

						if (isHostReachable) {
							serverList.add(serverType + ":" + hostIp + ":"
									+ portStr + "=" + serverType + "," + hostIp
									+ "," + hostIp + "," + portStr + "," + "no");
							
							// Extra records from AgentDiscoveryHelper follow the host record,
							// giving the order header, host record, then these.
							AgentDiscoveryHelper adh = new AgentDiscoveryHelper();
							ArrayList additionalAgentsList = adh
									.componentDiscover(serverType, vName,
											hostIp);
							if (additionalAgentsList != null
									&& additionalAgentsList.size() > 0) {
								serverList.addAll(additionalAgentsList);
							}
						}
					}

					catch (Exception e) {

					}
				} else if (oSname.equalsIgnoreCase("linux")) {

					try {
						
						
						boolean isHostReachable = false;
						// Lists all service units as text lines; executeCommand returns an empty
						// list when it gets no usable output.
						ArrayList lines = executeCommand("systemctl list-units --all --type=service --no-pager");

						if (lines != null && lines.size() > 0) {
							int curN = lines.size();
							for (int sCnt = 0; sCnt < curN; sCnt++) {
								String value = (String) lines.get(sCnt);
								
								if (value == null || value.length() == 0)
									continue;

								value = value.trim();
								String serviceName = null;
								String loadName = null;
								String activeName = null;
								String subName = null;

								
								StringTokenizer tok1 = new StringTokenizer(
										value);
								// Lines with fewer than five whitespace-separated columns are
								// skipped.
								if (tok1.countTokens() >= 5) {

									serviceName = tok1.nextToken();
									
									// When the first column is not a unit name ending in service,
									// such as a leading status marker, the name comes from the
									// next column and the load, active and sub columns shift along
									// with it.
									if(!serviceName.endsWith("service"))
										serviceName = tok1.nextToken();
									
									loadName = tok1.nextToken();
									activeName = tok1.nextToken();
									subName = tok1.nextToken();

									// Substring match: any unit whose name contains av-manager
									// counts, and the first one found in the active state ends the
									// scan.
									if (serviceName.contains("av-manager")) {

										if (activeName
												.equalsIgnoreCase("active")) {
											isHostReachable = true;
											break;
										}
									}
								}
							}

						}
						

						if (isHostReachable) {

							serverList.add(serverType + ":" + hostIp + ":"
									+ portStr + "=" + serverType + "," + hostIp
									+ "," + hostIp + "," + portStr + "," + "no");
							
							
						}
					} catch (Exception e) {

					}

				}

			}

		}
		
		if(isPortCheck){
			
			boolean isHostReachable = false;
			boolean isAdded = false;
			// Because of the short-circuit, 443 is only tried when the listed port answers, and it
			// is tried again for each such port; isAdded keeps the record to one entry even if
			// several ports answer.
			for (int i = 0; i < portNos.length; i++) {
				// the given port and 443 must both be open
				isHostReachable = doesSocketExist(hostIp, portNos[i]) && doesSocketExist(hostIp, 443);
				if (isHostReachable && !isAdded) {
					isAdded = true;
					serverList.add(serverType + ":" + hostIp + ":"
							+ portStr + "=" + serverType + "," + hostIp
							+ "," + hostIp + "," + portStr + "," + "no");
				}
			}
		}
	

		String[] list = new String[serverList.size()];

		for (int i = 0; i < serverList.size(); i++) {
			list[i] = (java.lang.String) serverList.get(i);
		}

		return list;

	}
	
	/**
	 * Takes the first element of getExecOutputLines as the output lines only when that call
	 * returns exactly two elements; any other shape gives an empty list, never null.
	 */
	private ArrayList executeCommand(String command) {
		
		ArrayList rList = new ArrayList();
		EgUtilities egUtil = EgUtilities.createInstance();
		
		ArrayList outputList = egUtil.getExecOutputLines(command);
		if(outputList != null && outputList.size() == 2)
			rList = (ArrayList) outputList.get(0);
		
		return rList;
	}
	
	

	/**
	 * Polls for up to timeOut milliseconds: the sleep starts at 5, doubles, is capped at 15 and is
	 * trimmed to what remains, so with timeOut 2000 the sleeps are 5, 10, then 15 each until 1995,
	 * then a final 5.
	 */
	public boolean doesSocketExist(final String hostIp, final int pNo) {
		helperThread = new HelperThread(hostIp, pNo, timeOut);

		long startTime = 0;
		long interval = 5;

		while (true) {
			suspendForPeriod(interval);

			if (helperThread.done) {
				return helperThread.status;
			}
			startTime += interval;

			if (startTime >= timeOut) {
				break;
			}

			interval *= 2;// doubling the sleep time

			if (interval > 15) {
				interval = 15;
			}

			// checking whether the final interval time exceeds
			// the timeout specified by the user
			if ((timeOut - startTime) < interval) {
				interval = timeOut - startTime;
			}
		}

		// On timeout the helper is interrupted and the field cleared, and the probe counts as
		// failed.
		helperThread.interrupt();
		Thread.currentThread().yield();
		helperThread = null;
		return false;
	}

	/**
	 * The argument goes straight to Thread.sleep, so it is milliseconds; an interrupt just ends
	 * the sleep early.
	 */
	private void suspendForPeriod(long seconds) {
		try {
			Thread.sleep(seconds);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Collects service states with a limit of 6L times EgConfigInfo.msecPerMin, then checks the
	 * named service; a missing or empty state table gives false.
	 */
	public boolean getServiceType(String serviceName) {

		boolean isFound = false;

		EgServiceStatesDiscovery serStateDiscovery = new EgServiceStatesDiscovery();
		serStateDiscovery.execute(6L * EgConfigInfo.msecPerMin);

		Hashtable states = serStateDiscovery.getServiceStates();

		if (states == null || states.size() == 0)
			return isFound;
		isFound = isWindowsServiceRunning(serviceName, states);
		return isFound;

	}

	/**
	 * Keys are compared ignoring case and blank keys are skipped; the service counts only when its
	 * value equals running, also ignoring case.
	 */
	public boolean isWindowsServiceRunning(String serviceName, Hashtable states) {

		boolean isFound = false;

		if (states == null || states.size() == 0)
			return isFound;

		String strVal = "";
		String key = "";
		Enumeration statKeys = states.keys();
		while (statKeys.hasMoreElements()) {
			key = (String) statKeys.nextElement();
			if (key == null || key.trim().length() == 0)
				continue;

			if (key.equalsIgnoreCase(serviceName)) {
				strVal = (String) states.get(key);
				if (strVal != null && strVal.equalsIgnoreCase("running")) {
					isFound = true;
					break;
				}
			}
		}
		return isFound;
	}

}
