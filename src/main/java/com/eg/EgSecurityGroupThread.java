/*
 * Runs a background thread that periodically reads domain and group settings from two INI files,
 * asks each configured LDAP directory for the user accounts behind named groups, security-group
 * entries and OU entries, and rewrites the XEN_AD_USER_INFO table with one row per member. run()
 * sets the schedule, setDefaultSettings() loads configuration into the static tables
 * domainInfoHash, groupHash, sgNamesHash, ouNamesHash and realADGroupHash, and doWork() collects
 * members into adMemberHash and writes them out. Before each directory lookup the DNS name is
 * resolved and the first address whose port answers within about a second is used. All these
 * tables are static, so every instance shares them, and doWork() finds no domains unless
 * setDefaultSettings() has filled domainInfoHash first.
 */
package com.eg;

import zenrero.EgDbAdapterUI;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

public class EgSecurityGroupThread extends Thread {
	/**
	 * Every debug message is appended to this file by logToErrorFile, which opens and closes it
	 * once per message.
	 */
	public static String logFileName = EgInstallInfo.getInstallDir() + "/manager/logs/eg_adxenuserreport.log"; 
	public static String logInfo = ""; 
	/**
	 * Reloaded from the DebugEnabled key on each setDefaultSettings() call and checked before
	 * every logToErrorFile call in this class.
	 */
	public static boolean isDebugEnabled = false; 
	/**
	 * Hour window for the daily run: getTimes draws the hour from startTime up to but not
	 * including endTime, so the defaults 21 and 22 always give hour 21.
	 */
	public static int startTime = 21; 
	public static int endTime = 22; 
	/**
	 * Days between runs; setDefaultSettings turns it into diffTime, so freq 3 means three times
	 * EgConfigInfo.msecPerDay.
	 */
	public static int freq = 1; 
	/**
	 * Epoch milliseconds at or after which run() starts the next pass.
	 */
	public static long nextRunTime = 0; 
	public static long diffTime = EgConfigInfo.msecPerDay; 
	/**
	 * Static, so it is shared by every instance; run() uses it to skip the reload on its first
	 * loop pass because it has just loaded the settings.
	 */
	public static boolean isFirstTime = true; 
	
	/**
	 * When true, run() performs exactly one doWork() pass right after loading settings and then
	 * ends, ignoring the schedule.
	 */
	public boolean isExec = false;
	
	/**
	 * Domain name to a five-element list in fixed order: DNS name, connect user, password, port,
	 * SSL flag; doWork reads it by index 0 to 4.
	 */
	public static Hashtable domainInfoHash = new Hashtable(); 
	/**
	 * Domain name to the group names returned by getGroupNamesFromAD, relative to the domain's
	 * search base or unchanged when no group matched.
	 */
	public static Hashtable groupHash = new Hashtable(); 
	/**
	 * Domain name to a Hashtable that maps each group or OU key to its list of sAMAccountName
	 * values; doWork clears and rebuilds it on each pass.
	 */
	public static Hashtable adMemberHash = new Hashtable(); 
	/**
	 * Maps each group key used in adMemberHash to the text written in the first table column; DN
	 * keys map to the configured name, SG and OU keys map to themselves.
	 */
	public static Hashtable realADGroupHash = new Hashtable(); 
			   
	
	/**
	 * Domain name to the Vector read from the section "<domain>_SG"; each entry goes through
	 * EgCrypt.decrypt and is then used directly as a group DN.
	 */
	public static Hashtable sgNamesHash = new Hashtable(); 
	/**
	 * Domain name to the Vector read from the section "<domain>_OU"; each entry goes through
	 * EgCrypt.decrypt and is then used as a search base.
	 */
	public static Hashtable ouNamesHash = new Hashtable(); 
	
	/**
	 * Clears the whole table; doWork inserts only after this statement reports success.
	 */
	public static String deleteQuery = "DELETE FROM XEN_AD_USER_INFO"; 
	/**
	 * Prefix only; doWork appends five quoted values and the closing parenthesis for each row.
	 */
	public static String insertQuery = "INSERT INTO XEN_AD_USER_INFO VALUES("; 
			
	/**
	 * Starts the thread as soon as it is built, as a named daemon, so creating the object alone
	 * starts the schedule.
	 */
	public EgSecurityGroupThread() {
		this.setName("EgSecurityGroupThread");  
  	this.setDaemon(true);                          
		this.start();
	} 
	
	/**
	 * Starts at once as well, but without a name or daemon flag, so it inherits daemon status from
	 * the creating thread; main passes true here for a single pass.
	 */
	public EgSecurityGroupThread(boolean isExec) {
		this.isExec = isExec;
		this.start();
	}
	
	/**
	 * The loop wakes every 15 minutes, reloads settings, and runs doWork() once the current time
	 * reaches nextRunTime; EgConfigInfo.todie stops it before the next sleep.
	 */
	public void run() {
		if (EgConfigInfo.todie)
			return;
	
		setDefaultSettings();
		// Picks a random time inside today's window as the first candidate run time.
		nextRunTime = getTimes(startTime, endTime); 
		
		long currTime = System.currentTimeMillis();
		 
		// If today's chosen time has already passed, the first run moves ahead by diffTime; at
		// 22:30 with freq 1 and a pick of 21:14:05, the run is tomorrow at 21:14:05.
		if (nextRunTime < currTime)
			nextRunTime += diffTime;
																		
		while (!EgConfigInfo.todie) {
			// The settings were loaded just before the loop, so only later passes reload them.
			if(isFirstTime)	{
				isFirstTime = false; //For first time the default settings has set while initialization.
			}
			else
				setDefaultSettings();
			
			// Single-pass mode works right after loading settings, with no wait for the window or
			// sleep.
			if (isExec) //In case of just execution don't execute whole things again like, sleep, etc..
			{
				doWork(); 
				break;
			}
			
			currTime = System.currentTimeMillis();
			
			if(isDebugEnabled) { 
				logToErrorFile("currTime " +  currTime +" nextRunTime " + nextRunTime + " diffTime " + diffTime);
			}
		  
			// After a run the next time is a fresh random time on today's date plus diffTime; with
			// freq 2, a run today is followed by one at a new random time in the window two days
			// later.
			if (currTime >= nextRunTime) {
				if(isDebugEnabled) { 
					logToErrorFile("Going to do the work at "+ new Date());
				}				
				
				doWork(); 
				nextRunTime = getTimes(startTime, endTime) + diffTime; 
			}
				
			if (EgConfigInfo.todie)
				break;
			
			try {
				// Sleeping 15 minutes means a run can start up to 15 minutes after nextRunTime and
				// todie is noticed at that pace; interruptions are swallowed.
				Thread.sleep(900000);
			} catch (Exception e) {
			}
		}
		
	}
	
