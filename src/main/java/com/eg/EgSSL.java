/*
 * Loads TLS settings for outgoing HTTPS into static fields and then applies them to the JVM. The
 * private constructor, reached once through getInstance, reads an eg_ssl.ini from the agent or
 * else the manager config folder, under a section chosen by operating system. It then caps the
 * protocol list by Java version and, on AIX, by the JRE build year from getJreYearForJava16.
 * enableSSL copies those fields into system properties and registers the named security provider,
 * so getInstance must run first for file values to take effect.
 */
package com.eg;

import com.zenrero.util.EgUtilities;

import java.io.File;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;

import javax.net.ssl.KeyManagerFactory;

public class EgSSL 
{
	/**
	 * Starts at the agent copy; the constructor reassigns it to the manager copy when the agent
	 * file is absent.
	 */
	private static String 		sslfile 			= EgInstallInfo.getInstallDir()+"/agent/config/eg_ssl.ini";
	/**
	 * Holds the result of Security.addProvider, which is the provider's preference position or -1
	 * when it is already installed; stays -1 until an enableSSL call registers one.
	 */
	public static int 			providerStatus 		= -1;
	public static String 		tlsVersion 			= "SSLv3,TLSv1,TLSv1.1,TLSv1.2";
	public static String 		keyMgrFactory 		= "Sunx509";
	public static String 		securityProvider 	= "com.sun.net.ssl.internal.ssl.Provider";
	public static String 		protocolHandler 	= "com.sun.net.ssl.internal.www.protocol";
	public static KeyManagerFactory keyManagerFactory = null;

	private static EgSSL egssl=null;

	private EgSSL()	
	{
		File sf = new File(sslfile);
		String aos = System.getProperty("os.name");
		String ajv = System.getProperty("java.version");

		boolean aix=false;
		int ajrey =2014;	
		String KEY = "SUNSSL";
		if(aos!=null)
		{
			if(aos.equalsIgnoreCase("aix"))
			{
				aix=true;
				KEY = "IBMSSL";
				ajrey = getJreYearForJava16();
			}
		}
		// When neither file exists, only tlsVersion is chosen and the constructor returns, so the
		// other static defaults stay in place.
		if (!sf.exists())
		{
			sslfile = EgInstallInfo.getInstallDir()+"/manager/config/eg_ssl.ini";
			sf = new File(sslfile);
			if(!sf.exists())
			{
				// Versions are compared as strings, so "17.0.2" sorts after "15" and gets TLSv1.3,
				// while "1.8.0" does not because '.' sorts before '5'.
				if(!aix && ajv.compareTo("15") > 0)
				{
					tlsVersion = "SSLv3,TLSv1,TLSv1.1,TLSv1.2,TLSv1.3";
					if(aix && (ajrey < 2014))
						tlsVersion = "SSLv3,TLSv1";
				}
				else 
				{
					if(ajv.compareTo("1.5") > 0)
					{
						tlsVersion = "SSLv3,TLSv1,TLSv1.1,TLSv1.2";
						if(aix && (ajrey < 2014))
						tlsVersion = "SSLv3,TLSv1";
					}
					else
						tlsVersion = "SSLv3,TLSv1";
				}
				return;
			}
		}
		IniFile ini = new IniFile (sslfile);
		if(ajv.compareTo("1.5") > 0)
		{
			tlsVersion		= (String)ini.getValue(KEY, "https.protocols");
			if(!aix && ajv.compareTo("15") > 0)
				tlsVersion = "SSLv3,TLSv1,TLSv1.1,TLSv1.2,TLSv1.3";
		}
		else
			tlsVersion = "SSLv3,TLSv1";

		// AIX JREs built before 2014 are held to SSLv3 and TLSv1 whatever the file says.
		if(aix && (ajrey < 2014))
		{
			tlsVersion = "SSLv3,TLSv1";
		}
		// All three values come from the same section; enableSSL skips any that is null or empty.
		keyMgrFactory 	= (String)ini.getValue(KEY, "KeyManagerFactory");
		securityProvider = (String)ini.getValue(KEY, "SecurityProvider"); 
		protocolHandler 	= (String)ini.getValue(KEY, "ProtocolHandler"); 
	}

	public static EgSSL getInstance()
	{
		if(egssl == null)
			egssl = new EgSSL();
		return egssl;
	}

	public static void enableSSL()
	{
		try {
			if ( tlsVersion != null && tlsVersion.length() > 0 ) {
				System.setProperty("https.protocols", tlsVersion);
			}

			if ( securityProvider != null && securityProvider.length() > 0 ) {
				// The provider is built by reflection from its class name; if this throws, the
				// catch also skips setting the protocol handler below.
				providerStatus = Security.addProvider(
									(Provider)Class.forName(securityProvider).getConstructor().newInstance()	
								);
			}
			if ( protocolHandler != null && protocolHandler.length() > 0 ) {
				System.setProperty("java.protocol.handler.pkgs", protocolHandler);
			}
		}catch ( Exception ex ) {
			ex.printStackTrace();
		}	
	}

	/**
	 * Does the same as enableSSL() except that https.protocols is left as it is.
	 */
	public static void enableSSL(String url)
	{
		try {
			if ( securityProvider != null && securityProvider.length() > 0 ) {
				providerStatus = Security.addProvider(
									(Provider)Class.forName(securityProvider).getConstructor().newInstance()	
								);
			}
			if ( protocolHandler != null && protocolHandler.length() > 0 ) {
				System.setProperty("java.protocol.handler.pkgs", protocolHandler);
			}
		}catch ( Exception ex ) {
			ex.printStackTrace();
		}	
	}

	public int getJreYearForJava16() 
	{
		int jreyear = 2014;
		try
		{
			String cmd = EgInstallInfo.getInstallDir()+"/jre/bin/java -version";
			EgUtilities egutil = EgUtilities.createInstance();
			ArrayList ret = egutil.getExecOutputLines(cmd);
			if (ret != null && ret.size() >= 2)
			{
				ArrayList l1 = (ArrayList)ret.get(0);
				ArrayList l2 = (ArrayList)ret.get(1);
				// Falls back to the second list of output lines when the first is null or empty.
				if ( ((l1 == null) || (l1 != null && l1.isEmpty())) &&
					(l2 != null && !l2.isEmpty()))
				{
					l1 = l2;
				}
				if ( l1 != null && !l1.isEmpty() ) 
				{
					int s=l1.size();
					for(int i=0;i<s;i++)
					{
						String line = (String)l1.get(i);
						if (line != null)
						{
							// IBM J9 reports its build date on a line like "J9VM - 20140404_188953"
							if ( line.startsWith("J9VM -") ) 
							{
								// "J9VM - 20140404_188953" loses its first six characters and is
								// trimmed to "20140404_188953", whose first four characters parse
								// to 2014; a remainder shorter than four after trimming makes
								// substring throw into the outer catch, which also returns 2014.
								String str = line.substring(6);
								if(str!=null && str.length()> 4) 
								{
									str = str.trim();
									str = str.substring(0,4);
									try {
										jreyear = Integer.parseInt(str);
									}catch (Exception erfb) {
										jreyear = 2014;
						    		}
								}
								break;
							}
						}
					}
				}
			}
		}
		catch (Exception jex) 
		{}
		return jreyear;
	}

	public static void main(String[] args) 
	{
		getInstance();
		System.out.println(tlsVersion + " "+ securityProvider + " "+ protocolHandler);
        enableSSL();
	}
}
