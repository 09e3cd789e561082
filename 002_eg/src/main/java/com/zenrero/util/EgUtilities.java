package com.zenrero.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Runs operating system commands for the discovery code and hands back their output lines.
 */
public class EgUtilities
{
	public static EgUtilities createInstance()
	{
		return new EgUtilities();
	}

	/**
	 * Runs cmd (split on blanks, no shell) and returns a two-element list: the stdout lines, then
	 * the stderr lines. null when the command cannot be started.
	 */
	public ArrayList getExecOutputLines(String cmd)
	{
		try
		{
			StringTokenizer st = new StringTokenizer(cmd);
			String[] args = new String[st.countTokens()];
			for(int i = 0; i < args.length; i++) args[i] = st.nextToken();
			Process p = Runtime.getRuntime().exec(args);
			p.getOutputStream().close();
			final ArrayList err = new ArrayList();
			final InputStream es = p.getErrorStream();
			Thread t = new Thread() { public void run() { err.addAll(readLines(es)); } };
			t.start();
			ArrayList out = readLines(p.getInputStream());
			t.join();
			p.waitFor();
			ArrayList result = new ArrayList();
			result.add(out);
			result.add(err);
			return result;
		}
		catch(Exception e)
		{
			System.out.println("[EgUtilities] could not run " + cmd + ": " + e);
			return null;
		}
	}

	private static ArrayList readLines(InputStream in)
	{
		ArrayList lines = new ArrayList();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while((line = reader.readLine()) != null) lines.add(line);
			reader.close();
		}
		catch(Exception e)
		{
		}
		return lines;
	}
}
