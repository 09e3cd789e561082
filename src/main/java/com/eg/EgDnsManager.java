package com.eg;

import java.net.InetAddress;
import java.util.Hashtable;

/**
 * Process-wide reverse DNS lookups with a one hour cache. getHostName returns the name for an
 * address, or "" when the address has no name (the lookup then gives back the address itself).
 */
public class EgDnsManager
{
	private static EgDnsManager instance = null;
	private Hashtable names = new Hashtable();
	private Hashtable times = new Hashtable();

	/**
	 * Lazy singleton; synchronized so that two threads never create two instances.
	 */
	public static synchronized EgDnsManager getInstance()
	{
		if(instance == null) instance = new EgDnsManager();
		return instance;
	}

	/**
	 * The lock covers the lookup itself, so one slow DNS answer holds back every other caller.
	 */
	public synchronized String getHostName(String ip)
	{
		if(ip == null || ip.trim().length() == 0) return "";
		ip = ip.trim();
		Long when = (Long)times.get(ip);
		// Empty answers are cached too, so an address without a name is looked up again only after
		// an hour.
		if(when != null && System.currentTimeMillis() - when.longValue() < EgConfigInfo.msecPerHour)
		{
			return (String)names.get(ip);
		}
		String name = "";
		try
		{
			name = InetAddress.getByName(ip).getCanonicalHostName();
			if(name.equals(ip)) name = "";
		}
		catch(Exception e)
		{
			name = "";
		}
		names.put(ip, name);
		times.put(ip, new Long(System.currentTimeMillis()));
		return name;
	}
}
