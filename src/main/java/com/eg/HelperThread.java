package com.eg;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Probe thread that starts itself and tries a TCP connect to host:port within the timeout; status
 * tells whether the connect succeeded and is set before done. Callers poll done and interrupt the
 * thread when they give up.
 */
public class HelperThread extends Thread
{
	/**
	 * Both flags are volatile and status is written before done, so a poller that sees done true
	 * also sees the final status.
	 */
	public volatile boolean done = false;
	public volatile boolean status = false;

	String host;
	String port;
	int timeOut;

	public HelperThread(String host, int port, int timeOut)
	{
		this(host, String.valueOf(port), timeOut);
	}

	public HelperThread(String host, String port, int timeOut)
	{
		this.host = host;
		this.port = port;
		this.timeOut = timeOut;
		setDaemon(true);
		// The thread starts from the constructor only after all fields are set. As a daemon it
		// does not keep the JVM alive.
		start();
	}

	public void run()
	{
		if (EgConfigInfo.todie)
		{
			done = true;
			return;
		}
		Socket sd = new Socket();
		try
		{
			// A connect timeout of 0 would wait forever and a negative one throws, so at least 1
			// ms is used. A bad port number lands in the catch as a failed probe.
			sd.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), Math.max(timeOut, 1));
			status = true;
		}
		catch (Exception e)
		{
			status = false;
		}
		finally
		{
			try
			{
				sd.close();
			}
			catch (Exception e)
			{
			}
			done = true;
		}
	}
}
