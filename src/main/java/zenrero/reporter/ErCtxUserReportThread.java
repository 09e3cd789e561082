/*
 * Builds per-test user report tables from per-test detail tables for one time window. For each
 * test listed under Components in the APPLICATION_USER_DETAILS section of eg_report.ini that
 * ErReportHelper reports as running, it makes sure a "<test>_report" table exists. It then reads
 * host, port, info and username rows from "<test>_ddd", groups the distinct usernames by host:port
 * and info, and inserts one report row per username, stamped with the window's end and a zone
 * name. A constructor sets the window and the logging flags, then does one of two things: with a
 * caller's connection it calls FillCtxUserReport directly, or it starts the thread, whose run
 * opens and later closes its own connection. The methods share the conn, stmt and rs fields, and
 * isConnectionFromTrendManager decides whether the connection is closed at the end.
 */
package zenrero.reporter;

import com.eg.EgConfigInfo;
import com.eg.EgDateInfo;
import com.eg.EgDbInfo;
import com.eg.EgInstallInfo;
import com.eg.EgTrendManager;
import com.eg.EgUDConfigInfo;
import com.eg.IniFile;
import com.zenrero.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Only the (startDate, endDate) constructor starts a new thread; the two constructors that take a
 * Connection do all the work on the caller's thread before returning.
 */
class ErCtxUserReportThread extends Thread {

	/**
	 * Read when the object is built; it holds EnableLog, NeedToRun, Components,
	 * isBackGroundThreadRun and a "<test>_report" created flag per table under
	 * APPLICATION_USER_DETAILS.
	 */
	IniFile reportIni = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_report.ini",true);

	EgDateInfo egDt = new EgDateInfo();

	/**
	 * Placed unchanged inside the SQL date conversions of the select and the inserts, so they must
	 * match the masks used there; main builds them as "MM/DD/YYYY 00:00:00" and "MM/DD/YYYY
	 * 23:59:59".
	 */
	String startDate = "", endDate = "";

	/**
	 * Shared by every database method; isTableCreated also reuses the stmt and rs fields below.
	 */
	private Connection conn = null;

	private ResultSet rs = null;
	
	private Statement stmt = null;

	private boolean trendLog = false;

	private boolean log = false;

	private String entity = "ErCtxUserReport";

	/**
	 * Midnight that starts the day before the given time, in milliseconds.
	 */
	private long yday = 0;

	/**
	 * yday + 86399000 ms, i.e. 86399 s = 23:59:59 later, the last second of that same day.
	 */
	private long today = 0;

	private String s_dateTime = "";
	
	/**
	 * When true, FillCtxUserReport leaves conn open for the caller; it stays false only on the
	 * thread path, whose run opens the connection itself.
	 */
	private boolean isConnectionFromTrendManager = false;

	/**
	 * Sets only the thread name; it neither sets the dates nor starts the thread.
	 */
	public ErCtxUserReportThread() {
	  setName("ErCtxUserReportThread");		
		
	}
	
	/**
	 * Cosntructs a Constuctor for <code>ErCtxUserReportThread</code>.
	 * 
	 */
	public ErCtxUserReportThread(Connection conn, String startDate,
			String endDate) {
		// Runs the whole report synchronously with the caller's connection; the caller keeps
		// ownership and must close it.
		this.conn = conn;
		this.startDate = startDate;
		this.endDate = endDate;
		trendLog = EgTrendManager.trendLog;
		if (trendLog) {
			EgTrendManager
					.logToTrendFile("INFO", entity,
							"Application Accessed User Details Reporter Data Begains : "
									+ new Date());

			EgTrendManager.logToTrendFile("INFO", entity,
					"Start Date            : " + this.startDate);

			EgTrendManager.logToTrendFile("INFO", entity,
					"End Date              : " + this.endDate);
		}

		// Logging to the activity file is on only for "Yes" or "true" in any case; a missing key
		// or any other value leaves it off.
		String isLogEnable = reportIni.getValue("APPLICATION_USER_DETAILS",
				"EnableLog");
		if (isLogEnable != null
				&& (isLogEnable.equalsIgnoreCase("Yes") || isLogEnable
						.equalsIgnoreCase("true"))) {
			log = true;
		}
		if (log) {
			logToTempFile("--------START APPLICATION ACCESSED USER DETAILS REPORTER DATA FOR TIME  "
					+ new Date() + "-----------");
			logToTempFile("Start and End Date    :" + this.startDate + "  "
					+ this.endDate);

		}

		// Must be set before FillCtxUserReport runs so that its finally block does not close the
		// connection the caller still uses.
		isConnectionFromTrendManager = true;
		
		FillCtxUserReport();
	}

