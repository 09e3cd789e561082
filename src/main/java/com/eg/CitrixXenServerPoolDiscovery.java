/*
 * Logs in to a XenServer host through the XenAPI Java bindings and sorts every host in the pool
 * into a virtual-server group or a desktop group, based on its resident VMs' guest OS names.
 * getXenPoolServers gets a connection from getConnection, which reconnects through
 * getConnection(String) when the host reports that it is a pool member. It then walks all host
 * records, logs out, and returns a table keyed by server type, each entry mapping hostname to
 * address. The two connect methods share connObj and connectionString, and xenServerConn records
 * whether the latest getXenPoolServers call connected, as reported by isConnected. main runs the
 * discovery from the command line.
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Usage: CitrixXenServerPoolDiscovery ipaddress port ssl username passwd
 */
public class CitrixXenServerPoolDiscovery 
{
	private String ipAddress = null;
	private int portNo  = 80;
	private boolean isSSL = false;
	private String username = null;
	private String  password = null;
	private Connection connObj = null;
	private String connectionString = "";
	/**
	 * A new String per instance, so locking on it in installSSL only serializes calls made on the
	 * same object.
	 */
	public String sync=new String("ssl_sync");
	public boolean xenServerConn = true;
	
	/**
	 * public constructor
	 * 
	 * @param ipAddress
	 * @param portNo
	 * @param isSSL
	 * @param username
	 * @param HexPass encrypted password
	 */
	public CitrixXenServerPoolDiscovery(String ipAddress, int portNo, boolean isSSL, String username, String HexPass){
		this.ipAddress = ipAddress;
		this.portNo = portNo;
		this.isSSL = isSSL;
		this.username = username;
		// The password is decrypted once here, so callers must pass the encrypted form.
		password = EgCrypt.decrypt(HexPass);
	}
	
