package com.eg;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Component inventory. eg_discover.ini holds the discovered components and eg_management.ini the
 * managed ones, both with one section per component type (Site_servers aside) whose entries are
 * written as discovery writes them:
 *   Format:name=serverType,hostIp,hostName,portNo,isPassive
 *   Web_server:web1:80=Web_server,10.0.0.5,web1,80,no
 */
public class EgDiscInfo extends EgConfigInfo {
	private static final String siteSection = "Site_servers";

	private String discoveryFile;
	private String managementFile;

	public EgDiscInfo(String entity) {
		super(entity);
		discoveryFile = getDiscoveryFile(entity);
		managementFile = getManagementFile(entity);
	}

	/**
	 * Returns the section names in file order, minus Site_servers. A file with no sections gives
	 * an empty list, never null.
	 */
	private static ArrayList componentTypes(IniFile ini) {
		ArrayList types = new ArrayList();
		String[] sections = ini.getSubjects();
		if (sections != null) {
			for (String section : sections) {
				if (!section.equals(siteSection)) types.add(section);
			}
		}
		return types;
	}

	/** The fields serverType, hostIp, hostName, portNo of each component entry of a type. */
	private static ArrayList components(IniFile ini, String type) {
		ArrayList list = new ArrayList();
		String[] keys = ini.getVariables(type);
		for (String key : keys) {
			// The Format: entry describes the layout and is not a component.
			if (key.startsWith("Format:")) continue;
			String[] fields = ini.getValue(type, key).split(",", -1);
			if (fields.length >= 4) list.add(fields);
		}
		return list;
	}

	/** Every component type that has a section in eg_discover.ini. */
	public String[] getServerTypes() {
		return (String[]) componentTypes(new IniFile(discoveryFile)).toArray(new String[0]);
	}

	/** The component types with at least one managed component (a new list the caller may change). */
	public ArrayList<String> getManagedComponentTypes() {
		IniFile ini = new IniFile(managementFile);
		ArrayList<String> managed = new ArrayList<String>();
		for (Object type : componentTypes(ini)) {
			if (!components(ini, (String) type).isEmpty()) managed.add((String) type);
		}
		return managed;
	}

	/** The host names of the managed components of the given types, each once. */
	public ArrayList getAllHostsOfTypes(ArrayList types) {
		IniFile ini = new IniFile(managementFile);
		ArrayList hosts = new ArrayList();
		for (Object type : types) {
			for (Object component : components(ini, (String) type)) {
				// Field 2 is hostName. Hosts keep the order in which they are first seen across
				// types and entries.
				String host = ((String[]) component)[2].trim();
				if (!hosts.contains(host)) hosts.add(host);
			}
		}
		return hosts;
	}

	/** IP address of each managed component to its nick names, joined with ':'. */
	public Hashtable getIpNickMap() {
		IniFile ini = new IniFile(managementFile);
		Hashtable map = new Hashtable();
		for (Object type : componentTypes(ini)) {
			for (Object component : components(ini, (String) type)) {
				String ip = ((String[]) component)[1].trim();
				String nick = ((String[]) component)[2].trim();
				String nicks = (String) map.get(ip);
				// Wrapping both sides in ':' makes the test whole-name only. "web1" is not found
				// in "web10:db1", so both names are kept.
				if (nicks == null) map.put(ip, nick);
				else if (!(":" + nicks + ":").contains(":" + nick + ":")) map.put(ip, nicks + ":" + nick);
			}
		}
		return map;
	}

	/** Nick name of each managed component's host to its IP address. */
	public Hashtable getNickIpMap() {
		IniFile ini = new IniFile(managementFile);
		Hashtable map = new Hashtable();
		for (Object type : componentTypes(ini)) {
			for (Object component : components(ini, (String) type)) {
				// When two entries share a nick name, the last one read sets the IP.
				map.put(((String[]) component)[2].trim(), ((String[]) component)[1].trim());
			}
		}
		return map;
	}
}
