package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class reads from the IniFile "eg_apm.ini" and provides methods for getting all the configuration information from the IniFile.
 */
public class EgAPMInfo {

	/**
	 * The string is created with new so that it is a distinct object used as the lock for every
	 * read and reload of the ini data; an interned literal could be shared with unrelated code
	 * locking on the same text.
	 */
	public static final String apmTestsSection = new String("APM_TESTS");

	public static final String apmTypesSection = "APM_TEST_TYPE";

	public static final String apmTestTablesSection = "ALL_TEST_TABLES";

	public static final String relatedExternalTables = "RELATED_EXTERNAL_TABLES";

	/*
	 * This section maintains the table column mapping of the APM Tests
	 */
	public static final String apmTestColumnMappingSection = "TABLE_COLUMN_MAPPING";

	// Contains mapping of cut to the parts of which it is made up
	public static final String apmPointCutSection = "POINTCUT_NAMES";
	
	// Contains mapping of cut to its image name
	public static final String apmPointCutImageSection = "POINTCUT_IMAGENAMES";

	// Contains the child pointcut mapping for time
	public static final String apmChildPointcutTimeChangeSection = "CHILDPOINTCUT_TIME_MAPPING";
	
	// Contains the child pointcut mapping for count
	public static final String apmChildPointcutCountChangeSection = "CHILDPOINTCUT_COUNT_MAPPING";

	// Username tracking
	public static final String USERNAME_TRACKING = "USERNAME_TRACKING";
	
	// Username tracking configurations
	public static final String USERNAME_TRACKING_CONFIG ="USERNAME_TRACKING_CONFIG";

	// Contains Icon mapping
	private static final String ICON_MAPPING = "ICON_MAPPING";
	
	// Contains Miscellaneous options.
	private static final String MISC_OPTIONS = "MISC_OPTIONS";
	
	// Contains Data HashingSection
	private static final String DATA_HASHING = "DATA_HASHING";
	
	// Contains APM Configurations.
	private static final String APM_CONFIGS = "APM_CONFIGS";
	
	/**
	 * Replaced, never modified, on reload; every read goes through the apmTestsSection lock so
	 * callers never see a half-swapped reference.
	 */
	private static IniFile apmFilePtr;

	private static File apmFile = null;

	private static String apmFileName = null;

	/**
	 * Together with lastSize, a change in either value triggers a reload, so an edit that keeps
	 * the timestamp but changes the length is still picked up.
	 */
	private static long lastModifiedTime;

	private static long lastSize;

	/**
	 * Shared by all instances, and cleared and refilled in place on every reload.
	 */
	private static Vector apmTests = new Vector();;

	/**
	 * Caches the isAPMTest answer per test name; it must be cleared after every reload or stale
	 * answers survive an ini change.
	 */
	private static HashMap apmTestHash = new HashMap();

	/**
	 * The answer of the last isAPMTypeJava call.
	 */
	private static boolean apmType = false;

	/**
	 * Default method
	 */
	public static void main(String[] args) {
		new EgAPMInfo("manager");
	}

	/**
	 * Constructor which loads the file
	 */
	public EgAPMInfo(String from){
		// Double-checked so only the first instance picks the file; later instances reuse it
		// whatever "from" they pass.
		if (apmFileName == null){
			synchronized(apmTestsSection){
				if (apmFileName == null){
					// Only the exact text "agent" selects the agent config directory; any other
					// value, including different case, uses the manager directory.
					if (from.equals("agent")){
						apmFileName = EgConfigInfo.egAgentConfigDir + "eg_apm.ini";
					}else{
						apmFileName = EgConfigInfo.egMgrConfigDir + "eg_apm.ini";
					}
					// The time and size are taken before the file is parsed, so an edit made
					// during parsing still differs on the next checkForUpdate and causes another
					// reload.
					lastModifiedTime = lastModified();
					lastSize = lastSize();
					apmFilePtr = new IniFile(apmFileName, false);
					apmTests();
					// The test list is rebuilt first and the cache cleared second, so no cached
					// answer comes from the old list.
					apmTestHash.clear();
				}
			}
		}
	}

