/*
 * Reads XenServer pool credentials from the static xenDiscoveryInfoHash, logs in to each pool
 * through the XenAPI, and sorts the pool's other hosts into virtual servers or desktop servers by
 * the guest OS names of their resident VMs. The constructor starts the thread, and run walks the
 * entries, filling the instance fields hostIp, webPort, xenUser, xenPassword and isSSL for each
 * one. getConnection and setXenServersInfo read those fields, so they only make sense inside the
 * same loop step. Results are merged into the static allServersHash, keyed by the configured host
 * IP. From the second pass on, hosts missing from a pool are written to an auto-delete ini file by
 * comparing against prevServertab and prevVDItab.
 */
package com.eg;

import com.xensource.xenapi.APIVersion;
import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Host;
import com.xensource.xenapi.Session;
import com.xensource.xenapi.Types;
import com.xensource.xenapi.VM;
import com.xensource.xenapi.VMGuestMetrics;

import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class XenServerDiscovery extends Thread
{
	//for discovery
	public static Hashtable xenDiscoveryInfoHash = new Hashtable();
	/**
	 * Maps "Xen_virtual_server" and "Xen_desktop_server" to tables keyed by configured host IP,
	 * each holding a hostname-to-address table. setXenServersInfo merges into it and never removes
	 * keys.
	 */
	public static Hashtable allServersHash = new Hashtable();
	/**
	 * Addresses already classified by this instance. A host reachable from two configured entries
	 * is reported only under the first one processed.
	 */
	private ArrayList checkIpAddressList = new ArrayList();
	private String connectionString = "";
	private String hostIp = "";
	private String webPort = "";
	private String xenUser = "";
	private String xenPassword = "";
	private boolean isSSL = false;
	/**
	 * Lock for installSSL. It is a distinct String per instance, so it orders calls on one
	 * instance only.
	 */
	private String sync = new String("ssl_sync");
	/**
	 * Static and shared by all instances. run returns at once while it is true, and the
	 * constructor resets it to false.
	 */
	public static boolean isThreadStarted = false;
	/**
	 * Results of earlier passes, keyed by configured host IP, with hostname-to-address tables as
	 * values. writeRemovedServers compares these with the new results.
	 */
	public static Hashtable prevServertab = new Hashtable();
	public static Hashtable prevVDItab=new Hashtable();
	/**
	 * Static, so the first pass in the JVM reports no removals.
	 */
	public static boolean isFirstTime = true;

	/**
	 * The thread starts here, so xenDiscoveryInfoHash must already hold its entries before
	 * construction, as main does.
	 */
	public XenServerDiscovery()
	{
		checkIpAddressList = new ArrayList();
		isThreadStarted = false;
		setName("XenServerDiscovery");
		start();
	}

	public void run()
	{
		// todie is checked here and before each entry, so a shutdown stops the walk between pools.
		if(EgConfigInfo.todie)
		{
			return;
		}
		try
		{
			if(isThreadStarted) return;
			Enumeration enu = xenDiscoveryInfoHash.keys();
			ArrayList tempInfo = null;
			Connection conn = null;
			while(enu.hasMoreElements() && (!EgConfigInfo.todie))
			{
				isThreadStarted = true;
				String ipKey = (String)enu.nextElement();
				tempInfo = (ArrayList)xenDiscoveryInfoHash.get(ipKey);
				// Each entry must hold ip, port, user, password and a Boolean SSL flag in that
				// order. Shorter or null entries are skipped. A non-Boolean at index 4 throws, and
				// the outer catch then ends the whole pass.
				if(tempInfo == null || tempInfo.size() < 5) continue;	
				hostIp = (String)tempInfo.get(0);
				webPort = (String)tempInfo.get(1);
				xenUser = (String)tempInfo.get(2);
				xenPassword = (String)tempInfo.get(3);
				isSSL = ((Boolean)tempInfo.get(4)).booleanValue();
				conn = null;
				try
				{
					connectionString = "http://" + hostIp + ":" + webPort + "";
					if(isSSL)
					{
						// installSSL must run before the https Connection is built, so the
						// JVM-wide default socket factory and hostname verifier are in place for
						// the first request.
						installSSL();
						connectionString = "https://" + hostIp + ":" + webPort + "";
					}
					conn = new Connection(new URL(connectionString));
					Session.loginWithPassword(conn, xenUser, xenPassword, APIVersion.latest().toString());
				}
				catch(Exception e)
				{
					conn = null;
					try
					{
						// The exception type is matched by class-name strings. HostIsSlave means
						// the address belongs to a pool member, so a new login goes to the master
						// address carried in the exception, with this entry's port, credentials
						// and SSL flag. Every other listed type is only logged, conn stays null,
						// and the entry is skipped.
						if( (Types.HostIsSlave.class.getName()).equals(e.getClass().getName()) )
						{
							conn = getConnection(((Types.HostIsSlave)e).masterIPAddress.trim() );
						}
						else if( (Types.SessionAuthenticationFailed.class.getName()).equals(e.getClass().getName()) )
						{
							System.out.println("[XenServerDiscovery] Invalid credentials  " + e);
						}
						else if( (Types.SessionInvalid.class.getName()).equals(e.getClass().getName()) )
						{
							System.out.println("[XenServerDiscovery] Invalid session " + e);
						}
						else if( (Types.HostDisabled.class.getName()).equals(e.getClass().getName()) )
						{
							System.out.println("[XenServerDiscovery] Hostname is disabled " + e);
						}
						else if( (Types.HostNameInvalid.class.getName()).equals(e.getClass().getName()) )
						{
							System.out.println("[XenServerDiscovery] Hostname is invalid " + e);
						}
						else if( (Types.HostDisabledUntilReboot.class.getName()).equals(e.getClass().getName()) )
						{
							System.out.println("[XenServerDiscovery] Host is disabled until restart " + e);
						}
						else if( (Types.HostNotEnoughFreeMemory.class.getName()).equals(e.getClass().getName()) )
						{
							System.out.println("[XenServerDiscovery] Host is not enough memory " + e);
						}
						else if( (Types.HostNotLive.class.getName()).equals(e.getClass().getName()) )
						{
							System.out.println("[XenServerDiscovery] Host is not live " + e);
						}
						else if( (Types.HostOffline.class.getName()).equals(e.getClass().getName()) )
						{
							System.out.println("[XenServerDiscovery] Host is Offline " + e);
						}
						else if( (Types.HostInEmergencyMode.class.getName()).equals(e.getClass().getName()) )
						{
							System.out.println("[XenServerDiscovery] Host is in emergency mode " + e);
						}
						else if( (Types.HostHasNoManagementIp.class.getName()).equals(e.getClass().getName()) )
						{
							System.out.println("[XenServerDiscovery] Host has no management ip " + e);
						}
						else if( (Types.HostUnknownToMaster.class.getName()).equals(e.getClass().getName()) )
						{
							System.out.println("[XenServerDiscovery] The master says the host is not known to it " + e);
						}
						else
						{
							System.err.println("[XenServerDiscovery] failed for URL " + connectionString + " with user " + xenUser + " Reason: " + e);
							e.printStackTrace();
						}
					}
					catch(Exception ex)
					{
						System.err.println("[XenServerDiscovery] XenConnection failed for URL " + connectionString + " with user " + xenUser + " Reason: " + ex);
						ex.printStackTrace();
						System.out.println("[XenServerDiscovery] connection failed " + ex);
					}
				}
				// Only a successful login is classified. The session is logged out afterwards, and
				// a logout failure is only printed.
				if(conn != null )
				{
					setXenServersInfo(conn);
					try
					{
						Session.logout(conn);
						conn = null;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			// Reset so that a later run can walk the entries again.
			isThreadStarted = false;
		}
		catch(Exception e)
		{
                        System.out.println("[XenServerDiscovery] Exception occured while discover the all XenServers: " + e);
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Overwrites connectionString and reuses the current entry's webPort, credentials and isSSL.
	 * It does not call installSSL, so on SSL it relies on the call made earlier in the same loop
	 * step. It returns null on any failure.
	 */
	public Connection getConnection(String hip)
	{
		Connection conn = null;
		try
		{
			connectionString = "http://" + hip + ":" + webPort + "";
			if(isSSL)
			{
				connectionString = "https://" + hip + ":" + webPort + "";
			}
			conn = new Connection(new URL(connectionString));
			Session.loginWithPassword(conn, xenUser, xenPassword, APIVersion.latest().toString());
		}
		catch(Exception e)
		{
			conn = null;
			e.printStackTrace();
			System.out.println("[XenServerDiscovery] connection failed in Xen Pool Master Server : "+e);
		}
		return conn;
	}

	/**
	 * Builds two hostname-to-address tables for the pool behind conn, one for virtual servers and
	 * one for desktop servers, and stores them under hostIp. Before storing, it reports hosts that
	 * have vanished since the last pass.
	 */
	private void setXenServersInfo(Connection conn)
	{
		Hashtable virtualServers = new Hashtable();
		Hashtable desktopServers = new Hashtable();
		try
		{
			// One call returns the record of every host in the pool.
			Map hostRecords = Host.getAllRecords(conn);
			if(hostRecords != null && hostRecords.size() > 0)
			{
				int winServers = 0;
				int nonWinServers = 0;
				boolean isAddToWindows = false;
				Host.Record hostRecord = null;
				String hostName = "";
				String hostAddress = "";
				Set vmSet =null;
				VMGuestMetrics vmGuestMetrics = null;
				Map vmOsMetrics = null;
				String vmOsName = "";
				Iterator itr = null;
				VM vmInstance = null;
				Hashtable winVdiServers = new Hashtable();
				Hashtable nonWinVdiServers = new Hashtable();
				for(Iterator it=hostRecords.values().iterator(); it.hasNext(); )
				{
					hostRecord = (Host.Record)it.next();
					if(hostRecord == null ) continue;
					hostName = hostRecord.hostname;
					// Hosts whose hostname or address string equals the configured hostIp are left
					// out, and so are addresses this instance has already seen.
					if(hostName == null || hostName.length() == 0 || hostName.equalsIgnoreCase(hostIp) ) continue;
					hostAddress = hostRecord.address;
					if(hostAddress == null || hostAddress.length() == 0 || hostAddress.equalsIgnoreCase(hostIp) || checkIpAddressList.contains(hostAddress) ) continue;
					checkIpAddressList.add(hostAddress);
					vmSet = hostRecord.residentVMs;
					// A host with no resident VMs is filed as a virtual server without any OS
					// check.
					if(vmSet == null || vmSet.size() == 0)
					{
						winVdiServers.put(hostName, hostAddress); 
						continue;
					}
					// a host whose VMs mostly run server OSes is a virtual server, otherwise a desktop server
					winServers = 0;
					nonWinServers = 0;
					isAddToWindows = false;
					itr = vmSet.iterator();
					vmInstance = null;
					while(itr.hasNext() )
					{
						vmInstance = (VM)itr.next();
						if(vmInstance == null) continue;
						// Each VM needs its own guest-metrics call. VMs with no metrics, with an
						// OS-version lookup that fails, or with no OS name are not counted at all.
						vmGuestMetrics = vmInstance.getGuestMetrics(conn);
						if(vmGuestMetrics == null)
						{
							continue;
						}
						vmOsMetrics = null;
						vmOsName = "";
						try
						{
							vmOsMetrics = vmGuestMetrics.getOsVersion(conn);
						}
						catch(Exception e)
						{
						}
						if(vmOsMetrics == null || vmOsMetrics.size() == 0 ) continue;
						vmOsName = (String)vmOsMetrics.get("name");
						if(vmOsName == null || vmOsName.length() == 0) continue;
						vmOsName = vmOsName.toLowerCase();
						// The lowercased OS name counts as a server if it contains "linux"
						// anywhere, or "2008", "2012", "2016", "2019" or "server" past index 0.
						// For example, "microsoft windows server 2016" finds "server" at index 18,
						// so it counts as a server. "windows 10 pro" counts as a desktop.
						if(vmOsName.indexOf("2008") > 0 || vmOsName.indexOf("2012") > 0 || vmOsName.indexOf("2016") > 0 || vmOsName.indexOf("2019") > 0 || vmOsName.indexOf("linux") >= 0 || vmOsName.indexOf("server") > 0)
						{
							winServers = winServers+1;
						}
						else
						{
							nonWinServers = nonWinServers+1;
						}
					}
					// Ties go to the virtual side. With 2 server VMs and 2 desktop VMs the host is
					// a virtual server. A host whose VMs were all skipped (0 and 0) is also a
					// virtual server.
					isAddToWindows = winServers>=nonWinServers ? true : false;
					if(isAddToWindows)
					{
						winVdiServers.put(hostName, hostAddress);
					}
					else
					{
						nonWinVdiServers.put(hostName, hostAddress);
					}
				}
				// The removal check runs only after the first pass, and only when an earlier pass
				// stored tables for this same configured IP.
				if((!isFirstTime) && ((prevServertab != null && prevServertab.size() > 0 && prevServertab.containsKey(hostIp)) || (prevVDItab != null && prevVDItab.size() > 0 && prevVDItab.containsKey(hostIp))))
				{
                                        Hashtable vservers = new Hashtable();
                                        Hashtable dservers = new Hashtable();
                                        if(prevServertab.containsKey(hostIp))
                                        {
                                                vservers = (Hashtable)prevServertab.get(hostIp);
                                        }
                                        if(prevVDItab.containsKey(hostIp))
                                        {
                                                dservers = (Hashtable)prevVDItab.get(hostIp);
                                        }
                                        writeRemovedServers(vservers,dservers,winVdiServers,nonWinVdiServers);
                                }
				// Cleared after the first entry that returned host records. Later entries are
				// still compared only if earlier tables exist for their IP.
				isFirstTime = false;
				if(winVdiServers.size() > 0)
				{
					// Empty tables are not stored. Since putAll only adds, an earlier table for
					// this IP stays in prev*tab when the new one is empty.
					virtualServers.put(hostIp, winVdiServers);
				}
				if(nonWinVdiServers.size() > 0)
				{
					desktopServers.put(hostIp, nonWinVdiServers);
				}
				if(virtualServers.size()>0)
				{
					prevServertab.putAll(virtualServers);
				}
				if(desktopServers.size()>0)
				{
					prevVDItab.putAll(desktopServers);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// This merge also runs after an exception, and then adds whatever was collected, possibly
		// nothing. Per-IP tables are replaced, but IPs are never dropped.
		Hashtable virtualServersFull = (Hashtable)allServersHash.get("Xen_virtual_server");
		if(virtualServersFull == null)
		{
			virtualServersFull = new Hashtable();
		}
		virtualServersFull.putAll(virtualServers);
		Hashtable desktopServersFull = (Hashtable)allServersHash.get("Xen_desktop_server");
		if(desktopServersFull == null)
		{
			desktopServersFull = new Hashtable();
		}
		desktopServersFull.putAll(desktopServers);
		allServersHash.put("Xen_virtual_server", virtualServersFull);
		allServersHash.put("Xen_desktop_server", desktopServersFull);
		System.out.println("[XenServerDiscovery] allServersHash: " + allServersHash);
	}

	public Hashtable getAllServersDetails()
	{
		// Hashtable.clone copies only the outer table, so the inner per-type tables are shared
		// with allServersHash.
		return (Hashtable)allServersHash.clone();
	}

	/**
	 * Replaces the JVM-wide HttpsURLConnection defaults with an SSLContext using
	 * MyX509TrustManager and MyHostnameVerifier. Every later https connection in the process is
	 * affected. Failures are only printed.
	 */
	public void installSSL()
	{
		synchronized(sync)
		{
			try
			{
				EgSSL.getInstance();
				EgSSL.enableSSL();
				SSLSocketFactory   factory  = (SSLSocketFactory)SSLSocketFactory.getDefault();

				MyX509TrustManager xtm = new MyX509TrustManager();
				KeyManager[] km = null;
				TrustManager[] tm = { xtm };
				SSLContext ctx = SSLContext.getInstance("SSL");
				// Null key managers let the installed provider supply its default key-manager
				// implementation.
				ctx.init(km, tm, new SecureRandom());

                        	HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The prev tables map hostname to address. A previous host is reported only if neither its
	 * hostname nor its address is a key of the matching current table. For example, a previous
	 * {"xs2"→"a"} absent now writes key "Xen_virtual_server:a:NULL" with value
	 * "Xen_virtual_server,a,xs2,NULL,no" under Removed_Servers. A host that moved from the virtual
	 * table to the desktop table is reported as removed from the virtual one.
	 */
	public void writeRemovedServers(Hashtable prevvServers,Hashtable prevdServers,Hashtable currvServers,Hashtable currdServers)
	{
		String currHostName = "";
        	String currName = "";
        	String currTabValue = "";
		String removedservers = EgInstallInfo.getInstallDir()+"/agent/logs/eg_agentAutoDelete.ini";
                IniFile ini = new IniFile(removedservers,true);
		Iterator itr = prevvServers.keySet().iterator();
                while(itr.hasNext())
                {
                        currHostName = (String)itr.next();
                        currName = (String)prevvServers.get(currHostName);
                        if((currvServers.containsKey(currHostName)) || (currvServers.containsKey(currName)))
                                continue;
                        currTabValue = "Xen_virtual_server,"+currName+","+currHostName+","+"NULL"+","+"no";
                        ini.setValue("Removed_Servers","Xen_virtual_server"+":"+currName+":NULL",currTabValue);
                }
		itr = prevdServers.keySet().iterator();
                while(itr.hasNext())
                {
                        currHostName = (String)itr.next();
                        currName = (String)prevdServers.get(currHostName);
                        if((currdServers.containsKey(currHostName)) || (currdServers.containsKey(currName)))
                                continue;
                        currTabValue = "Xen_desktop_server,"+currName+","+currHostName+","+"NULL"+","+"no";
                        ini.setValue("Removed_Servers","Xen_desktop_server"+":"+currName+":NULL",currTabValue);
                }
		// The file is written once, after both tables are checked.
		ini.saveFile();
	}

	/**
	 * Fills two entries before construction, because the constructor starts the discovery thread
	 * immediately.
	 */
	public static void main(String[] args)
	{
		ArrayList list1 = new ArrayList();
		list1.add("192.168.10.35");
		list1.add("80");
		list1.add("discovery_user");
		list1.add("PASSWORD_PLACEHOLDER");
		list1.add(new Boolean(false));
		ArrayList list2 = new ArrayList();
		list2.add("192.168.10.165");
		list2.add("80");
		list2.add("discovery_user");
		list2.add("PASSWORD_PLACEHOLDER");
		list2.add(new Boolean(false));
		XenServerDiscovery.xenDiscoveryInfoHash.put("XenServer1", list1);
		XenServerDiscovery.xenDiscoveryInfoHash.put("XenServer2", list2);
		new XenServerDiscovery();
	}
}