	//Setting default values while initlaization of this thread
	private void setDefaultSettings() {
		// Reads eg_services.ini for the schedule and debug flag, then eg_adxenuserreport.ini for
		// domains, and contacts each domain with named groups to resolve their names, so a reload
		// can be slow.
		IniFile iniFile1 = null; 
		iniFile1 = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_services.ini"); //getting the schedule settings from eg_services.ini
		
		// An empty or missing time range returns at once, so frequency, debug flag and domain data
		// are then not reloaded either.
		String timeRange = iniFile1.getValue("AD_XENUSER_REPORT", "DiscoverUsersforADXenUserReportStartTime"); 
		if (timeRange == null || timeRange.length() <= 0) 
			return;
		StringTokenizer token = new StringTokenizer(timeRange, "-"); 
		//gettting startTime and endTime 
		
		if (token.countTokens() == 2) {
			// A value such as "20-23" gives two tokens; any other count leaves both hours at their
			// previous values, and a token that fails to parse keeps only its own old value.
			String sTime = token.nextToken(); 
			String eTime = token.nextToken(); 
			
			if (sTime != null) {
				sTime = sTime.trim(); 
				try {
					startTime = Integer.parseInt(sTime); 
				} catch (Exception e) {
				}
			}
			if (eTime != null) {
				eTime = eTime.trim(); 
				try {
					endTime = Integer.parseInt(eTime); 
				} catch (Exception e) {
				}
			}
		}
		//getting frequency of execution for this thread (interval in days)
		String freqStr = iniFile1.getValue("AD_XENUSER_REPORT", "DiscoverUsersforADXenUserReportFreq"); 
		// A missing value keeps the previous freq, while an unparsable one resets it to 1.
		if (freqStr != null && freqStr.length() > 0) {
			try {
				freq = Integer.parseInt(freqStr);;
			} catch (Exception e) {
				freq = 1;
				//set Freq to 1 in case exception occur
			}
		}
		
		String isDebug = iniFile1.getValue("AD_XENUSER_REPORT", "DebugEnabled"); 
		 
		// "Yes" or "true" in any case turns debugging on; any other value, or none, turns it off.
		if (isDebug!=null && (isDebug.equalsIgnoreCase("Yes") || isDebug.equalsIgnoreCase("true"))) 
			isDebugEnabled=true;
		else
			isDebugEnabled=false;
		
		// Recomputed on every reload, so a changed frequency affects the next rescheduling in
		// run().
		diffTime = EgConfigInfo.msecPerDay * freq; 
		
		ArrayList domainList = new ArrayList();
		
		//getting the security values of domain from ini file(eg_adxenuserreport.ini)
		IniFile iniFile2 = null;
		// Domain connection details and group lists come from this second file, in sections named
		// after each domain.
		iniFile2 = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_adxenuserreport.ini");
		if(iniFile2 != null){ 

			//getting the Domain_Name/s
			String domainNamesStr = iniFile2.getValue("DomainADXenUserReport", "Domain_Names");
			// Domain names are split on commas without trimming, so "corp,lab" leads to the
			// sections corp, corp_SG, corp_OU, lab, lab_SG and lab_OU.
			if (domainNamesStr != null && domainNamesStr.length() > 0) {
				StringTokenizer token2 = new StringTokenizer(domainNamesStr, ",");
				String domainName = "";
				String sgKey = "_SG";
				String ouKey = "_OU";
				while (token2.hasMoreTokens()) {
					domainName = token2.nextToken();
					domainList.add(domainName);
					sgKey = domainName + "_SG";
					ouKey = domainName + "_OU";
					Vector vector = null;
					// Only a non-null Vector is stored, so a domain without an _SG or _OU section
					// keeps whatever entry an earlier load put in the table.
					vector = iniFile2.getVariables(sgKey, false); 
					
					if (vector != null) {
						sgNamesHash.put(domainName, vector);
					}
					
					vector = null;
					vector = iniFile2.getVariables(ouKey, false); 
					
					if (vector != null) {
						ouNamesHash.put(domainName, vector);
					}
					
				}	
			}
		}
		
		
		// Each domain's connection settings come from the section whose name is exactly the domain
		// token.
		if (domainList != null && domainList.size() > 0) 
		{
			int size = domainList.size();
			String key = null;
			for (int i = 0; i < size; i++) {
				String domainName = (String) domainList.get(i);
				
				if (domainName == null || domainName.length() <= 0) 
					continue;
			
				String dnsName = iniFile2.getValue(domainName, "DNS_Name"); 
				String connectUser = iniFile2.getValue(domainName, "CONNECT_USER"); 
				// The stored password goes through EgCrypt.decrypt before it is kept in
				// domainInfoHash and used to bind.
				String decryptedCon = EgCrypt.decrypt(iniFile2.getValue(domainName, "CONNECT_USER_PWD")); 
				
				String portNo = iniFile2.getValue(domainName, "PORT_NO"); 
				String sslEnabled = iniFile2.getValue(domainName, "SSL_ENABLED"); 
				// Any non-empty value becomes "Yes" or "No"; a missing value stays null, which the
				// SSL check treats as plain LDAP.
				if(sslEnabled!=null&&sslEnabled.length()>0)
				{ 
					  if(sslEnabled.equalsIgnoreCase("Yes") || sslEnabled.equalsIgnoreCase("True")) 
						  sslEnabled = "Yes";
					  else
						  sslEnabled = "No";
				}
				
				int startsWithLdaps = 0;
				boolean sslEnabledFlag = false;
				if(sslEnabled != null && (sslEnabled.equalsIgnoreCase("Yes") || sslEnabled.equalsIgnoreCase("True"))) {
					 
					 sslEnabledFlag = true;
				}
				
				// The order of these five entries is what doWork relies on when it reads them back
				// by index.
				ArrayList domainInfoList = new ArrayList();
				domainInfoList.add(dnsName);
				domainInfoList.add(connectUser);
				domainInfoList.add(decryptedCon);
				domainInfoList.add(portNo);
				domainInfoList.add(sslEnabled);
				domainInfoHash.put(domainName, domainInfoList );
				 
				ArrayList gpList = new ArrayList();
				// Resolution and the groupHash update happen only for domains that list groups
				// under this key.
				String groupValues = iniFile2.getValue(domainName, "SecurityGroupsADXenUserReport"); 
				if (groupValues != null && groupValues.length() > 0) {
					StringTokenizer token2 = new StringTokenizer(groupValues, ",");
				
					while (token2.hasMoreTokens()) {
						gpList.add(token2.nextToken());
					}
					
					String userName = connectUser + "@" + dnsName;
					
					//Finding the IP of Domain
					ArrayList ipList = getIPAddressesByDomainName(dnsName);
					if(isDebugEnabled) 
						logToErrorFile("[setDefaultSettings] Resolved ipAddresses " + ipList.toString());
					
					// getValidIP returns null when no resolved address accepts a connection on
					// portNo within the timeout.
					String host = getValidIP(ipList, portNo);
					if(isDebugEnabled)
						logToErrorFile("[setDefaultSettings] validIP is  " + host );
				
					
					/*	
					 * Here getting the real AD group names instead of the names specified in the INI file.
					 * Groups that are not found in AD are used as entered.
					*/
					ArrayList adGpList = getGroupNamesFromAD(userName, decryptedCon, gpList, dnsName, portNo, sslEnabledFlag, host);
					
					// Replaces this domain's group list on every reload that reaches this point.
					groupHash.put(domainName, adGpList);
				}
			}
		}
	}
	