	public Hashtable getXenPoolServers()
	{
		Hashtable serversHash = new Hashtable();
		Hashtable allServersHash = new Hashtable();
		Hashtable pluginParams = new Hashtable();
		
		// This is reset on every call so that isConnected reflects the most recent attempt.
		xenServerConn = true;
	
		Connection conn = getConnection();
		if(conn == null)
		{
			xenServerConn = false;
			System.out.println("[CitrixXenServerPoolDiscovery] Connection object is NULL!");
			// Without a connection the table is returned empty, without the two server-type keys.
			return serversHash;
		}
		
		Hashtable virtualServerHash = new Hashtable();
		Hashtable desktopHash   = new Hashtable();
		
		try 
		{
			// Any XenAPI failure during the walk is printed, and whatever hosts were grouped so
			// far are still returned after logout.
			Map hostRec  = Host.getAllRecords(conn);
			if (hostRec == null)
			{
				// A null record map returns the empty table without the server-type keys.
				return serversHash;
			}
			
			Host.Record hostRecIter;
			for (Iterator i = hostRec.values().iterator(); i.hasNext();) 
			{
				hostRecIter = (Host.Record) i.next();
				if (hostRecIter == null)
				{
					continue;
				}
				String hostname = hostRecIter.hostname;
				// Hosts without a hostname or an address are left out of both groups.
				if (hostname == null || hostname.length() == 0)
				{
					continue;
				}
				String hostip = hostRecIter.address;
				if (hostip == null || hostip.length() == 0)
				{
					continue;
				}
					
				Set residentVMs = hostRecIter.residentVMs;
				// A host with no resident VMs is counted as a virtual server.
				if (residentVMs == null || residentVMs.size() == 0)
				{
					virtualServerHash.put(hostname, hostip);
					continue;
				}
					
				int accessCount = 0;
				int viewCount = 0;
				for (Iterator j = residentVMs.iterator(); j.hasNext();) 
				{
					VM vm = (VM) j.next();
					if (vm == null)
					{
						continue;
					}
					// VMs without guest metrics, an OS version map, or a "name" entry are not
					// counted toward either side.
					VMGuestMetrics guestMetrics = vm.getGuestMetrics(conn);
					if (guestMetrics == null)
					{
						continue;
					}
					Map guestOsVersion = null;
					// A failure to read the OS version is ignored and only skips this VM.
					try 
					{
						guestOsVersion = guestMetrics.getOsVersion(conn);
					} 
					catch (Exception e) 
					{
						
					}
					if (guestOsVersion == null || guestOsVersion.size() == 0)
					{
						continue;
					}
					String OS = (String) guestOsVersion.get("name");
					if (OS == null || OS.length() == 0)
					{
						continue;
					}
					OS = OS.toLowerCase();
					
					// The name is matched in lowercase. The year substrings and "server" must
					// start after index 0, while linux, centos, other and freebsd may appear
					// anywhere. For example, "microsoft windows server 2019 standard" counts as
					// access, and "microsoft windows 10 pro" counts as view.
					if (OS != null
						&& (OS.indexOf("2008") > 0 || OS.indexOf("2012") > 0
							|| OS.indexOf("2016") > 0 || OS.indexOf("2019") > 0
							|| OS.indexOf("2022") > 0 || OS.indexOf("linux") >= 0
							|| OS.indexOf("centos") >= 0 || OS.indexOf("server") > 0
							|| OS.indexOf("other") >= 0 || OS.indexOf("freebsd") >= 0))
					{
						accessCount++;
					}
					else
					{
						viewCount++;
					}
				}
        		// Ties go to the virtual-server group: 2 access and 2 view gives virtual, and so
        		// does a host whose VMs were all skipped (0 >= 0).
        		boolean isAccess = (accessCount >=  viewCount ) ? true : false;
        		
				if(isAccess)
				{
					// Hashtable.put replaces an earlier entry, so a later host with the same
					// hostname overwrites the first.
					virtualServerHash.put(hostname,hostip);
				}
				else
				{
					desktopHash.put(hostname,hostip);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
				
		// Logout runs even after an exception in the walk, and only if connecting succeeded.
		logout(conn);
		
		serversHash.put("Xen_virtual_server", virtualServerHash);
		serversHash.put("Xen_desktop_server", desktopHash);
		
		System.out.println("[CitrixXenServerPoolDiscovery] allServersHash is ==>"+serversHash);
		return serversHash;
	}
	
	
	/**
	 * Connects over http, or https when isSSL. If the host is a pool member, login is retried
	 * against the master address carried in the HostIsSlave error. Other failures are logged, and
	 * null is returned.
	 */
	private Connection getConnection()
   {
	
       try 
	   {
    	   // When SSL is used, the default HTTPS socket factory is replaced before the https URL
    	   // is built and the login is attempted.
    	   connectionString = "http://" + ipAddress + ":" + portNo + "";
             if(isSSL)
             {
             	installSSL();
             	connectionString = "https://" + ipAddress + ":" + portNo + "";
             }
             
             connObj = new Connection(new URL(connectionString));
             // Login asks for the newest API version the bindings know about.
             Session.loginWithPassword(connObj, username, password, APIVersion.latest().toString());
             System.out.println("[CitrixXenServerPoolDiscovery] generated sessionid is ==>"+ connObj.getSessionReference());
        } 
       catch (Exception e) 
       {
       		// connObj is cleared so that null is returned unless the master retry below assigns a
       		// fresh connection, which this method then returns.
       		connObj = null;
       		try
       		{
			// Exceptions are matched by exact class name, so subclasses of these XenAPI types fall
			// through to the generic message.
			if (Types.HostIsSlave.class.getName().equals(e.getClass().getName()) )
                 {
                     // A null master address would throw from trim, and the inner catch below
                     // reports that.
                     String masterIP = ((Types.HostIsSlave) e).masterIPAddress;
                     getConnection(masterIP.trim());
                 }

                 else if (Types.SessionAuthenticationFailed.class.getName().equals(e.getClass().getName()) )
                 {
                 	System.out.println("[CitrixXenServerPoolDiscovery] Invalid credentials  " +e);
                 }
                 
                 else if (Types.SessionInvalid.class.getName().equals(e.getClass().getName()) )
                 {
                 	System.out.println("[CitrixXenServerPoolDiscovery] Invalid session " +e);
                 }
                 
                 else if (Types.HostDisabled.class.getName().equals(e.getClass().getName()) )
				{
					System.out.println("[CitrixXenServerPoolDiscovery] Hostname is disabled " +e);
				}
                 
                 else if (Types.HostNameInvalid.class.getName().equals(e.getClass().getName()) )
				{
					System.out.println("[CitrixXenServerPoolDiscovery] Hostname is invalid " +e);
				}
                 
                 else if (Types.HostDisabledUntilReboot.class.getName().equals(e.getClass().getName()) )
				{
					System.out.println("[CitrixXenServerPoolDiscovery] Host is disabled until restart " +e);
				}
                 
                 else if (Types.HostNotEnoughFreeMemory.class.getName().equals(e.getClass().getName()) )
				{
					System.out.println("[CitrixXenServerPoolDiscovery] Host is not enough memory " +e);
				}
                
                 else if (Types.HostNotLive.class.getName().equals(e.getClass().getName()) )
				{
					System.out.println("[CitrixXenServerPoolDiscovery] Host is not live " +e);
				}
                 
                 else if (Types.HostOffline.class.getName().equals(e.getClass().getName()) )
				{
					System.out.println("[CitrixXenServerPoolDiscovery] Host is Offline " +e);
				}
                 
                 else if (Types.HostInEmergencyMode.class.getName().equals(e.getClass().getName()) )
				{
					System.out.println("[CitrixXenServerPoolDiscovery] Host is in emergency mode " +e);
				}
                 
                 else if (Types.HostHasNoManagementIp.class.getName().equals(e.getClass().getName()) )
				{
					System.out.println("[CitrixXenServerPoolDiscovery] Host has no management ip " +e);
				}
                 
                 else if (Types.HostUnknownToMaster.class.getName().equals(e.getClass().getName()) )
				{
					System.out.println("[CitrixXenServerPoolDiscovery] The master says the host is not known to it " +e);
				}
                 
                 else
				{
				 	// Unrecognized failures go to stderr with the URL, the user and a stack trace.
				 	System.err.println("[CitrixXenServerPoolDiscovery] failed for URL " +connectionString+ " with user " +username+" Reason: "+e);
					e.printStackTrace();
                   
				}
       		}
       		catch(Exception m)
       		{
       			System.err.println("[CitrixXenServerPoolDiscovery] XenConnection failed for URL " +connectionString+ " with user " +username+" Reason: "+m);
                m.printStackTrace();
                System.out.println("[CitrixXenServerPoolDiscovery] connection failed "+m);
       		}                
         }
	   return connObj;
   }
	
   /**
    * This reuses the port, scheme and credentials of the first attempt but does not call
    * installSSL. An https connection therefore relies on the socket factory already set by
    * getConnection.
    */
   public Connection getConnection(String masterIP)
   {
   		try 
      	{
	   	
            connectionString = "http://" + masterIP + ":" + portNo + "";
             if(isSSL)
             {
             	connectionString = "https://" + masterIP + ":" + portNo + "";
             }
             
               connObj = new Connection(new URL(connectionString));
               Session.loginWithPassword(connObj, username, password, APIVersion.latest().toString());
             System.out.println("[CitrixXenServerPoolDiscovery] generated sessionid from pool master ip is ==>"+masterIP+" "+  connObj.getSessionReference());
            
      	} 
        catch (Exception e)
       	{
      		connObj = null;
      		e.printStackTrace();
           System.out.println("[CitrixXenServerPoolDiscovery] connection failed in Xen Pool Master Server : "  + e);           
         }
         
			
	   return connObj;
   }
    
   /**
    * Logout errors are only printed, so they never hide the discovery result.
    */
   private void logout(Connection conn)
   {
	   try
	   {
		   if(conn != null)
		   {
			   Session.logout(conn);
		   }
	   }
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }
   }
   
 /**
  * The default HttpsURLConnection socket factory is replaced process-wide. Passing null key and
  * trust managers to SSLContext.init makes JSSE use its default managers. Errors are printed and
  * the login still proceeds.
  */
 public void installSSL()
	    {
	    	synchronized(sync){
	            try 
	            {
	            	EgSSL obj = EgSSL.getInstance();
	            	obj.enableSSL();
	 	            SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			
	            	TrustManager[] trustManagers = null;
	                KeyManager[] km=null;
	                SSLContext sc = SSLContext.getInstance("SSL");
	            	sc.init(km, trustManagers, new java.security.SecureRandom());
	            	
		            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	            } 
	            catch (Exception e)
	            {
	            	e.printStackTrace();
	            }
	    	}
	    }
   
   public boolean  isConnected()
   {
	   return xenServerConn;
   }
   
   public static void main(String args[])
   {
	   // All five positional arguments are required; otherwise usage is printed and nothing runs.
	   if(args.length < 5)
	   {
		   System.out.println("============================================================================");
		   System.out.println("Please provide the required parameters !!!");
		   System.out.println("Syntax : java CitrixXenServerPoolDiscovery <ipaddress> <port> <ssl> <user> <password> ");
		   System.out.println("Example : java CitrixXenServerPoolDiscovery 192.168.10.156 80 false root ENCRYPTED_PASSWORD");
		   System.out.println("=============================================================================");
		   return;
	   }
	   
	   String ipAddress = args[0];
	   String port = args[1];
	   String ssl = args[2];
	   String user = args[3];
	   // The argument is the encrypted password; the constructor decrypts it.
	   String pass = args[4];
	   boolean isSSL = false;
	   if(ssl!=null)
	   {
		   // "true" or "yes", in any case and with surrounding spaces, enables SSL.
		   if( (ssl.trim()).equalsIgnoreCase("true")
				 || (ssl.trim()).equalsIgnoreCase("yes"))
		   {
			   isSSL = true;
		   }
	   }
	   int portNo = 80;
	   try
	   {
		   portNo = Integer.parseInt(port);
	   }
	   catch(Exception e)
	   {
		   // An unparsable port falls back to 80, or to 443 with SSL; for example "abc" with ssl
		   // "yes" gives 443.
		   portNo = 80;
		   if(isSSL)  portNo = 443;
	   }
	   
	   CitrixXenServerPoolDiscovery obj = new CitrixXenServerPoolDiscovery(ipAddress,portNo,isSSL,user,pass);
	   Hashtable outputHash = obj.getXenPoolServers();
	   System.out.println("Final output is "+ outputHash);
   }
}
