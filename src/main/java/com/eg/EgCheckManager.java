/*
 * Runs a one-shot health check of a manager server. main first validates and backs up the manager
 * configuration when its interval has passed. Then checkManager posts to a servlet on the manager
 * and checks that a work file is fresh. If either fails, it probes the database directly, alerts
 * by mail or SMS, and may relaunch the manager through a shell or batch script. readProps loads
 * the restart, database-alert and manager-to-database counters from EgRecoverInfo, and each
 * decision writes them back, so the limits apply across runs; progress goes to checkmgr_log, which
 * checkManager deletes first and cleanUp(true) archives.
 */
package com.eg;

import zenrero.BackupBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class EgCheckManager {
	/**
	 * When true, sop echoes progress to standard output; main can override it from its first
	 * argument.
	 */
	public boolean debug = true;

	/**
	 * Source label passed to confInfo.logToErrorFile for every entry this class writes there.
	 */
	private String ent = "EgCheckManager";
        /**
         * localHost is filled at construction from EgInstallInfo and is used in every alert text,
         * including the field initialisers below.
         */
        private String os, mailHost, mailPort, mailProtocol,  localHost = getHostName();
        /**
         * These copies of the persisted counters are loaded by readProps; checkManager compares
         * and increments the copies and then writes new values back through recoverInfo.
         */
        private int managerRestartCtr, managerToDbCtr, dbAlertCtr;
	/**
	 * Comma-separated list of recipients; entries containing @ are mailed and the rest are sent as
	 * SMS by sendAlert.
	 */
	private String monitorMailId;

	private EgConfigInfo confInfo = new EgConfigInfo("manager");
	EgServicesInfo servInfo = new EgServicesInfo("manager");
        EgRecoverInfo recoverInfo = new EgRecoverInfo("manager");
        EgDateInfo dateInfo = new EgDateInfo();
        private EgCheckDb dbCheck = new EgCheckDb();

        private String installDir = EgInstallInfo.getInstallDir();
	/**
	 * The manager is expected to touch this file regularly; checkManager treats it as stale when
	 * its modification time is older than maxAllowedWorkRefresh.
	 */
	private String workFile = installDir+"/"+ "manager/.work";

	private String message="";
	private String errMessage="";
	/**
	 * Subject line used for every mail alert sent by sendAlert.
	 */
	private String subject="eG Critical Alert!!!"; //can be changed to any

	//for manager to servlet connection
	private String host="", port="", ssl="";
	private String s_urlString = null;
        private String context="final";
        private String egInitState="";
        private String egMgrInitState="";
        /**
         * Copied from the servlet thread by getServletResponse; while true, an attempt counts as
         * failed even with a non-empty response.
         */
        private boolean needMgrRestart = false;

        /**
         * Shared with cleanUp, which disconnects and clears it on every exit path.
         */
        HttpURLConnection url_connection = null;
        private String mailUser = null;
        private String mailPass = null;

	/**
	 * Outcome of the most recent sendAlert call, used only to pick the next log message.
	 */
	private boolean bool_alert = false;

        /**
         * 15 minutes expressed in milliseconds (15 * 60 * 1000 = 900000).
         */
        private long maxAllowedWorkRefresh = 15 * 60 * 1000;

        private boolean isSSL = false;

        /**
         * Only set to true before the second backup attempt, so sendBackupAlert stays silent when
         * validation fails on the first attempt.
         */
        private boolean bkp_messflag = false;

        /**
         * Mail text sent by sendBackupAlert when the config files fail validation on the retried
         * backup.
         */
        private String s_backupfailmess = "The eG manager failed to take a backup of the Config Files. "+
            "Please check the eG manager config files for any corruption. \n "+
            "Please check the eG Manager immediately! To revert to the last good "+
            "backup of the eG manager configuration, you must copy the config files "+
            "(.ini files) from <eG Install Dir>/manager/configbkp to the "+
            "dir <eG Install Dir>/manager/config and restart the eG manager!";


    /**
     * Built once at construction, so it uses the host names known then; it is mailed when the
     * servlet reports CONNECTIONFAILED but a direct database probe succeeds.
     */
    private String managerToDbFailMessage="eG Manager on "+localHost+" : OK."+
	"\nDatabase on "+dbCheck.dbHost+" : OK."+
	"\neG Manager to Database: NOT OK"+
        "\neG manager failed to connect to database. Possible reasons could be - "+
        "The manager is running out of number of connections to the database. So try increasing the "+
        "number of connections to the database and restart the manager. ";
	private String alertMailFailMessage="Failed to send alert mail.";

	/**
	 * Static so the static logToErrorFile can reach it; checkManager deletes this file at start,
	 * so each run starts a new log.
	 */
	private static String checkMgrLog = EgInstallInfo.getInstallDir()+"/manager/logs/checkmgr_log";

    /**
     * Reused by saveLog, which clears it before setting the time.
     */
    Calendar cal = Calendar.getInstance();

    /**
     * The config backup check runs before the manager check, so a backup alert can go out even
     * when the manager check later fails.
     */
    public static void main(String[] args){
    	 EgCheckManager checkMgr = new EgCheckManager();
    	 if (args.length >0){
             // new Boolean(String) yields true only for "true" in any case; any other argument
             // turns debug off.
             checkMgr.debug = new Boolean(args[0]).booleanValue();
         }
    	 checkMgr.backupCheck();
         checkMgr.checkManager();
    }

	/**
	 * Appends one line made of the date, severity, source and message to checkMgrLog; it is
	 * synchronized because it is static and may be called from any thread.
	 */
	public static synchronized void logToErrorFile(String severity, String source, String message) {
		EgDateInfo dateInfo = new EgDateInfo();
		String ds = dateInfo.egetDate(false);
		PrintWriter out = null;
		// If the file cannot be opened, the message is dropped after a note on standard error, and
		// the caller is not told.
		try {
			out = new PrintWriter(new FileWriter(checkMgrLog, true));
		} catch (Exception e) {
			System.err.println("Cannot open log file "+checkMgrLog);
			return;
		}

		out.println (new String (ds + " " + severity + " " + source + " " + message));
		out.flush();
		out.close ();
	}

        /**
         * Single pass of the check. It needs at least three host entries (host, port, ssl). It
         * makes up to three servlet attempts 30 seconds apart. Success needs a 2xx code, a
         * non-empty response other than "null" or "null<br>", needMgrRestart false and a fresh
         * work file; anything else goes to the failure handler, which decides on alerts and
         * restarts from managerRestartCtr and CheckManager_restart_counter.
         */
        public void checkManager() {
		System.setProperty("jsse.enableCBCProtection", "false");
		// Deleting the previous log means saveLog archives only this run's entries.
		File file = new File(checkMgrLog);
		try { file.delete(); } catch (Exception e) {}

                // Must run before any counter comparisons and before sendAlert, which reads the
                // mail settings loaded here.
                readProps();
                EgReadHostInfo hostInfo = new EgReadHostInfo();
                String[] hostInfoArr = hostInfo.getHostInfo();
                boolean flg = false;

				logToErrorFile("INFO", "EgCheckManager", "Check manager started ...");

                if(hostInfoArr!=null && hostInfoArr.length >2){
                        host = hostInfoArr[0];
                        port = hostInfoArr[1];
                        ssl = hostInfoArr[2];

			logToErrorFile("INFO", "EgCheckManager", "Host "+host+" port "+port+" ssl "+ssl);

                        String protocol = "http://";

                        // Only the exact string "1" switches to HTTPS; any other value, including
                        // null, keeps plain HTTP.
                        if(ssl!=null && ssl.equals("1") ){
                                protocol = "https://";
                                isSSL= true;
                        }

                        s_urlString = protocol + host + ":" + port + "/"+ context +"/servlet/com.eg.EgManagerAlertServlet";

			// Installs an SSLContext built from MyX509TrustManager and MyHostnameVerifier as the
			// process-wide HttpsURLConnection defaults before any connection is opened. flg
			// records whether restarts are allowed in SSL mode; if setup throws, the run ends with
			// no alert or restart.
			if (isSSL) {
				flg = new EgServicesInfo("manager").getSslMgrRestart();
				EgSSL sslObj = EgSSL.getInstance();
				sslObj.enableSSL();

				SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

				try {
					MyX509TrustManager tm = new MyX509TrustManager();
					KeyManager[] nullKM = null;
					TrustManager[] tmArr = { tm};
					SSLContext sslcontext = null;
					sslcontext = SSLContext.getInstance("SSL");
					sslcontext.init(nullKM, tmArr, new SecureRandom());
					HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
					HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
				}
				catch (Exception e) {
					e.printStackTrace();
					logToErrorFile("INFO", "EgCheckManager", "Failed to set SSL properties");
					errMessage = "Failed to set SSL properties";
					confInfo.logToErrorFile(ent, errMessage);
					errMessage = "";
					cleanUp();
					return;
				}
			}

	    //read misc ini file..
	    int CheckManager_restart_counter = -1;

            // CheckManager_restart_counter stays -1 when MISC_ARGS has no value or cannot be
            // parsed. -1 means restarts are unlimited, 0 means no restarts, and a positive n caps
            // the number of restarts.
            StringBuilder l_eg_services = new StringBuilder();
            l_eg_services.append(EgConfigInfo.egMgrConfigDir);
            l_eg_services.append("eg_services.ini");

	    IniFile miscIniFile = new IniFile(l_eg_services.toString());
	    try {
		String s_val = miscIniFile.getValue("MISC_ARGS", "CheckManager_restart_counter");
		if (s_val != null && s_val.trim().length()>0) {
		    CheckManager_restart_counter = Integer.parseInt(s_val);
		}
	    }
	    catch (Exception e) {
				CheckManager_restart_counter = -1;
	    }


                        try{
                                int response = 0;

				String servlet_response = "";

				try {
					int nMaxAttempts = 3;
					// Each attempt opens a new connection; the loop stops early only on a fully
					// valid response, otherwise it disconnects and waits 30 seconds, except after
					// the third attempt.
					for (int j=0; j<nMaxAttempts; j++) {
						logToErrorFile("INFO", "EgCheckManager", "Connecting to "+s_urlString);

						URL m_servlet = new URL(s_urlString);

						try {
							url_connection = (HttpURLConnection) m_servlet.openConnection();

							url_connection.setUseCaches (false);
							url_connection.setDefaultUseCaches (false);
							// The POST body is empty; the stream is opened and closed only to send
							// the request.
							url_connection.setRequestMethod("POST");
							url_connection.setDoOutput (true);
							PrintWriter out = new PrintWriter(url_connection.getOutputStream ());

							out.close();

							logToErrorFile("INFO", "EgCheckManager", "Started HTTP connection thread");

							EgCheckManagerThread thread = new EgCheckManagerThread(url_connection);
							logToErrorFile("INFO", "EgCheckManager", "After starting HTTP connection thread");
							// Waits for EgCheckManagerThread to set its done flag, up to
							// EgConfigInfo.getResponseCodeTimeout; on timeout no code is read and
							// the attempt counts as failed.
							boolean flag = checkForTimeout(thread);
							logToErrorFile("INFO", "EgCheckManager", "After timeout check - flag is "+flag);

							if (flag) {
								response = thread.code;

								logToErrorFile("INFO", "EgCheckManager", "Code is "+response+" result: "+thread.result+" initState: "+thread.egInitState+" mgrInitState: "+thread.egMgrInitState+" needMgrRestart: "+thread.needMgrRestart);
								if ((response >= 200) && (response < 300)) {
									servlet_response = getServletResponse(url_connection, thread);
									// A literal "null" or "null<br>" from the servlet is treated
									// the same as no response.
									if (servlet_response != null && (servlet_response.equalsIgnoreCase("null") || servlet_response.equalsIgnoreCase("null<br>"))) {
									    servlet_response = null;
									}
									logToErrorFile("INFO", "EgCheckManager", "db_state is "+servlet_response);
									logToErrorFile("INFO", "EgCheckManager", ""+egInitState);
									logToErrorFile("INFO", "EgCheckManager", ""+egMgrInitState);
									logToErrorFile("INFO", "EgCheckManager", "needMgrRestart is "+needMgrRestart);
									if (servlet_response != null && servlet_response.length() > 0 && needMgrRestart == false) {
										break; // out of for loop
									}
								}
							}

							// Also reached after a successful break is skipped, so a 2xx reply
							// with an empty body or needMgrRestart true is dropped before the next
							// attempt.
							url_connection.disconnect ();
						}
						catch (Exception e) {
							logToErrorFile("INFO", "EgCheckManager", "Exception was "+e.toString());
							response = 0;
							url_connection.disconnect ();
						}

						// Stops before sleeping after the last attempt, so a full failure takes
						// about 60 seconds of sleep plus three timeouts.
						if (j==nMaxAttempts-1) {
							break;
						}

						try {
							threadSleep(30*1000); // sleep for 30 seconds
						}
						catch (Exception e) {}
					}

					// Re-checks the last attempt's values, because the loop can also end by
					// running out of attempts.
					if ((response >= 200) && (response < 300) && servlet_response != null && servlet_response.length() != 0 && needMgrRestart == false) {
						logToErrorFile("INFO", "EgCheckManager", "Checking work file "+workFile);
						File workFileObj = new File(workFile);
						if (workFileObj != null) {
							long lastModified = workFileObj.lastModified();
							logToErrorFile("INFO", "EgCheckManager", "Comparing work file time "+System.currentTimeMillis()+" "+lastModified);
							// a work file that was not refreshed in time is treated as a failed manager
							if (System.currentTimeMillis() - lastModified > maxAllowedWorkRefresh) {
								// Marks the manager for a forced stop in eg_services.ini before
								// the failure path runs; a failure to write is ignored.
								try {
									IniFile servicesIniFile = new IniFile(EgConfigInfo.egMgrConfigDir + "eg_services.ini", true);
									servicesIniFile.setValue("State_Maintain", "forceStop", "yes");
									servicesIniFile.saveFile();
								}
								catch (Exception e) {}
								logToErrorFile("INFO", "EgCheckManager", "Work file not updated properly!");
								// An empty Exception is used as a jump into the failure handler
								// below, the same as a bad servlet reply.
								throw new Exception();
							}
						}
					} else {
						throw new Exception();
					}
				}
				catch (Exception e) {
						// Failure handler. Example with restart limit -1 and not SSL: runs with
						// counter 0, 1 and 2 only restart. At 3 the mail is sent, the counter
						// becomes 4 and 5 is stored after the restart. Later runs keep restarting
						// without that mail.
						logToErrorFile("INFO", "EgCheckManager", "Exception reached. isSSL "+isSSL+" sslMgrRestart "+flg+" ManagerRestartCtr "+managerRestartCtr);

						// The manager mail fires only when the persisted counter is exactly 3,
						// meaning three restarts have already been tried.
						if ((isSSL == false) || (flg == true)) {
						    if (managerRestartCtr == 3) {
							sendManagerAlertMail();
							managerRestartCtr++;
							recoverInfo.setManagerRestartCtr(""+managerRestartCtr);
						    }
						}

					// Example with limit 2: counter 0 → restart, store 1; counter 1 → restart,
					// store 2; counter 2 → 2 >= 2, so store 3 and stop with no restart or database
					// check.
					if ((isSSL == false || flg == true) && CheckManager_restart_counter > 0 && managerRestartCtr >= CheckManager_restart_counter) {
					    recoverInfo.setManagerRestartCtr(""+(managerRestartCtr+1)); //set restart counter to a higher number
					    cleanUp(true);
					    return; //stop restart and alert attempts..
					}

						// In SSL mode without sslMgrRestart, the first failure sends one mail and
						// stores 1. Later failures go on to the database probe but never restart
						// the manager, and the counter is not raised further.
						if (isSSL == true && flg == false && managerRestartCtr == 0) {
						    sendManagerAlertMail();
						    managerRestartCtr++;
						    recoverInfo.setManagerRestartCtr(""+managerRestartCtr);
						    cleanUp(true);
						    return;
						}

						logToErrorFile("INFO", "EgCheckManager", "Trying to direct connect to the database ...");
						// Separates a database outage from a manager failure; dbCheck.getDbMessage
						// describes the probe result.
						boolean isDbUp = directConnectToDb(); // try a direct connection

						logToErrorFile("INFO", "EgCheckManager", "Database connection status is "+isDbUp);

						if (isDbUp == false) {
						    message += dbCheck.getDbMessage();
						    message = message + "\n"+ getDetectDateTime();
						    sop(dbCheck.getDbMessage()); //checks its status
						    sop(getDetectDateTime());
						    sop("");//give a blank line
						    confInfo.logToErrorFile(ent, dbCheck.getDbMessage());
						    // alert if necessary
						    if (managerRestartCtr <= 3) {
							// Database alerts on this path stop once the counter passes 3, so they
							// are not repeated on every later failed run.
							bool_alert = sendAlert(message);
							message = ""; //reset message
							if(bool_alert){
							    sop("DB Mail Alert Sent to eG monitor");
							    sop(""); //give a blank line
							}else{
							    confInfo.logToErrorFile(ent, alertMailFailMessage);
							}
						    }
						}else{
						    sop("");//give a blank line
						}

						//startManager if manager may be not running
						if ((isSSL == false || flg == true) && (managerRestartCtr < CheckManager_restart_counter || CheckManager_restart_counter == -1)) {  //start manager if restart counter is either disable or less than the configure counter..
						    // With a limit of 0 this branch is never taken, because the counter
						    // cannot be below 0 and the limit is not -1.
						    logToErrorFile("INFO", "EgCheckManager", "Restarting the manager ...");
						    startManager();

						    logToErrorFile("INFO", "EgCheckManager", "After restarting the manager ...");
						    // Stores the incremented value whether or not startManager managed to
						    // launch the script.
						    recoverInfo.setManagerRestartCtr(""+(managerRestartCtr + 1));
						}
						// Saves a copy of this run's log only while the restart counter is at most
						// 3.
						cleanUp(true);
						return;
				}

				logToErrorFile("INFO", "EgCheckManager", "Response from the manager is "+response);

                if((response >= 200) && (response <300) && servlet_response != null && servlet_response.length() > 0){
			// A successful reply ends any restart series, so the next failure starts counting from
			// 0 again.
			if (managerRestartCtr > 0) {
			    recoverInfo.setManagerRestartCtr("0"); //Reset restart counter, as manager was able to connect
			}


                    message = "\neG Manager: OK\n";

				logToErrorFile("INFO", "EgCheckManager", "To get getServletResponse");
				String db_state = servlet_response;
				logToErrorFile("INFO", "EgCheckManager", "Servlet response is "+db_state);

                    if(db_state != null){

                        // CONNECTIONFAILED means the manager answered but could not reach its
                        // database; any other value is taken as a working connection.
                        if(db_state.equals("CONNECTIONFAILED")){

								logToErrorFile("INFO", "EgCheckManager", "Trying to direct connect to the database ...");
								boolean isDbUp = directConnectToDb();// try a direct connection
								logToErrorFile("INFO", "EgCheckManager", "After direct connecting to the database ...");

								// The database answers directly, so the fault lies in the
								// manager's own database connections.
								if(isDbUp){
									if ( dbAlertCtr > 0 ) {
										logToErrorFile("INFO", "EgCheckManager", "Database Alert Counter is 0");
										recoverInfo.setDbAlertCtr("0");
									}

									// Counter values 0 to 3 each allow one alert, so up to four
									// such mails are sent before it is reset.
									if ( managerToDbCtr <= 3 ){
										sop("The eG Manager is running.");
										sop("The eG Database is also running.");
										sop("But the eG Manager failed to connect to database");
										confInfo.logToErrorFile(ent, managerToDbFailMessage);
										bool_alert = sendAlert(managerToDbFailMessage+"\n"+getDetectDateTime());

										// The counter is raised even when the mail fails, so a
										// failed mail still uses up one of the allowed alerts.
										managerToDbCtr += 1;
										recoverInfo.setManagerToDbCtr(""+managerToDbCtr);

										if(!bool_alert){
											confInfo.logToErrorFile(ent, alertMailFailMessage);
											cleanUp(true);
											return;
										}else{
											sop("Mail Alert Sent to the eG admin");
											sop(""); //give a blank line
										}

										cleanUp(true);
									}

								}else{  // if DB is really down...
                                    			logToErrorFile("INFO", "EgCheckManager", "Database Alert Counter is "+dbAlertCtr);
                                    			// Allows at most three alerts for a real database
                                    			// outage (counter 0, 1, 2) until a later good check
                                    			// resets it.
                                    			if (dbAlertCtr < 3) {
                                    			message = message + dbCheck.getDbMessage();
                                    			message = message + "\n"+ getDetectDateTime();
                                    			sop("Manager is running");
                                    			sop(dbCheck.getDbMessage()); //checks its status
                                    			sop(getDetectDateTime());
                                    			confInfo.logToErrorFile(ent, dbCheck.getDbMessage());

                                    			// alert
                                    			bool_alert = sendAlert(message);
                                    			// The message carries the "Manager: OK" prefix set
                                    			// above, so the mail shows the manager up and the
                                    			// database down.
                                    			dbAlertCtr += 1;
                                    			recoverInfo.setDbAlertCtr(""+dbAlertCtr);//sets the correct counter
                                    			message = ""; //reset message
                                    			if(!bool_alert){
                                        			confInfo.logToErrorFile(ent, alertMailFailMessage);
                                        			cleanUp (true);
                                        			return;
                                    			}else{
                                        			sop("Mail Alert Sent to eG monitor");
                                    			}

                                    			cleanUp (true);
                                    			}
								}

                        } else{ // else – DB connection successful
				// A healthy state resets both counters so a later outage gets its full set of
				// alerts again.
				if ( dbAlertCtr > 0 ) {
                                	 recoverInfo.setDbAlertCtr("0");//sets the correct counter
                        	}
				if (managerToDbCtr > 0) {
					recoverInfo.setManagerToDbCtr("0");
				}
						}//end for else for connOK
					}else
						sop("Servlet response is null");

				}//end of if for response codes

				cleanUp();
			} catch (Exception ex) {
	    		cleanUp();

                 	ex.printStackTrace();
			}

			logToErrorFile("INFO", "EgCheckManager", "Done with eG Self Monitor check");
        }
                else{
                    errMessage = "Failed to get host and port info";
                    confInfo.logToErrorFile(ent, errMessage);
                    errMessage = "";
                    cleanUp();
                }
    }

	/**
	 * Releases the connection and drops dbCheck, so directConnectToDb cannot be used again on this
	 * instance. With saveLog true, the log is archived only while the restart counter is at most
	 * 3.
	 */
	private void cleanUp(boolean saveLog) {
		try {
		    if (url_connection != null) {
			url_connection.disconnect ();
			url_connection = null;
		    }
		}
		catch (Exception e) {}

		if (dbCheck != null) dbCheck = null;

		if (saveLog && managerRestartCtr <= 3) {
		    saveLog();
		}
	}

	/**
	 * Copies checkMgrLog to checkmgr_log.<UTC yyyy-MM-dd-HH-mm> in the same folder and removes the
	 * copy if it is empty.
	 */
	private void saveLog() {
		cal.clear();
		// egetUTCDate(false) is taken as epoch milliseconds, which is what new Date(long) expects.
		cal.setTime(new Date(dateInfo.egetUTCDate(false)));
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd-HH-mm");
		String ds = formatter.format(cal.getTime());

		String saveFile  = EgInstallInfo.getInstallDir() + "/manager/logs/checkmgr_log." + ds;
		EgInstallInfo.fileCopy(checkMgrLog, saveFile);

		File f = new File(saveFile);
		if (f.exists()) {
		    if (f.length() == 0) {
			try {
			    f.delete();
			}
			catch (Exception e) {}
		    }
		}
	}

	/**
	 * Disconnects and releases without saving the log.
	 */
	private void cleanUp() {
		cleanUp(false);
	}

     /**
      * Copies the thread's state into the fields read by checkManager's retry loop and returns its
      * result; it does not touch the connection passed in.
      */
     private String getServletResponse(HttpURLConnection url_connection, EgCheckManagerThread myThread){
			logToErrorFile("INFO", "EgCheckManager", "Before starting getServletResponse thread");
			logToErrorFile("INFO", "EgCheckManager", "After starting getServletResponse thread");
			egInitState = myThread.egInitState;
			egMgrInitState = myThread.egMgrInitState;
			needMgrRestart = myThread.needMgrRestart;

			return myThread.result;
      }

    /**
     * Loads mail settings and the three persisted counters. A counter that is missing or empty is
     * written back as "0". A counter that is not a number is treated as 0 in memory but left
     * unchanged in the store.
     */
    private void readProps() {
		os = servInfo.getManagerOs();

		mailHost = servInfo.getMailHostAdds();

		// A separate recipient list is used when status is configured to go to several users;
		// otherwise the monitor address is used.
		if(servInfo.sendAgentManagerStatusToMultipleUsers()){
			monitorMailId = servInfo.getMailIDstoSendAgentManagertatus();
		}else{
			monitorMailId = servInfo.getMonitorMailAdds();
		}

		mailUser = servInfo.getMonitorMailUser();
		mailPass = servInfo.getMonitorMailPasswd();

        mailPort = servInfo.getMailHostPort();  // get the port

        mailProtocol = servInfo.getMailHostProtocol();// get the protocol

        try {
				managerRestartCtr = Integer.parseInt(recoverInfo.getManagerRestartCtr());
                        } catch (Exception e) {
				String str = recoverInfo.getManagerRestartCtr();
				if (str == null || str.equals("")) {
					recoverInfo.setManagerRestartCtr("0");
				}
				managerRestartCtr = 0;
                        }

	        try {
				dbAlertCtr = Integer.parseInt(recoverInfo.getDbAlertCtr());
                        } catch (Exception e) {
				String str = recoverInfo.getDbAlertCtr();
				if (str == null || str.equals("")) {
					recoverInfo.setDbAlertCtr("0");
				}
				dbAlertCtr = 0;
                        }

	        try {
				managerToDbCtr = Integer.parseInt(recoverInfo.getManagerToDbCtr());
                        } catch (Exception e) {
				String str = recoverInfo.getManagerToDbCtr();
				if (str == null || str.equals("")) {
					recoverInfo.setManagerToDbCtr("0");
				}
				managerToDbCtr = 0;
                        }
    }

    /**
     * Asks EgCheckDb whether the database answers, bypassing the manager.
     */
    private boolean directConnectToDb(){
	return dbCheck.isDbRunning();
    }

    /**
     * Returns false if no recipient or no mail host is set. When a mail host is set, SMS entries
     * are skipped as well. Otherwise it sends to each recipient in turn and returns true without
     * checking individual deliveries.
     */
    private boolean sendAlert(String message){
        boolean flag = false;

	if(monitorMailId == null || monitorMailId.equals("")){
	    //checks if monitor e mail id has been specified
	    errMessage = "The eG administrator mail ID is not specified. Failed to send a mail alert ...";
	    confInfo.logToErrorFile(ent, errMessage);
	    errMessage = "";
	    return flag;
	}

	if((mailHost == null) || (mailHost.equals(""))) {
	    errMessage = "No Mail Host specified. Failed to send the mail alert.";
	    confInfo.logToErrorFile(ent, errMessage);
	    errMessage = "";
	}else{
	    String smsMessage = "";
	    // Splits on commas and trims each entry; a list with one entry containing @ and one
	    // without yields one mail and one SMS.
	    StringTokenizer st = new StringTokenizer(monitorMailId,",");
	    String[] sendTo = new String[st.countTokens()];
	    for(int i =0; i < sendTo.length; i++){
		sendTo[i] = st.nextToken().trim();
	    }

	    for(int i =0; i < sendTo.length; i++){
		if(sendTo[i].indexOf("@")>=0){
		    String mailMessage = "eG Status Report from manager on "+localHost+": \n"+
			message+" \n"+smsMessage;

		    Vector msg = new Vector();
		    msg.addElement(sendTo[i]);
		    msg.addElement(subject);
		    msg.addElement(mailMessage);
		    EgMailAlert alert = null;
		    alert = new EgMailAlert(mailHost, mailPort, "EgCheckManager", mailUser, mailPass, mailProtocol);
		    alert.sendMail(msg);
		    msg = null;
		    alert = null;
		}else{
		    // SMS entries are sent only when EgSms.checkSettings passes; otherwise they are
		    // skipped without any log entry.
		    if(EgSms.checkSettings()){
			String smsText = "eG Status:"+localHost+": \n"+
			    message;
			EgSms.send(sendTo[i],smsText);
		    }
		}
	    }

            flag = true; //assumes that all things are set OK.
	}
        return flag;
    }
    /**
     * Called when the restart counter reaches 3; any Throwable from sending is logged so the
     * failure handler can carry on.
     */
    private void sendManagerAlertMail() {
	try{
	    String alertMessage = "The eG manager on "+ localHost + " was not running. The third successive attempt is"+
		" being made to restart it automatically...\n\n";

	    confInfo.logToErrorFile(ent, alertMessage);
	    boolean flag = sendAlert(alertMessage+getDetectDateTime());
	    if(flag){
		sop("Manager Alert mail Send");
		sop(""); //give some space
	    }else{
		confInfo.logToErrorFile(ent, alertMailFailMessage);
		sop("Failed to send Manager mail Alert");
		sop(""); //give some space
	    }
	}catch(Throwable t){
	    logToErrorFile("INFO", "EgCheckManager", "Failed to send Manager mail Alert."+t.toString());
	}
    }
    /**
     * Prints only when debug is true.
     */
    private void sop(String str){
        if(debug){
            System.out.println(str);
        }
    }

    //standard error message
    private void sep(String str){
        System.err.println(str);
    }

    /**
     * Chooses the start script from the OS string loaded by readProps; without it nothing is
     * launched and the caller still stores the incremented restart counter.
     */
    private void startManager(){
        int site_id = 0;
        boolean flag = false;
        if(os == null || os.equals("") ){
            //os type is actually not specified
            confInfo.logToErrorFile(ent, "Manager Os not defined in the ini file. Failed to start the manager.");
            return;
        }

        sop("Manager is not Running.");
        sop(getDetectDateTime());
        sop("Starting the manager. Please wait ......");

        // Any OS value containing "WINDOWS" uses the batch script; every other value runs
        // start_manager through /bin/sh.
        if((os.indexOf("WINDOWS")) != -1 ){
              flag = startManagerOnWindowsFromSixDotZero();
        }else
            flag = startManagerOnUnix("/bin/sh "+installDir+"/bin/start_manager");

        if(flag){
            confInfo.logToErrorFile(ent, "The eG Manager was not functioning. So started the manager.");
        }else{
            confInfo.logToErrorFile(ent, "The eG Manager is not functioning. Failed to start the manager.");
        }
    }
    /**
     * Returns true once the script's standard output has been read to the end, whether or not the
     * manager actually came up; each output line is logged.
     */
    private boolean startManagerOnUnix(String startMgrCommand){
	BufferedReader br = null;
	String str;
	logToErrorFile("INFO", "EgCheckManager", "Starting the eG Manager using the command ..."+startMgrCommand);
        if((br = executeProgram(startMgrCommand))!=null){
            try{
                while ((str = br.readLine()) != null){
		    logToErrorFile("INFO", "EgCheckManager", str);
                }
                if(br != null){
                    try{
                        br.close();
                    }catch(Exception ex){}
                }
                br = null;
                return true;
            }catch(Exception ex){
                System.out.println("EgCheckManager: "+ex.toString());
                if(br != null){
                    try{
                        br.close();
                    }catch(Exception ex1){}
                }
                br = null;
                return false;
            }
        }else{
            System.out.println("EgCheckManager:executeProgram returned null");
            return false;
        }
    }

	/**
	 * Reads one command per line from the file at the given path and runs each through cmd /c. It
	 * then runs a cscript restart with the site id from eg_setup.ini. Each process's output is
	 * drained before the next starts, and the first launch or read failure returns false.
	 */
	private boolean startManagerOnWindows(String command){
        BufferedReader br = null;
        String str;
        Vector strings = new Vector();

	    // getSiteId returns -1 when the ID entry is missing or not numeric.
	    int siteId = getSiteId();
	    String restartCommand = "cmd /c cscript " + EgConfigInfo.homeDir + "/lib/startweb.vbs -a " + siteId;
	    System.out.println(restartCommand);

        String[] commands;
        try{
            br = new BufferedReader(new InputStreamReader(new FileInputStream(command)));
            while((str = br.readLine()) != null){
                strings.addElement(str);
            }

                  // create array of ommands from vector
            commands = new String[strings.size()];
            strings.copyInto(commands);
            br.close();
			br = null;
          	strings = null;
        }catch(Exception ex){
            System.out.println("Failed to start the manager");
            if(br != null){
                  try{
                      br.close();
                  }catch(Exception ex1){}
            }
            br = null;
            return false;
        }

            for(int i = 0; i < commands.length; i++){
                if((br = executeProgram("cmd /c "+commands[i]))!=null){
                    try{
                        while ((str = br.readLine()) != null){}
                        if(br != null){
                            try{
                                br.close();
                            }catch(Exception ex){}
                        }
                        br = null;
                    }catch(Exception ex){
                        System.out.println("EgCheckManager: "+ex.toString());
                        if(br != null){
                            try{
                              br.close();
                            }catch(Exception ex1){}
                        }
                        br = null;
                        return false;
                    }
                }else{
                    System.out.println("EgCheckManager:executeProgram returned null");
                    return false;
                }
            }

            if((br = executeProgram(restartCommand))!=null){
                    try{
                        while ((str = br.readLine()) != null){}
                        if(br != null){
                            try{
                                br.close();
                            }catch(Exception ex){}
                        }
                        br = null;
                    }catch(Exception ex){
                        System.out.println("EgCheckManager: "+ex.toString());
                        if(br != null){
                            try{
                              br.close();
                            }catch(Exception ex1){}
                        }
                        br = null;
                        return false;
                    }
                }else{
                    System.out.println("EgCheckManager:executeProgram returned null");
                    return false;
                }

            return true;
    }

    /**
     * Launches start_manager.bat from the install folder and reads its output to the end; finally
     * closes the reader on both outcomes.
     */
    private boolean startManagerOnWindowsFromSixDotZero() {
      BufferedReader br = null;
      String program = EgInstallInfo.getInstallDir() + "/lib/start_manager.bat";
      if ( (br = executeProgram(program))!=null) {
        try {

          String str;
          while ((str = br.readLine()) != null) {}
          return true;
      } catch (Exception ex) {
        System.out.println("EgCheckManager: "+ex.toString());
        return false;
      }
	  finally {
		try {
			if (br != null) {
				br.close();
				br = null;
			}

		}
		catch (Exception ex1) {}
	  }
      } else {
        System.out.println("EgCheckManager:executeProgram returned null");
        return false;
      }
    }

    /**
     * Integer.parseInt(null) also throws NumberFormatException, so a missing ID yields -1 as well.
     */
    private int getSiteId() {
	String idStr = new IniFile(EgConfigInfo.egMgrConfigDir +"eg_setup.ini").getValue("ZENRERO SITE","ID");
	int id = -1;
	try {
	    id = Integer.parseInt(idStr);
	}
	catch (NumberFormatException ex) {
	}
	return id;
    }

    /**
     * Runtime.exec(String) splits the command at whitespace, so paths containing spaces break it.
     * Only standard output is returned; standard error is not read. Any launch failure returns
     * null.
     */
    private static BufferedReader executeProgram(String programName){
        Runtime eGRuntime = Runtime.getRuntime();
        Process eGProcess = null;
        try{
            eGProcess = eGRuntime.exec(programName);
            if(eGProcess == null){
                return null;
            }else{
                  return new BufferedReader(new InputStreamReader((eGProcess.getInputStream())));
            }
        }catch(Exception ex){
            return null;
        }
    }

    private String getDetectDateTime(){
        return "Detection Time : "+dateInfo.egetDate();
    }

	/**
	 * Polls the thread's done flag with doubling sleeps, capped at the time left. Example with a
	 * 1000 ms limit: sleeps of 100, 200, 400 and 300 end at 1000 ms. If the thread still has not
	 * finished, it is interrupted and stopped and false is returned.
	 */
	private boolean checkForTimeout(EgCheckManagerThread myThread) {
		long millis = EgConfigInfo.getResponseCodeTimeout;
		long	current = 0;
		long	sleepTime = 100; // 1/10th of a sec

		while (true) {
			threadSleep(sleepTime);

			if (myThread.done == true) {
				return true;
			}

			current = current + sleepTime;

			if (current >= millis) {
				myThread.interrupt();
				Thread.currentThread().yield ();
				myThread.stop();
				return false;
			}
			sleepTime = sleepTime * 2;
			if ((millis - current) < sleepTime) {
				sleepTime = millis - current;
			}

			if (sleepTime <= 0) {
				myThread.interrupt();
				Thread.currentThread().yield ();
				myThread.stop();
				return false;
			}
		}
	}

	/**
	 * Sleeps until a deadline on the EgDateInfo clock. An interrupt before the deadline goes back
	 * to sleep for the time left; an interrupt after it ends the wait.
	 */
	public void threadSleep(long millis) {

		long	endTime = dateInfo.egetUTCDate() + millis;

		while (millis > 0) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException ex) {
				if ((endTime - dateInfo.egetUTCDate()) < 0) break;
			}
			millis = endTime - dateInfo.egetUTCDate();
		}
	}

	/**
	 * Used by the localHost field initialiser, so it runs during construction.
	 */
	private String getHostName() {
		return EgInstallInfo.getHostName();
	}

    /**
     * The interval is in seconds and the stored time in milliseconds. With no stored time, lastt
     * is 0 and a backup runs at once. With interval 3600 and last backup 3,000,000 ms ago,
     * 3,000,000 is below 3,600,000, so nothing happens.
     */
    public void backupCheck() {
        // get last backup time
        //calculate diff
        // if > interval do backup
        // commit last backup time

	try {
	    String lasttime = recoverInfo.getLastBkpTime();
	    String minutes = recoverInfo.getBkpInterval();

	    // default backup interval, used if none was set
            long lastt;
	    // Used when no interval is stored or the stored one cannot be parsed.
	    long min = 3600; //backup default time once an hour

	    if (lasttime != null && lasttime.trim().length() > 0) {
		try {
		    lastt = new Long(lasttime).longValue();
		}
		catch (Exception e) {
		    lastt = 0;
		    confInfo.logToErrorFile(ent, "Error reading backup time from recover config! "+ e.toString());
		}
	    }else{
            //If backup time is not set - make intial setting
			recoverInfo.setBkpInterval("3600");
            // Also stores the default interval, though min keeps whatever value was read above.
            lastt=0; //to initiate backup for the first time.

	    }

	    if(minutes != null && minutes.trim().length() > 0) {
		try {
		    min = new Long(minutes).longValue();
		}
		catch (Exception e) {
		    confInfo.logToErrorFile(ent, "Error reading backup interval from recover config! "+ e.toString());
		}
	    }

	    // A new EgDateInfo is taken so the elapsed time and the saved backup time come from the
	    // same clock.
	    dateInfo = new EgDateInfo();

	    // Doing a backup even if min is zero

            if ( (dateInfo.egetUTCDate() - lastt) > (min * 1000) ) {
                if(backupMgrConfig()){
                    recoverInfo.setLastBkpTime(Long.toString(dateInfo.egetUTCDate()));
                }else{
                    //sleep for some-time - 15 seconds
                    Thread.sleep(15000);
                    // The retry runs with bkp_messflag set, so if validation fails again this
                    // time, sendBackupAlert mails the administrators.
                    bkp_messflag = true;
                    if(backupMgrConfig()){
                        recoverInfo.setLastBkpTime(Long.toString(dateInfo.egetUTCDate()));
                    }else{
                        confInfo.logToErrorFile(ent, "Config Backup Failed!"); //checks the status of backup
                    }
                }
            }
        } catch (Exception e) {
            confInfo.logToErrorFile(ent, "Error while doing backup Check! "+ e.toString());
        }
    }
    /**
     * Checks the discovery config before backing up. The file must not be empty, it must have a
     * Site_servers subject, and every other subject's first variable must start with "Format:". If
     * any check fails, no backup is made and false is returned; otherwise the result of
     * BackupBean.doConfigBackup is returned.
     */
    private boolean backupMgrConfig(){

			 	try{
                    new EgConfigInfo("manager");
                    String subject, variables[], key;

                    subject="Site_servers";

                    String fileLoc = EgConfigInfo.egMgrConfigDir+EgConfigInfo.egDiscoveryConfigFile;

		    File file = new File (fileLoc);

		    // File.length returns 0 for a missing file too, so a missing file is rejected here.
		    if (file.length() == 0) {
				sop("File is dead");
				sendBackupAlert();

			return false;
		    }

                    //check the standard ini values
                    IniFile iFile = new IniFile(fileLoc);
                    boolean siteFound = false;
                    String [] props = iFile.getSubjects();
                    if(props != null && props.length > 0 ){
                        for(int i = 0; i < props.length ; i++){
                            subject = props[i];
                            // Site_servers is exempt from the Format check but must be present,
                            // which the check after the loop enforces.
                            if(subject.equals("Site_servers")){
                                siteFound = true;
                                continue; //skip verification here !!!!
                            }
                            variables = iFile.getVariables(subject);
                            if(variables != null && variables.length > 0){
                                key = variables[0];
                                // Only the first variable of each subject is checked; a subject
                                // with no variables is rejected as well.
                                if(!key.startsWith("Format:")){
				    //First send an alert about the backup failure.
				    sendBackupAlert();

				    return false;
                                }
                            }else{
				//First send an alert about the backup failure.
				sendBackupAlert();
                                return false;
                            }
                        }
                    }else{
			//First send an alert about the backup failure.
			sendBackupAlert();
                        return false;
                    }

                    if(!siteFound){
			//First send an alert about the backup failure.
			sendBackupAlert();

                        return false;
                    }
                    return BackupBean.doConfigBackup();
            }catch(Exception ex){
                confInfo.logToErrorFile(ent, "Error while performing config backup!");
                return false;
            }
    }
    /**
     * Sends the backup failure mail only on the second attempt; the first failure stays silent.
     */
    public void sendBackupAlert(){
	if(bkp_messflag){
	    sendAlert(s_backupfailmess+"\n"+getDetectDateTime());
	}
    }
}