	//executing the main work: Get Users under corresponding SG for each Domain
	public void doWork() {
		
		// Cleared so that each pass reflects only what the directory returns now.
		adMemberHash.clear();
		if (domainInfoHash != null && domainInfoHash.size() > 0) {
			
			Enumeration keys = domainInfoHash.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement(); 
				ArrayList domainInfoList = (ArrayList) domainInfoHash.get(key); 
				// Entries shorter than five elements are skipped because the reads below use fixed
				// indexes.
				if (domainInfoList != null && domainInfoList.size()>=5) {

					String dnsName = (String) domainInfoList.get(0); 
					String connectUser = (String) domainInfoList.get(1); 
					String decryptedCon = (String) domainInfoList.get(2); 
					String portNo = (String) domainInfoList.get(3); 
					String sslEnabled = (String) domainInfoList.get(4); 
					
					int startsWithLdaps = 0;
					boolean sslEnabledFlag = false;
					if(sslEnabled != null && (sslEnabled.equalsIgnoreCase("Yes") || sslEnabled.equalsIgnoreCase("True"))) {
						 
						 sslEnabledFlag = true;
					}
					
					// Resolves and probes again at each pass rather than reusing the host chosen
					// when the settings were loaded.
					ArrayList ipList = getIPAddressesByDomainName(dnsName);
					if(isDebugEnabled) 
						logToErrorFile("[doWork] Resolved ipAddresses " + ipList.toString());
					 
					String host = getValidIP(ipList, portNo);
					if(isDebugEnabled)
						logToErrorFile("[doWork] validIP is  " + host );
					
					String userName = connectUser + "@" + dnsName;
					ArrayList groupList = null;
					
					if(groupHash != null && groupHash.containsKey(key))
						groupList = (ArrayList) groupHash.get(key);

					// Named groups are fetched first and their table becomes the domain's entry.
					if(groupList != null && groupList.size() > 0 ) {
						Hashtable userInfo = getADUsers(userName, decryptedCon, groupList, dnsName, portNo, sslEnabledFlag, host);
						if(userInfo!=null&&userInfo.size()>0) {
							adMemberHash.put(key, userInfo);
						}						
					}
					
					// SG results are merged into the domain's table key by key, so a key already
					// present from the named groups is overwritten by the SG list.
					Vector sgList = (Vector)sgNamesHash.get(key);
					if(sgList!=null) {
						Hashtable userInfo = getADUsersForSG(userName, decryptedCon, sgList, dnsName, portNo, sslEnabledFlag, host);
						if(userInfo!=null&&userInfo.size()>0) {
							Hashtable groupMemHash = (Hashtable) adMemberHash.get(key);
							if(groupMemHash == null ) 
								adMemberHash.put(key, userInfo);
							else {
								Enumeration keysEnum = userInfo.keys();
								while(keysEnum.hasMoreElements()) {
									String grpAdGpName = (String)keysEnum.nextElement();
									groupMemHash.put(grpAdGpName,(ArrayList)userInfo.get(grpAdGpName));
								}
								
								adMemberHash.put(key, groupMemHash);
							}
							
						}						
					}

					// OU results are merged the same way after the SG results, so an OU key equal
					// to an earlier key replaces that list.
					Vector ouList = (Vector)ouNamesHash.get(key);
					if(ouList!=null) {
						Hashtable userInfo = getADUsersForOU(userName, decryptedCon, ouList, dnsName, portNo, sslEnabledFlag, host);
						if(userInfo!=null&&userInfo.size()>0) {
							Hashtable groupMemHash = (Hashtable) adMemberHash.get(key);
							if(groupMemHash == null ) 
								adMemberHash.put(key, userInfo);
							else {
								Enumeration keysEnum = userInfo.keys();
								while(keysEnum.hasMoreElements()) {
									String grpAdGpName = (String)keysEnum.nextElement();
									groupMemHash.put(grpAdGpName,(ArrayList)userInfo.get(grpAdGpName));
								}
								
								adMemberHash.put(key, groupMemHash);
							}
							
						}						
					}
					
				}
			}
		}
		