	/**
	 * Cosntructs a Constuctor for <code>ErCtxUserReportThread</code>.
	 * 
	 */
	public ErCtxUserReportThread(Connection conn, long currentDate) {
		// Turns a point in time into the full previous day, in the real time zone, and reports
		// that day at once.
		this.conn = conn;
		Date d = new Date(currentDate);
		Calendar cal = new GregorianCalendar();
		cal.setTime(d);
		// Setting the zone after the time keeps the instant but makes the field sets below use
		// that zone's wall clock.
		cal.setTimeZone(egDt.getRealTimeZone());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		// Stepping back one day after zeroing gives the previous midnight: any time on a Tuesday
		// yields Monday 00:00:00 to Monday 23:59:59.
		cal.add(Calendar.DATE, -1);
		Date d1 = cal.getTime();
		yday = d1.getTime();
		today = yday + 86399000;
		s_dateTime = egDt.egetDateUS(yday);
		startDate = s_dateTime;
		endDate = egDt.egetDateUS(today);

		trendLog = EgTrendManager.trendLog;
		if (trendLog) {
			EgTrendManager
					.logToTrendFile("INFO", entity,
							"Application Accessed User Details Reporter Data Begains : "
									+ new Date());

			EgTrendManager.logToTrendFile("INFO", entity,
					"Start Date            : " + startDate);

			EgTrendManager.logToTrendFile("INFO", entity,
					"End Date              : " + endDate);
		}

		String isLogEnable = reportIni.getValue("APPLICATION_USER_DETAILS",
				"EnableLog");
		if (isLogEnable != null
				&& (isLogEnable.equalsIgnoreCase("Yes") || isLogEnable
						.equalsIgnoreCase("true"))) {
			log = true;
		}
		if (log) {
			logToTempFile("--------START APPLICATION ACCESSED USER DETAILS REPORTER DATA FOR TIME  "
					+ new Date() + "-----------");
			logToTempFile("Start and End Date    :" + startDate + "  " + endDate);

		}

		isConnectionFromTrendManager = true;
		
		FillCtxUserReport();
	}

	/**
	 * Cosntructs a Constuctor for <code>ErCtxUserReportThread</code>.
	 * 
	 */
	public ErCtxUserReportThread(String startDate, String endDate) {
		// Stores the window and sets up logging, then hands the work to run on a new thread;
		// isConnectionFromTrendManager stays false, so the connection that run opens is closed
		// when the fill ends.
		this.startDate = startDate;
		this.endDate = endDate;

		trendLog = EgTrendManager.trendLog;
		if (trendLog) {
			EgTrendManager
					.logToTrendFile("INFO", entity,
							"Application Accessed User Details Reporter Data Begains : "
									+ new Date());

			EgTrendManager.logToTrendFile("INFO", entity,
					"Start Date            : " + this.startDate);

			EgTrendManager.logToTrendFile("INFO", entity,
					"End Date              : " + this.endDate);
		}

		String isLogEnable = reportIni.getValue("APPLICATION_USER_DETAILS",
				"EnableLog");
		if (isLogEnable != null
				&& (isLogEnable.equalsIgnoreCase("Yes") || isLogEnable
						.equalsIgnoreCase("true"))) {
			log = true;
		}
		if (log) {
			logToTempFile("--------START APPLICATION ACCESSED USER DETAILS REPORTER DATA FOR TIME  "
					+ new Date() + "-----------");
			logToTempFile("Start and End Date    :" + this.startDate + "  "
					+ this.endDate);

		}

		// Called last so every field above is set before run can read it.
		start();
	}

	/**
	 * Invoke the run method to fill DB records
	 * */
	public void run() {

		// EgConfigInfo.todie is also checked in both loops of FillCtxUserReport, so setting it
		// stops work between tests.
		if (EgConfigInfo.todie) {
			return;
		}

		// The report runs only when NeedToRun is "Yes" or "True" in any case; otherwise the thread
		// only logs that it is disabled.
		String strCtxUserReportInfo = reportIni.getValue(
				"APPLICATION_USER_DETAILS", "NeedToRun");
		if (strCtxUserReportInfo != null
				&& (strCtxUserReportInfo.equalsIgnoreCase("Yes")
						|| strCtxUserReportInfo.equalsIgnoreCase("True"))) {
			conn = getConnection();
			FillCtxUserReport();
		} else {
			if (log) {
				logToTempFile("Application Accessed User Details Reporter is disabled "
						+ new Date());
			}
		}

	}

