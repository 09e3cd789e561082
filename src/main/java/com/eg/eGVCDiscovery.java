/*
 * Runs an eGVCDiscoveryThread for a URL and credentials, and polls its done flag in roughly 250 ms
 * steps. It returns the thread's hsInfo if done becomes true in time, or null after interrupting
 * and stopping the thread once the timeout passes.
 */
package com.eg;

import java.util.Hashtable;

public class eGVCDiscovery
{
	public eGVCDiscovery()
	{
	}

	public Hashtable getHSInfo(String url,String username, String pass)
	{
		eGVCDiscoveryThread discoverythread = new eGVCDiscoveryThread(url,username,pass);
		return checkForTimeout(discoverythread) ? discoverythread.hsInfo : null;
	}

	/**
	 * The timeout is read from eg_services.ini in milliseconds on each call. An unparsable value
	 * keeps 180000, and a value of zero or less falls back to 3*msecPerMin.
	 */
	private boolean checkForTimeout(eGVCDiscoveryThread thread)
	{
		long starttime = System.currentTimeMillis();
		long elapsed =0L;
		long interval = 250L;
		long waittime = 180000L;
		IniFile inifile = new IniFile(EgInstallInfo.getInstallDir()+"/manager/config/eg_services.ini");
		String timeoutStr = inifile.getValue("DISCOVERY_SETTINGS", "VCDiscoveryTimeout");
		if(timeoutStr != null && timeoutStr.length() > 0) {
			try {
				waittime = Long.parseLong(timeoutStr);
			} catch(Exception exp) { }
		}
		if(waittime <= 0L) {
			waittime = 3*EgConfigInfo.msecPerMin;
		}
		for(;;)
		{
			starttime = System.currentTimeMillis();
			suspendForPeriod(interval);
			if(thread.done)
			{
				return true;
			}
			long endtime = System.currentTimeMillis();
			long tinterval = endtime - starttime;
			elapsed = elapsed + tinterval;
			// A negative step means the clock went backwards, which is handled like a timeout.
			if(elapsed >= waittime || tinterval < 0L)
			{
				thread.interrupt();
				Thread.currentThread().yield();
				thread.stop();
				break;
			}
			// Shortens the last wait to the remainder. For example, a waittime of 1000 with 900
			// elapsed gives an interval of 100.
			if(waittime - elapsed < interval)
			{
				interval = waittime - elapsed;
			}
			if(interval <= 0L)
			{
				thread.interrupt();
                                Thread.currentThread().yield();
                                thread.stop();
                                return false;
			}
		}
		return false;
	}

	/**
	 * Sleeps until the computed end time in steps of at least 250 ms, so a 100 ms request still
	 * sleeps 250 ms. Interrupts are printed and the sleeping continues.
	 */
	private void suspendForPeriod(long interval)
	{
		long endtime = System.currentTimeMillis() + interval;
		long delta = 250L;
		for(;interval > 0L;interval = endtime - System.currentTimeMillis())
		{
			long interval2 = interval;
			if(interval2 < delta)
			{
				interval2 = delta;
			}
			try
			{
				Thread.sleep(interval2);
			}
			catch(Exception exp)
			{
				System.err.println("eGVCDiscovery Exception " + exp);
			}
		}

	}

	public static void main(String args[])throws Exception
	{
		 if ((args.length < 3)) {
            System.out.println("Usage java eGVCDiscovery http(s)://*.*.*.*/sdk user pwd");
        } else {
            String url = args[0];
            String username = args[1];
            String pass = args[2];
            eGVCDiscovery disc = new eGVCDiscovery();
            System.out.println(disc.getHSInfo(url, username, pass));
        }
	}
}
