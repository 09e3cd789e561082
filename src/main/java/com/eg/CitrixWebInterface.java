/*
 * Finds the Citrix delivery servers that this web interface host talks to, by reading site
 * configuration under the system drive's inetpub Citrix folder, and records the port and role
 * flags it finds on the instance. getXPFarmDetails walks the site folders. For a Webinterface.conf
 * it parses the "farm" lines itself, and for each web.config it delegates to getzdclist, which
 * reads "<add server" entries and asks IIS appcmd for the Default Web Site port. getstoreFrontList
 * runs a PowerShell script and maps each StoreFront peer's address to its name. getXPFarmDetails
 * calls share a static timestamp, so a call within five minutes of the last unthrottled one
 * returns an empty list.
 */
package com.eg;

import com.zenrero.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CitrixWebInterface {

	/**
	 * Port for reaching the discovered servers; getXPFarmDetails sets it from sslrelayport or
	 * xmlport, and getzdclist sets it from the IIS binding.
	 */
	public int nfuse_port = 80;
	/**
	 * These flags are only ever set to true here, never cleared. isZdc is set when conf farm lines
	 * exist, and isDDC when the web.config branch returns.
	 */
	public boolean isZdc=false, isDDC=false;
	public static boolean isStoreFrontSrv=false;
	/**
	 * If the variable is unset this is null, and string concatenation then yields paths beginning
	 * with "null".
	 */
	public String systemDriveName=System.getenv("SystemDrive");
	/**
	 * When true, getstoreFrontList runs the script from the signed-scripts folder instead of lib.
	 */
	public static boolean isPSSignedScriptEnabled=false;

	/**
	 * Static, so the five-minute throttle applies across all instances.
	 */
	private static long lastCheckTime=0L;

	public ArrayList getXPFarmDetails() {

		// 5*60*1000 = 300000 ms; for example, a call 200000 ms after the last unthrottled one
		// returns an empty list.
		if((System.currentTimeMillis()-lastCheckTime)<(5*60*1000L)) {
			return new ArrayList();
		}

		// Stamped before scanning, so even a pass that fails or finds nothing blocks the next five
		// minutes.
		lastCheckTime=System.currentTimeMillis();

		System.out.println(new Date()+"[CitrixWebInterface]  starts here");
		ArrayList ips=new ArrayList();

		boolean xml_info_avail=false;
		String inetpubPath=systemDriveName+"\\inetpub\\wwwroot\\Citrix";
		String nfusePath="";
		File file=null;
		FileReader fr=null;
		BufferedReader br=null;
		String nfuse_string=null;
		ArrayList nfuse_line_array_list=new ArrayList();
		try {
			file=new File(inetpubPath);
			if(!file.exists()) {
				lastCheckTime=System.currentTimeMillis();
				return new ArrayList();
			}
			if(file.isDirectory()) {
				String fList[]=file.list();
				if(fList==null) {
					System.out.println("[CitrixWebInterface] no files in inetpubPath so return ");
					lastCheckTime=System.currentTimeMillis();
					return new ArrayList();
				}
				boolean webConfAvail=false;
				for (int i=0; i < fList.length; i++) {
					String servName=fList[i];
					if(servName==null) {
						continue;
					}
					// Skips folders of other web interface components, for example a folder name
					// ending in "web" or "auth".
					if(servName.equalsIgnoreCase("PNAgent") || servName.equalsIgnoreCase("authentication") || servName.equalsIgnoreCase("roaming") || servName.toLowerCase().endsWith("web") || servName.toLowerCase().endsWith("auth") ||  servName.equalsIgnoreCase("configuration")) {
						continue;
					}
					// Once any web.config has been found, later folders are not checked for a conf
					// file. A conf file is used only if it precedes every web.config in listing
					// order, and the break leaves nfusePath pointing at it.
					if(!webConfAvail) {
						nfusePath=inetpubPath+"\\"+servName+"\\conf\\Webinterface.conf";
						if((new File(nfusePath)).exists()) {
							xml_info_avail=true;
							break;
						}
					}
					// Each remaining folder's web.config adds its addresses; nfusePath keeps the
					// last web.config path tried, whether or not that file exists.
					nfusePath=inetpubPath+"\\"+servName+"\\web.config";
					if((new File(nfusePath)).exists()) {
						webConfAvail=true;
						ArrayList servNameList=getzdclist(nfusePath);
						if(servNameList!=null && servNameList.size()>0) {
							ips.addAll(servNameList);
						}
						xml_info_avail=true;
					}
				}
			}
			if(!xml_info_avail) {
				System.out.println("[CitrixWebInterface] webinterface.conf file not found ");
				lastCheckTime=System.currentTimeMillis();
				return new ArrayList();
			}
		}catch(Exception e) {
			e.printStackTrace();
			lastCheckTime=System.currentTimeMillis();
			return new ArrayList();
		}
		try {
			// Unless the loop broke on a conf file, nfusePath ends with web.config, so the
			// addresses already collected by getzdclist are returned without parsing any conf
			// file.
			if(nfusePath.endsWith("web.config")) {
				isDDC=true;
				isStoreFrontSrv=true;
				lastCheckTime=System.currentTimeMillis();
				return ips;
			}
			file = new File(nfusePath);
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			// Only non-empty lines that start with "farm" after lowercasing are kept.
			while ((nfuse_string = br.readLine()) != null) {
				if (nfuse_string.length() > 0) {
					nfuse_string = nfuse_string.toLowerCase();
					if (nfuse_string.startsWith("farm"))
						nfuse_line_array_list.add(nfuse_string);
				}
			}
			int port2 = 80;
			int port_int=-1;
			int length = nfuse_line_array_list.size();
			String port_no="";
			if (length > 0) {
				isZdc=true;
				for (int i = 0; i < length; i++) {
					String total = ((String) nfuse_line_array_list.get(i));
					// The key must not start the line (indexOf>0). For example,
					// "...,sslrelayport:443,..." is cut at the next comma and its second
					// colon-separated token gives 443.
					int indexOf=total.indexOf("sslrelayport:");
					if(indexOf>0) {
						String temp=total.substring(indexOf);
						int last_portindex=temp.indexOf(",");
						if(last_portindex>0) {
							temp=temp.substring(0, last_portindex);
							StringTokenizer st=new StringTokenizer(temp, ":");
							if(st.countTokens()>=2) {
								st.nextToken();
								port_no=st.nextToken();
								try {
									port_int=Integer.parseInt(port_no.trim());
								} catch (Exception e) {
								}
							}
						}
					}
					int lastindex = total.indexOf("transport") - 1;
					total = total.substring(0, lastindex);
					int lastindex_equal = total.indexOf("=") + 1;
					total = total.substring(lastindex_equal);
					StringTokenizer st = new StringTokenizer(total, ",");
					while (st.hasMoreTokens()) {
						String ip = st.nextToken();
						if (ip.startsWith("name") || ip.startsWith("xmlport")) {
							if (ip.startsWith("xmlport")) {
								// substring(8) drops "xmlport:", so "xmlport:8080" gives 8080; an
								// unparseable value falls back to 80.
								String temp_port_no = ip.substring(8);
								if (temp_port_no != null) {
									try {
										port2 = Integer.parseInt(temp_port_no.trim());
									} catch (Exception e) {
										port2 = 80;
									}
								}
							}
							continue;
						}
						if (ip.length() > 0 && ip.indexOf(":") < 0 && !ip.equals("0.0.0.0") && !ip.startsWith("127.") && !ip.startsWith("169.254")) {
							boolean validateIPV4=IPV6Helper.validateIPV4(ip);
							if(validateIPV4) {
								if (!ips.contains(ip)) {
									ips.add(ip);
								}
								continue;
							}
							boolean validateIPV6=IPV6Helper.validateIPV6(ip);
							if(validateIPV6) {
								if (!ips.contains(ip)) {
									ips.add(ip);
								}
								continue;
							}
							// A name that is not an address literal is cut to its first label and
							// resolved; only resolved addresses outside the excluded ranges, and
							// without ":", are kept.
							lastindex = ip.indexOf(".");
							if (lastindex > -1) {
								ip = ip.substring(0, lastindex);
							}
							try {
								InetAddress[] inetAddress = InetAddress.getAllByName(ip);
								for (int k = 0; k < inetAddress.length; k++) {
									String addr = inetAddress[k].getHostAddress();
									if (addr != null && addr.length() > 0 && !addr.startsWith("169.254") && addr.indexOf(":") < 0 && !addr.startsWith("127.") && !addr.equals("0.0.0.0")) {
										if (!ips.contains(addr)) {
											ips.add(addr);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				}
			}
			// A positive sslrelayport from any farm line (the last one parsed) takes precedence
			// over the last xmlport, which defaults to 80.
			if(port_int>0) {
				nfuse_port=port_int;
			}else {
				nfuse_port = port2;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(br!=null) {
					br.close();br=null;
				}
				if(fr!=null) {
					fr.close();fr=null;
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		// Addresses gathered before a parsing exception are still returned.
		lastCheckTime=System.currentTimeMillis();
		return ips;
	}


	/**
	 * Collects server addresses from web.config "<add server" lines. For `<add
	 * server="ddc1.example" port="80" />`, the second "=" token is `"ddc1.example" port`, the text
	 * between its first and last quotes is `ddc1.example`, and that is resolved as "ddc1". A
	 * matching line with no "=" throws at the second token, which skips the port lookup.
	 */
	public ArrayList getzdclist(String nfusePath) {
		ArrayList nfuse_line_array_list=new ArrayList();
		ArrayList ips=new ArrayList();
		File file=null;
		FileReader skip_port_fr=null;
		String nfuse_string=null;
		BufferedReader skip_port_br=null;
		try {
			file = new File(nfusePath);
			skip_port_fr = new FileReader(file);
			skip_port_br = new BufferedReader(skip_port_fr);
			while ((nfuse_string = skip_port_br.readLine()) != null) {
				if (nfuse_string.length() > 0) {
					nfuse_string = nfuse_string.toLowerCase().trim();
					if (nfuse_string.startsWith("<add server"))
						nfuse_line_array_list.add(nfuse_string);
				}
			}
			int size=nfuse_line_array_list.size();
			if(size>0) {
				for(int i=0;i<size;i++) {
					String serverData=(String)nfuse_line_array_list.get(i);
					StringTokenizer st=new StringTokenizer(serverData, "=");
					st.nextToken();
					String ip=st.nextToken();
					if(ip==null || ip.length()==0) {
						continue;
					}
					ip=ip.substring((ip.indexOf("\"")+1),ip.lastIndexOf("\""));
					ip=ip.trim();
					if (ip.equals("0.0.0.0") || ip.startsWith("127.") || ip.startsWith("169.254")) {
						continue;
					}
					boolean validateIPV4=IPV6Helper.validateIPV4(ip);
					if(validateIPV4) {
						if (!ips.contains(ip)) {
							ips.add(ip);
						}
						continue;
					}
					boolean validateIPV6=IPV6Helper.validateIPV6(ip);
					if(validateIPV6) {
						if (!ips.contains(ip)) {
							ips.add(ip);
						}
						continue;
					}
					int last_dot_index=ip.indexOf(".");
					if(last_dot_index>-1) {
						ip=ip.substring(0, last_dot_index);
					}
					try {
						InetAddress[] inetAddress=InetAddress.getAllByName(ip);
						for(int k=0;k<inetAddress.length;k++) {
							String addr=inetAddress[k].getHostAddress();
							if(addr!=null && addr.length()>0 && !addr.startsWith("169.254") && addr.indexOf(":")<0 && !addr.startsWith("127.") && !addr.equals("0.0.0.0")) {
								if(!ips.contains(addr)) {
									ips.add(addr);
								}
							}
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The port defaults to 443 unless a Default Web Site binding is found.
			String pn=null;
			int n=443;
			if(systemDriveName!=null && systemDriveName.length()>0) {
				String cmd=systemDriveName+"\\Windows\\System32\\inetsrv\\appcmd list site";
				EgUtilities eu = EgUtilities.createInstance();
				ArrayList appcmdoutput=eu.getExecOutputLines(cmd);
				ArrayList defaultweb=new ArrayList();
				// Only a two-element result is used, with its first element read as the command's
				// output lines.
				if(appcmdoutput!=null && appcmdoutput.size()==2) {
					defaultweb=(ArrayList)appcmdoutput.get(0);
				}
				if(defaultweb!=null && defaultweb.size()>0) {
					String data="";
					// an https binding of the default site wins; otherwise the last http binding is used
					for(int x=0;x<defaultweb.size();x++) {
						data=(String)defaultweb.get(x);
						if(data==null || data.indexOf("Default Web Site")<0) {
							continue;
						}
						int index=data.toLowerCase().indexOf("https");
						if(index>0) {
							String name1=data.substring(index);
							int endIndex=name1.indexOf(",");
							if(endIndex>0) {
								name1=name1.substring(0, endIndex);
								StringTokenizer st2=new StringTokenizer(name1, ":");
								if(st2.countTokens()>=2) {
									st2.nextToken();
									pn=st2.nextToken();
									System.out.println("[CitrixWebInterface] getzdclist 1 port_no ="+pn);
									break;
								}
							}
						}else {
							StringTokenizer st1=new StringTokenizer(data, ",");
							if(st1.countTokens()>=3) {
								st1.nextToken();
								String name1=st1.nextToken();
								index=name1.indexOf("http");
								if(index>=0) {
									StringTokenizer st2=new StringTokenizer(name1, ":");
									if(st2.countTokens()>=3) {
										st2.nextToken();st2.nextToken();
										pn=st2.nextToken();
									}
								}
							}
						}
					}
				}
			}
			// An unparseable value leaves 443. Because every web.config call writes nfuse_port,
			// the last one processed decides the port.
			if(pn!=null && pn.length()>0) {
				try {
					n=Integer.parseInt(pn);
				}catch(Exception e) {}
			}
			nfuse_port=n;
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(skip_port_br!=null) {
					skip_port_br.close();skip_port_br=null;
				}
				if(skip_port_fr!=null) {
					skip_port_fr.close();skip_port_fr=null;
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return ips;
	}


	/**
	 * Runs storefront.ps1 and reads its "Server Name=" lines, skipping the local host and names
	 * already in serverNamesArr. It returns a table keyed by IP address whose values are server
	 * names. A later entry with the same key overwrites an earlier one.
	 */
	public Hashtable getstoreFrontList(String[] serverNamesArr,String hostName) {
		Hashtable storeServerList=new Hashtable();
		String lib=EgInstallInfo.getInstallDir()+"/lib/storefront.ps1";
		if(isPSSignedScriptEnabled) {
			lib=EgInstallInfo.getInstallDir()+"/bin/PSSignedScripts/lib/storefront.ps1";
		}
		EgUtilities eu = EgUtilities.createInstance();
		ArrayList appcmdoutput=eu.getExecOutputLinesForPSCommand(lib);
		ArrayList storeServerInfo=new ArrayList();
		// At least two result elements are required, with the first read as the script's output
		// lines.
		if(appcmdoutput!=null && appcmdoutput.size()>=2) {
			storeServerInfo=(ArrayList)appcmdoutput.get(0);
		}
		if(storeServerInfo!=null && storeServerInfo.size()>0) {
			for(int i=0;i<storeServerInfo.size();i++) {
				String storeFrontServerName=((String)storeServerInfo.get(i)).trim();
				if(storeFrontServerName!=null && storeFrontServerName.startsWith("Server Name=")) {
					storeFrontServerName=storeFrontServerName.substring((storeFrontServerName.indexOf("=")+1)).trim();
					// Matches the local host either exactly or as a prefix label; for example,
					// host "sf1.example.local" skips server "sf1".
					if(hostName.equalsIgnoreCase(storeFrontServerName) || (hostName.toLowerCase().indexOf(storeFrontServerName.toLowerCase()+".")>=0)) {
						continue;
					}
					if(serverNamesArr!=null && serverNamesArr.length>0) {
						boolean isServer=false;
						for(int j=0;j<serverNamesArr.length;j++) {
							if(storeFrontServerName.equalsIgnoreCase(serverNamesArr[j])) {
								isServer=true;
								break;
							}
						}
						if(isServer) {
							continue;
						}
					}
					boolean isipv4=IPV6Helper.validateIPV4(storeFrontServerName);
					boolean isipv6=IPV6Helper.validateIPV6(storeFrontServerName);
					String ipAddress=storeFrontServerName;
					String serverName=storeFrontServerName;
					// For an address literal, the address is the key and a looked-up host name is
					// the value.
					if(isipv4 || isipv6) {
						serverName=AgentDiscoveryHelper.getHostName(storeFrontServerName);
					}else {
						// A name is cut to its first label and resolved. The IPv4 results are
						// joined with spaces, and the first address getValidIpForGuest accepts
						// becomes the key, with the short name as the value. If resolution fails,
						// both key and value stay the full name.
						if(storeFrontServerName.indexOf(".")>-1) {
							storeFrontServerName=storeFrontServerName.substring(0, storeFrontServerName.indexOf("."));
						}
						try {
							String temp="";
							InetAddress inetAddress[]=InetAddress.getAllByName(storeFrontServerName);
							for(int k=0;k<inetAddress.length;k++) {
								String addr = inetAddress[k].getHostAddress();
								if (addr != null && addr.length() > 0 && !addr.startsWith("169.254") && addr.indexOf(":") < 0 && !addr.startsWith("127.") && !addr.equals("0.0.0.0")) {
									temp=temp+" "+addr;
								}
							}
							if(temp!=null && temp.length()>0) {
								AgentDiscoveryHelper adh=new AgentDiscoveryHelper();
								ArrayList validIps=adh.getValidIpForGuest(temp, false);
								if(validIps!=null && validIps.size()>0) {
									temp=(String)validIps.get(0);
									ipAddress=temp.trim();
									serverName=storeFrontServerName;
								}
							}
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
					storeServerList.put(ipAddress, serverName);
				}
			}
		}
		return storeServerList;
	}

}
