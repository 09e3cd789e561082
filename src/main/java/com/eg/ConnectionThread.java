package com.eg;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Reads the status and body of an already connected HttpURLConnection in its own thread, so the
 * caller can give up after a timeout. The thread starts itself; done is set last, once code and
 * data are filled in. data holds the body as lines (readLines true) or as raw chunks whose
 * concatenation is the body (readLines false).
 */
public class ConnectionThread extends Thread
{
	private HttpURLConnection conn;
	private boolean readLines;
	public volatile boolean done = false;
	public int code = 0;
	public ArrayList data = new ArrayList();

	public ConnectionThread(HttpURLConnection conn, boolean readLines)
	{
		this.conn = conn;
		this.readLines = readLines;
		start();
	}

	public void run()
	{
		InputStream st = null;
		try
		{
			// This call blocks until the server answers, which is why it runs in this thread
			// rather than in the caller.
			code = conn.getResponseCode();
			// Any non-200 status reads the error body instead. getErrorStream can return null,
			// which leaves data empty.
			st = (code == HttpURLConnection.HTTP_OK) ? conn.getInputStream() : conn.getErrorStream();
			if(st != null)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(st, "UTF-8"));
				if(readLines)
				{
					String line;
					while((line = reader.readLine()) != null) data.add(line);
				}
				else
				{
					// Raw chunks keep the line breaks that readLine would drop.
					char[] buf = new char[4096];
					int n;
					while((n = reader.read(buf)) > 0) data.add(new String(buf, 0, n));
				}
				reader.close();
			}
			// Reached only without an exception, so a failed read leaves done false.
			done = true;
		}
		catch(Exception e)
		{
			System.out.println("[ConnectionThread] reading " + conn.getURL() + " failed: " + e);
		}
	}
}
