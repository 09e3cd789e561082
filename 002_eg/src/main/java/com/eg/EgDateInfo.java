package com.eg;

/**
 * Date and time source of the discovery probes.
 */
public class EgDateInfo
{
	/** The current time in milliseconds since the epoch (UTC), as the clock advances. */
	public long egetUTCDate()
	{
		return System.currentTimeMillis();
	}
}
