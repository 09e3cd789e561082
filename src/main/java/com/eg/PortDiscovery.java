package com.eg;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Port-based discovery of a component of the given type: every port in the -port list that
 * accepts a TCP connection gives one line. Takes the usual flags -timeout ms -server type -hostIp
 * ip -hostName name -port p1:p2|NULL, optionally followed (more than 12 tokens) by
 * -fromAgentDiscovery, -isPortBased, -isNonPortBased and -isDependencyBased with their values.
 */
public class PortDiscovery
{
	// used by doesSocketExist when no -timeout was parsed
	int timeOut = 2000;

	/**
	 * Returns null after printing a message when a fixed flag is out of place. Too few tokens
	 * makes StringTokenizer throw NoSuchElementException, and a non-numeric timeout or port throws
	 * NumberFormatException.
	 */
	public String[] startTest(String argument)
	{
		StringTokenizer st = new StringTokenizer(argument, " ");
		int totalTokens = st.countTokens();
		if (!st.nextToken().equals("-timeout"))
			return badArgument();
		// The parsed value replaces the 2000 ms default for this instance and is used by every
		// later doesSocketExist call on it.
		timeOut = Integer.parseInt(st.nextToken());
		if (!st.nextToken().equals("-server"))
			return badArgument();
		String serverType = st.nextToken();
		if (!st.nextToken().equals("-hostIp"))
			return badArgument();
		String hostIp = st.nextToken();
		if (!st.nextToken().equals("-hostName"))
			return badArgument();
		String hostName = st.nextToken();
		if (!st.nextToken().equals("-port"))
			return badArgument();
		String ports = st.nextToken();
		// With NULL no port is probed, and only a header without the isPassive column comes back.
		if (ports.equalsIgnoreCase("NULL"))
			return new String[] { "Format:name=serverType,hostIp,hostName,portNo" };
		StringTokenizer stp = new StringTokenizer(ports, ":");
		int[] portNos = new int[stp.countTokens()];
		for (int i = 0; i < portNos.length; i++)
			portNos[i] = Integer.parseInt(stp.nextToken().trim());
		// The fixed flags take 10 tokens, and an 11th or 12th is ignored. From 13 tokens on, all
		// four option pairs must follow in this order, or a short tail throws.
		if (st.hasMoreTokens() && totalTokens > 12)
		{
			String[] flags = { "-fromAgentDiscovery", "-isPortBased", "-isNonPortBased", "-isDependencyBased" };
			for (int f = 0; f < flags.length; f++)
			{
				if (!st.nextToken().equals(flags[f]))
					return badArgument();
				// Option values are only skipped here.
				st.nextToken();
			}
		}
		ArrayList lines = new ArrayList();
		lines.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
		for (int i = 0; i < portNos.length; i++)
		{
			if (doesSocketExist(hostIp, portNos[i]))
				lines.add(serverType + ":" + hostName + ":" + portNos[i] + "=" + serverType + "," + hostIp + "," + hostName + "," + portNos[i] + ",no");
		}
		return (String[]) lines.toArray(new String[lines.size()]);
	}

	private String[] badArgument()
	{
		System.out.println("please pass the proper argument");
		return null;
	}

	/** Polls a HelperThread every few milliseconds until it is done or timeOut has passed. */
	public boolean doesSocketExist(String host, int port)
	{
		HelperThread ph = new HelperThread(host, port, timeOut);
		// Sleeps run 5, 10, 20, 20... ms. waited adds up the requested periods, so a 2000 ms
		// timeout allows about 100 polls.
		long waited = 0;
		long period = 5;
		while (!ph.done && waited < timeOut)
		{
			try
			{
				Thread.sleep(period);
			}
			catch (Exception e)
			{
			}
			waited += period;
			period = Math.min(period * 2, 20);
		}
		if (ph.done)
			return ph.status;
		// After a timeout the answer is false, whatever the helper reports later.
		ph.interrupt();
		return false;
	}
}
