package com.eg;

import java.util.StringTokenizer;

/*
 * This class checks the status of Database configured by the user. It basically
 * verifies the status of Database by establishing a connection to Database with
 * the credentials provided by the user.
 */

/**
 * Class to check DB is running
 */
public class EgCheckDb {
	private String dbType = "sql";

	private EgConfigInfo confInfo = new EgConfigInfo("manager");

	// DB variables
	String dbName = "";

	String sidName;

	public String dbHost;

	String dburl = "";

	String driverName;

	String dbuser;

	String dbpass;
	
	String ntlmV2;

	String errMessage = "";

	boolean error_state;

	/**
	 * Constructor
	 */
	public EgCheckDb() {
		// This is set before any connection is made so that the JSSE setting is in place for the
		// helper's connection.
		System.setProperty("jsse.enableCBCProtection", "false");
		EgDbInfo dbInfo = new EgDbInfo("manager");
		driverName = dbInfo.getDriverForDb(dbType);
		dburl = dbInfo.getUrlForDb(dbType);
		dbuser = dbInfo.getUserForDb(dbType);
		dbpass = dbInfo.getPasswdForDb(dbType);
		ntlmV2 = dbInfo.getNtlmV2ForDb(dbType);

		// A URL with ':', '@' and '/' as separators is split into tokens. With more than 5 tokens,
		// the 4th is taken as the host and the 6th as the SID; with exactly 5, only the host is
		// taken. With fewer tokens both stay null and getDbMessage returns null.
		StringTokenizer st = new StringTokenizer(dburl, ":@/");

		if (st.countTokens() > 5) { // for standard sql and oracle urls with dbobject
			st.nextToken();
			st.nextToken();
			st.nextToken();
			dbHost = st.nextToken();
			st.nextToken(); // skipping
			sidName = st.nextToken();
		} else if (st.countTokens() > 4) { // for standard sql and oracle urls
			st.nextToken();
			st.nextToken();
			st.nextToken();
			dbHost = st.nextToken();
		}
	}

	/**
	 * Main method
	 */
	public static void main(String args[]) {
		EgCheckDb egdb = new EgCheckDb();
		System.out.println(egdb.isDbRunning() ? "eG Database: OK." : egdb.getDbMessage());
	}

	/**
	 * Method to test whether DB is running. It creates a EgCheckDbHelper thread
	 * to see if the DB is currently running. It also has a timeout to check if
	 * the EgCheckDbHelper thread takes too long to finish, in which case it
	 * kills it and returns false.
	 * @return boolean true if DB is running, false if it is not
	 */
	public boolean isDbRunning() 
	{

		if (driverName == null || driverName.equals("")) {
			writeToLog("Failed to get Driver Name.");
			return false;
		}

		if (dburl == null || dburl.equals("")) {
			writeToLog("Failed to get database URL.");
			return false;
		}

		if (dbuser == null || dbuser.equals("")) {
			writeToLog("Failed to get database user.");
			return false;
		}

		if (dbpass == null || dbpass.equals("")) {
			writeToLog("Failed to get database password.");
			return false;
		}

		// A missing NTLMv2 setting is treated as "false" rather than as a failure, unlike the
		// other settings.
		if (ntlmV2 == null || ntlmV2.length() <= 0) {
	    	ntlmV2 = "false";
	    }

		EgCheckDbHelper dbhelper = new EgCheckDbHelper(driverName, dburl, dbuser,
				dbpass, ntlmV2);
		if (!checkForTimeout(dbhelper))
			return false;

		// This is read only after the helper has set done; a timeout has already returned false
		// above.
		return dbhelper.success;
	}

	/**
	 * Internal method to write to log file
	 * @param message String message to write to the log file
	 */
	private void writeToLog(String message) {
		confInfo.logToErrorFile("EgCheckDb", message);
	}

	/**
	 * Method to return the status message of the DB connection. Returns the
	 * error message if an error state is set, a Not OK message if the DB host
	 * is known, or null otherwise.
	 * @return String DB Connection status
	 */
	public String getDbMessage() {
		if (error_state)
			return errMessage;

		if (sidName != null && dbHost != null) {
			return "eG Database: Not OK.\nDatabase " + sidName.toUpperCase()
					+ " on host " + dbHost
					+ " is either not up or you have reached the maximum "
					+ "connection limit for this database. Please take action "
					+ "immediately to correct this problem.";
		} else if (sidName == null && dbHost != null) {
			return "eG Database: Not OK.\nDatabase on host " + dbHost
					+ " is either not up or you have reached the maximum "
					+ "connection limit for this database. Please take action "
					+ "immediately to correct this problem.";
		} else {
			return null;
		}
	}

	/**
	 * Internal method to check for timeout. This will check if the
	 * EgCheckDbHelper thread takes too long to finish and it kills it and
	 * returns false.
	 * @param dbhelper Instance of thread which is checking DB connection
	 * @return boolean true if thread finishes, false if it takes too long
	 */
	private boolean checkForTimeout(EgCheckDbHelper dbhelper) {
		// The limit is two minutes, polled in steps of 100 ms.
		long timeOutPeriod = EgConfigInfo.msecPerMin * 2;
		long sleepPeriod = 100;
		long timeOutElapsed = 0;

		do {
			threadSleep(sleepPeriod);

			if (dbhelper.done)
				return true;

			timeOutElapsed += sleepPeriod;

			if (timeOutElapsed >= timeOutPeriod) {
				dbhelper.interrupt();
				Thread.currentThread().yield();
				// The helper did not finish in time, so it is forcibly stopped
				dbhelper.stop();
				return false;
			}

			// The last step is shortened so the total wait never goes past timeOutPeriod.
			sleepPeriod = (timeOutPeriod - timeOutElapsed < sleepPeriod) ? (timeOutPeriod - timeOutElapsed)
					: sleepPeriod;
		} while (sleepPeriod > 0);

		dbhelper.interrupt();
		Thread.currentThread().yield();
		// The helper did not finish in time, so it is forcibly stopped
		dbhelper.stop();
		return false;
	}

	/**
	 * Internal method to make thread sleep. Put as a separate method to handle
	 * InterruptedException.
	 * @param sleepPeriod long sleep period
	 */
	public void threadSleep(long sleepPeriod) {
		long timeToSleep = sleepPeriod;
		long timeToFinish = System.currentTimeMillis() + timeToSleep;

		while (timeToSleep > 0) {
			try {
				Thread.sleep(timeToSleep);
			} catch (InterruptedException ie) {
				// An interrupt cuts the sleep short only once the deadline has passed; otherwise
				// the remaining time is recomputed and the sleep resumes.
				if (timeToFinish - System.currentTimeMillis() < 0) {
					break;
				}
			}
			timeToSleep = timeToFinish - System.currentTimeMillis();
		}
	}

}
