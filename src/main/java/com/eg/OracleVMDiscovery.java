/*
 * Logs in to an OVM Manager web service over SOAP, walks its server pools and their member
 * servers, and returns a Hashtable that maps each server not stopped, stopping or in an unknown
 * state to its IP address. getConnection drives the run: it installs a default TLS context through
 * setSSl, decrypts the password, then creates, initializes and logs in the client kept in the api
 * field. After collecting the servers it calls disConnect, which logs out and clears api, so one
 * object serves one getConnection call at a time. main passes its five arguments straight to
 * getConnection.
 */
package com.eg;

import com.oracle.ovm.mgr.ws.client.OvmWsClient;
import com.oracle.ovm.mgr.ws.client.OvmWsClientFactory;
import com.oracle.ovm.mgr.ws.model.Server;
import com.oracle.ovm.mgr.ws.model.ServerPool;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

// Discovers running Oracle VM 3 servers through the OVM Manager web service.
public class OracleVMDiscovery
{
	private String dialect="XML";
	private String OvmMgrIp = "";
	private String OvmMgrPort = "7002";  
	private String OvmMgrUser = "";
	private String OvmMgrPass = "";
	private boolean isSsl = true;
	private OvmWsClient api= null;
	public boolean isServerConnected = false;
	public long startTime = 0;
	
    /**
    * Connects to the OVM Manager with the given ip, user, password and port and
    * returns the names and IP addresses of the servers that are not stopped.
    * The password is expected encrypted; it is decrypted here.
    */
   public Hashtable getConnection( String ovmmgrip, String ovmmgruser, String ovmmgrpass, String webport, String isssl )
   {
       try
       {
                // The password argument must be in the form EgCrypt.decrypt accepts; the decrypted
                // value is used only for the login below.
                String decryptedPass = EgCrypt.decrypt( ovmmgrpass);
                
                // Sets a JVM-wide default TLS context before the client is created, so it is
                // already the default when the client connects.
                setSSl();
                api = OvmWsClientFactory.getOvmWsClient("SOAP");
                api.setDialect(dialect);
                // The port comes from the webport argument and the ovmmgrip value is the host;
                // isssl "false" or "no" selects plain HTTP.
                api.initialize( ovmmgrip, webport , !("false".equalsIgnoreCase(isssl) || "no".equalsIgnoreCase(isssl)));
                // Any failure from here on throws into the catch below, which logs out and returns
                // null.
                api.login ( ovmmgruser, decryptedPass, Locale.getDefault() );
                
                if(	api == null )
                {
            		System.out.println(" [OracleVMDiscovery] OvmWsClient is " + api+ " so return" );
            		return null;
                }
                
                List<ServerPool> serverPools = api.serverPoolGetAll();
                
                Hashtable ht_ovmData = new Hashtable();
                
               if( ( serverPools != null ) && ( serverPools.size() > 0 ) )
               {
					int serverpoolSize =  serverPools.size();
					
					for(int sp=0; sp < serverpoolSize; sp++) 
					{
						ServerPool sppool = serverPools.get(sp);
						
						if( sppool != null )
						{
							sppool.getName();
							
							List serverIds     = sppool.getServerIds();  
		
							List<Server> servers = null;
							if( ( serverIds != null ) && ( serverIds.size() > 0 ) )
							{
								 // Servers are fetched in one call by the pool's id list; a pool
								 // with no ids adds nothing to the table.
								 servers = api.serverGetListById(serverIds);
							}
		
							if( ( servers != null ) && ( servers.size() > 0 ) )
							{
								int ssize = servers.size();
								for(int s=0; s < ssize; s++) 
								{
									Server server =	servers.get(s);
									
									if( server != null )
									{
										String serverName = server.getName();
										String serverRunState = ( server.getServerRunState() ).toString();
										String ipAddr = server.getIpAddress();
		
										// Only servers that are not stopped are reported
										if(	!serverRunState.equalsIgnoreCase("STOPPED") && 
										!serverRunState.equalsIgnoreCase("STOPPING") && 
										!serverRunState.equalsIgnoreCase("UNKNOWN") &&
										serverName != null )
										{
											// A later server with the same name replaces an
											// earlier one, and the serverName null test matters
											// because Hashtable rejects null keys.
											ht_ovmData.put( serverName , ipAddr );
										}
									}
								}
							}
						   System.out.println( "[OracleVMDiscovery] ht_ovmData =" + ht_ovmData );
						}
					}
				}
				
				disConnect();
				return ht_ovmData;
            }
        catch (Exception e)
        {
            e.printStackTrace();
            disConnect();
        }
        // Reached only after an exception, so null means failure while an empty table means no
        // running servers were found.
        return null;
    }

    public void disConnect()
    {
        try
        {
				if( api != null )
				{
					// If logout throws, the assignment below is skipped and api keeps the old
					// client; the exception is only printed.
					api.logout();
				}
                api = null;
        }
        catch (Exception e)
        {
                System.out.println("Exception in [OVMServerConnection] while calling disConnect");
                e.printStackTrace();
        }
    }
    
    public void setSSl()
    {
        try{
			// No key managers, the default trust managers chosen by passing null, and a fresh
			// SecureRandom; on failure the stack trace is printed and the previous default stays.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(new KeyManager[0], null,
					new java.security.SecureRandom());
			SSLContext.setDefault(sc);
        }
        catch(Exception e)
        {
			e.printStackTrace();
		}
    }
    
    public static void main (String args[])
    {
		// Only the first five arguments are used, in the order ip, user, encrypted password, port
		// and SSL flag; the returned table is discarded.
		if( ( args == null ) || ( args.length < 5 ) )
		{
			System.out.println("Format should be:java OracleVmDiscovery <ovmmgrip> <ovmmgruser> <ovmmgrpass> <webport> <isSsl>");
			return ;
		}
		
        String ovmMgrIp = args[0];    
        String ovmMgrUser = args[1];     
        String ovmMgrPass = args[2];      
        String ovmMgrPort = args[3];      
        String isssl          = args[4];
        OracleVMDiscovery  oracleVMDiscovery = new OracleVMDiscovery();       
        oracleVMDiscovery.getConnection( ovmMgrIp, ovmMgrUser, ovmMgrPass, ovmMgrPort, isssl );
    }

}
