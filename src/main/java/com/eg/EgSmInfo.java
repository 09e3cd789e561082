/*
 * Reads super-manager settings from eg_supermanager.ini in the install's manager config folder,
 * building maps between managers' section names, IPs and URLs and answering typed lookups for
 * refresh intervals, alarm options and the login entry. Each lookup first calls checkForUpdate,
 * which reloads through init when the file's modification time changes, so edits to the file are
 * picked up on the next lookup. The number of managers accepted is capped by the license count
 * from EgSmInit. Interval keys are read as seconds and returned as milliseconds, with a fixed
 * default when a key is blank or unparsable.
 */
package com.eg;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgSmInfo {

	public String optZenrero = EgInstallInfo.getInstallDir();
	public String homeDir = optZenrero;
	public String EgIniDir = optZenrero+"/manager/config/";
	public String filename  = "eg_supermanager.ini";
	public  String egSuperManagerConfigFile = EgIniDir+filename;
	Vector syncVector = new Vector();

	public int managerCount =0;
	/**
	 * Resolved once when the object is built, so changing the path fields afterwards does not move
	 * it.
	 */
	public File f = new File(egSuperManagerConfigFile);
	/**
	 * Zero until the first load; compared with the file's current modification time.
	 */
	public long lastModifiedTime;
	/**
	 * Section names from the last load; null until the first init.
	 */
	public String getSubject[]= null;
	/**
	 * IP to URL; map_mgrid maps section name to IP and mgrUrl_IdMap maps URL to section name, all
	 * filled by init.
	 */
	public Hashtable managerURL = new Hashtable();
	public Hashtable map_mgrid = new Hashtable();
	public Hashtable mgrUrl_IdMap  = new Hashtable();
	
	IniFile iniFilePtr ;

	private String dbFileName ;

	private String refreshRate = "REFRESH";
	private String alarmStatus = "ALARMS";
	private String userLogin = "SM_USER_LOGIN";
	private String configTime = "CONFIG_TIME";
		

	public EgSmInfo()
	{
	}
	
	/**
	 * Once sections are loaded, reloads only when the modification time differs; before that, or
	 * when the file has no sections, it reloads on every call because filename is never empty. A
	 * missing file reports a time of 0 from File.lastModified.
	 */
	public boolean checkForUpdate() {
		long tempLastModifiedTime = f.lastModified();	
		if (getSubject!=null && getSubject.length != 0  ) {
			if (tempLastModifiedTime!=lastModifiedTime) {
				lastModifiedTime = tempLastModifiedTime;	
				init();
				return true;
				} else {
				return false;
				}
				} else {
				
				if (filename.length() > 0) {
					lastModifiedTime = tempLastModifiedTime;
					init();
					return true;
					}
				return false;	
			}
	}

	public void init() {
		managerCount = EgSmInit.getmanagerCount();// Call method to get manager count from license file
		iniFilePtr = new IniFile(egSuperManagerConfigFile, true);
		int limit = 0;
		getSubject = iniFilePtr.getSubjects();
		if(limit >managerCount) {
			limit = managerCount;
			System.out.println("INFO:Your license supports only "+managerCount+" managers to"+
				"report");
		}
		// Each section with a non-empty IP uses one license slot and sections without IP use none:
		// with managerCount 2 and three sections having IPs, the first two are added and the third
		// prints the notice and ends the load.
		for (int i=0; i<getSubject.length; i++) {
			String subject = getSubject[i];
			String ip = iniFilePtr.getValue(subject, "IP");
			if(ip==null || ip.equals("")) continue;
			String port = iniFilePtr.getValue(subject, "PORT");
			if(port==null || port.equals("")) port="80";
			String proto ;
			String val = iniFilePtr.getValue(subject, "SSL");
			if("true".equals(val)) proto = "https";
				else proto ="http";
			if (limit < managerCount) {
				String url = proto+"://"+ip+":"+port;
				// The maps are not cleared before a reload, so entries from removed sections
				// remain and a repeated IP keeps the URL of the later section.
				managerURL.put(new String(ip),new String(url));
				map_mgrid.put(new String(subject),new  String(ip));
				mgrUrl_IdMap.put(url,subject);
				limit++;
			} else {
				System.out.println("INFO:Your license supports only "+managerCount+" managers to"+
				" report"); return;
			}
		}
	}
	public String getManagerID(String url)
	{
		checkForUpdate();
		return (String)mgrUrl_IdMap.get(url);
	}
	/**
	 * Returns the map itself, not a copy.
	 */
	public Hashtable getAllManagerUrl()
	{
		checkForUpdate();
		return managerURL;
	}
	/**
	 * Returns the trimmed text, or "300" when the key is blank or reading fails.
	 */
	public String getMonitorHomeRefreshRate()
	{
		checkForUpdate();
		String s = "";
		try
		{
s = iniFilePtr.getValue(refreshRate,"HomePageTime");
if (s ==null || s.equals(" ") || s.trim().length() ==0){
return "300";
			}
			return s.trim();
		}catch (Exception w )
		{
			w.printStackTrace();
			return "300";
			}
	}
		
	public String getAlarmsRefreshRate()
	{
		checkForUpdate();
		String s = "";
		try
		{
			s = iniFilePtr.getValue(refreshRate,"AlarmsTime");
			if (s ==null || s.equals(" ") || s.trim().length() ==0)
			{
				return "60";
			}
			return s.trim();
		}catch (Exception w )
		{
			w.printStackTrace();
			return "60";
		}
	}
	/**
	 * Seconds become milliseconds: "120" gives 120000; blank gives 300000, and a non-numeric value
	 * prints a trace and gives the same default.
	 */
	public long getUserObjectRefreshTime() {
		checkForUpdate();
		long ret = 0;
String s = iniFilePtr.getValue(refreshRate,"UserObjectRefreshTime");
	try {
		if (s ==null || s.equals(" ") || s.trim().length() ==0)
		{
ret =300000;
			return ret;
			}
			ret = Long.parseLong(s.trim()) *1000;
		}catch (Exception w )
	{
			w.printStackTrace();
			ret= 300000;
	}
			return ret;
	}
	public long getUserObjectMaxIdleTime() {
		checkForUpdate();
		long ret = 0;
String s = iniFilePtr.getValue(refreshRate,"UserObjectIdleTime");
	try {
		if (s ==null || s.equals(" ") || s.trim().length() ==0)
		{
ret =1200000;	return ret;
		}
		ret = Long.parseLong(s.trim()) *1000;
	}catch (Exception w )
	{
		w.printStackTrace();
		ret= 1200000;
	}
	return ret;
	}

	/**
	 * Follows the same seconds-to-milliseconds pattern as the interval methods around it, each
	 * with its own default, here 20000.
	 */
	public long getMeasureSleepTime() {
		checkForUpdate();
		long ret = 0;
String s = iniFilePtr.getValue(configTime,"SleepTime");
	try {
		if (s ==null || s.equals(" ") || s.trim().length() ==0)
		{
ret =20000;	return ret;
		}
			ret = Long.parseLong(s.trim()) *1000;
	}catch (Exception w )
	{
		w.printStackTrace();
		ret= 20000;
	}
		return ret;
	}
		
	public long getAlarmsMaxTimePeriod()
	{
		checkForUpdate();
		long ret = 0;
String s = iniFilePtr.getValue(configTime,"MeasureMaxPeriod");
	try {
		if (s ==null || s.equals(" ") || s.trim().length() ==0)
		{
ret =300000;	return ret;
		}
			ret = Long.parseLong(s.trim()) *1000;
	}catch (Exception w )
	{
		w.printStackTrace();
		ret= 300000;
	}
	return ret;
	}
	public long getAlarmsConfigTime() {
		checkForUpdate();
		long ret = 0;
	String s = iniFilePtr.getValue(configTime,"AlarmsTime");
try {
		if (s ==null || s.equals(" ") || s.trim().length() ==0)
		{
	ret =180000;	return ret;
		}
		ret = Long.parseLong(s.trim()) *1000;
}catch (Exception w )
{
		w.printStackTrace();
		ret= 180000;
	}
return ret;
	}
	public long getAlarmsUserConfigTime() {
		checkForUpdate();
		long ret = 0;
	String s = iniFilePtr.getValue(configTime,"AlarmsUserTime");
try {
		if (s ==null || s.equals(" ") || s.trim().length() ==0)	{
	ret =600000;	return ret;
	}
	ret = Long.parseLong(s.trim()) *1000;
}catch (Exception w )
{
		w.printStackTrace();
		ret= 600000;
	}
	return ret;
	}

	public long getUserComponentListTime() {
		checkForUpdate();
		long ret = 0;
		String s = iniFilePtr.getValue(configTime,"UserComponentListTime");
		try {
			if (s ==null || s.equals(" ") || s.trim().length() ==0)	{
				ret =30000;
				return ret;
			}
			ret = Long.parseLong(s.trim()) *1000;
		}catch (Exception w )
		{
			w.printStackTrace();
			ret= 30000;
		}
		return ret;					
	}

	/**
	 * Any case of "true" gives true; blank, missing or other values give false.
	 */
	public boolean getMouseoverAllow() {
		checkForUpdate();
		boolean booleanValue=false;
		try
			{
				String s = iniFilePtr.getValue(alarmStatus,"MOUSE_OVER");
				if(s==null || s.equals(" ") || s.trim().length() ==0)	{
					return booleanValue;
				}
				if(s.toLowerCase().equals("true"))
				{
					booleanValue = true;
				}
			} catch(Exception e) {
			      e.printStackTrace();
		  } 
			return booleanValue;		
		}
		
	public boolean allowDeleteAlarms() {
		checkForUpdate();
		String delstatus = iniFilePtr.getValue(alarmStatus,"ALLOW_DELETE");
		if(delstatus!=null && delstatus.equalsIgnoreCase("true"))
		{
			return true;
		}
		return false;
	}
	
	public boolean allowAcknowledgeAlarms() {
		checkForUpdate();
		String ackstatus = iniFilePtr.getValue(alarmStatus,"ALLOW_ACKNOWLEDGE");
		if(ackstatus!=null && ackstatus.equalsIgnoreCase("true"))
		{
			return true;
		}
		return false;
	}
		
	/**
	 * Tokens are lower-cased but not trimmed, so "Major, Minor" yields "major" and " minor" and
	 * the name "minor" does not match; a missing key gives false.
	 */
	public boolean mainDispAlarms(String alarmName) {
		checkForUpdate();
		StringTokenizer st;
		Vector v = new Vector();
		boolean truth = false;
		String alarmSublevelsList = iniFilePtr.getValue(alarmStatus,"MAIN_DISP_ALARM");
		if(alarmSublevelsList == null) return truth;
		st =new StringTokenizer(alarmSublevelsList,",");
		while(st.hasMoreTokens())
		{
			v.addElement(st.nextToken().toLowerCase());
		  }
		if(v.contains(alarmName.toLowerCase()))
		{
			truth = true;
		}
		return truth;
	}
	
	public String getSMPass() {
		checkForUpdate();
		return iniFilePtr.getValue(userLogin,"SMPASS");
	}

	public String getSMName() {
		checkForUpdate();
		return iniFilePtr.getValue(userLogin,"SMID");
	
	}
	public Hashtable getManagerId()
	{
		checkForUpdate();
		return map_mgrid;
	}
	/**
	 * Saving changes the file's modification time, so the next lookup reloads everything through
	 * init.
	 */
	public boolean setSMPass(String password)
	{		
		checkForUpdate();
		boolean b = iniFilePtr.setValue(userLogin,"SMPASS",password);
		iniFilePtr.saveFile();
		return b;
	}	

	/**
	 * True only for any case of "true"; missing or other values give false.
	 */
	public boolean getWinPerManager()
	{
		checkForUpdate();
		String value = iniFilePtr.getValue(alarmStatus,"NEW_WINDOW");
		if(value!=null && value.length()>0){
			if(value.equalsIgnoreCase("true"))
				return true;
			else
				return false;
		}else
			return false;
	}

		
	
	public static void main(String a[])
	{
	}
}