	/**
	 * This method is used to fill the Ctx Report
	 */
	private void FillCtxUserReport() {
		
	
		try {
			

			// Components is a comma-separated list of colon-separated entries whose second field
			// is the test name, e.g. "a:TestX,b:TestY" gives TestX and TestY. A missing value, or
			// an entry with no colon, throws here or at the second nextToken and ends the whole
			// fill in the outer catch.
			String strComponent = reportIni.getValue(
					"APPLICATION_USER_DETAILS", "Components");
		
			// The TreeSet drops duplicate test names and makes the later loop visit tests in
			// sorted order; only running tests are added, and their tables are created once each.
			TreeSet testSet = new TreeSet();
			StringTokenizer stkTest = new StringTokenizer(strComponent, ",");

			while (stkTest.hasMoreTokens() && !EgConfigInfo.todie) {

				StringTokenizer stkValue = new StringTokenizer(stkTest
						.nextToken(), ":");
				int index = 0;
				int index1 = 1;
				if (stkValue.hasMoreTokens()) {

					stkValue.nextToken();
					String strTestName = stkValue.nextToken();
					if (!testSet.contains(strTestName)) {
						boolean isRunningTest = isRunningTest(strTestName);
						if (isRunningTest) {
							testSet.add(strTestName);
							
							// The table DDL differs by adapter; with neither flag set no table is
							// created, but the test is still queried below.
							if (EgDbInfo.isSqlAdapter) {
								createTablelsForMsSql(strTestName);

							} else if (EgDbInfo.isOraAdapter) {
								createTablelsForOracle(strTestName);							
								
							}

						}
					}

				}

			}
			if (log) {
				logToTempFile("testSet size::>>>" + testSet.size());
				logToTempFile("testSet ::>>>" + testSet);
			}

			if ((strComponent != null) && (strComponent.length() > 0)) {
			
                StringTokenizer stringToken = new StringTokenizer(strComponent);
                Iterator itr = testSet.iterator();
				while (itr != null && itr.hasNext() && !EgConfigInfo.todie) {
					try {
					String strTestName = (String) itr.next();

					// A new statement for each test, kept in the shared stmt field.
					stmt =  conn.createStatement();

					// Maps "host:port#~#info" to its distinct usernames in first-seen order; rows
					// (h1,80,X,alice), (h1,80,X,bob), (h1,80,X,alice) give "h1:80#~#X" -> [alice,
					// bob].
					Hashtable ctxUserReportTable = new Hashtable();

					String strQuery = buildQueryForUsersDetails(strTestName,
						startDate, endDate);

					ArrayList rowArray = new ArrayList();

					
					if (log) {
						logToTempFile("strQuery _________" + strQuery);
						logToTempFile("strTestName _________" + strTestName);

					}
					// A failed query is written to the activity file even when logging is off, and
					// processing continues with whatever rs holds.
					try {
						rs = stmt.executeQuery(strQuery);
					} catch (Exception e) {
						logToTempFile("strQuery __problem_______ " + strQuery);
					}

					if (rs != null) {
						String trgtHost = "", portNo = "", info = "", username = "";
						while (rs.next()) {
							trgtHost = rs.getString(1);
							portNo = rs.getString(2);
							info = rs.getString(3);
							username = rs.getString(4);
							
							if (ctxUserReportTable.get(trgtHost + ":"
									+ portNo + "#~#" + info) == null) {
								ArrayList usernameList = new ArrayList();
								usernameList.add(username);
								ctxUserReportTable.put(trgtHost + ":" + portNo
										+ "#~#" + info, usernameList);
							} else {
								ArrayList usernameList = (ArrayList) ctxUserReportTable
										.get(trgtHost + ":" + portNo + "#~#"
												+ info);
								if (!usernameList.contains(username)) {
									usernameList.add(username);
								}
								ctxUserReportTable.put(trgtHost + ":" + portNo
										+ "#~#" + info, usernameList);
							}
						}

						// rowArray holds at most this one table; it is added even when empty, so
						// InsertValues still runs but builds no inserts.
						rowArray.add(ctxUserReportTable);
					}

					
					closeRs(rs);

					if (rowArray != null && rowArray.size() > 0) {
						if (log) {
							logToTempFile("rows to be insert size _________"
									+ ctxUserReportTable.size());

						}
						InsertValues(rowArray, strTestName);
					}
					}catch (Exception e) {
						continue;
					}

				}
				closeStmt(stmt);
			}

			// The flag is switched to "yes" and saved only when the key exists with another value;
			// a missing key stays missing.
			String isBackGroundThreadRun = reportIni.getValue(
					"APPLICATION_USER_DETAILS", "isBackGroundThreadRun");
			if (isBackGroundThreadRun != null
					&& !isBackGroundThreadRun.equalsIgnoreCase("yes")) {
				reportIni.setValue("APPLICATION_USER_DETAILS",
						"isBackGroundThreadRun", "yes");
				reportIni.saveFile();
			}

		} catch (Exception e) {
			// Errors outside the per-test loop end the whole fill; the result set and statement
			// are closed here, and the connection in finally.
			e.printStackTrace();

			closeRs(rs);
			closeStmt(stmt);
			String errMsg = e.getMessage();
			if (log) {
				logToTempFile("EXCEPTION" + errMsg + " in FillCtxUserReport ");
			}
		} finally {
			
			// Closes only a connection this object opened in run; caller-supplied connections stay
			// open.
			if (!isConnectionFromTrendManager) {
				freeConnection(conn);
			}

		}
	}

