package com.eg;

/**
 * Date and time helpers of the manager; the members are added with their callers.
 */
public class EgDateInfo
{
	/** The current time in milliseconds since the epoch (UTC), as the clock advances. */
	public long egetUTCDate()
	{
		return System.currentTimeMillis();
	}

	/** The current local time as dd/MM/yyyy HH:mm:ss, for log lines. */
	public String egetDate()
	{
		return new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date());
	}
}