	/**
	 * Checks whether the file has been modified; if so, loads the new values into Memory.
	 * @return boolean true if the file has been modified, false if not.
	 */
	public boolean checkForUpdate(){
		// The first unlocked comparison keeps the common unchanged case free of locking; it is
		// repeated under the lock so that only one thread reloads.
		long temp = lastModified();
		long temp2 = lastSize();
		if (temp != lastModifiedTime || temp2 != lastSize){
			synchronized(apmTestsSection){
				temp = lastModified();
				temp2 = lastSize();
				if (temp != lastModifiedTime || temp2 != lastSize){
					lastModifiedTime = temp;
					lastSize = temp2;
					// The new IniFile is built before apmTests() runs because that method reads
					// from apmFilePtr.
					apmFilePtr = new IniFile(apmFileName, false);
					apmTests();
					apmTestHash.clear();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Method that loads all the APM Tests, into memory
	 */
	private Vector apmTests(){
		apmTests.clear();
		String[] aTemp = apmFilePtr.getVariables(apmTestsSection);
		// A missing APM_TESTS section leaves the list empty, so every test is reported as not an
		// APM test.
		if (aTemp == null) return apmTests;
		for (int i=0; i < aTemp.length; i++){
			apmTests.add(aTemp[i]);
		}
		return apmTests;
	}

	/**
	 * This method checks whether the test passed is an APM Test or not.
	 * @param String testname name of the test to be checked
	 * @return boolean true if the test is an APM Test, false if not
	 */
	public boolean isAPMTest(String testname){
		// Runs first so that a reload can clear the cache before it is consulted.
		checkForUpdate();
		Boolean temp = (Boolean)apmTestHash.get(testname);
		if (temp != null) return temp.booleanValue();
		if (apmTests == null) return false;
		synchronized(apmTestsSection){
			// Matching is case-sensitive, as Vector.contains uses equals.
			if (apmTests.contains(testname)){
				apmTestHash.put(testname, new Boolean(true));
				return true;
			}else{
				apmTestHash.put(testname, new Boolean(false));
				return false;
			}
		}
	}

	/**
	 * This method returns the APM Type for the test passed
	 * @param String testname name of the test for which we have to return the APM Type 
	 * @return String APMType
	 */
	public String getAPMType(String testname){
		String defaultValue = "";
		String APMtype;
		synchronized(apmTestsSection){
			APMtype = apmFilePtr.getValue(apmTypesSection, testname);
		}
		return APMtype;
	}

	/**
	 * This method returns true if the passed part is one of the parts of the mentioned pointcutName
	 * @param String pointCutName Name of the pointcut
	 * @param String table Name of the sub cut
	 * @return boolean true if the sub cut is listed for the pointcut
	 */
	public boolean isPointCutInIni(String pointCutName, String table){
		boolean isPointCutInIni = false;
		String defaultValue = "";
		String partsOfCut;
		synchronized(apmTestsSection){
			partsOfCut= apmFilePtr.getValue(apmPointCutSection, pointCutName);
		}

		// No null check is made on partsOfCut before it is tokenized. Matching against table
		// ignores case, and the loop does not stop at the first match, so duplicates are harmless.
		StringTokenizer pointCutS = new StringTokenizer(partsOfCut, ",");
		StringBuffer finalCutName = new StringBuffer();
		while (pointCutS.hasMoreTokens()){
			String temp = pointCutS.nextToken();
			if (temp.equalsIgnoreCase(table)){
				isPointCutInIni = true;
			}
		}
		return isPointCutInIni;
	}
	
	/**
	 * This method returns the child Pointcut mapped for count to the passed pointcut
	 * @param String defaultPointCut the name of the pointcut which is used to 
	 * write the records
	 * @return String mapped pointcut name
	 */
	public String changeChildPointcutCount(String defaultPointCut) 
	{
		String changedPointCut="";
		if(defaultPointCut!=null)
		{
			// The key is upper-cased, so the CHILDPOINTCUT_COUNT_MAPPING keys in the ini must be
			// written in upper case to match.
			defaultPointCut=defaultPointCut.toUpperCase();
			synchronized(apmTestsSection){
				changedPointCut= apmFilePtr.getValue(apmChildPointcutCountChangeSection, defaultPointCut);
			}
		}
			
		return changedPointCut;
	}	
	
	/**
	 * This method returns the child Pointcut mapped for time to the passed pointcut
	 * @param String defaultPointCut the name of the pointcut which is used to 
	 * write the records
	 * @return String mapped pointcut name
	 */
	public String changeChildPointcutTime(String defaultPointCut) 
	{
		String changedPointCut="";
		if(defaultPointCut!=null)
		{
			// The key is upper-cased, so the keys in the time mapping section must be written in
			// upper case.
			defaultPointCut=defaultPointCut.toUpperCase();
			synchronized(apmTestsSection){
				changedPointCut= apmFilePtr.getValue(apmChildPointcutTimeChangeSection, defaultPointCut);
			}
		}
			
		return changedPointCut;
	}
	
	/**
	 * This method returns the image name for the passed PointCut
	 * @param String pointCutName Name of the pointcut for which we need a image
	 * @return String ImageName
	 */
	public String getPointCutImageName(String pointCutName) 
	{
		String imagename="";
		if(pointCutName!=null)
		{
			// The key is upper-cased, so the image section keys must be in upper case. A null name
			// returns an empty string.
			pointCutName=pointCutName.toUpperCase();
			synchronized(apmTestsSection){
				imagename= apmFilePtr.getValue(apmPointCutImageSection, pointCutName);
			}
		}
			
		return imagename;
	}
	
	/**
	 * This method returns the Icon for a particular test
	 * @param String testname Name of the Test for which icon has to be returned.
	 * @return String IconName
	 */
	public String getIcon(String testname)
	{
		String icon="";
		if(testname!=null)
		{
			synchronized(apmTestsSection){
				// Unlike the pointcut lookups, the test name is used with its case unchanged.
				icon= apmFilePtr.getValue(ICON_MAPPING, testname);
			}
		}
			
		return icon;
	}
		
	/**
	 * This method returns the Maximum length of the field (default 32).
	 * @param NONE
	 * @return int length
	 */
	public int  getMaxLength()
	{
		int maxLength=32;
		String maxLengthS=null;
		synchronized(apmTestsSection){
			maxLengthS= apmFilePtr.getValue(MISC_OPTIONS,"MAX_LENGTH");
		}
		// A missing, empty, non-numeric, zero or negative MAX_LENGTH all yield 32.
		if(maxLengthS!=null && maxLengthS.length()>0)
		{
			try
			{
				maxLength=Integer.parseInt(maxLengthS);
				if(maxLength<=0)
				{
					maxLength=32;
				}
			}catch(Exception e)
			{
				maxLength=32;
			}
		}
		return maxLength;
	}
	
	/**
	 * This method returns all the tables containing APM data
	 * @return String APM test tables
	 */
	public String getAPMTestTables(){
		String defaultValue = "";
		String APMTables;
		synchronized(apmTestsSection){
			APMTables = apmFilePtr.getValue(apmTestTablesSection, "TABLES");
		}
		return APMTables;
	}

	/**
	 * This method checks whether the APM Type of the passed test is Java.
	 * @param String testname name of the test to be checked
	 * @return boolean apmType flag
	 */
	public boolean isAPMTypeJava(String testname){
		// Throws if getAPMType returns null for a test with no type entry.
		apmType = getAPMType(testname).equalsIgnoreCase("Java");
		return apmType;
	}

	/**
	 * This method returns the last modified time of the File
	 * @param None
	 * @return long last modified time of the file
	 */
	public long lastModified(){
		return IniFile.getLastModified(apmFileName);
	}

	/**
	 * This method returns the last Size of the File
	 * @param None
	 * @return long size of the File
	 */
	public long lastSize(){
		return IniFile.getLastSize(apmFileName);
	}

	/**
	 * This method tokenizes the string based on the character passed. 
	 * @param String actualString String to be tokenized
	 * @param char delimiter Delimiter based on which the above string is to be tokenized
	 * @return ArrayList list of all the tokens
	 */
	private ArrayList myTokenizer(String actualString,char delimiter)
	{
		// Returns null rather than an empty list for empty input. Empty fields are kept: "a,,b"
		// gives ["a","","b"] and "a," gives ["a",""].
		if(actualString==null || actualString.length()==0) return null;
		ArrayList tokens = new ArrayList();
		
		String token = null;
		int fromIndex = 0, nextIndex = 0;
		while((nextIndex = actualString.indexOf(delimiter, fromIndex)) >= 0){
			tokens.add(actualString.substring(fromIndex, nextIndex));
			fromIndex = nextIndex+1;
		}
		tokens.add(actualString.substring(fromIndex));
		return tokens;
	}

	/**
	 * This method returns the related External Tables for the application name passed.
	 * @param String apmTestName - for which we have to get the related table
	 * @return ArrayList list of all the related tables for the passed application name
	 */
	public ArrayList getRelatedExternalTables(String apmTestName)
	{
		ArrayList tokens=null;
		String forTokenizerTables="";
		String defaultValue="";
		synchronized(apmTestsSection)
		{
			forTokenizerTables= apmFilePtr.getValue(relatedExternalTables, apmTestName);
		}
		// A missing or empty entry returns null, not an empty list.
		if(forTokenizerTables!=null && forTokenizerTables.length()>0)
		{
			tokens=myTokenizer(forTokenizerTables,',');
		}
		return tokens;
	}

	/**
	 * This method returns all the APM Applications registered in the eg_apm.ini file. 
	 * @param 
	 * @return ArrayList list of all the APM Applications name 
	 */
	public ArrayList getAllApmTests() 
	{
		ArrayList retMe=new ArrayList();
		String[] aTemp=null;
		synchronized(apmTestsSection)
		{
				aTemp = apmFilePtr.getVariables(apmTestsSection);
		}
		if (aTemp == null || aTemp.length <=0) 	return retMe;
		else
		{
			for (int i=0; i < aTemp.length; i++)
			{
				retMe.add(aTemp[i]);
			}
		}
		
		return retMe;
	}
	
	/**
	 * This method returns the column name mapped to the passed test. 
	 * @param String testName - Name of the application.
	 * @return String - column name
	 */
	public String getColumnNameForTest(String testName) 
	{
		String columnName="";
		if(testName!=null)
		{
			// The name is upper-cased, so the column mapping keys must be in upper case.
			testName=testName.toUpperCase();
			synchronized(apmTestsSection){
				columnName= apmFilePtr.getValue(apmTestColumnMappingSection, testName);
			}
		}
		return columnName;
	}
	
	/**
	 * This method returns true if the value configured for the passed userName under the USERNAME_TRACKING section equals the passed key. 
	 * @param String userName - the entry to look up in the USERNAME_TRACKING section
	 * @param String key - the value expected for that entry
	 * @return boolean value 
	 */
	public boolean isExistsUnderUserNameTracking (String userName, String key)
	{	
		boolean isExists=false;
		if(userName!=null && key!=null )
		{
			String userDetail="";
			synchronized(apmTestsSection)
			{
				userDetail=apmFilePtr.getValue(USERNAME_TRACKING, userName);
			}
			// The comparison is case-sensitive; a missing entry matches no key unless the lookup
			// returns the same text as the key.
			if(key.equals(userDetail)) isExists=true;
		}
		return isExists;
	}
	
	
	/**
	 * This method returns the sessiondetails cleanup period in milliseconds.
	 * @param None
	 * @return long value cleanup period
	 */
	public long getSessionDetailsCleanupPeriod()
	{
		String cleanupPeriodS=null;
		// 30 minutes as a default value
		long cleanupPeriod=30;
		synchronized(apmTestsSection)
		{
			cleanupPeriodS=apmFilePtr.getValue(USERNAME_TRACKING_CONFIG, "CleanupInterval");
		}
		
		cleanupPeriod=getTimeInMillis(cleanupPeriodS,cleanupPeriod);
		
		return cleanupPeriod;
	}
	
	
	/**
	 * This method returns the user details write frequency in milliseconds.
	 * @param None
	 * @return long value sessionDetailsWriteFrequency
	 */
	public long getSessionDetailsWriteFrequency()
	{
		// 6 minutes  as a default value
		long sessionDetailsWriteFrequency=6;
		String sessionDetailsWriteFrequencyS=null;
		synchronized(apmTestsSection)
		{
			sessionDetailsWriteFrequencyS=apmFilePtr.getValue(USERNAME_TRACKING_CONFIG, "WriteInterval");
		}
		
		sessionDetailsWriteFrequency=getTimeInMillis(sessionDetailsWriteFrequencyS,sessionDetailsWriteFrequency);
		
		return sessionDetailsWriteFrequency; 
	}
	
	
	/**
	 * This method returns the thread sleep period in milliseconds (Default 3 minutes).
	 * @param None
	 * @return long value personTrackerSleepPeriod
	 */
	public long getThreadSleepPeriod()
	{
		// 3 minutes  as a default value
		long personTrackerSleepPeriod=3;
		String personTrackerSleepPeriodS=null;
		synchronized(apmTestsSection)
		{
			personTrackerSleepPeriodS=apmFilePtr.getValue(USERNAME_TRACKING_CONFIG, "CheckInterval");
		}
		
		personTrackerSleepPeriod=getTimeInMillis(personTrackerSleepPeriodS,personTrackerSleepPeriod);
		
		return personTrackerSleepPeriod; 
	}
	
	/**
	 * This method returns the value of (Minutes*60*1000ms) as long int.
	 * @param String timeFrequency- time frequency in minutes
	 * @param long defaultValue - Default value in minutes, used when timeFrequency is missing, invalid or not positive.
	 * @return long value 
	 */
	private long getTimeInMillis(String timeFrequency,long defaultValue)
	{
		// The default is converted up front, so a missing or blank value returns it directly: 30
		// gives 1,800,000 ms.
		long time_as_millis=defaultValue*60*1000;
		if(timeFrequency!=null && timeFrequency.trim().length()>0 )
		{
			try
			{
				time_as_millis=Long.parseLong(timeFrequency);
				// A positive value is given in minutes: "5" gives 300,000 ms. A value of zero or
				// below, or text that is not a number, falls back to the default.
				if(time_as_millis>0) time_as_millis=time_as_millis*60*1000;
				else 
				{
					time_as_millis=defaultValue*60*1000;
				}
			}catch(Exception e)
			{
				time_as_millis=defaultValue*60*1000;
			}
		}
		return time_as_millis;
	}
	
	
/**
 * This methods returns the value for passed key and section
 * @param String section- section name; String key- key name
 * @return String value- value of passed section/key
 */	
	public String getValue(String section,String key )
	{
		String value="";
		synchronized(apmTestsSection)
		{
			value=apmFilePtr.getValue(section,key);
		}
		
		return value;
	}
	
	/**
	 * This method returns the limit at which we have to apply hashing on data
	 * @param None
	 * @return long value hashingBoundaryLimit
	 */
	public long getHashingBoundaryLimit()
	{
		// 50,000  as a default value
		long hashingBoundaryLimit=-1;
		String hashingBoundaryLimitS="";
		synchronized(apmTestsSection)
		{
			hashingBoundaryLimitS=apmFilePtr.getValue(DATA_HASHING, "HashingBoundaryLimit");
		}
		if(hashingBoundaryLimitS!=null && hashingBoundaryLimitS.trim().length()>0 )
		{
			try
			{
				hashingBoundaryLimit=Long.parseLong(hashingBoundaryLimitS);
			}catch(Exception e)
			{
			}
		}
		// Covers a missing value, a parse failure (which leaves the value at -1), and a configured
		// 0 or negative, all of which become 50000.
		if(hashingBoundaryLimit<1) hashingBoundaryLimit=50000;
		
		return hashingBoundaryLimit; 
	}
	
	
	/**
	 * This method returns hashing update interval in milliseconds. 
	 * The configured value is in hours and must lie between 1 and 24.
	 * @param None
	 * @return long value hashingUpdateInterval
	 */
	public long getHashingUpdateInterval()
	{
		// 12 Hours as a default value
		long hashingUpdateInterval=-1;
		String hashingUpdateIntervalS="";
		synchronized(apmTestsSection)
		{
			hashingUpdateIntervalS=apmFilePtr.getValue(DATA_HASHING, "HashingUpdateInterval");
		}
	
		if(hashingUpdateIntervalS!=null && hashingUpdateIntervalS.trim().length()>0 )
		{
			try
			{
				hashingUpdateInterval=Long.parseLong(hashingUpdateIntervalS);
				// Hours outside 1 to 24 are reset to -1 so the check below applies the 12 hour
				// default; 2 hours gives 7,200,000 ms.
				if(hashingUpdateInterval>24 || hashingUpdateInterval<=0) hashingUpdateInterval=-1;
				else hashingUpdateInterval=hashingUpdateInterval*60*60*1000;
			}catch(Exception e)
			{
			}
		}
	
		// 12 hours is 43,200,000 ms.
		if(hashingUpdateInterval<=0) hashingUpdateInterval=12*60*60*1000;
		
		return hashingUpdateInterval; 
	}

	/**
	 * This method returns the APM configs cleanup period in milliseconds (Default 15 minutes).
	 * @param None
	 * @return long value TimeInMillis
	 */
	public long getApmConfigSendToCleanupPeriod()
	{
		// 15 minutes  as a default value
		long apmConfigSendToCleanupPeriod=15;
		String apmConfigSendToCleanupPeriodS=null;
		synchronized(apmTestsSection)
		{
			apmConfigSendToCleanupPeriodS=apmFilePtr.getValue(APM_CONFIGS, "CleanupInterval");
		}
		
		apmConfigSendToCleanupPeriod=getTimeInMillis(apmConfigSendToCleanupPeriodS,apmConfigSendToCleanupPeriod);
		
		return apmConfigSendToCleanupPeriod; 
	}
	
}
