/*
 * Parses arguments that include a colon-separated port list, then checks the ports one by one with
 * a background probe thread and reports the first port where the host answers and the probe's
 * response marks it as the target server. doesConnectionExist starts a JettyDiscoveryThread and
 * polls its public done, status and isJetty fields, sleeping for doubling periods bounded by
 * timeOut. It copies isJetty into the instance field that startTest reads right after the call. In
 * agent-driven runs, port probing happens only when the port-based flag is true, and entries from
 * AgentDiscoveryHelper are appended without duplicates. The result is a header line followed by
 * any discovery lines.
 */
package com.eg;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class JettyDiscovery {

	String hostIp, hostName, serverType;
	int[] portNos;
	String output[];
	JettyDiscoveryThread discoveryThread;
	JettySSLDiscoveryThread sslDiscoveryThread;
	private boolean isJetty;
	int timeOut;

	public static void main(String[] args) {
		JettyDiscovery obj = new JettyDiscovery();
		String output[] = obj
				.startTest("-timeout 2000 -server Web_server -hostIp 192.168.10.248 -hostName 192.168.10.248 -port 210:7077");
		for (int i = 0; i < output.length; i++) {
			System.out.println("[JettyDiscovery] output[] is" + output[i]);
		}

	}

	public String[] startTest(String parameter) {
		String hostName;
		String fromAgentDiscovery = "false";
		String isPortBasedRun = "false";
		String isNonPortBasedRun = "false";
		String isDependencyBasedRun = "false";
		boolean doFirstRun = true;

		StringTokenizer st = new StringTokenizer(parameter, " ");
		// The count is taken before any token is consumed; the five mandatory pairs make ten
		// tokens, so a total above twelve is taken to mean the four optional pairs follow.
		int size = st.countTokens();

		if (st.nextToken().equals("-timeout")) {
			timeOut = Integer.parseInt(st.nextToken());
		} else {
			System.out.println("please pass the proper argument 1");
			return null;
		}

		if (new String(st.nextToken()).equals("-server")) {
			serverType = new String(st.nextToken());
		} else {
			System.out.println("please pass the proper argument 2 ");
			return null;
		}

		if (new String(st.nextToken()).equals("-hostIp")) {
			hostIp = new String(st.nextToken());
		} else {
			System.out.println("please pass the proper argument 3");
			return null;
		}

		if (new String(st.nextToken()).equals("-hostName")) {
			hostName = new String(st.nextToken());
		} else {
			System.out.println("please pass the proper argument 4");
			return null;
		}

		if (new String(st.nextToken()).equals("-port")) {
			String ports = st.nextToken();
			//To skip discovery run, when port is null.
			if (ports.equalsIgnoreCase("NULL")) {
				// This early return carries a header without the isPassive column that the normal
				// header has.
				output = new String[1];
				output[0] = "Format:name=serverType,hostIp,hostName,portNo";
				return output;
			}
			
			// "210:7077" becomes ports 210 and 7077 in that order; a non-numeric entry makes
			// parseInt throw NumberFormatException, which this method does not catch.
			if (ports.indexOf(":") != -1) {
				StringTokenizer stport = new StringTokenizer(ports, ":");
				int portcount = stport.countTokens();
				portNos = new int[portcount];
				for (int i = 0; i < portcount; i++) {
					portNos[i] = Integer.parseInt(stport.nextToken().trim());
				}
			} else {
				portNos = new int[1];
				portNos[0] = Integer.parseInt(ports.trim());
			}
		} else {
			System.out.println("please pass the proper argument 5");
			return null;
		}
		

		if ((st.hasMoreTokens() == true) && (size > 12)) {
			if (!(new String(st.nextToken()))
					.equals("-fromAgentDiscovery")) {
				System.out.println("please pass the proper argument 6");
				return null;
			}
			fromAgentDiscovery = new String(st.nextToken());
			
			if (!(new String(st.nextToken()))
					.equals("-isPortBased")) {
				System.out.println("please pass the proper argument 7");
				return null;
			}
			isPortBasedRun = new String(st.nextToken());
			
			if (!(new String(st.nextToken()))
					.equals("-isNonPortBased")) {
				System.out.println("please pass the proper argument 8");
				return null;
			}
			isNonPortBasedRun = new String(st.nextToken());
			
			if (!(new String(st.nextToken()))
					.equals("-isDependencyBased")) {
				System.out.println("please pass the proper argument 9");
				return null;
			}
			isDependencyBasedRun = new String(st.nextToken());
			
			
		}
		
		// Only the exact, case-sensitive value "true" turns off the default port run.
		if ((fromAgentDiscovery != null)
				&& (fromAgentDiscovery.equals("true"))) {
			doFirstRun = false;
		} 
		
		ArrayList discoveredOutput = new ArrayList();
		
		discoveredOutput.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");

		// Ports are probed on a normal run, or on an agent run when the port-based flag is "true".
		if(((isPortBasedRun != null) && (isPortBasedRun.equals("true"))) || doFirstRun)
		{
		boolean end = false;
		// Probing stops at the first port that both connects and is recognised, so with ports
		// 210:7077 where only 7077 matches, a single line for 7077 is added.
		for (int cnt = 0; cnt < portNos.length; cnt++) {
			if(!end)
			{
				boolean status = doesConnectionExist(hostIp, portNos[cnt]);
				// isJetty here is the value doesConnectionExist has just copied from this port's
				// probe thread, so it must be read after that call and not reused across ports.
				if (status == true && isJetty  == true) {
					end = true;
					discoveredOutput.add("Jetty_server:" + hostName + ":" + portNos[cnt]
								+ "=Jetty_server," + hostIp + "," + hostName + "," + portNos[cnt]
								+ ",no");
				} 
			}
			if(end)
				break;
		}
		}
		
		
		if((fromAgentDiscovery != null) && (fromAgentDiscovery.equals("true")))
		{
			if((isNonPortBasedRun != null) && (isNonPortBasedRun.equals("true")))
			{
				// Component entries are compared with contains, which uses String equality, so a
				// line already found by port probing is not added twice.
				AgentDiscoveryHelper helper = new AgentDiscoveryHelper();
				ArrayList compArrayList = helper.componentDiscover(serverType, hostName, hostIp);
				
				if(compArrayList != null && compArrayList.size() > 0)
				{
					for(int i=0;i<compArrayList.size();i++)
					{
						String formattedOp = (String)compArrayList.get(i);
						if(!discoveredOutput.contains(formattedOp))
							discoveredOutput.add(formattedOp);
					}
				}
			}
			
			if((isDependencyBasedRun != null) && (isDependencyBasedRun.equals("true")))
			{
			}
		}
		
		String strArr[] = new String[discoveredOutput.size()];
		for(int i=0;i<discoveredOutput.size();i++)
		{
			strArr[i] = (String)discoveredOutput.get(i);
		}
		
		return strArr;

	}

	/**
	 * The sleep starts at 5 ms and doubles, capped by the remaining budget; with timeOut 2000 the
	 * sleeps are 5, 10, 20, 40, 80, 160, 320, 640 (1275 ms in total), then 725, which brings the
	 * wait to exactly 2000 and triggers the timeout branch.
	 */
	private boolean doesConnectionExist(String hostIp, int portNo) {
		this.discoveryThread = new JettyDiscoveryThread(hostIp, portNo, timeOut);

		long waitSoFar = 0L;
		long waitFor = 5L;
		for (;;) {
			suspendForPeriod(waitFor);
			if (discoveryThread.done) {
				this.isJetty = discoveryThread.isJetty;
				return discoveryThread.status;
			}
			waitSoFar += waitFor;

			// On timeout the thread is interrupted, but a server header it has already captured
			// still counts as reachable, and isJetty is copied from whatever the thread has set so
			// far.
			if (waitSoFar >= timeOut) {
				discoveryThread.interrupt();
				Thread.currentThread();
				Thread.yield();
				this.isJetty = discoveryThread.isJetty;
				if (discoveryThread.serverHeader != null
						&& discoveryThread.serverHeader.length() > 0) {
					discoveryThread = null;
					return true;
				} else {
					discoveryThread = null;
					return false;
				}
			}
			waitFor <<= 1;
			long remaining = timeOut - waitSoFar;
			if (remaining < waitFor)
				waitFor = remaining;
			if (waitFor <= 0L)
				break;
		}
		discoveryThread.interrupt();
		Thread.currentThread();
		Thread.yield();
		discoveryThread = null;
		return false;
	}

	/**
	 * The wait budget is four times timeOut up to 1000 ms and twice it above that, so 800 gives
	 * 3200 ms and 2000 gives 4000 ms. Sleeps double from 5 ms but are capped at 15 ms, and running
	 * out of time returns false whatever the thread has seen.
	 */
	private boolean doesSSLConnectionExist(String hostIp, int portNo) {
		this.sslDiscoveryThread = new JettySSLDiscoveryThread(hostIp, portNo,
				timeOut);

		long waitSoFar = 0L;
		long waitFor = 5L;
		long maxWait = 0L;
		if (timeOut <= 1000) {
            maxWait = (long) timeOut * 4;
        } else {
			maxWait = 2L * timeOut;
		}
		for (;;) {
			suspendForPeriod(waitFor);
			if (sslDiscoveryThread.done) {
				this.isJetty = sslDiscoveryThread.isJetty;
				return sslDiscoveryThread.status;
			}
			waitSoFar += waitFor;
			if (waitSoFar >= maxWait) {
				sslDiscoveryThread.interrupt();
				Thread.currentThread();
				Thread.yield();
				sslDiscoveryThread = null;
				return false;
			}
			waitFor <<= 1;
			if (waitFor > 15)
				waitFor = 15;
			long remaining = maxWait - waitSoFar;
			if (remaining < waitFor)
				waitFor = remaining;
			if (waitFor <= 0L)
				break;
		}
		sslDiscoveryThread.interrupt();
		Thread.currentThread();
		Thread.yield();
		sslDiscoveryThread = null;
		return false;
	}

	/**
	 * An interrupted sleep is ignored, so polling goes on with the next step rather than ending
	 * early.
	 */
	private void suspendForPeriod(long period) {
		try {
			Thread.sleep(period);
		} catch (Exception e) {
		}
	}

}
