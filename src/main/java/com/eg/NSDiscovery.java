/*
 * Builds the discovery answer for a port-based server. startTest parses the request and delegates
 * the port probe to PortDiscovery. When the request comes from agent discovery, it also adds
 * component and dependency lines from AgentDiscoveryHelper. Each line is added only if not already
 * present, behind a format header at index zero. doesSocketExist separately waits for a
 * HelperThread connection attempt, polling at doubling intervals bounded by the timeOut field that
 * startTest sets and waiting through suspendForPeriod.
 */
package com.eg;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class NSDiscovery {

	String serverType;
	String hostName;
	String hostIp;
	int[] portNos;
	int timeOut;
	String output[];
	HelperThread ph;
	/**
	 * Clock that suspendForPeriod uses to measure how long it has really slept.
	 */
	EgDateInfo dateInfo;
	boolean isIPValid;
	
	public NSDiscovery() {
		dateInfo = new EgDateInfo();
		isIPValid = false;
	}
	
	public static void main(String[] args) {
		NSDiscovery nsd = new NSDiscovery();
		String cmd = "-timeout 2000 -server Atg_server -hostIp 192.168.10.28 -hostName mf -port 1494";
		String[] str = nsd.startTest(cmd);
		for (int i = 0; i < str.length; i++) {
			System.out.println(str[i]);
		}
	}

	public String[] startTest(String request) {
		String fromAD = "false";
		String isPortBased = "false";
		String isNonPortBased = "false";
		String isDependencyBased = "false";
		StringTokenizer st = new StringTokenizer(request, " ");
		// Counted before any token is consumed; a value above 12 means optional agent-discovery
		// flags follow the six required pairs.
		int cntTokens = st.countTokens();		
		if (st.nextToken().equals("-timeout")) {
			timeOut = Integer.parseInt(st.nextToken());
			if (st.nextToken().equals("-server")) {
				serverType = new String(st.nextToken());
				if (new String(st.nextToken()).equals("-hostIp")) {
					hostIp = new String(st.nextToken());
					if (new String(st.nextToken()).equals("-hostName")) {
						// This local hostName shadows the field; it is the value later passed to
						// AgentDiscoveryHelper.
						String hostName = new String(st.nextToken());
						if (new String(st.nextToken()).equals("-port")) {
							String portStr = st.nextToken();
							// A port of NULL returns only the header, so neither PortDiscovery nor
							// AgentDiscoveryHelper is called.
							if(portStr.equalsIgnoreCase("NULL")) {
								output = new String[1];
								output[0] = "Format:name=serverType,hostIp,hostName,portNo";
								return output;
							}
							
							// Ports are colon-separated and trimmed, so "80: 443" becomes {80,
							// 443}; a non-numeric piece throws NumberFormatException.
							if (portStr.indexOf(":") != -1) {
								StringTokenizer pst = new StringTokenizer(portStr, ":");
								int beCount = pst.countTokens();
								portNos = new int[beCount];
								for (int i = 0; i < beCount; i++)
									portNos[i] = Integer.parseInt(pst.nextToken().trim());														
							} else {
								portNos = new int[1];
								portNos[0] = Integer.parseInt(portStr.trim());																	
							}
							// The four optional pairs must appear in exactly this order; any other
							// flag prints a message and returns null.
							if(st.hasMoreTokens() && cntTokens > 12) {
								if (new String(st.nextToken()).equals("-fromAgentDiscovery")) {
									fromAD = new String(st.nextToken());
								} else {
									System.out.println("please pass the proper argument");
									return null;				    		  
								}
								if (new String(st.nextToken()).equals("-isPortBased")) {
									isPortBased = new String(st.nextToken());
								} else {
									System.out.println("please pass the proper argument");
									return null;				    		  
								}
								if (new String(st.nextToken()).equals("-isNonPortBased")) {
									isNonPortBased = new String(st.nextToken());
								} else {
									System.out.println("please pass the proper argument");
									return null;				    		  
								}
								if (new String(st.nextToken()).equals("-isDependencyBased")) {
									isDependencyBased = new String(st.nextToken());
								} else {
									System.out.println("please pass the proper argument");
									return null;				    		  
								}
							}
							
							int count=0;
							if(fromAD != null && fromAD.equals("true")) {
								count = 0;
							}
							ArrayList ar = new ArrayList();
							ar.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
							// PortDiscovery runs for ordinary requests, and for agent-discovery
							// requests only when isPortBased is "true".
							if(fromAD == null || !fromAD.equals("true") || (isPortBased != null && isPortBased.equals("true"))) {
								// PortDiscovery probes the same request's ports; its lines after the header are kept.
								String[] portLines = new PortDiscovery().startTest(request);
								for(int i=1;portLines != null && i < portLines.length;i++) {
									if(!ar.contains(portLines[i])) {
										ar.add(portLines[i]);
										count++;
									}
								}
							}
							if(fromAD != null && fromAD.equals("true")) {
								// Component lines are added only for agent-discovery requests
								// marked isNonPortBased "true".
								if(isNonPortBased != null && isNonPortBased.equals("true")) {
									AgentDiscoveryHelper adh = new AgentDiscoveryHelper();
									ArrayList al = adh.componentDiscover(this.serverType, hostName, this.hostIp);
									if(al != null && al.size() > 0) {
										for(int i=0;i < al.size();i++) {
											String secRes = (String) al.get(i);
											if(!ar.contains(secRes)) {
												ar.add(secRes);
											}
										}
									}
								}
								
								if(isDependencyBased != null && isDependencyBased.equals("true")) {
									// Dependencies are looked up only when something beyond the
									// header was already found, from ports or components.
									if(ar.size() > 1) {
										AgentDiscoveryHelper adh = new AgentDiscoveryHelper();
										ArrayList al = adh.discoverDependentComponents(this.serverType, hostName, this.hostIp);
										if(al != null && al.size() > 0) {
											for(int i=0;i < al.size();i++) {
												String secRes = (String) al.get(i);
												if(!ar.contains(secRes)) {
													ar.add(secRes);
												}
											}
										}
									}
								}								
							}
							// The copy keeps insertion order: header, port lines, component lines,
							// dependency lines.
							String[] result = new String[ar.size()];							
							for(int j=0;j < ar.size();j++) {
								result[j] = (String) ar.get(j);
							}							
							return result;
						} else {
							System.out.println("please pass the proper argument");
							return null;
						}
					} else {
						System.out.println("please pass the proper argument");
						return null;
					}
				} else {
					System.out.println("please pass the proper argument");
					return null;
				}
			} else {
				System.out.println("please pass the proper argument");
				return null;
			}
		} else {
			System.out.println("please pass the proper argument");
			return null;
		}
	}

	/**
	 * Returns the helper's status as soon as its done flag is seen. Checks come after waits of 5,
	 * 10, 20, 40 ms and so on, with the last wait shortened so the total reaches timeOut exactly.
	 * With timeOut 100 the waits are 5, 10, 20, 40 and 25, after which the helper is interrupted
	 * and false is returned.
	 */
	public boolean doesSocketExist(String host, int port) {
		ph = new HelperThread(host, port, timeOut);
		long sleepTime = 5;
		long totalSlept = 0;
		do {
			suspendForPeriod(sleepTime);
			if (ph.done)
				return ph.status;
			totalSlept += sleepTime;
			if (totalSlept >= timeOut) {
				ph.interrupt();
				// Do this so that the thread's run has a chance to return, and
				// throw an exception that can be ignored.
				Thread.currentThread();
				Thread.yield();
				ph = null;
				return false;
			}
			sleepTime *= 2;
			if ((timeOut - totalSlept) < sleepTime)
				sleepTime = timeOut - totalSlept;
		} while (sleepTime > 0);
		ph.interrupt();
		// Do this so that the thread's run has a chance to return, and throw an
		// exception that can be ignored.
		Thread.currentThread();
		Thread.yield();
		ph = null;
		return false;
	}

	/**
	 * Sleeps until a fixed end time; an early wake-up or a caught exception just recomputes the
	 * remaining time from dateInfo and sleeps again, so the full period elapses.
	 */
	private void suspendForPeriod(long sleepTime) {
		long endTime = dateInfo.egetUTCDate() + sleepTime;
		while (sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) {
			}
			sleepTime = endTime - dateInfo.egetUTCDate();
		}
	}
}
