package com.eg;

import java.util.Vector;

/**
 * The manager's agent servlet. acceptedAgents holds the agents this manager accepts: entries
 * "agent:ip:..." (':' separated names of one agent), or IPv6 entries that start with
 * EgInstallInfo.ipV6Identifier and separate with EgInstallInfo.ipV6Sep.
 */
public class EgManagerServlet {
	/**
	 * Vector locks each call, so loops over it must synchronize on the Vector themselves.
	 */
	public static Vector acceptedAgents = new Vector();
}
