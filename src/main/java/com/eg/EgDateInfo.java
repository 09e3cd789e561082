package com.eg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Dates as the manager writes them, in the time zone the manager runs in. */
public class EgDateInfo
{
	public TimeZone getRealTimeZone()
	{
		return TimeZone.getDefault();
	}

	/** The current time in milliseconds since the epoch (UTC), as the clock advances. */
	public long egetUTCDate()
	{
		return System.currentTimeMillis();
	}

	/** The current time in milliseconds since the epoch (UTC based, whatever the flag). */
	public long egetUTCDate(boolean flag)
	{
		// The flag has no effect.
		return System.currentTimeMillis();
	}

	/** The current local time as dd/MM/yyyy HH:mm:ss, for log lines. */
	public String egetDate()
	{
		// The formatter takes the JVM default time zone. A new SimpleDateFormat is made per call
		// because instances are not thread-safe.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
	}

	/** The current time as dd/MM/yyyy HH:mm:ss followed by a space: the prefix of log lines; in UTC when utc is true. */
	public String egetDate(boolean utc)
	{
		// The pattern ends with a space, so callers that add their own separator get two spaces.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss ");
		format.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : getRealTimeZone());
		return format.format(new Date());
	}

	/** The time as MM/dd/yyyy HH:mm:ss, the form US-style database dates are read in. */
	public String egetDateUS(long millis)
	{
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		format.setTimeZone(getRealTimeZone());
		return format.format(new Date(millis));
	}

	/** The given time as MM/dd/yyyy HH:mm:ss (the eG date form: month first), in the manager's time zone. */
	public String egetDate(long millis)
	{
		// Month comes first here, unlike egetDate() and egetDate(boolean), which put the day
		// first.
		return egetDateUS(millis);
	}
}