	/**
	 * This method is used to create the the report table.
	 * 
	 * @param strTest
	 * @return int value
	 */
	private int createTablelsForMsSql(String strTest) {
		if (log) {
			logToTempFile(" < createTablels >");
		}
		String strQuery = "";
		String strAlter = "";
		Statement stmt1 = null;
		// Each test gets its own report table named "<test>_report", which is also the ini key of
		// its created flag.
		String strReportTableName = strTest + "_report";

		String isTableCreated = reportIni.getValue("APPLICATION_USER_DETAILS",
				strReportTableName);

		if (log) {
			logToTempFile("isTableCreated _________" + isTableCreated);

		}

		// In cluster mode a "yes" in the ini is checked against the database; a "no" from that
		// check falls through to drop and recreate.
		if (EgInstallInfo.isClusterSupported
				&& (isTableCreated != null && isTableCreated
						.equalsIgnoreCase("yes"))) {
			isTableCreated = isTableCreated(strReportTableName);

		}

		// Stays 1 when the table is already there or when creation fails, so 1 never means
		// created.
		int result = 1;
		if (isTableCreated != null && isTableCreated.equalsIgnoreCase("yes")) {
			return result;
		}

		// Any table left under this name is dropped first; the drop's failure, e.g. when no such
		// table exists, is ignored.
		dropTable(strReportTableName);

		if (log) {
			logToTempFile(" < next >");
		}

		// DURATION is always filled with '-1' by InsertValues; the primary key added below makes a
		// second insert of the same host, port, time, info and user fail.
		strQuery = "CREATE TABLE " + strReportTableName + " ("
				+ "TRGT_HOST             varchar(50) NOT NULL,"
				+ "PORT_NO               varchar(32) NOT NULL,"
				+ "ZONE                  varchar(128) NOT NULL,"
				+ "MSMT_TIME             datetime         NOT NULL,"
				+ "INFO                  varchar(128) NOT NULL,"
				+ "USERNAME              varchar(128) NOT NULL,"
				+ "DURATION\t       varchar(128) NOT NULL" + "); ";
		// The double-byte translation is applied only to the CREATE text, not to the ALTER or
		// index text.
		if (EgDbInfo.doubleByteEnabled) {
			strQuery = EgDbInfo.checkForVarChar(StringUtils
					.translateForDoubleByte(strQuery));
		}
		strAlter = "ALTER TABLE "
				+ strReportTableName
				+ " ADD CONSTRAINT Pk_"
				+ strReportTableName
				+ " PRIMARY KEY (TRGT_HOST,PORT_NO,MSMT_TIME,INFO,USERNAME);";

		String strIndex = "CREATE INDEX IDX_" + strReportTableName + " ON "
				+ strReportTableName + "(MSMT_TIME);";

		// CREATE, ALTER and CREATE INDEX are sent as one semicolon-separated batch in a single
		// executeUpdate.
		String strQueryCreateAlter = strQuery + strAlter;

		String strFinalQuery = strQueryCreateAlter + strIndex;

		if (log) {
			logToTempFile("create table query _________" + strFinalQuery);

		}

		try {
			stmt1 = conn.createStatement();
			result = stmt1.executeUpdate(strFinalQuery);
			try {
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (log) {
				logToTempFile("result _________" + result);
			}
			closeStmt(stmt1);
			// DDL returns 0 from executeUpdate, so the created flag is saved only after the batch
			// succeeded; after a failure the next run drops and tries again.
			if (result == 0) {
				reportIni.setValue("APPLICATION_USER_DETAILS",
						strReportTableName, "yes");
				reportIni.saveFile();

			}

		} catch (Exception se1) {
			closeStmt(stmt1);

			se1.printStackTrace();
			String errMsg = se1.getMessage();
			if (log) {
				logToTempFile("EXCEPTION" + errMsg + " in createTablels ");
			}
		}

		return result;
	}

	/**
	 * This method is used to create the the report table.
	 * 
	 * @param strTest
	 * @return int value
	 */
	private int createTablelsForOracle(String strTest) {
		if (log) {
			logToTempFile(" < createTablels >");
		}
		String strQuery = "";
		String strAlter = "";
		Statement stmt1 = null;
		String strReportTableName = strTest + "_report";
		
		String isTableCreated = reportIni.getValue("APPLICATION_USER_DETAILS",
				strReportTableName);
		
		
		if (log) {
			logToTempFile("isTableCreated _________" + isTableCreated);

		}
		if (EgInstallInfo.isClusterSupported
				&& (isTableCreated != null && isTableCreated
						.equalsIgnoreCase("yes"))) {
			isTableCreated = isTableCreated(strReportTableName);

		}
		
		int result = 1;
		if (isTableCreated != null && isTableCreated.equalsIgnoreCase("yes")) {
			return result;
		}
		
		dropTable(strReportTableName);
		
		if (log) {
			logToTempFile(" < next >");
		}

		// Same columns with the other dialect's types; no trailing semicolons because each
		// statement below is sent on its own.
		strQuery = "CREATE TABLE " + strReportTableName + " ("
				+ "TRGT_HOST             varchar2(50) NOT NULL,"
				+ "PORT_NO               varchar2(32) NOT NULL,"
				+ "ZONE                  varchar2(128) NOT NULL,"
				+ "MSMT_TIME             date          NOT NULL,"
				+ "INFO                  varchar2(128) NOT NULL,"
				+ "USERNAME              varchar2(128) NOT NULL,"
				+ "DURATION\t       varchar2(128) NOT NULL" + ") ";
		if (EgDbInfo.doubleByteEnabled) {
			strQuery = EgDbInfo.checkForVarChar(StringUtils
					.translateForDoubleByte(strQuery));
		}
		strAlter = "ALTER TABLE "
				+ strReportTableName
				+ " ADD CONSTRAINT Pk_"
				+ strReportTableName
				+ " PRIMARY KEY (TRGT_HOST,PORT_NO,MSMT_TIME,INFO,USERNAME)";
		
		
		String strIndex = "CREATE INDEX IDX_" + strReportTableName + " ON "
				+ strReportTableName + "(MSMT_TIME)";

		
		if (log) {
			logToTempFile("create table query _________" + strQuery);

		}
		
		try {
			stmt1 = conn.createStatement();
			result = stmt1.executeUpdate(strQuery);
			try {
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (log) {
				logToTempFile("result _________" + result);
			}
			closeStmt(stmt1);
			// The created flag is saved after the CREATE alone, before the constraint and index
			// are added, so a later failure there leaves the flag set to "yes".
			if (result == 0) {
				reportIni.setValue("APPLICATION_USER_DETAILS",
						strReportTableName, "yes");
				reportIni.saveFile();

			}
			
			stmt1 = conn.createStatement();
			result = stmt1.executeUpdate(strAlter);
			try {
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeStmt(stmt1);

			stmt1 = conn.createStatement();
			// The returned result is the one from this index statement.
			result = stmt1.executeUpdate(strIndex);

			try {
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


		} catch (Exception se1) {
			closeStmt(stmt1);

			se1.printStackTrace();
			String errMsg = se1.getMessage();
			if (log) {
				logToTempFile("EXCEPTION" + errMsg + " in createTablels ");
			}
		}
		
		return result;
	}
	

	/**
	 * Probes the table with a count query: any exception means "no", otherwise "yes". The return
	 * in catch still runs finally, which closes the shared rs and stmt.
	 */
	private String isTableCreated(String strReportTableName) {

		
		try {

			String strPrepareQuery = "select count(*) from " + strReportTableName;
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strPrepareQuery);
	
		} catch (Exception e) {

			return "no";
		} finally {
			if (rs != null) {
				closeRs(rs);
			}
			closeStmt(stmt);

		}

		return "yes";

	}

	/**
	 * Drops report table from Database
	 */
	private void dropTable(String strTableName) {

		if (log) {
			logToTempFile(" < dropTable >");
		}
		Statement stmt2 = null;
		try {

			// An error from the drop, such as a missing table, is swallowed after the statement is
			// closed.
			String dropQuery = "drop table " + strTableName;
			if (log) {
				logToTempFile(" < dropTable query>" + dropQuery);

			}
			stmt2 = conn.createStatement();
			int res = stmt2.executeUpdate(dropQuery);
			if (log) {
				logToTempFile(" < dropTable result>" + res);

			}
			try {
				if (!conn.getAutoCommit()) {

					conn.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeStmt(stmt2);

		} catch (Exception se1) {
			closeStmt(stmt2);

		}

	}

	/**
	 * This method is used to insert the data into report table.
	 * 
	 * @param rowArray
	 *            list of hash tables holding the user details <br>
	 * @param strRepTableName
	 *            test name the report table is named after
	 * 
	 */
	private void InsertValues(ArrayList rowArray, String strRepTableName) {

		// Rows go into "<test>_report"; the zone map is built once per call and used for every
		// key.
		String strInsert = "INSERT INTO " + strRepTableName + "_report";
		String insertQuery;
		String endDateAppender = "";
		
		String strComponentName = null;
		
		Hashtable htZoneList = getAllZoneNameAndItsComponent();
		
		if (log) {
			logToTempFile("htZoneList _________" + htZoneList);

		}
		
		try {
			if (EgDbInfo.isSqlAdapter) {
				// The SQL adapter gets a row-lock table hint in every insert.
				strInsert = strInsert + " WITH (ROWLOCK) ";

			}
			insertQuery = strInsert + " VALUES( ";

			// Every inserted row gets endDate as MSMT_TIME, so one run stamps all its rows with
			// the end of its window.
			if (EgDbInfo.isOraAdapter) {
				endDateAppender = " TO_DATE('" + endDate
						+ "','mm/dd/yyyy hh24:mi:ss') ";

			} else if (EgDbInfo.isSqlAdapter) {
				endDateAppender = " CONVERT(datetime,'" + endDate + "',101) ";

			}

			ArrayList queryList = new ArrayList();
			if (rowArray != null && rowArray.size() > 0) {
				for (int i = 0; i < rowArray.size(); i++) {
					Hashtable rowTable = (Hashtable) rowArray.get(i);
					if (rowTable != null && rowTable.size() > 0) {
						Set ctxkey = rowTable.keySet();
						Iterator it = ctxkey.iterator();
						while (it.hasNext()) {
							String trgtHost = "";
							String portNo = "";
							String strZoneName = "";
							String info = "";
							String strDuration = "";
							String componentString = "";
							String key = (String) it.next();
							// Splits the key at "#~#" and then at the first colon: "h1:80#~#X"
							// gives host "h1", port "80" and info "X"; with no colon the port
							// stays empty and the host is the whole part.
							if (key != null && key.indexOf("#~#") > -1) {
								componentString = key.substring(0, key
										.indexOf("#~#"));
								trgtHost = componentString;
								if (componentString != null
										&& componentString.indexOf(":") > -1) {
									portNo = componentString
											.substring(componentString
													.indexOf(":") + 1);
									trgtHost = componentString.substring(0,
											componentString.indexOf(":"));

								}
								
								// Zones are looked up by "host:port", the same form
								// getAllZoneNameAndItsComponent stores; no match yields "Default".
								strZoneName = getZoneNameForComponent(trgtHost+":"+portNo,htZoneList);
								
								
								
								info = key.substring(key.indexOf("#~#")
										+ "#~#".length());
								if(strZoneName.length()==0){
									strZoneName="Default";
								}

							}
							ArrayList usernameList = (ArrayList) rowTable
									.get(key);
							// One insert per username, e.g. VALUES( 'h1','80','Default',
							// TO_DATE(...) ,'X','alice','-1'); each value has its single quotes
							// doubled.
							String preQuery = insertQuery + "'" + escapeSql(trgtHost)
									+ "','" + escapeSql(portNo) + "','" + escapeSql(strZoneName)
									+ "'," + endDateAppender + ",'" + escapeSql(info)
									+ "',";
							String postQuery = "";
							for (int j = 0; j < usernameList.size(); j++) {
								String qry = preQuery + "'"
										+ escapeSql(usernameList.get(j)) + "','-1')";
								queryList.add(qry);
							}

						}

					}
				}

			}

			if (queryList != null && queryList.size() > 0) {

				// One statement serves all inserts; a failing insert, such as a primary-key
				// duplicate when the same window runs twice, is logged and skipped while the rest
				// go on.
				Statement insertStmt = conn.createStatement();

				for (int i = 0; i < queryList.size(); i++) {
					String strResultquery = (String) queryList.get(i);
					if (EgDbInfo.doubleByteEnabled) {
						strResultquery = StringUtils
								.translateForDoubleByte(strResultquery);
					}

					if (log) {
						logToTempFile("insertResultQuery _________"
								+ strResultquery);

					}

					try {
						insertStmt.executeUpdate(strResultquery);
					} catch (SQLException se) {

						String errMsg = se.getMessage();
						if (log) {
							logToTempFile("EXCEPTION" + errMsg
									+ " in Report Data Insertion ");
						}
						se.printStackTrace();

					}

				}

				// All inserts of this test are committed together when auto-commit is off.
				try {
					if (!conn.getAutoCommit()) {
						conn.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				closeStmt(insertStmt);

			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Doubles single quotes so a value can be placed inside an SQL string
	 * literal; a null value yields "null" as plain concatenation would.
	 */
	private static String escapeSql(Object value) {
		// For example O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * This method is used know whether current test is running are not.
	 * 
	 * @param String
	 *            strTestName storing test name
	 * @return boolean value
	 * 
	 */
	private boolean isRunningTest(String strTestName) {
		// Fetches the full test list from ErReportHelper on every call; any exception yields
		// false, so the test is skipped.
		boolean isRunnungTest = false;
		try {
			Vector v_test = new Vector();

			ErReportHelper reportHelper = new ErReportHelper();

			v_test = reportHelper.getAllMetaTests();

			if (log) {
				logToTempFile("v_test _______ " + v_test);
				logToTempFile("test _______ " + strTestName);

			}

			if (v_test != null && v_test.contains(strTestName)) {
				isRunnungTest = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isRunnungTest;
	}

	public Hashtable getAllZoneNameAndItsComponent() {

		// Builds zone name -> component names, where each name is the text after the first colon
		// of an entry, e.g. "X:h1:80" gives "h1:80"; entries with no colon add "".
		Hashtable hTZoneTypes = new Hashtable();
		ErComponentsUtils epUtils = new ErComponentsUtils("admin");
		try {

			List listUserZones = epUtils.getUserZones();
			if (listUserZones != null && listUserZones.contains("--Default--")) {
				// The "--Default--" zone is never mapped; unmatched components fall back to
				// "Default" in InsertValues.
				listUserZones.remove("--Default--");
			}
          
			// A null zone list throws here and is caught below, giving an empty map.
			String[] zoneArray = new String[listUserZones.size()];
			
			
			for(int k = 0; k < listUserZones.size(); k++){
				zoneArray[k] = (String)listUserZones.get(k);
			}

			if (zoneArray == null || zoneArray.length == 0) {
				return hTZoneTypes;
			}

			for (int i = 0; i < zoneArray.length; i++) {

				String szZone = zoneArray[i];
				String zoneCompData = epUtils.getZoneComponents(szZone, true);
				ArrayList componentList = epUtils
						.getTypeModifyComponents(zoneCompData, 2);

				ArrayList modifyComponentList = new ArrayList();

				if (componentList != null && componentList.size() > 0) {
					for (int j = 0; j < componentList.size(); j++) {
						String strComponent = (String) componentList.get(j);
						String strComponentName = "";
						if (strComponent != null
								&& strComponent.indexOf(":") > -1) {
							strComponentName = strComponent
									.substring(strComponent.indexOf(":") + 1);

						}

						modifyComponentList.add(strComponentName);
					}

				}

				// Each zone is stored even when its list is empty.
				hTZoneTypes.put(szZone, modifyComponentList);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hTZoneTypes;
	}

	/**
	 * Finds the zone whose component list contains the given component.
	 * 
	 * @param strModifyComponent
	 *            component to look for
	 * @param htZone
	 *            zone name to component list mapping
	 * @return zone name, or an empty string if none matches
	 * 
	 */
	public String getZoneNameForComponent(String strModifyComponent, Hashtable htZone) {
		// Returns the first zone in Hashtable iteration order whose list holds the component; that
		// order is unspecified, so a component in several zones may map to any of them.
		String szZone = "";

		try {
			if (htZone != null && htZone.size() > 0) {
				Set set = htZone.keySet();
				Iterator iterator = set.iterator();

				while (iterator.hasNext()) {
					String strKey = (String) iterator.next();
					ArrayList componentlist = (ArrayList) htZone.get(strKey);
					if (componentlist != null
							&& componentlist.contains(strModifyComponent)) {
						szZone = strKey;
						break;

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return szZone;
	}

	/**
	 * close Statement
	 */
	private void closeStmt(Statement s) {
		// Nulling s clears only the parameter; the caller's variable or field still refers to the
		// closed statement.
		if (s != null) {
			try {
				s.close();
				s = null;
			} catch (Exception ignore) {
			   ignore.printStackTrace();
			}
		}
	}

	/**
	 * close ResultSet
	 */
	private void closeRs(ResultSet rs) {
		
		// Errors while closing are ignored without any output.
		try {
			if (rs == null)
				return;

			rs.close();
			rs = null;
		} catch (Exception ignore) {
		}
	}

	/**
	 * Getting condition for perticular Vector
	 * 
	 * @param desktopList
	 * @return String value
	 */
	public String getDesktopNameasCondition(Vector desktopList) {

		// Builds a quoted, comma-separated list: [a, b] gives "'a','b'"; a null or empty vector
		// gives "".
		String returnValue = "";
		try {

			if (desktopList != null && desktopList.size() > 0) {
				for (int i = 0; i < desktopList.size(); i++) {
					if (returnValue == null || returnValue.equals("")) {
						returnValue = "'" + desktopList.get(i) + "'";
					} else {
						returnValue = returnValue + "," + "'"
								+ desktopList.get(i) + "'";
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	/**
	 * Putting zone elements to Zone Vector
	 * 
	 * @param strValue
	 * @param strSperator
	 * @return Vector value
	 */
	public Vector putElementsInCollection(String strValue, String strSperator) {
		// Each character of strSperator is a delimiter, tokens are trimmed, and empty tokens are
		// dropped: "a, b,,c" with "," gives [a, b, c].
		Vector vector = new Vector();

		// A null or empty value, or a null separator, yields an empty vector.
		if (strValue == null || strValue.length() == 0) {
			return vector;
		}

		if (strValue != null && strSperator != null) {
			if (strValue.indexOf(strSperator) > -1) {
				StringTokenizer tokens = new StringTokenizer(strValue,
						strSperator);
				while (tokens.hasMoreTokens()) {
					String strElementName = tokens.nextToken().trim();

					vector.add(strElementName);
				}

			} else {
				// Without the separator the whole trimmed value is one element.
				vector.add(strValue.trim());

			}
		}

		return vector;
	}

	/**
	 * Building query to get records from Details Table
	 * 
	 * @param strRepTableName
	 * @param startTime
	 * @param endTime
	 * @return String value
	 */
	public String buildQueryForUsersDetails(String strRepTableName,
			String startTime, String endTime) {

		// The window is start-exclusive and end-inclusive; a null or "-1" end leaves it
		// open-ended.
		String timeCondition = "";
		if (EgDbInfo.isSqlAdapter) {
			timeCondition = " MSMT_TIME >CONVERT(datetime,'" + startTime
					+ "',101) ";
			if (endTime != null && !endTime.equals("-1"))
				timeCondition = timeCondition
						+ " AND MSMT_TIME <=CONVERT(datetime,'" + endTime
						+ "',101) ";
		} else if (EgDbInfo.isOraAdapter) {
			timeCondition = " MSMT_TIME >TO_DATE('" + startTime
					+ "','MM-DD-YYYY HH24:MI:SS') ";
			if (endTime != null && !endTime.equals("-1"))
				timeCondition = timeCondition
						+ " AND MSMT_TIME <=TO_DATE('" + endTime
						+ "','MM-DD-YYYY HH24:MI:SS') ";
		}

		// Reads from "<test>_ddd"; the four columns are read by position in FillCtxUserReport, so
		// their order must stay host, port, info, username.
		String strQuery = "select TRGT_HOST,PORT_NO,INFO,USERNAME from "
				+ strRepTableName + "_ddd" + " where " + timeCondition;

		

		return strQuery;
	}

	/**
	 * Getting DB Connection
	 * 
	 * @return Connection, or null if connecting fails
	 */
	private static Connection getConnection() {
		// This sets a JVM-wide JSSE property, so it affects every TLS connection in the process,
		// not only this one.
		System.setProperty("jsse.enableCBCProtection", "false");
		EgDbInfo dbinfo = new EgDbInfo("manager");
		EgUDConfigInfo udconfig = new EgUDConfigInfo("manager");
		String dbName = EgUDConfigInfo.dbType;
		Connection conn = null;
		try {

			String driverName = dbinfo.getDriverForDb(dbName);

			try {
				// A failed driver registration is only printed; the connection is still attempted.
				DriverManager.registerDriver((Driver) Class
						.forName(driverName).newInstance());

			} catch (Exception e) {

				e.printStackTrace();
			}
			String url = dbinfo.getUrlForDb(dbName);

			String userPasswd = dbinfo.getPasswdForDb(dbName);

			String userNameStr = dbinfo.getUserForDb(dbName);
			String strNtlmV2Flag = dbinfo.getNtlmV2ForDb(dbName);

			// A user such as "DOMAIN\name" or "DOMAIN/name" is split into domain and user
			// properties; a backslash is looked for before a slash.
			int separatorIndex = userNameStr.indexOf("\\");

			if (separatorIndex < 0) {
				separatorIndex = userNameStr.indexOf("/");
			}

			if (separatorIndex < 0) {
				conn = DriverManager.getConnection(url, userNameStr,
						userPasswd);
			} else {
				String strDoman = userNameStr.substring(0, separatorIndex);
				String strUserName = userNameStr.substring(separatorIndex + 1);

				Properties p = new Properties();
				p.put("user", strUserName);
				p.put("password", userPasswd);
				p.put("domain", strDoman);
				// useNTLMv2 is passed only when the flag is exactly "true".
				if (strNtlmV2Flag != null && strNtlmV2Flag.equals("true")) {
					p.put("useNTLMv2", strNtlmV2Flag);
				}

				conn = DriverManager.getConnection(url, p);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return conn;
	}

	/**
	 * Freeing DB Connection
	 * 
	 * @param conn
	 */
	private void freeConnection(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
				conn = null;
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
	}

	/**
	 * Returns today's midnight in the real time zone, formatted by egetDateUS.
	 */
	private String getDBTime() {
		ResultSet rset = null;
		
		EgDateInfo egDateInfo = new EgDateInfo();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(egDateInfo.egetUTCDate(false)));
		cal.setTimeZone(egDateInfo.getRealTimeZone());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return egDateInfo.egetDateUS(cal.getTime().getTime());

	}

	/**
	 * Log to activity file for debug purpose
	 * 
	 */
	private void logToTempFile(String s) {
		// Appends one line to manager/logs/activity_CtxUserReport under the install directory,
		// opening and closing the file on every call; the date prefix is joined to the text with
		// no separator.
		EgDateInfo egDt = new EgDateInfo();
		SimpleDateFormat egdisf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String dstr = egDt.egetDate(false);

		try {
			PrintWriter out = new PrintWriter(new FileWriter(EgInstallInfo
					.getInstallDir()+ "/manager/logs/activity_CtxUserReport", true));

			out.println(new String(dstr + s));
			out.close();
		} catch (Exception e) {
			// A logging failure only prints to standard error; the report continues.
			System.err.println("Cannot log into file activity_CtxUserReport");
		}

	}

	/**
	 * Entry method for ErCtxUserReportThread
	 * 
	 */
	public static void main(String[] args) {
		
		Connection conn = null;
		try {

			long today = 0;
			int days = 0;
			long current = System.currentTimeMillis();
			// With an argument N the last N days are reported: pass 0 uses now, and each later
			// pass steps back 86400000 ms (one day), and the constructor reports the day before
			// each time, so N=3 covers 1, 2 and 3 days ago. N <= 0 reports nothing.
			if (args.length > 0) {
				try {

					// A non-integer argument ends the process with exit code 1.
					days = Integer.parseInt(args[0]);
				} catch (NumberFormatException nfe) {
					System.err.println("Argument must be an Integer");
					System.exit(1);
				}
				today = current;
				System.out.println("CurrentDate  : " + new Date(today)
						+ "  Get Last - " + days + " - Days Datas");

				for (int i = 0; i < days; i++) {
					if (i > 0)
						today = today - 86400000;
					Date dd = new Date(today);
					System.out.println("Get Applicattion Report Table Data For : " + dd);

					// Each day gets a fresh connection, and the constructor reports that day
					// before returning.
					conn = getConnection();
					if (conn == null) {
						System.err.println("Connection is null");
					}else{
						ErCtxUserReportThread erCtxUserReportThread = new ErCtxUserReportThread(
								conn, today);
						
					}

					
				}
			} else {

				conn = getConnection();
				if (conn == null) {
					System.err.println("Connection is null : " + conn);
				} else {
					// Without arguments one day is read from standard input and reported from
					// 00:00:00 to 23:59:59; an empty line reports nothing.
					System.out
							.println("Please Enter Date,Format[MM/DD/YYYY] : ");
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(System.in));
					String date = reader.readLine();
					if (date != null && !date.equals("") && date.length() > 0) {

						String start = date + " " + "00:00:00";
						String end = date + " " + "23:59:59";
						System.out.println("Getting Data For The TimeLine :"
								+ start + " : " + end);
						ErCtxUserReportThread erCtxUserReportThread = new ErCtxUserReportThread(
								conn, start, end);
					}
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ignore) {
					conn = null;
				}
			}
			// Reached only when nothing was thrown; on an exception main closes the connection but
			// does not call System.exit.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// conn may still be null here; the resulting exception is ignored.
				conn.close();
				conn = null;

			} catch (Exception ignore) {

			}
		}
	}

}
