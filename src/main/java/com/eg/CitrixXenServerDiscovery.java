/*
 * Probes a host for a Xen service and returns discovery lines built from a space-separated string
 * of flag/value pairs. startTest parses the flags in a fixed order, then tries each port with a
 * plain probe (doesConnectionExist) and then an SSL probe (sslSocketConnectionExist). Each probe
 * creates a CitrixXenServerHelperThread in sh, polls its done flag with short sleeps until a
 * deadline, and copies its isXen result into the isXen field, which startTest reads right after
 * the probe returns. EgConfigInfo.todie cuts any polling short with a false result.
 */
package com.eg;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CitrixXenServerDiscovery{
	
	int portNos[];
	String hostIp;//virtual server ip for port based discovery.
	int timeOut;
	CitrixXenServerHelperThread sh ;
	String hostName;
	String serverType;//Xen_virtual_server, Xen_desktop_server
	private boolean isXen; 
	String[] output;
	
	/**
	 * arg0 format --> -timeout 8000 -server Xen_virtual_server -hostIp 172.16.10.129 -hostName vm_e -port 80 -fromAgentDiscovery true -isPortBased false -isNonPortBased false -isDependencyBased false
	 */
	public String[] startTest(String arg0) {
		// These defaults stay "false" when the optional trailing flags are absent.
		String fromAgentDiscovery="false";
		String isPortBased="false";
		String isNonPortBased="false";
		String isDependencyBased="false";
		
		boolean metricDiscovery=true;
		StringTokenizer stz = new StringTokenizer(arg0, " ");
		// The five required flag/value pairs make ten tokens, and the four optional pairs make
		// eight more, so the count is checked before reading the optional block.
		int count=stz.countTokens();
		//arg0
		String timeout = stz.nextToken();
		if(timeout.equals("-timeout")){
			// The timeout is in milliseconds, because the probe loops compare it against summed
			// sleep times; a non-numeric value throws NumberFormatException.
			timeOut = Integer.parseInt(stz.nextToken());
			//Server type
			String servtype = stz.nextToken();
			if(servtype.equals("-server")){
				serverType = new String(stz.nextToken());
				//HostIp
				String hotIp = new String(stz.nextToken());
				if(hotIp.equals("-hostIp")){
					hostIp=new String(stz.nextToken());
					//HostName
					String hName = new String(stz.nextToken());
					if(hName.equals("-hostName")){
						// This local shadows the hostName field, so the discovery lines below use
						// the value given after -hostName.
						String hostName = new String(stz.nextToken());
						//Port
						String ports = new String(stz.nextToken());
						if(ports.equals("-port")){
							String temptokens=stz.nextToken();
							// A port value of NULL returns only the format header and skips all
							// probing.
							if(temptokens.equalsIgnoreCase("NULL")){
								output=new String[1];
								output[0]="Format:name=serverType,hostIp,hostName,portNo";
								return output;
								
							}
							// A colon-separated list such as "80:443" gives portNos {80, 443};
							// each entry is trimmed and must parse as an int.
							if(temptokens.indexOf(":")!=-1){
								StringTokenizer tokens=new StringTokenizer(temptokens,":");
								int num=tokens.countTokens();
								portNos=new int[num];
								for(int index=0;index<num;index++){
									portNos[index]=Integer.parseInt(tokens.nextToken().trim());
								}
								
							}else
							{
								portNos=new int[1];
								portNos[0]=Integer.parseInt(temptokens.trim());
							}

							if(stz.hasMoreTokens() && count>12)
							{
								String temp5=new String(stz.nextToken());
								if(temp5.equals("-fromAgentDiscovery")){
									fromAgentDiscovery=new String(stz.nextToken());
								}
								else
								{
									System.out.println("please pass the proper argument 6");
									return null;
								}
								String temp6=new String(stz.nextToken());
								if(temp6.equals("-isPortBased")){
									isPortBased=new String(stz.nextToken());
								}
								else
								{
									System.out.println("please pass the proper argument 7");
									return null;
								}
								String temp7=new String(stz.nextToken());
								if(temp7.equals("-isNonPortBased")){
									isNonPortBased=new String(stz.nextToken());
								}
								else
								{
									System.out.println("please pass the proper argument 8");
									return null;
								}
								String temp8=new String(stz.nextToken());
								if(temp8.equals("-isDependencyBased")){
									isDependencyBased=new String(stz.nextToken());
								}
								else
								{
									System.out.println("please pass the proper argument 9");
									return null;
								}
							}
							// Agent discovery turns off the default metric-discovery path.
							if(fromAgentDiscovery!=null && fromAgentDiscovery.equals("true")){
								metricDiscovery=false;
							}
							ArrayList outputs=new ArrayList();
							// The header is always the first element, so the result is never empty
							// on this path.
							outputs.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
							/*For port based or non-port based discovery*/
							if(isPortBased!=null && isPortBased.equals("true") || metricDiscovery)
							{
								boolean portFound=false;
								// The loop stops at the first port that answers as Xen, and on
								// each port the plain probe is tried before the SSL one.
								for(int k=0;k<portNos.length && !portFound;k++){
									if(doesConnectionExist(hostIp,portNos[k])){
										if(isXen){
											outputs.add("Xen_virtual_server:"+hostName+":NULL="+"Xen_virtual_server"+","+hostIp+","+hostName+","+"NULL"+","+"no");
											outputs.add("Xen_desktop_server:"+hostName+":NULL="+"Xen_desktop_server"+","+hostIp+","+hostName+","+"NULL"+","+"no");
											portFound=true;
										}
									}
									else if(sslSocketConnectionExist(hostIp,portNos[k])){//For ssl port
										if(isXen){
											outputs.add("Xen_virtual_server:"+hostName+":NULL="+"Xen_virtual_server"+","+hostIp+","+hostName+","+"NULL"+","+"no");
											outputs.add("Xen_desktop_server:"+hostName+":NULL="+"Xen_desktop_server"+","+hostIp+","+hostName+","+"NULL"+","+"no");
											portFound=true;
										}
									}
								}
							}
							/*For non-port, port based discovery from agent discovery */
							if(fromAgentDiscovery!=null && fromAgentDiscovery.equals("true")){
								if(isNonPortBased!=null && isNonPortBased.equals("true")){
									// Component discovery results are merged, and lines already
									// present in outputs are skipped.
									ArrayList childList=new AgentDiscoveryHelper().componentDiscover(serverType, hostName, hostIp);
									if(childList!=null && childList.size()>0){
										for(int index=0;index<childList.size();index++){
											String temp=(String)childList.get(index);
											if(!outputs.contains(temp)){
												outputs.add(temp);
											}
										}
									}
								}
								/*For Dependency Probe discovery form agent discovery*/
								if(isDependencyBased!=null && isDependencyBased.equals("true")){
								}
							}
							// The raw ArrayList is copied into a String array, with a cast on each
							// element.
							String[] discoveryLines = new String[outputs.size()];
							for(int i=0;i<outputs.size();++i){
								discoveryLines[i] = (String)outputs.get(i);
							}
							return discoveryLines;
							
						}
						else{
							System.out.println("please pass the proper argument 5");
							return null;
						}

					}
					else{
						System.out.println("please pass the proper argument 4");
						return null;
					}

				}
				else{
					System.out.println("please pass the proper argument 3");
					return null;
				}
			}
			else{
				System.out.println("please pass the proper argument 2 ");
				return null;
			}
		}else{
			System.out.println("please pass the proper argument 1");
			return null;
		}

	}
	
	/**
	 * The SSL probe gets a longer deadline: an 8000 ms timeout becomes 16000, and 500 becomes
	 * 2000.
	 */
	private boolean sslSocketConnectionExist(String host, int portNo) {
		long pollPeriodMillis = 5;
		int useTimeout;
		long waited = 0;
		if (timeOut > 1000)
			useTimeout = timeOut * 2;
		else
			useTimeout = timeOut * 4;

		// The helper is created with a last argument of true, where the plain probe passes false.
		sh = new CitrixXenServerHelperThread(host, portNo, useTimeout, true);
		// The sleep starts at 5 ms and doubles, capped at 15, giving 5, 10, 15, 15, and so on. The
		// last pass is shortened to the exact time remaining, so total waiting matches the
		// deadline.
		do {
			if(EgConfigInfo.todie)
			{
				return false;
			}
			suspendForPeriod(pollPeriodMillis);
			if (sh.done) {
				isXen = sh.isXen;
				return isXen;
			}
			waited += pollPeriodMillis;

			// At the deadline the helper is interrupted and dropped, and the result is false even
			// if it would have succeeded later.
			if (waited >= useTimeout) {
				sh.interrupt();
				Thread.currentThread().yield();
				sh = null;
				return false;
			}

			long tempper = 2 * pollPeriodMillis;
			if (tempper > 15)
				tempper = 15;
			if ((useTimeout - waited) < tempper)
				tempper = useTimeout - waited; // game over after the next pass.

			pollPeriodMillis = tempper;
			if (pollPeriodMillis <= 0)  // this will happen if something changed
			// somewhere
			{
				break;
			}
		} while (true || !sh.done);

		sh.interrupt();
		Thread.currentThread().yield();
		sh = null;
		return false;
	
	}

	/**
	 * The plain probe works like the SSL one but uses timeOut unchanged and has no 15 ms cap. With
	 * a timeout of 100 it sleeps 5, 10, 20, 40 and then the remaining 25, reaching the deadline at
	 * 100.
	 */
	private boolean doesConnectionExist(String host ,int portNo) {
		
		sh = new CitrixXenServerHelperThread(host, portNo, timeOut, false);
		
		long pollPeriodMillis = 5;
		long waited = 0;
		do {
			if(EgConfigInfo.todie)
			{
				return false;
			}
			suspendForPeriod(pollPeriodMillis);
			if (sh.done) {
				isXen = sh.isXen;
				return isXen;
			}
			
			waited += pollPeriodMillis;
			// Unlike the SSL probe, the helper's isXen is still read after the interrupt, so a
			// positive result that arrives at the deadline counts.
			if (waited >= timeOut) {
				sh.interrupt();
				Thread.currentThread().yield();
				isXen = sh.isXen;
				if(sh.isXen){
					sh = null;
					return true;
				}else{
					sh = null;
					return false;
				}	
			}//end of if (waited >= timeOut)

			long tempper = 2 * pollPeriodMillis;
			if ((timeOut - waited) < tempper)
				tempper = timeOut - waited; // game over after the next pass.

			pollPeriodMillis = tempper;
			if (pollPeriodMillis <= 0)  // this will happen if something changed
			// somewhere
			{
				break;
			}
		} while (true || !sh.done);
		sh.interrupt();
		Thread.currentThread().yield();
		sh = null;
		return false;
	}//end of method
	
	/**
	 * Sleeping is skipped during shutdown, and an interrupt during the sleep is ignored, so the
	 * caller simply polls again.
	 */
	private void suspendForPeriod(long timeMillis) {
		if( EgConfigInfo.todie)
			return;
		
		try {
			Thread.sleep(timeMillis);
		} catch (Exception ign) {}
	}

}
