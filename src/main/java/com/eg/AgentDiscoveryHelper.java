package com.eg;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Agent-side discovery support shared by the discovery classes: further components running on
 * the agent host, components other components depend on, test parameters found on the way, IP
 * choice and reverse lookups. Discovery lines have the form
 * "type:host:port=type,ip,host,port,no".
 */
public class AgentDiscoveryHelper
{
	/** Test parameters found during discovery: "type~#~ip~#~name~#~port" -> Hashtable of parameter -> value. */
	public static Hashtable ht_testConfigParams = new Hashtable();

	/**
	 * Static, so it is shared by all instances: addToIpHostTable fills it and the static
	 * getHostName(ip) checks it first.
	 */
	private static Hashtable ipHostTable = new Hashtable();

	static String servicesIni()
	{
		return EgInstallInfo.getInstallDir() + "/agent/config/eg_agentTests.ini";
	}

	/** Where the agent keeps discovered dependencies (as WebLogicDependencyServers writes them). */
	static String discoverIni()
	{
		return EgInstallInfo.getInstallDir() + "/agent/config/eg_discover.ini";
	}

	/**
	 * The other component types of [COMPONENTS_WINDOWS_SERVICE_MAPPING] whose services run on this
	 * host, checked through ServiceBaseDiscovery.
	 */
	public ArrayList componentDiscover(String serverType, String hostName, String hostIp)
	{
		ArrayList found = new ArrayList();
		String[] types = new IniFile(servicesIni()).getVariables("COMPONENTS_WINDOWS_SERVICE_MAPPING");
		for (int i = 0; types != null && i < types.length; i++)
		{
			String type = types[i].trim();
			// Blank entries and the caller's own type are skipped, so a server never lists itself
			// as a further component.
			if (type.length() == 0 || type.equals(serverType))
				continue;
			// Each other type is probed on this host with port 0, as an agent discovery, with the
			// port, non-port and dependency modes all off.
			String[] lines = new ServiceBaseDiscovery().startTest("-timeout 1000 -server " + type + " -hostIp " + hostIp
					+ " -hostName " + hostName + " -port 0 -fromAgentDiscovery true -isPortBased false -isNonPortBased false -isDependencyBased false");
			// Index 0 is the format header, so copying starts at 1. A line already found for an
			// earlier type is not added again.
			for (int l = 1; lines != null && l < lines.length; l++)
			{
				if (!found.contains(lines[l]))
					found.add(lines[l]);
			}
		}
		return found;
	}

	public ArrayList discoverDependentComponents(String serverType, String hostName, String hostIp)
	{
		return discoverDependentComponents(serverType, hostName, hostIp, false);
	}

	/**
	 * Lines for the components recorded in [<hostIp>_DEPENDENCY_COMPONENTS] (key: the component
	 * depended on, value: the component of this host using it) whose user is of serverType, or
	 * every recorded one when anyType is true.
	 */
	public ArrayList discoverDependentComponents(String serverType, String hostName, String hostIp, boolean anyType)
	{
		ArrayList found = new ArrayList();
		String section = hostIp + "_DEPENDENCY_COMPONENTS";
		IniFile ini = new IniFile(discoverIni());
		String[] keys = ini.getVariables(section);
		for (int i = 0; keys != null && i < keys.length; i++)
		{
			String user = ini.getValue(section, keys[i]);
			// Values are stored as type:ip:port, so this prefix test matches on the type of the
			// using component.
			if (!anyType && !user.startsWith(serverType + ":"))
				continue;
			int first = keys[i].indexOf(":");
			int last = keys[i].lastIndexOf(":");
			if (first <= 0 || last == first)
				continue;
			String type = keys[i].substring(0, first);
			String host = keys[i].substring(first + 1, last);
			String port = keys[i].substring(last + 1);
			// The host part fills both the ip and the host fields, and the passive field is always
			// no.
			String line = keys[i] + "=" + type + "," + host + "," + host + "," + port + ",no";
			if (!found.contains(line))
				found.add(line);
		}
		return found;
	}

	/**
	 * Records dependencies found by a discovery: keys "user#used" (components as type:ip:port),
	 * values the used component. Each goes to [<ip of user>_DEPENDENCY_COMPONENTS] as used=user.
	 */
	public boolean updateDependency(Hashtable dependencies)
	{
		if (dependencies == null || dependencies.size() == 0)
			return false;
		IniFile ini = new IniFile(discoverIni(), true);
		for (Enumeration e = dependencies.keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			int hash = key.indexOf("#");
			// Keys with no '#' or nothing before it are skipped. The part after '#' is never read;
			// the used component comes from the value.
			if (hash <= 0)
				continue;
			String user = key.substring(0, hash);
			String used = (String) dependencies.get(key);
			int first = user.indexOf(":");
			int last = user.lastIndexOf(":");
			if (first <= 0 || last == first)
				continue;
			ini.setValue(user.substring(first + 1, last) + "_DEPENDENCY_COMPONENTS", used, user);
		}
		// The file is saved once after all entries, and true is returned even when every entry was
		// skipped.
		ini.saveFile();
		return true;
	}

	/**
	 * The usable addresses out of a space separated list, in the given order and without
	 * repeats: IPv4 other than loopback, link-local and 0.0.0.0, and IPv6 other than loopback
	 * and link-local when withIPv6 is set.
	 */
	public ArrayList getValidIpForGuest(String ips, boolean withIPv6)
	{
		ArrayList valid = new ArrayList();
		if (ips == null)
			return valid;
		StringTokenizer st = new StringTokenizer(ips);
		while (st.hasMoreTokens())
		{
			String ip = st.nextToken().trim();
			boolean ok;
			// The IPv4 exclusions are text-prefix tests, so any 127.x or 169.254.x address is
			// dropped. The fe80 test ignores case.
			if (IPV6Helper.validateIPV4(ip))
				ok = !ip.startsWith("127.") && !ip.startsWith("169.254") && !ip.equals("0.0.0.0");
			else
				ok = withIPv6 && IPV6Helper.validateIPV6(ip) && !ip.equals("::1") && !ip.toLowerCase().startsWith("fe80");
			if (ok && !valid.contains(ip))
				valid.add(ip);
		}
		return valid;
	}

	/** This agent host's name. */
	public String getHostName()
	{
		return EgInstallInfo.getHostName();
	}

	/** The name recorded for ip by addToIpHostTable, else its reverse lookup, else ip itself. */
	public static String getHostName(String ip)
	{
		if (ip == null)
			return null;
		String name = (String) ipHostTable.get(ip);
		if (name != null)
			return name;
		try
		{
			// Lookup results are not added to ipHostTable, so each call for an unrecorded ip does
			// a fresh lookup.
			return InetAddress.getByName(ip).getHostName();
		}
		catch (Exception e)
		{
			return ip;
		}
	}

	public void addToIpHostTable(String ip, String hostName)
	{
		// A null or empty ip or name is ignored. A later name for the same ip replaces the earlier
		// one.
		if (ip != null && ip.length() > 0 && hostName != null && hostName.length() > 0)
			ipHostTable.put(ip, hostName);
	}

	/** The character that separates the addresses in "ip1,ip2", "ip1;ip2" or "ip1 ip2". */
	public String getIpSeparater(String value)
	{
		// Separators are checked in this order, so "a,b;c" yields ",". A null value, or one with
		// none of these, gives a space.
		String[] separators = { ",", ";", "|", "#" };
		for (int i = 0; i < separators.length; i++)
		{
			if (value != null && value.indexOf(separators[i]) >= 0)
				return separators[i];
		}
		return " ";
	}
}
