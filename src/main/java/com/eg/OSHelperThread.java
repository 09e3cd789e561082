package com.eg;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Probe thread that starts itself, connects to host:port and reads what the service sends first
 * (a login banner such as "AIX Version 7"), until the OS keyword shows up, the peer closes or the
 * timeout ends. status is true when some text was read; getOSName returns that text.
 */
public class OSHelperThread extends Thread
{
	public volatile long start = 0;
	public volatile boolean done = false;
	public volatile boolean status = false;

	String host;
	int port;
	int timeOut;
	String osKeyword;
	private volatile String osName = "";

	public OSHelperThread(String host, int port, int timeOut, String osKeyword)
	{
		this.host = host;
		this.port = port;
		this.timeOut = timeOut;
		this.osKeyword = osKeyword == null ? "" : osKeyword.toLowerCase();
		setDaemon(true);
		start();
	}

	public String getOSName()
	{
		return osName;
	}

	public void run()
	{
		start = System.currentTimeMillis();
		if (EgConfigInfo.todie)
		{
			done = true;
			return;
		}
		StringBuilder text = new StringBuilder();
		try (Socket sd = new Socket())
		{
			sd.connect(new InetSocketAddress(host, port), Math.max(timeOut, 1));
			sd.setSoTimeout(Math.max(timeOut, 1));
			InputStream in = sd.getInputStream();
			byte[] buf = new byte[1024];
			int n;
			while (text.length() < 8192 && (n = in.read(buf)) > 0)
			{
				// telnet option bytes and other control characters are dropped
				for (int i = 0; i < n; i++)
				{
					int c = buf[i] & 0xff;
					if ((c >= 32 && c < 127) || c == '\n')
						text.append((char) c);
				}
				if (osKeyword.length() > 0 && text.toString().toLowerCase().indexOf(osKeyword) >= 0)
					break;
			}
		}
		catch (Exception e)
		{
		}
		osName = text.toString().trim();
		status = osName.length() > 0;
		done = true;
	}
}