		//Doing the User related groups data delete from table first then insert into table.
		if(adMemberHash!=null&&adMemberHash.size()>0) {
			// The database is touched only when at least one domain produced members; otherwise
			// the table keeps its earlier rows.
			EgDbAdapterUI dbAdapter = null;
			dbAdapter = EgDbAdapterTypeUI.getObject();
			try {
				// Anything other than "CONNECTED" skips both delete and insert.
				String connectState = dbAdapter.setConnection();
				if (connectState.equals("CONNECTED")) {
					// Rows are inserted only when the full delete succeeds, so a failed delete
					// leaves the old data in place.
					boolean deleteStatus = dbAdapter.dbdelete(deleteQuery);
					if (isDebugEnabled) {
						logToErrorFile("deleteStatus is "+deleteStatus);
					}
					if(deleteStatus){
						
						if (isDebugEnabled) {
							logToErrorFile("Delete all the records from table!");
						}
						
						if (isDebugEnabled) {
							logToErrorFile("Going to insert the records to Database!");
						}

						Enumeration keyEnum = adMemberHash.keys();
						StringBuffer insertBuff = null;
						while(keyEnum.hasMoreElements()) {
							String domainName = (String)keyEnum.nextElement();
							Hashtable groupMemberMapForDomainHash = (Hashtable)adMemberHash.get(domainName);
							if(groupMemberMapForDomainHash!=null&&groupMemberMapForDomainHash.size()>0) {
								Enumeration grpMemEnum = groupMemberMapForDomainHash.keys();
								
								while(grpMemEnum.hasMoreElements()) {
									String groupName = (String)grpMemEnum.nextElement();
									
									String groupRealName = "";
									
									// For a named group the key is the name relative to the search
									// base, such as "CN=Sales,OU=Groups", and this lookup gives
									// back the configured name "Sales"; keys with no mapping get
									// "N/A".
									if(realADGroupHash.containsKey(groupName))
										groupRealName = (String)realADGroupHash.get(groupName);
									
									
									if(groupRealName == null || groupRealName.length() == 0)
										groupRealName ="N/A";	
								
									if (isDebugEnabled) {
										logToErrorFile("groupRealName ===> "+groupRealName);
									}
									
									// Groups whose member list is empty add no rows.
									ArrayList memberList = (ArrayList)groupMemberMapForDomainHash.get(groupName);
									if(memberList == null || memberList.size() == 0 )
										continue;
									
									int memberSize = memberList.size();
									
									String memberName = "";
									// Each member becomes one row: real name, group key, member,
									// domain and a fixed 'N/A'; an exception stops the remaining
									// inserts and is caught below.
									for(int i = 0; i < memberSize; i++) {
										memberName = (String)memberList.get(i);
										insertBuff = new StringBuffer();
										insertBuff.append(insertQuery); 						 
										// single quotes in values are doubled so they stay inside the SQL literals
										insertBuff.append("'" + groupRealName.replace("'", "''") +"','" +groupName.replace("'", "''") +"','" + memberName.replace("'", "''") +
																"','" + domainName.replace("'", "''") +"','N/A')");
										String insertQry = insertBuff.toString();
										if (isDebugEnabled) {
											logToErrorFile(insertQry);
										}
										dbAdapter.dbinsert(insertQry);
										
									}
									
								}
							}
						}
						 
					} else { 	 
						if (isDebugEnabled) {
							logToErrorFile("Could not delete all the records from table!");
						}
					}
				} else {
					if (isDebugEnabled) {
						logToErrorFile("Could not connect to Database! and the connection state is "+connectState);
					}
				}
			} catch (Exception e){
				if (isDebugEnabled) {
					logToErrorFile("Eception occured while data delete from database or insert to database!");
				}
			} finally { 
				// Runs on success and on failure so the connection and adapter are always handed
				// back.
				dbAdapter.releaseConnection(false);
				EgDbAdapterTypeUI.releaseObject(dbAdapter); 

			}
		} 
		
	}
	
	/**
	 * For each configured group name, finds group objects with that name under the domain's base
	 * and returns their names relative to that base; a name with no match is returned unchanged.
	 * On an exception the method returns only the groups collected so far.
	 */
	private ArrayList getGroupNamesFromAD(String userName, String password, ArrayList groupList, String dnsName, String portNo, boolean sslEnabled, String host) {
		ArrayList memberList = new ArrayList();
		Hashtable env2 = null;
		// Plain ldap is the default; the SSL branch below switches to ldaps on the same port.
		String ldapURL = "ldap://" + host + ":" + portNo;
		if(isDebugEnabled) 
			logToErrorFile("[getGroupNamesFromAD] ldapURL is " + ldapURL);
		 
		LdapContext ctx = null;
		env2 = new Hashtable();
	 
		// Setting javax.net.ssl.trustStore is a JVM-wide system property, so it affects every SSL
		// connection the process makes afterwards.
		if (sslEnabled) {
			ldapURL = "ldaps://" + host + ":" + portNo;
			String home = System.getProperty("java.home") ;
			System.setProperty("javax.net.ssl.trustStore" , home +"/lib/security/cacerts"); 
			env2.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		
		env2.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		env2.put(Context.SECURITY_AUTHENTICATION, "simple");
		env2.put(Context.SECURITY_PRINCIPAL, userName);
		env2.put(Context.SECURITY_CREDENTIALS, password);
		env2.put("javax.security.sasl.qop", "auth-int");
		env2.put(Context.REFERRAL, "follow");
		env2.put(Context.PROVIDER_URL, ldapURL);
		
		boolean connected;
		try {
			if (isDebugEnabled)
				logToErrorFile("[getGroupNamesFromAD] Connecting to domain server....");
			
			// A failed bind throws here and lands in the catch, so the returned list is empty.
			ctx = new InitialLdapContext(env2, null);
			connected = true;
			
			if(isDebugEnabled)
				logToErrorFile("[getGroupNamesFromAD] Connected Successfully!");
			
			// Turns the DNS name into DC components, e.g. "corp.local" into "DC=corp,DC=local".
			String strBase = getSearchBase(dnsName);
			
			if(isDebugEnabled) 
				logToErrorFile("[getGroupNamesFromAD] strBase is " + strBase);
			

			String returnAttribute1 = "distinguishedName";
			String[] returningAttrs = { returnAttribute1 };

			String grpName = "";
			int size = groupList.size();
			for(int i = 0; i< size; i++) {
				grpName = (String)groupList.get(i);
				if(isDebugEnabled) 
					logToErrorFile("[getGroupNamesFromAD] grpName is " + grpName);
				 
				// Matches group objects whose name attribute equals the configured text; several
				// matches each add one entry.
				String searchFilter = "(&(objectCategory=group)(name="+ grpName + "))";

				if(isDebugEnabled) 
					logToErrorFile("[getGroupNamesFromAD] searchFilter is " + searchFilter);
			
				SearchControls searchCtls = new SearchControls();
				searchCtls.setReturningAttributes(returningAttrs);
				searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				 
				NamingEnumeration results = ctx.search(strBase, searchFilter,
						searchCtls);
				
				boolean searchResultPresent = false;
				 
				while (results.hasMoreElements()) {
					SearchResult searchResult = (SearchResult) results.next();
					if (searchResult != null) {
						// getName() is relative to strBase, which is why getADUsers appends the
						// search base again when it builds its memberOf filter.
						String dn = searchResult.getName();
						memberList.add(dn);
						realADGroupHash.put(dn, grpName);   
						searchResultPresent = true;
					}	
				}
				
				if(isDebugEnabled) 
					logToErrorFile("[getGroupNamesFromAD] found is " + searchResultPresent);
				
				// Unmatched names are still kept so that their users can be searched by the
				// literal name.
				if(! searchResultPresent ) {
					memberList.add(grpName);
					realADGroupHash.put(grpName, grpName);   
				}
					
				if(isDebugEnabled) 
					logToErrorFile("[getGroupNamesFromAD] realADGroupHash is " + realADGroupHash.toString() );
				
			}
			
			ctx.close();
		}
		 
		
		catch (Exception ex) {
			String exceStr = ex.toString();
			if(isDebugEnabled) 
				logToErrorFile("[getGroupNamesFromAD] Exception occured exceStr is " + exceStr);
		}
		
		
		return memberList;
	}

	/**
	 * Returns a table from group key to the sAMAccountName values of users that are members of
	 * that group, read in pages of 1000. If the server does not list the paged-results control, no
	 * search runs and the table is empty; on an exception the groups finished so far are returned.
	 */
	public Hashtable getADUsers(String userName, String password, ArrayList groupList, String dnsName, String portNo, boolean sslEnabled,String host) {
		
		// One entry per group key; later pages of the same group are appended to the list already
		// stored.
		Hashtable memberHash = new Hashtable();
		
		Hashtable env2 = null;
		String ldapURL = "ldap://" + host + ":" + portNo;
		
		LdapContext ctx = null;
		env2 = new Hashtable();
	 
 
		if (sslEnabled) {
			ldapURL = "ldaps://"+ host + ":" + portNo;
			String home = System.getProperty("java.home") ;
			System.setProperty("javax.net.ssl.trustStore" , home +
			"/lib/security/cacerts"); 
			env2.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		
		env2.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		env2.put(Context.SECURITY_AUTHENTICATION, "simple");
		env2.put(Context.SECURITY_PRINCIPAL, userName);
		env2.put(Context.SECURITY_CREDENTIALS, password);
		env2.put("javax.security.sasl.qop", "auth-int");
		env2.put(Context.REFERRAL, "follow");
		env2.put(Context.PROVIDER_URL, ldapURL);

		boolean connected;
		try {
			if (isDebugEnabled) {
				logToErrorFile("[getADUsers] Connecting to domain server....");
			}
			ctx = new InitialLdapContext(env2, null);
			connected = true;
			if (isDebugEnabled) {
				logToErrorFile("[getADUsers] Connected Successfully!");
			}
			String strBase = getSearchBase(dnsName);
			if (isDebugEnabled) {
				logToErrorFile("[getADUsers] strBase is "+strBase);
			}
			// All searching is inside this check, so a server without paged results yields an
			// empty table.
			if (isPagedResultControlSupported(ctx)) { // use pagination

				int page = 1000;
				
				String returnAttribute = "sAMAccountName";
				String[] returningAttrs = { returnAttribute };
				String grpName = "";
				
				int size = groupList.size();
				if (isDebugEnabled) {
					logToErrorFile("[getADUsers] adGroupSize is "+size);
				}

				ArrayList memberList= null;
				for(int i = 0; i< size; i++) { //Getting the memebers of AD group
					
					memberList = new ArrayList();
					grpName = (String)groupList.get(i);
					if (isDebugEnabled) {
						logToErrorFile("[getADUsers] grpName is "+grpName);
					}
					
					// Each group restarts paging with a page size of 1000 and the control marked
					// critical.
					int pageSize = 1000; 
					byte[] cookie = null;
					int offset=0;
					int total;
					
					// Setting a cookie-free control here resets paging so one group's cookie is
					// not carried into the next.
					ctx.setRequestControls(new Control[] { new PagedResultsControl(pageSize, true) });
					
					// Pages continue until the server sends no further cookie or todie is set.
					while (!EgConfigInfo.todie){
						SearchControls searchCtls = new SearchControls();
						
						
						searchCtls.setCountLimit(0);
						searchCtls.setReturningAttributes(returningAttrs);
						searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

						//Finding the all users under the AD group filtering with memberOf attribute. 
						String searchFilter1 = "(&(objectCategory=user)(memberOf:1.2.840.113556.1.4.1941:=" + grpName + "," + getSearchBase(dnsName)+"))"; 
						if (isDebugEnabled) {
							logToErrorFile("[getADUsers] searchFilter1 is " + searchFilter1 + " start at "+new Date());
						}
						
						// The memberOf clause appends the domain's base to the relative group
						// name; "CN=Sales,OU=Groups" on "corp.local" becomes
						// "CN=Sales,OU=Groups,DC=corp,DC=local", and an unmatched raw name like
						// "Sales" becomes "Sales,DC=corp,DC=local".
						NamingEnumeration results = ctx.search(strBase,
								searchFilter1, searchCtls);
						if (isDebugEnabled) {
							logToErrorFile("[getADUsers] searchFilter1 is " + searchFilter1 + " end at "+new Date());
						}
						
						// Only the sAMAccountName attribute is requested, and each value has any
						// "sAMAccountName:" prefix removed before it is added.
						while (results.hasMoreElements()) {
							SearchResult searchResult = (SearchResult) results.next();
							if (searchResult != null){
								String value = "";
								Attributes attrs = searchResult.getAttributes();
								
								if (attrs != null) {
									NamingEnumeration enum1 = attrs.getAll();

									if (enum1 != null && enum1.hasMore()) {
										while (enum1.hasMore()) {
											Attribute attr = (Attribute) enum1
													.next();
											String name = attr.getID();
											Object val = attr.get();
											if (isDebugEnabled) {
												logToErrorFile("[getADUsers] name is "+name+" value is "+val);
											}
											if (name.equals(returnAttribute) && !(val.equals(null))) {
												val = (String) val;
												value = ((String) val).replaceAll(
														returnAttribute + ":", "");
												if ( value != null )
													memberList.add(value);
											}
										}
									}
								}
							}else{
								System.out.println("search result is null for the group " + grpName);
						}
							
	                	
	                }
						if (isDebugEnabled) {
							logToErrorFile("[getADUsers] grpName is " + grpName + " memberList " + memberList);
						}
                	
	                	// Merges this page into the group's list, so a group with 2500 members
	                	// ends with one list built from pages of 1000, 1000 and 500.
	                	if(memberHash.containsKey(grpName)){
	                		ArrayList memberList1 = (ArrayList) memberHash.get(grpName);
	                		memberList1.addAll(memberList);
	                		memberHash.put(grpName, memberList1);
	                	} else {
	                		memberHash.put(grpName, memberList);
	                	}
	                	
                	// A new list is needed because on the first page the old list itself was
                	// stored in memberHash, and reusing it would make the next addAll add a list
                	// to itself.
                	memberList = new ArrayList();
					// Examine the paged results control response
                    Control[] controls = ctx.getResponseControls();
                    // The response control carries the result size and the cookie for the next
                    // page; getCookie() returns null once the server has no more entries.
                    if (controls != null) {
                        for (int i1 = 0; i1 < controls.length; i1++) {
                            if (controls[i1] instanceof PagedResultsResponseControl) {
                                PagedResultsResponseControl prrc =
                                    (PagedResultsResponseControl)controls[i1];
                                total = prrc.getResultSize();
                                cookie = prrc.getCookie();
                            }
                        }
                    }
                    // Re-activate paged results
                    if (cookie != null) {
                        // Sending the cookie back makes the next search continue after the last
                        // returned entry.
                        ctx.setRequestControls(new Control[]{
                            new PagedResultsControl(pageSize, cookie, true)});
                    } else {
                        break;
                    }
                }
				}
				if (isDebugEnabled) {
					logToErrorFile("[getADUsers] memberHash is " + memberHash );
				}
			
			}
			// Closed on the normal path here; the catch block closes it when an exception ends the
			// search.
			if (ctx != null) {
				ctx.close();
			}
		}catch (Exception ex) {
			// The partly filled memberHash is still returned, so doWork stores whatever groups
			// completed before the failure.
			connected = false;
			String execStr = ex.toString();
			if (isDebugEnabled) {
				logToErrorFile("[getADUsers] Exception occured execStr is " + execStr);
			}
			try{
				if (ctx != null) {
					ctx.close();
				}
			}catch(Exception ex1){
				}
		
		}
		
		return memberHash;
	}
	
	/**
	 * Works like getADUsers, but each entry in sgList goes through EgCrypt.decrypt and the result
	 * is used as the full group DN in the memberOf clause with no base appended. Only
	 * person-category user objects are matched, and realADGroupHash maps each key to itself so the
	 * table's first two columns show the same value.
	 */
	private Hashtable getADUsersForSG(String userName, String password, Vector sgList, String dnsName, String portNo,
			boolean sslEnabled,String host) {
	
		Hashtable memberHash = new Hashtable();
		Hashtable env2 = null;
		String ldapURL = "ldap://" + host + ":" + portNo;
		LdapContext ctx = null;
		env2 = new Hashtable();
	 
		
		if (sslEnabled) {
			ldapURL = "ldaps://"+ host + ":" + portNo;
			String home = System.getProperty("java.home") ;
			System.setProperty("javax.net.ssl.trustStore" , home +
			"/lib/security/cacerts"); 
			env2.put(Context.SECURITY_PROTOCOL, "ssl");
		}
	
		env2.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		env2.put(Context.SECURITY_AUTHENTICATION, "simple");
		env2.put(Context.SECURITY_PRINCIPAL, userName);
		env2.put(Context.SECURITY_CREDENTIALS, password);
		env2.put("javax.security.sasl.qop", "auth-int");
		env2.put(Context.REFERRAL, "follow");
		env2.put(Context.PROVIDER_URL, ldapURL);

		boolean connected;
		try {
			if (isDebugEnabled) {
				logToErrorFile("[getADUsersForSG] Connecting to domain server....");
			}
			ctx = new InitialLdapContext(env2, null);
			connected = true;
			if (isDebugEnabled) {
				logToErrorFile("[getADUsersForSG] Connected Successfully!");
			}
			
			String strBase = getSearchBase(dnsName);
			if (isDebugEnabled) {
				logToErrorFile("[getADUsersForSG] strBase is "+strBase);
			}
			
			if (isPagedResultControlSupported(ctx)) { // use pagination

				int page = 1000;
				
				String returnAttribute = "sAMAccountName";
				String[] returningAttrs = { returnAttribute };
				String grpName = "";
				
				int size = sgList.size();
				if (isDebugEnabled) {
					logToErrorFile("[getADUsersForSG] adGroupSize is "+size);
				}

				ArrayList memberList= null;
				for(int i = 0; i< size; i++) { //Getting the memebers of AD group
					
					memberList = new ArrayList();
					grpName = (String)sgList.get(i);
					// Entries are trimmed before EgCrypt.decrypt, so surrounding spaces in the INI
					// value do not reach the decrypt call.
					grpName=EgCrypt.decrypt(grpName.trim());
					// Registers the key so doWork writes it as its own real name instead of "N/A".
					realADGroupHash.put(grpName, grpName);
					
					if (isDebugEnabled) {
						logToErrorFile("[getADUsersForSG] grpName is "+grpName);
					}
					
					int pageSize = 1000; 
					byte[] cookie = null;
					int offset=0;
					int total;
					
					// Paging restarts for each SG entry, as in getADUsers.
					ctx.setRequestControls(new Control[] { new PagedResultsControl(pageSize, true) });
					
					while (!EgConfigInfo.todie){
						 
						SearchControls searchCtls = new SearchControls();
						
						searchCtls.setCountLimit(0);
						searchCtls.setReturningAttributes(returningAttrs);
						searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

						//Finding the all users under the AD group filtering with memberOf attribute. 
						String searchFilter1 = "(&(objectClass=user)(objectCategory=person)(memberOf:1.2.840.113556.1.4.1941:=" + grpName + "))"; 
						if (isDebugEnabled) {
							logToErrorFile("[getADUsersForSG] searchFilter1 is " + searchFilter1 + " starts at "+new Date());
						}
						
						// The search still starts at the domain base; only the filter refers to
						// the group DN.
						NamingEnumeration results = ctx.search(strBase,
								searchFilter1, searchCtls);
						if (isDebugEnabled) {
							logToErrorFile("[getADUsersForSG] searchFilter1 is " + searchFilter1 + " ends at "+new Date());
						}
						
						while (results.hasMoreElements()) {
							SearchResult searchResult = (SearchResult) results.next();
							if (searchResult != null){
								String value = "";
								Attributes attrs = searchResult.getAttributes();
								
								if (attrs != null) {
									NamingEnumeration enum1 = attrs.getAll();

									if (enum1 != null && enum1.hasMore()) {
										while (enum1.hasMore()) {
											Attribute attr = (Attribute) enum1
													.next();
											String name = attr.getID();
											Object val = attr.get();
											if (isDebugEnabled) {
												logToErrorFile("[getADUsersForSG] name is "+name+" value is "+val);
											}
											if (name.equals(returnAttribute) && !(val.equals(null))) {
												val = (String) val;
												value = ((String) val).replaceAll(
														returnAttribute + ":", "");
												if ( value != null )
													memberList.add(value);
											}
										}
									}
								}
							}else{
								System.out.println("search result is null for the group " + grpName);
						}
							
	                	
	                }
						if (isDebugEnabled) {
							logToErrorFile("[getADUsersForSG] grpName is " + grpName + " memberList " + memberList);
						}
                	
	                	// Pages of the same entry are merged into one list, as in getADUsers.
	                	if(memberHash.containsKey(grpName)){
	                		ArrayList memberList1 = (ArrayList) memberHash.get(grpName);
	                		memberList1.addAll(memberList);
	                		memberHash.put(grpName, memberList1);
	                	} else {
	                		memberHash.put(grpName, memberList);
	                	}
	                	
                	// A fresh list keeps the next page out of the list already stored for this
                	// key.
                	memberList = new ArrayList();
					// Examine the paged results control response
                    Control[] controls = ctx.getResponseControls();
                    if (controls != null) {
                        for (int i1 = 0; i1 < controls.length; i1++) {
                            if (controls[i1] instanceof PagedResultsResponseControl) {
                                PagedResultsResponseControl prrc =
                                    (PagedResultsResponseControl)controls[i1];
                                total = prrc.getResultSize();
                                cookie = prrc.getCookie();
                            }
                        }
                    }
                    // Re-activate paged results
                    if (cookie != null) {
                        // Repeats the search with the server's cookie to get the next page.
                        ctx.setRequestControls(new Control[]{
                            new PagedResultsControl(pageSize, cookie, true)});
                    } else {
                        break;
                    }
                }
	               
				}
				if (isDebugEnabled) {
					logToErrorFile("[getADUsersForSG] memberHash is " + memberHash );
				}
			
			}
			if (ctx != null) {
				ctx.close();
			}
		}catch (Exception ex) {
			connected = false;
			String execStr = ex.toString();
			if (isDebugEnabled) {
				logToErrorFile("[getADUsersForSG] Exception occured execStr is " + execStr);
			}
			try{
				if (ctx != null) {
					ctx.close();
				}
			}catch(Exception ex1){
			}
			
			
		}

		return memberHash;
	}
	
	/**
	 * Lists every person-category user under each OU from ouList, passing each entry through
	 * EgCrypt.decrypt and using the result as the search base. The OU value itself becomes the
	 * key, and it maps to itself in realADGroupHash. Paging works as in getADUsers, but the page
	 * loop does not check todie.
	 */
	private Hashtable getADUsersForOU(String userName, String password, Vector ouList, String dnsName, String portNo,
			boolean sslEnabled,String host) {
	
		Hashtable memberHash = new Hashtable();

		Hashtable env2 = null;
		String ldapURL = "ldap://" + host + ":" + portNo;
		LdapContext ctx = null;
		env2 = new Hashtable();
	 
		 
		if (sslEnabled) {
			ldapURL = "ldaps://"+ host + ":" + portNo;
			String home = System.getProperty("java.home") ;
			System.setProperty("javax.net.ssl.trustStore" , home +
			"/lib/security/cacerts"); 
			env2.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		
		env2.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		env2.put(Context.SECURITY_AUTHENTICATION, "simple");
		env2.put(Context.SECURITY_PRINCIPAL, userName);
		env2.put(Context.SECURITY_CREDENTIALS, password);
		env2.put("javax.security.sasl.qop", "auth-int");
		env2.put(Context.REFERRAL, "follow");
		env2.put(Context.PROVIDER_URL, ldapURL);

		boolean connected;
		try {
			if (isDebugEnabled) {
				logToErrorFile("[getADUsersForOU] Connecting to domain server....");
			}
			ctx = new InitialLdapContext(env2, null);
			connected = true;
			if (isDebugEnabled) {
				logToErrorFile("[getADUsersForOU] Connected Successfully!");
			}

			String strBase = getSearchBase(dnsName);
			if (isDebugEnabled) {
				logToErrorFile("[getADUsersForOU] strBase is "+strBase);
			}
			if (isPagedResultControlSupported(ctx)) { // use pagination

				int page = 1000;
				
				String returnAttribute = "sAMAccountName";
				String[] returningAttrs = { returnAttribute };
				String grpName = "";
				
				int size = ouList.size();
				if (isDebugEnabled) {
					logToErrorFile("[getADUsersForOU] adGroupSize is "+size);
				}

				ArrayList memberList= null;
				for(int i = 0; i< size; i++) { //Getting the users of each OU
					
					memberList = new ArrayList();
					grpName = (String)ouList.get(i);
					// Trimmed and passed through EgCrypt.decrypt, as in the SG path.
					grpName=EgCrypt.decrypt(grpName.trim());
					
					// Makes doWork write the OU value as its own real name.
					realADGroupHash.put(grpName, grpName);
					
					if (isDebugEnabled) {
						logToErrorFile("[getADUsersForOU] grpName is "+grpName);
					}
					
					int pageSize = 1000; 
					byte[] cookie = null;
					int offset=0;
					int total;
					
					// Paging restarts for each OU.
					ctx.setRequestControls(new Control[] { new PagedResultsControl(pageSize, true) });
					
					// Ends only when the server sends no cookie or an exception reaches the catch
					// block.
					while (true){
						
						SearchControls searchCtls = new SearchControls();
						
						searchCtls.setCountLimit(0);
						searchCtls.setReturningAttributes(returningAttrs);
						searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

						//Finding all the users under the OU.
						String searchFilter1 = "(&(objectClass=user)(objectCategory=person))"; 
						
						if (isDebugEnabled) {
							logToErrorFile("[getADUsersForOU] searchFilter1 is " + searchFilter1 + " starts at "+new Date());
						}
						
						// The search base is the OU value, not strBase, so a subtree search covers
						// users in nested containers of that OU.
						NamingEnumeration results = ctx.search(grpName,
								searchFilter1, searchCtls);
						if (isDebugEnabled) {
							logToErrorFile("[getADUsersForOU] searchFilter1 is " + searchFilter1 + " ends at "+new Date());
						}
						
						while (results.hasMoreElements()) {
							SearchResult searchResult = (SearchResult) results.next();
							if (searchResult != null){
								String value = "";
								Attributes attrs = searchResult.getAttributes();
								
								if (attrs != null) {
									NamingEnumeration enum1 = attrs.getAll();

									if (enum1 != null && enum1.hasMore()) {
										while (enum1.hasMore()) {
											Attribute attr = (Attribute) enum1
													.next();
											String name = attr.getID();
											Object val = attr.get();
											if (isDebugEnabled) {
												logToErrorFile("[getADUsersForOU] name is "+name+" value is "+val);
											}
											if (name.equals(returnAttribute) && !(val.equals(null))) {
												val = (String) val;
												value = ((String) val).replaceAll(
														returnAttribute + ":", "");
												if ( value != null )
													memberList.add(value);
											}
										}
									}
								}
							}else{
								System.out.println("search result is null for the group " + grpName);
						}
							
	                	
	                }
						if (isDebugEnabled) {
							logToErrorFile("[getADUsersForOU] grpName is " + grpName + " memberList " + memberList);
						}
                	
	                	// An OU appearing twice in ouList gets its second results appended to the
	                	// first list.
	                	if(memberHash.containsKey(grpName)){
	                		ArrayList memberList1 = (ArrayList) memberHash.get(grpName);
	                		memberList1.addAll(memberList);
	                		memberHash.put(grpName, memberList1);
	                	} else {
	                		memberHash.put(grpName, memberList);
	                	}
	                	
                	// A fresh list prevents later pages from being added to the list already
                	// stored for this OU.
                	memberList = new ArrayList();
					// Examine the paged results control response
                    Control[] controls = ctx.getResponseControls();
                    if (controls != null) {
                        for (int i1 = 0; i1 < controls.length; i1++) {
                            if (controls[i1] instanceof PagedResultsResponseControl) {
                                PagedResultsResponseControl prrc =
                                    (PagedResultsResponseControl)controls[i1];
                                total = prrc.getResultSize();
                                cookie = prrc.getCookie();
                            }
                        }
                    }
                    // Re-activate paged results
                    if (cookie != null) {
                        // Continues with the next page from the server's cookie.
                        ctx.setRequestControls(new Control[]{
                            new PagedResultsControl(pageSize, cookie, true)});
                    } else {
                        break;
                    }
                }
	               
				}
				if (isDebugEnabled) {
					logToErrorFile("[getADUsersForOU] memberHash is " + memberHash );
				}
			
			}
			if (ctx != null) {
				ctx.close();
			}
		}catch (Exception ex) {
			connected = false;
			String execStr = ex.toString();
			if (isDebugEnabled) {
				logToErrorFile("[getADUsersForOU] Exception occured execStr is " + execStr);
			}
			try{
				if (ctx != null) {
					ctx.close();
				}
			}catch(Exception ex1){
			}
			
			
		}

		return memberHash;
	}
	
	/**
	 * Splits on dots and joins the labels as DC components: "corp.example.local" gives
	 * "DC=corp,DC=example,DC=local". A single label such as "corp" gives "DC=corp".
	 */
	public String getSearchBase(String strDNSName) {
		String strDn = "";
		String strtempName;
		StringTokenizer tokenizer = new StringTokenizer(strDNSName, ".");
		// An empty string has no token, so nextToken() throws NoSuchElementException; the LDAP
		// methods catch it in their general handler.
		strtempName = tokenizer.nextToken();
		strDn = "DC=" + strtempName;
		while (tokenizer.hasMoreTokens()) {
			strtempName = tokenizer.nextToken();
			strDn = strDn + "," + "DC=" + strtempName;
		}
		return strDn;
	}
	

	/**
	 * Reads the server's root entry (empty name, object scope) and reports whether any value of
	 * its supportedControl attribute equals the paged-results OID.
	 */
	private boolean isPagedResultControlSupported(DirContext ctx)
    throws NamingException
{
	String PAGED_RESULTS_CONTROL_OID = "1.2.840.113556.1.4.319";
    SearchControls ctls = new SearchControls();
    String[] rattr = {"supportedControl"};
    ctls.setReturningAttributes(rattr);
    ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
    // The search runs on the given context, so it uses the same bind and server as the later
    // searches.
    NamingEnumeration ne = ctx.search("", "(objectClass=*)", ctls);
    NamingEnumeration matchAttr;
    Attributes rootAttrs;
    // Returns true at the first matching value and false when every value has been checked.
    while (ne.hasMore()) {
      rootAttrs = ((SearchResult)(ne.next())).getAttributes();
      matchAttr = rootAttrs.getAll();
      while (matchAttr.hasMore()) {
     Attribute attr = (Attribute) matchAttr.next();
       NamingEnumeration e = attr.getAll();
        while (e.hasMore()) {
          if( ((String)(e.next())).equals(PAGED_RESULTS_CONTROL_OID) ) {
            return true;
          }
        }
      }
    }
    return false;
}
	
	/**
	 * Appends one line, a date string from EgDateInfo and three spaces before the message; a null
	 * message is ignored, and if the file cannot be opened the message is dropped with a note on
	 * standard error.
	 */
	public void logToErrorFile(String logMessage) {
			
		if (logMessage == null)
			return;
				
		PrintWriter pw = null;
		EgDateInfo egdt = new EgDateInfo(); 
 		String currDateStr = egdt.egetDate(); 
		try {
			// Opened in append mode so every message is added to the end of the file.
			pw = new PrintWriter(new FileWriter(logFileName,true));
		} catch (Exception e) {
			System.err.println("Cannot open log file ");
			return;
		}
				
		pw.println((new String(currDateStr + "   " + logMessage)) );
		pw.close();
		pw = null;
	} 
	
	/**
	 * Returns epoch milliseconds for today's date at a random hour in the window and a random
	 * minute and second; the millisecond field keeps its current value because set() does not
	 * touch it.
	 */
	private long getTimes(int startTime, int endTime) {
		long hour, minute, second;
		Calendar newDate = null;
		Date datetm = null;
		// With startTime 21 and endTime 22 the hour is always 21, while minute and second each
		// fall in 0 to 58, so the run lies between 21:00:00 and 21:58:58.
		hour = getRandomTime(startTime, endTime);
		minute = getRandomTime(0, 59);
		second = getRandomTime(0, 59);
		newDate = Calendar.getInstance();
		long dt = (new Date()).getTime();
		int year = newDate.get(Calendar.YEAR);
		int month = newDate.get(Calendar.MONTH);
		int date = newDate.get(Calendar.DATE);
		
		// Month comes from Calendar.MONTH, so it is already zero-based, as set() expects.
		newDate.set(year, month, date, (int) hour, (int) minute, (int) second);
		datetm = newDate.getTime();
		
		if(isDebugEnabled) { 
			logToErrorFile("Next Execution Time is "+ datetm.toString());
		}		
		
		return datetm.getTime();
	}
	
	/**
	 * Draws uniformly from startTime up to but not including endTime and truncates, so (0, 59)
	 * gives 0 to 58: r = 0.999 yields 58.94, then 58.
	 */
	private int getRandomTime(double startTime, double endTime) {
		Random random = new Random(); 
		double r = random.nextDouble(); 
		// When endTime is lower than startTime the range runs downward, e.g. (23, 1) gives values
		// from just above 1 up to 23 before truncation.
		double ret = startTime + (endTime - startTime) * r; 
		return (int) ret; 
	} 
	
	/**
	 * Runs a single pass: the constructor starts the thread and main returns, while the JVM waits
	 * for that thread because it is not marked daemon.
	 */
	public static void main(String[] args) {
		try{
			EgSecurityGroupThread obj = new EgSecurityGroupThread(true);
		} catch (Exception e) {
		}
    
	}
	
	
	 	 
    /**
     * Returns every address the resolver gives for the name, as text, in the resolver's order; on
     * a lookup failure it prints the error and returns an empty list.
     */
    public ArrayList getIPAddressesByDomainName(String domainName){
    	 	ArrayList ipAddressList = new ArrayList();
    		 
        try {
         
	        InetAddress[] addresses = InetAddress.getAllByName(domainName);
	        
	        for (int i = 0; i < addresses.length; i++){
		         ipAddressList.add(addresses[i].getHostAddress());
		     
	        }
	        
        } catch (Exception e) {
           System.out.println("Error: " + e.getMessage());
        }

        return ipAddressList;
}

  
    /**
     * Probes the addresses in order and returns the first one where checkPort succeeds, or null
     * for a null or empty list or when every probe fails; each failed probe can take about one
     * second.
     */
    public String getValidIP(ArrayList ipList, String portNo) {
    	
    	String validIP = null;
    	
    	if (ipList != null && ipList.size() > 0) {
    		
    		for(int i=0;i< ipList.size();i++){
    			String host = (String)ipList.get(i);
    			if(checkPort(host,portNo))
    				return host;
    		}
    	}
    	
    	return validIP;
    }
    
    /**
     * Polls a HelperThread, built with the host, port and a 1000 ms timeout, through its done and
     * status fields every 5 ms; after 1000 ms of counted waiting it interrupts the helper and
     * returns false.
     */
    public boolean checkPort(String serverName, String portNo) {
    	final int timeout = 1000;

    	HelperThread helper = new HelperThread(serverName, portNo, timeout);

    	long sleepTime = 0;
    	long increment = 5;
    	// The counter adds the requested wait, not the measured one, so 200 polls of 5 ms reach
    	// the 1000 ms limit.
    	do {
    		
    		// The done flag is checked only after each short wait, so even a fast answer returns
    		// after at least one wait.
    		suspendForPeriod(increment);
    		if (helper.done)
    		return helper.status;
    		else {
    			sleepTime += increment;
    		// Once the counted time reaches the timeout the helper is interrupted and the port
    		// counts as closed.
    		if (sleepTime >= timeout) {
    			helper.interrupt();
    			Thread.currentThread().yield();
    			helper = null;
    			return false;
    		}

    		// Trims the last wait to the time left; with 5 ms steps and a 1000 ms timeout no trim
    		// happens, and the break below runs only if the step becomes zero.
    		long timeLeft = timeout - sleepTime;
    		long nextIncrement = increment;
    		if (timeLeft < nextIncrement) nextIncrement = timeLeft;
    		increment = nextIncrement;
    		if (increment <= 0) break;
    		}
    	}
    	while (true);

    	//Expired would only happen when there really is a timeout issue
    	//or when suspendforPeriod was interrupted,
    		helper.interrupt();

    	// Gives the interrupted helper a chance to run before this probe returns false.
    	Thread.currentThread().yield();
    	helper = null;

    	return false;
    	}

    	/**
    	 * Sleeps until the end time taken at entry, going back to sleep for the rest after an
    	 * early wake-up, and stops early once EgConfigInfo.todie is set.
    	 */
    	private void suspendForPeriod(long period) {
    		long endAt = System.currentTimeMillis() + period;
    		while (period > 0 && !EgConfigInfo.todie) {
    			try {
    			Thread.sleep(period);
    			} 
    			catch (Exception e) {
    				}
    			// Recomputed from the clock, so an interrupted 5 ms sleep waits only for the
    			// remaining milliseconds.
    			period = endAt - System.currentTimeMillis();
    			}
    		}
}
