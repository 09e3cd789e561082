/*
 * Answers questions about monitoring tests and server types from an INI-style specs file, keeping
 * parsed data and many per-query results in static caches shared by every instance. The first
 * constructor call loads the file under a lock on the settingsSection string, and later
 * constructors skip loading once whoami is set. Almost every public query first calls
 * checkForUpdate, which compares the file's modification time and size with the recorded ones and,
 * on a change, clears every cache and re-parses the file. Specification keys are colon-separated,
 * such as "test:server:info" or "test::" for a generic entry, and most lookups match them by
 * string prefix. Computed answers are stored in a cache only if lastUpdatedTime has not changed
 * since the computation began.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class EgSpecsInfo
{
	/**
	 * Set on every checkForUpdate pass, whether or not a reload happened;
	 * isPortRelevantForTest(String,int) compares it with specsCacheTime to decide whether to check
	 * the file at all.
	 */
	public static long lastSpecsCheckTime = 0 ;
	public static long specsCacheTime     = (5 * EgConfigInfo.msecPerMin) ; // 5min

	public static String defTestMappingSection = "DEFAULT_TEST_MAPPING" ;
	public static String testSpecSection       = "TEST_SPECIFICATION" ;
	public static  String testMappingSection    = "TEST_MAPPING" ;
	/**
	 * Besides naming the SETTINGS section, the object this field refers to is the monitor for
	 * every synchronized block in the class, so all instances serialize on it.
	 */
	public static String settingsSection       = "SETTINGS" ;

	public static String fGenericTestSection = "CONFIG_FGENERIC_TESTS" ;

	public static String testInfoDelimiter = "TEST_INFO_DELIMITER" ;
	public static String testInfoPattern = "TEST_INFO_PATTERN" ;
	public static String testPatternDisplay = "TEST_PATTERN_DISPLAY" ;

	public static String aggregateTestSection = "AGGREGATE_TESTS" ;

	/**
	 * Replaced with a freshly parsed file on each reload; readers fetch values from it inside the
	 * settingsSection lock.
	 */
	private static IniFile specsFilePtr ;
	private static String  specsFileName ;
	/**
	 * Stays null until the first constructor has finished loading, so a non-null value means the
	 * shared static state is ready.
	 */
	private static String  whoami       = null ;
	/**
	 * Paired with lastModifiedTime; checkForUpdate reloads when either the recorded size or the
	 * recorded time differs from the file's current value.
	 */
	private static long    lastSize     = 0 ;

	/**
	 * Per-test Boolean caches for the presence of -port, -info and -site in a test's spec value;
	 * infoRelevantForTest also holds "test:server" keys.
	 */
	public static ConcurrentHashMap portRelevantForTest = new ConcurrentHashMap();
	public static ConcurrentHashMap infoRelevantForTest = new ConcurrentHashMap();
	public static ConcurrentHashMap siteRelevantForTest = new ConcurrentHashMap();
	/**
	 * testServerMap holds per-server test lists from TEST_MAPPING, fullTestServerMap holds lists
	 * from DEFAULT_TEST_MAPPING, and allTestsServerMap holds the arrays returned by
	 * getTestsForServer; all are cleared on reload.
	 */
	public static ConcurrentHashMap testServerMap       = new ConcurrentHashMap();
	public static ConcurrentHashMap fullTestServerMap   = new ConcurrentHashMap();
	public static ConcurrentHashMap allTestsServerMap   = new ConcurrentHashMap();

	/**
	 * Filled by loadInternalTests with keys "test" for generic entries and "test:server" for
	 * server entries; a value is true when the spec value starts with "$hostName".
	 */
	public static ConcurrentHashMap internalTests    = new ConcurrentHashMap();

	/**
	 * Parallel snapshot of TEST_SPECIFICATION: entry k of testSpecVars is a key and element k of
	 * testSpecVals is its value; readers compare their sizes to detect a snapshot caught
	 * mid-reload.
	 */
	private static String[] testSpecVars ;
	private static Vector   testSpecVals ;

	/**
	 * Lazily built result arrays, reset to null on reload so the next call recomputes them.
	 */
	private static String[] allExtTests = null ;
	private static String[] allExtTestsCommon = null ;
	private static String[] allIntTests = null ;
	private static String[] allExtServers = null ;
	private final static String  yesString                = "yes" ;

	/**
	 * Stamp of the last completed load; cache writers capture it before computing and store only
	 * if it is unchanged, so results from a superseded file are not cached.
	 */
	private static long     lastUpdatedTime ;
	public static long      lastModifiedTime ;

	private static String[] eventServers = null;
	/**
	 * Names of the event-log tests that getEventLogTypes looks for in a server's mapping.
	 */
	private static ArrayList eventTests = new ArrayList(); // Initialize
	
	private static String testsFileName;
	/**
	 * True when the tests file says external agents run every aggregate test; then any test ending
	 * in "_ag" or "_agx" counts as external.
	 */
	private static boolean externalAgentsForAggComps;

	/**
	 * Loads the specs as "manager" and prints the event-log server types and the agentless server
	 * types.
	 */
	public static void main (String args[])
	{
		EgSpecsInfo pp = new EgSpecsInfo("manager") ;
		String [] sss=pp.getEventLogTypes();
		System.out.println(Arrays.asList(sss));
		
		System.out.println(pp.getAllAgentlessServers());
	}

	/**
	 * Lazy double-checked load of the TEST_SPECIFICATION snapshot; once set, it is refreshed only
	 * by the reloading overload.
	 */
	private void checkTestSpecVars()
	{
		if (testSpecVars == null)
		{
			synchronized (settingsSection)
			{
				if (testSpecVars == null)
				{
					testSpecVars = specsFilePtr.getVariables (testSpecSection) ;
					testSpecVals = specsFilePtr.getAllValues (testSpecSection) ;
				}
			}
		}
	}

	/**
	 * Unconditional reload of the snapshot; the names array and the values vector are replaced
	 * together under the lock so other locked readers see a matching pair.
	 */
	private void checkTestSpecVars(boolean reload)
	{
		synchronized (settingsSection)
		{
			testSpecVars = specsFilePtr.getVariables (testSpecSection) ;
			testSpecVals = specsFilePtr.getAllValues (testSpecSection) ;
		}
	}

    /**
     * Only the first successful construction loads anything, because every later instance shares
     * the static state that whoami marks as ready.
     */
    public EgSpecsInfo (String whoAmI)
    {
		if (whoami == null)
		{
			synchronized (settingsSection)
			{
				if (whoami == null)
				{

					EgConfigInfo eg_config = new EgConfigInfo (whoAmI) ;
					specsFileName = eg_config.getSpecsFile (whoAmI) ;
					testsFileName = eg_config.getTestsFile (whoAmI);

					Vector  vtt = null ;
					// The time and size are recorded before the file is parsed, so a change made
					// during parsing shows up as a mismatch on the next check and causes another
					// reload.
					lastModifiedTime = lastModified() ;
					lastSize         = lastSize() ;	
					specsFilePtr = new IniFile(specsFileName) ;
					// The snapshot must be loaded before loadInternalTests, which walks
					// testSpecVars and testSpecVals.
					checkTestSpecVars(true);
					internalTests.clear() ;
					portRelevantForTest.clear() ;
					infoRelevantForTest.clear() ;
					siteRelevantForTest.clear() ;
					testServerMap.clear() ;
					fullTestServerMap.clear() ;
					allTestsServerMap.clear() ;
					allExtTests = null ;
					allExtTestsCommon = null ;
					allExtServers = null ;
					eventServers = null;
					allIntTests = null ;
					// The size check keeps the list from growing if this initialization block ever
					// runs again.
					if(eventTests.size() == 0){
						eventTests.add("SecurityLogTest");
						eventTests.add("AppEvtLogTest");
						eventTests.add("SystemEvtLogTest");
						eventTests.add("AppEvtTest");
						eventTests.add("SystemEvtTest");
					}
					setExternalAgentsForAggComps() ;
					loadInternalTests() ;
					// Assigned last so that threads outside the lock keep treating the state as
					// unloaded until every field above is set.
					whoami = whoAmI ;
					lastUpdatedTime = System.currentTimeMillis() ;
				}
			}
		}
	}

	public long lastModified()
	{ return (IniFile.getLastModified (specsFileName)) ; }

	public long lastSize()
	{ return (IniFile.getLastSize   (specsFileName)) ; }
	
	/**
	 * Deduplicates in place through a HashSet, so element order is not preserved; null or empty
	 * input is returned unchanged.
	 */
	static ArrayList removeDuplicates(ArrayList list) {
		if(list != null && list.size() != 0){
			HashSet h = new HashSet(list);
			list.clear();
			list.addAll(h);
			return list;
		}
		else return list;
	}
	
	/**
	 * Keeps the first occurrence of each element in its original order: for [a,b,a] the set starts
	 * as {a,b}, the first a and b are removed from the set, and the second a is no longer in the
	 * set, so it is removed from the list, giving [a,b].
	 */
	static List removeDuplicates2(List list) {
		if(list == null || list.size() == 0){
			return list;
		}else{
			Set hs = new HashSet(list);
			for(int i=0; i<list.size(); i++) {
				Object obj = list.get(i) ;
				if(hs.contains(obj)) hs.remove(obj);
				else { list.remove(i); --i; }
			}
		}
		return list; 
	}

	/**
	 * Returns true only when it reloaded the file; a super manager entry "eg_specs.ini" in
	 * SmIniFile.modifyIniList forces a reload even when time and size match, and the entry is then
	 * removed.
	 */
	public boolean checkForUpdate()
	{
		int smOverride = 0 ;
		String iniName = "eg_specs.ini" ;
		if ((EgInstallInfo.isSuperManager) && 
		     (SmIniFile.modifyIniList.contains (iniName)))
			smOverride = 1 ;

	    //first do a preliminary check without sync
		long oldModifiedTime = lastModified() ;
		long oldSize = lastSize() ;
		// The unlocked comparison lets the common no-change case return without contending for the
		// lock.
		if ((smOverride == 0) && 
		    (oldModifiedTime == lastModifiedTime) &&
		    (lastSize == oldSize))
		{
			lastSpecsCheckTime = System.currentTimeMillis() ; //update check time
			return (false) ;
		}

		synchronized (settingsSection)
		{
			// The comparison is repeated under the lock because another thread may have reloaded
			// between the unlocked check and this point.
			lastSpecsCheckTime = System.currentTimeMillis() ; //update check time

			long newModifiedTime = lastModified() ;
			long newSize = lastSize() ;
			if (smOverride != 0)
				SmIniFile.modifyIniList.remove (iniName) ;
			else
			{
				if ((newModifiedTime == lastModifiedTime) &&
				    (lastSize == newSize))
					return (false) ;
			}

			// Caches are cleared before the new file is parsed, so no cached answer from the old
			// file survives the reload.
			internalTests.clear() ;
			portRelevantForTest.clear() ;
			infoRelevantForTest.clear() ;
			siteRelevantForTest.clear() ;
			testServerMap.clear() ;
			fullTestServerMap.clear() ;
			allTestsServerMap.clear() ;
			allExtTests = null ;
			allExtTestsCommon = null ;
			allExtServers = null ;
			allIntTests = null ;
			eventServers=null;
			lastModifiedTime = lastModified() ;
			lastSize         = lastSize() ;
			specsFilePtr = new IniFile(specsFileName) ;
			checkTestSpecVars(true);
			setExternalAgentsForAggComps() ;
			loadInternalTests() ;
			// Advancing this stamp makes every fill still in progress from the old data skip its
			// cache write.
			lastUpdatedTime = System.currentTimeMillis() ;
			lastSpecsCheckTime = lastUpdatedTime ;
			return (true) ;
		}
	}

	public String getEGServer ()
	{
		checkForUpdate() ;
		String rsp = null ;
		synchronized (settingsSection)
		{ rsp = specsFilePtr.getValue (settingsSection, "EG_SERVER") ; }
		return (rsp) ;
	}

	/**
	 * Returns the raw TEST_SPECIFICATION value for an exact key, so testName must be the full
	 * colon-separated key.
	 */
	public String getArgsForTest (String testName, boolean checkForUpdate)
	{
		if (checkForUpdate)
		    checkForUpdate() ;
		String rsp = null ;
		synchronized (settingsSection)
		{ rsp = specsFilePtr.getValue (testSpecSection, testName) ; }
		return (rsp) ;
	}

	public String getArgsForTest (String testName)
	{ return (getArgsForTest (testName, true)) ; }

	//Returns the spec entry name for the test and info, if it exists.
	public String findTest (String sitetype, String testname)
	{ return (findTest (sitetype, testname, true)) ; }
	
	/**
	 * Groups spec entries by "test:sitetype", or by "test" alone when the sitetype is empty; for
	 * example "Foo:srv:x" goes under "Foo:srv" and "Foo::" under "Foo". Each group maps full keys
	 * to values, and keys with fewer than two colons or starting with "Format:" are skipped.
	 */
	public Hashtable getAllTests(boolean refresh){
				if (refresh)
					checkForUpdate() ;
				String[] specVars = null;
				Vector testSpecVals=null;
				synchronized (settingsSection)
				{
				checkTestSpecVars();
				specVars=testSpecVars;
				testSpecVals=this.testSpecVals;
				}
				Hashtable testInfoTable = new Hashtable();
				for(int i = 0; i< specVars.length; i++)
				{
					if(specVars[i].startsWith("Format:"))
						continue;
					int eqIndex = specVars[i].indexOf(':');
					if(eqIndex>=0){
						String testName = specVars[i].substring(0, eqIndex) ;
						String rest = specVars[i].substring(eqIndex+1);
						eqIndex = rest.indexOf(':');
						if(eqIndex>=0)
						{
							String sitetype = rest.substring(0, eqIndex);
							if(sitetype.length()>0)
								testName+=":"+sitetype;
							Hashtable map = (Hashtable)testInfoTable.get(testName);
							if(null==map)
							{
								map = new Hashtable();
								testInfoTable.put(testName,map);
							}
							map.put(specVars[i], (String) testSpecVals.get(i));
						}
					}
				}
				return testInfoTable;
	}
	
	/**
	 * Matches keys by prefix, building the prefix from the first and second arguments in that
	 * order: findTest("A","B") first looks for a key starting with "A:B:", then for one starting
	 * with "A::", and returns the first matching key or null.
	 */
	public String findTest (String sitetype, String test, boolean refresh)
	{
		if (refresh)
			checkForUpdate() ;
		String rsp = null ;
		checkTestSpecVars();
		String[] specVars = testSpecVars;
		if (specVars == null)
		    return (null) ;
		int maxSpecs = specVars.length ;
		StringBuffer str = new StringBuffer (128) ;
		synchronized (str)
		{
			str.append (sitetype) ;
			str.append (":") ;
			str.append (test) ;
			str.append (":") ;
		}
		String testName = str.toString();

		for (int k=0; k<maxSpecs; k++)
		{
			if (specVars[k].startsWith(testName))
			{
				rsp = specVars[k];
				return (rsp) ;
			}
		}

		//No value found, so return the test with no info specified
		str = new StringBuffer (128) ;
		synchronized (str)
		{
			str.append (sitetype) ;
			str.append ("::") ;
		}
		// The fallback prefix ends in "::", so only generic entries for the first argument match
		// here.
		String testNameOnly = str.toString();

		for (int k=0; k<maxSpecs; k++)
		{
			if (specVars[k].startsWith (testNameOnly))
			{
				rsp = specVars[k];
				return (rsp) ;
			}
		}
		return (null) ;
	}
	
	/**
	 * Returns the key names of the TEST_INFO_DELIMITER section, not their values.
	 */
	public String[] getTestInfosWithDelimiters(){
		checkForUpdate();
		String[] rsp = null ;
		synchronized (settingsSection)
		{ rsp = specsFilePtr.getVariables(testInfoDelimiter	); }
		return (rsp) ;
	}
	
	/**
	 * Missing keys yield "" rather than null, so callers can use the result without a null check;
	 * the two getters below follow the same rule.
	 */
	public String getTestInfoDelimiter (String testName){
		checkForUpdate();
		String rsp = null;
		synchronized (settingsSection)
		{
			rsp= specsFilePtr.getValue (testInfoDelimiter, testName) ;
			if(rsp==null)
				rsp="";
		}
		return rsp;
	}
	
	public String getTestInfoPattern (String testName)
	{
		checkForUpdate();
		String rsp = null;
		synchronized (settingsSection)
		{
			rsp= specsFilePtr.getValue (testInfoPattern, testName) ;
			if(rsp==null)
				rsp="";
		}
		return rsp;
	}
	
	public String getTestPatternDisplay (String testName)
	{
		checkForUpdate();
		String rsp = null;
		synchronized (settingsSection)
		{
			rsp= specsFilePtr.getValue (testPatternDisplay, testName) ;
			if(rsp==null)
				rsp="";
		}
		return rsp;
	}

	public String [] getTestsForServer (String sitetype)
	{ return (getTestsForServer (sitetype, true)) ; }

	/**
	 * For "Host_system" the list comes from EgTablesInfo's host-level tests and bypasses the specs
	 * file and its cache.
	 */
	public String [] getTestsForServer (String sitetype, boolean refresh)
	{
		if ((sitetype != null) && (sitetype.equals("Host_system")))
		{
			EgTablesInfo eg1 = new EgTablesInfo("manager") ;
			return((String[]) (eg1.getHostLevelTests().toArray(new String[0]))) ;
		}
		if (refresh)
		    checkForUpdate() ;
		// Only non-empty arrays are stored, so an unmapped server is looked up in the file again
		// on every call.
		String[] rsp = (String []) allTestsServerMap.get(sitetype) ;
		if ((rsp != null) && (rsp.length > 0))
		{ return (rsp) ; }
		String  rspStr = null ;
		// Captured before the file is read, so the guarded put below can tell whether a reload
		// happened meanwhile.
		long oldUpdatedTime = lastUpdatedTime ;
		synchronized (settingsSection)
		{ rspStr = specsFilePtr.getValue (testMappingSection, sitetype) ; }
		if ((rspStr != null) && (rspStr.length() != 0))
		{
			// Splits on commas and trims each token: "A, B,C" becomes ["A","B","C"].
			StringTokenizer tok  = new StringTokenizer (rspStr, ",") ;
			int             maxTok = tok.countTokens() ;
			rsp = new String [maxTok] ;
			for (int i=0; i<maxTok; i++)
			    rsp[i] = tok.nextToken().trim() ;
			if (oldUpdatedTime == lastUpdatedTime)
			{
				synchronized (settingsSection)
				{
					if (oldUpdatedTime ==lastUpdatedTime)
						allTestsServerMap.put(sitetype, rsp) ;
				}
			}
			return (rsp) ;
		}
		return (null) ;
	}


	/**
	 * Reads DEFAULT_TEST_MAPPING without caching, returning null when the server has no entry or
	 * an empty one.
	 */
	public String [] getDefaultTestsForServer (String sitetype)
	{
		if ((sitetype != null) && (sitetype.equals("Host_system")))
		{
			EgTablesInfo eg1 = new EgTablesInfo("manager") ;
			return((String[]) (eg1.getHostLevelTests().toArray(new String[0]))) ;
		}
		checkForUpdate() ;
		String  rspStr = null ;
		synchronized (settingsSection)
		{ rspStr = specsFilePtr.getValue (defTestMappingSection, sitetype) ; }
		if ((rspStr != null) && (rspStr.length() != 0))
		{
			StringTokenizer tok  = new StringTokenizer (rspStr, ",") ;
			int             maxTok = tok.countTokens() ;
			String[] rsp = new String [maxTok] ;
			for (int i=0; i<maxTok; i++)
			    rsp[i] = tok.nextToken().trim() ;
			return (rsp) ;
		}
		return (null) ;
	}

	//Checks the test against the default test mapping of the server, so tests disabled in the
	//current mapping are still counted.
	public boolean isTestRelevantForServer (String sitetype, String test, boolean refresh)
	{
		// The host-level branch also runs when refresh is false, before the delegation below.
		if ((sitetype != null) && (sitetype.equals("Host_system")))
		{
			EgTablesInfo eg1 = new EgTablesInfo("manager") ;
			return(eg1.isHostLevelTest(test)) ;
		}
		// With refresh false the call goes to the two-argument form, which checks the TEST_MAPPING
		// list instead of DEFAULT_TEST_MAPPING and does check for updates.
		if (!refresh)
		    return (isTestRelevantForServer (sitetype, test)) ;
		checkForUpdate() ;
		// A cached empty list marks a server known to have no default mapping, so the answer comes
		// from the cache without reading the file.
		ArrayList testSet = (ArrayList) fullTestServerMap.get(sitetype) ;
		
		if(null!=testSet)
			return testSet.contains(test);
		long oldUpdatedTime = lastUpdatedTime ;
		String rspStr = null;
		synchronized (settingsSection)
		{ rspStr = specsFilePtr.getValue (defTestMappingSection, sitetype) ; }
		if ((rspStr != null) && (rspStr.length() != 0))
		{
			StringTokenizer tok  = new StringTokenizer (rspStr, ",") ;
			int             maxTok = tok.countTokens() ;
			ArrayList<String> rsp = new ArrayList<String> ();
			for (int i=0; i<maxTok; i++)
				rsp.add(tok.nextToken().trim());
			if (oldUpdatedTime == lastUpdatedTime)
			{
				synchronized (settingsSection)
				{
					if (oldUpdatedTime ==lastUpdatedTime)
						fullTestServerMap.put(sitetype,rsp);
				}
			}
			return rsp.contains(test);
		}
		// A missing or empty mapping is cached as an empty list without the timestamp guard.
		fullTestServerMap.put(sitetype,new ArrayList<String>());
		return (false) ;
	}


	//This checks not only if the test is one of the default tests for a server but the test is enabled or disabled by a customer.
	public boolean isTestRelevantForServer (String sitetype, String test)
	{ return (isTestRelevantForServer (sitetype, test, 1)) ; }
	
	/**
	 * Same lookup as the boolean overload but against TEST_MAPPING and testServerMap; any non-zero
	 * refresh triggers checkForUpdate.
	 */
	public boolean isTestRelevantForServer (String sitetype, String test, int refresh)
	{
		if ((sitetype != null) && (sitetype.equals("Host_system")))
		{
			EgTablesInfo eg1 = new EgTablesInfo("manager") ;
			return(eg1.isHostLevelTest(test)) ;
		}
		if (refresh != 0)
		    checkForUpdate() ;
		ArrayList testSet = (ArrayList) testServerMap.get(sitetype) ;
		
		if(null!=testSet)
			return testSet.contains(test);
		long oldUpdatedTime = lastUpdatedTime ;
		String rspStr = null;
		synchronized (settingsSection)
		{ rspStr = specsFilePtr.getValue (testMappingSection, sitetype); }
		if ((rspStr != null) && (rspStr.length() != 0))
		{
			StringTokenizer tok  = new StringTokenizer (rspStr, ",") ;
			int             maxTok = tok.countTokens() ;
			ArrayList<String> rsp = new ArrayList<String> ();
			for (int i=0; i<maxTok; i++)
				rsp.add(tok.nextToken().trim());
			if (oldUpdatedTime == lastUpdatedTime)
			{
				synchronized (settingsSection)
				{
					if (oldUpdatedTime ==lastUpdatedTime)
						testServerMap.put(sitetype,rsp);
				}
			}
			return rsp.contains(test);
		}
		// Caches the empty result so later calls for the same unmapped server answer false from
		// the cache.
		testServerMap.put(sitetype,new ArrayList<String>());
		return (false) ;
	}

	//Check if the test has -port option.
	public boolean isPortRelevantForTest (String test)
	{ return (isPortRelevantForTest (test, true)) ; }
	
	/**
	 * Only refresh == 1 can trigger a check, and only when more than specsCacheTime has passed
	 * since lastSpecsCheckTime; other values never check.
	 */
	public boolean isPortRelevantForTest (String test, int refresh)
	{ 
		if (refresh == 1){
		//Refresh only once the specsCacheTime has elapsed since the last check
			if ( System.currentTimeMillis() - lastSpecsCheckTime > specsCacheTime)
				checkForUpdate() ;
		}
		return (isPortRelevantForTest (test, false)) ;
	}

	/**
	 * Finds the first key starting with "test:" and reports whether its value contains "-port "
	 * (with the trailing space); a test with no entry caches false.
	 */
	public boolean isPortRelevantForTest (String test, boolean refresh)
	{
		if (refresh)
		    checkForUpdate() ;
		Boolean val = (Boolean) portRelevantForTest.get(test) ;
		if (val != null)
		    return (val.booleanValue()) ;
		checkTestSpecVars();
		long oldUpdatedTime = lastUpdatedTime ;
		boolean rsp = false ;
		Vector specVals = testSpecVals ;
		String[] specVars = testSpecVars;
		if (specVars == null)
		    return (false) ;
		StringBuffer str = new StringBuffer (128) ;
		synchronized (str)
		{
			str.append(test) ;
			str.append(":") ;
		}
		String testName = str.toString();
		// Sizes can differ when another thread's reload replaced one of the two fields between the
		// reads above; re-reading under the lock gives a matching pair, and if they still differ
		// each value is fetched from the file by key.
		String[] specVarsSo = testSpecVars;
		int numTests = specVarsSo.length ;
		if (specVals.size() != numTests) //This might happen for an update
		{
			synchronized (settingsSection)
			{
				checkTestSpecVars();
				specVarsSo = testSpecVars;
				specVals = testSpecVals;
			}
			numTests = specVarsSo.length ;
			if (specVals.size() != numTests)
			    specVals = null ;
		}
		// Only the first matching key decides, so a test's other entries are never examined.
		for (int k=0; k<numTests; k++)
		{
			if (specVarsSo[k].startsWith(testName))
			{
				String testRsp = null ;
				if (specVals == null) //Should not happen, but just in case
					synchronized (settingsSection)
				{ testRsp = specsFilePtr.getValue (testSpecSection, specVarsSo[k]) ; }
				else
					testRsp = (String) specVals.get(k) ;
				int ret = testRsp.indexOf ("-port ") ;
				if (ret < 0)
				{ rsp = false ; }
				else
				{ rsp = true ; }
				break; 
			}
		}
		if (oldUpdatedTime == lastUpdatedTime)
		{
			synchronized (settingsSection)
			{ portRelevantForTest.put(test, new Boolean(rsp)) ; }
		}
		return (rsp) ;
	}

	//Check if the test has -info option.
	public boolean isInfoRelevantForTest (String test)
	{ return (isInfoRelevantForTest (test, 1)) ; }
	
	/**
	 * Unlike the port and site checks, the prefix here is "test::", so only the generic entry is
	 * examined; the value is tested for "-info" without a trailing space.
	 */
	public boolean isInfoRelevantForTest (String test, int refresh)
	{
		if (refresh != 0)
		    checkForUpdate() ;
		Boolean val = (Boolean) infoRelevantForTest.get(test) ;
		if (val != null)
		    return (val.booleanValue()) ;
		long oldUpdatedTime = lastUpdatedTime ;
		checkTestSpecVars();
		if(testSpecVars == null) return false;
		Vector specVals = testSpecVals ;
		boolean rsp = false ;
		StringBuffer str = new StringBuffer (128) ;
		synchronized (str)
		{
			str.append(test) ;
			str.append("::") ;
		}
		String testName = str.toString();
		String[] specVarsSo = testSpecVars;
		int numTests = specVarsSo.length ;
		if (specVals.size() != numTests) //This might happen for an update
		{
			synchronized (settingsSection)
			{
				checkTestSpecVars();
				specVals = testSpecVals;
				specVarsSo = testSpecVars;
			}
			numTests = specVarsSo.length ;
			if (specVals.size() != numTests)
			    specVals = null ;
		}
		for (int k=0; k<numTests; k++)
		{
			if (specVarsSo[k].startsWith(testName))
			{
				String testRsp = null ;
				if (specVals == null) //Should not happen, but just in case
					synchronized (settingsSection)
				{ testRsp = specsFilePtr.getValue (testSpecSection, specVarsSo[k]) ; }
				else
					testRsp = (String) specVals.get(k) ;
				int ret = testRsp.indexOf ("-info") ;
				if (ret < 0)
				{ rsp = false ; }
				else
				{ rsp = true ; }
				break; 
			}
		}
		if (oldUpdatedTime == lastUpdatedTime)
		{
			synchronized (settingsSection)
			{ infoRelevantForTest.put(test, new Boolean(rsp)) ; }
		}
		return (rsp) ;
	}
	
	/**
	 * The refresh argument is not read; when the generic entry lacks -info, the answer comes from
	 * the test's "Oracle_server" entry via the server-specific overload.
	 */
	public boolean isInfoRelevantForTest (String test, boolean refresh)
	{
	if(!isInfoRelevantForTest(test))
		return isInfoRelevantForTest(test,"Oracle_server");
	return true;
	}
	

	//Check if the test has -info option for the given server.
	public boolean isInfoRelevantForTest (String test, String server)
	{ return (isInfoRelevantForTest (test, server, true)) ; }

	//Check if the test has -info option for the given server.
	public boolean isInfoRelevantForTest (String test, String server, boolean refresh)
	{
		// Looks for the "test:server:" entry first; when none exists it falls back to the generic
		// answer. Both outcomes are cached under "test:server", which cannot collide with the
		// plain test-name keys used by the generic overload.
		if (refresh)
		    checkForUpdate() ;
		Boolean val = (Boolean) EgSpecsInfo.infoRelevantForTest.get(test + ':' + server) ;
		if (val != null)
		{ return (val.booleanValue()) ; }
		else
		{
			long oldUpdatedTime = lastUpdatedTime ;
			checkTestSpecVars();
			if(null == testSpecVars) return false;//Test info missing
			Vector specVals = testSpecVals ;
			boolean rsp = false ;
			StringBuffer str = new StringBuffer (128) ;
			synchronized (str)
			{
				str.append (test) ;
				str.append (":") ;
				str.append (server) ;
				str.append (":") ;
			}
			String testAndServer = str.toString();
			boolean foundTest = false;
			String[] specVarsSo = testSpecVars;
			int numTests = specVarsSo.length ;
			if (specVals.size() != numTests) //This might happen for an update
			{
				synchronized (settingsSection)
				{
					checkTestSpecVars();
					specVals = testSpecVals;
					specVarsSo = testSpecVars;
				}
				numTests = specVarsSo.length ;
				if (specVals.size() != numTests)
				    specVals = null ;
			}
			for (int k=0; k<numTests; k++)
			{
				if (specVarsSo[k].startsWith(testAndServer))
				{
					foundTest=true;
					String testRsp = null ;
					if (specVals == null)
						synchronized (settingsSection)
					{ testRsp = specsFilePtr.getValue (testSpecSection, specVarsSo[k]) ; }
					else
						testRsp = (String) specVals.get(k) ;
					int ret = testRsp.indexOf ("-info") ;
					if (ret < 0)
					{ rsp = false ; }
					else
					{ rsp = true ; }
					break; 
				}
			}
			if(foundTest){
				if (oldUpdatedTime == lastUpdatedTime)
				{
					synchronized (settingsSection)
					{ EgSpecsInfo.infoRelevantForTest.put(test + ':' + server, new Boolean(rsp)) ; }
				}
				return (rsp) ;
			}	
			 else{
				 // The fallback passes refresh on as 1 or 0, so the generic lookup checks for
				 // updates only when this call did.
				 if (refresh)
						rsp=isInfoRelevantForTest(test,1);
					else
						rsp =isInfoRelevantForTest (test, 0);
				if (oldUpdatedTime == lastUpdatedTime)
					{
						synchronized (settingsSection)
						{ EgSpecsInfo.infoRelevantForTest.put(test + ':' + server, new Boolean(rsp)) ; }
					}
					return (rsp) ;
			}	
				
		}
	}


	//Check if the test has -site option.
	public boolean isSiteRelevantForTest (String test)
	{ return (isSiteRelevantForTest (test, true)) ; }

	/**
	 * Scans for the first key starting with "test:" and reports whether its value contains
	 * "-site"; the result is cached by test name under the timestamp guard.
	 */
	public boolean isSiteRelevantForTest (String test, boolean refresh)
	{
		if (refresh)
		    checkForUpdate() ;
		Boolean val = (Boolean) siteRelevantForTest.get(test) ;
		if (val != null)
		    return (val.booleanValue()) ;
		long oldUpdatedTime = lastUpdatedTime ;
		checkTestSpecVars();
		if(null == testSpecVars) return false;//Test info missing
		Vector specVals = testSpecVals ;
		boolean rsp = false ;
		StringBuffer str = new StringBuffer (128) ;
		synchronized (str)
		{
			str.append(test) ;
			str.append(":") ;
		}
		String testName = str.toString();
		String[] specVarsSo = testSpecVars;
		int numTests = specVarsSo.length ;
		if (specVals.size() != numTests) //This might happen for an update
		{
			synchronized (settingsSection)
			{
				checkTestSpecVars();
				specVals = testSpecVals;
				specVarsSo = testSpecVars;
			}
			numTests = specVarsSo.length ;
			if (specVals.size() != numTests)
			    specVals = null ;
		}
		for (int k=0; k<numTests; k++)
		{
			if (specVarsSo[k].startsWith(testName))
			{
				String testRsp = null ;
				if (specVals == null) //Should not happen, but just in case
					synchronized (settingsSection)
				{ testRsp = specsFilePtr.getValue (testSpecSection, specVarsSo[k]) ; }
				else
					testRsp = (String) specVals.get(k) ;
				int ret = testRsp.indexOf ("-site") ;
				if (ret < 0)
				{ rsp = false ; }
				else
				{ rsp = true ; }
				break; 
			}
		}
		if (oldUpdatedTime == lastUpdatedTime)
		{
			synchronized (settingsSection)
			{ siteRelevantForTest.put(test, new Boolean(rsp)) ; }
		}
		return (rsp) ;
	}
	
	public boolean isTestInternal(String test, String server){
		return isTestInternal(test,server, true);
	}
	
	/**
	 * A server-specific entry takes precedence over the generic one; a test with neither is
	 * reported as not internal.
	 */
	public boolean isTestInternal(String test, String server, boolean refresh){
		if (refresh)
		    checkForUpdate() ;
		Boolean val = (Boolean) internalTests.get(test + ":" + server) ;
		if (val != null)
		    return (val.booleanValue()) ;
		
		val = (Boolean) internalTests.get(test) ;
		if (val != null)
			return (val.booleanValue()) ;
		return false;
		
	}
	
	/**
	 * The flag is reset first so a reload that removes the setting turns it off; accepted values
	 * are yes, true, t and y, compared without case.
	 */
	private void setExternalAgentsForAggComps()
	{
			synchronized (settingsSection)
			{
			
			externalAgentsForAggComps = false ;
			IniFile testFile = new IniFile (testsFileName) ;
			String val = testFile.getValue
			("AGENTS_FOR_AGGREGATE_COMPONENTS","ExternalAgentRunsAllAggTests") ;
			if (null != val)
			{
					if (val.equalsIgnoreCase ("yes")
					|| val.equalsIgnoreCase ("true")
					|| val.equalsIgnoreCase ("t")
					|| val.equalsIgnoreCase ("y"))
						externalAgentsForAggComps = true ;
			}
			val=null;
			testFile = null ;
		}
	}

	/**
	 * For "Foo::" the generic key "Foo" is stored; for "Foo:srv:x" the key "Foo:srv" is stored.
	 * Either value is true only when the trimmed spec value begins with "$hostName"; keys with no
	 * colon, or with no second colon after the server part, are skipped.
	 */
	private void loadInternalTests()
	{
		synchronized (settingsSection)
		{
			String[] varArray = null ;
			Vector specVals = null ;
			Vector 		allTests =  new Vector();
			checkTestSpecVars();
			varArray = testSpecVars;
			specVals = testSpecVals ;
			for (int i=0; i<varArray.length; i++)
			{
				int ret = varArray[i].indexOf (":") ;
				if (ret >= 0)
				{
					String testname = varArray[i].substring (0,ret) ;
					String  serverstr = varArray[i].substring(ret+1) ;
					if (serverstr.startsWith(":"))
					{
						String val = ((String)specVals.get(i)).trim() ;
						if (val.startsWith("$hostName"))
						{internalTests.put(testname , new Boolean(true)) ;}
						else
						{internalTests.put(testname , new Boolean(false)) ;}
					}
					else
					{
						int ret2 = serverstr.indexOf(":") ;
						if(ret2>=0){
							String server = serverstr.substring(0,ret2);
							String val = ((String)specVals.get(i)).trim() ;
							if (val.startsWith("$hostName"))
							{internalTests.put(testname + ":" + server , new Boolean(true)) ;}
							else
							{internalTests.put(testname + ":" + server , new Boolean(false)) ;}
						}
					}
				}
			}
		}
	}

//============== isExternal ===============//
	public boolean isExternalTest (String test){
		// The aggregate suffix rule short-circuits before any spec lookup; this path and the next
		// overloads all end at isTestExternal.
		if (((externalAgentsForAggComps) && ((test.endsWith ("_ag")) ||
		     (test.endsWith ("_agx")))))
			return (true) ;
			return(isTestExternal(test));
	}
	
	public boolean isExternalTest (String test, String server)
	{
	 	if (((externalAgentsForAggComps) && ((test.endsWith ("_ag")) ||
	 	     (test.endsWith ("_agx")))))
	 		return (true) ;
		
	 	return (isTestExternal(test, server)) ;
	}
	
	/**
	 * External simply means not internal, so a test with no spec entry at all counts as external.
	 */
	public boolean isTestExternal(String test, String server){
	 	if (((externalAgentsForAggComps) && ((test.endsWith ("_ag")) ||
	 	     (test.endsWith ("_agx")))))
	 		return (true) ;
		if(isTestInternal(test,server))
			return false;
		return true;
	}
	
	public boolean isTestExternal(String test, String server, boolean refresh){
	 	if (((externalAgentsForAggComps) && ((test.endsWith ("_ag")) ||
	 	     (test.endsWith ("_agx")))))
	 		return (true) ;
		if(isTestInternal(test,server,refresh))
			return false;
		return true;
	}


	public boolean isTestExternal(String test){
		if (((externalAgentsForAggComps) && ((test.endsWith ("_ag")) ||
		     (test.endsWith ("_agx")))))
			return (true) ;
		return (isTestExternal(test, true));
	}
	
	public boolean isTestExternal(String test, boolean refresh)
	{
		if (((externalAgentsForAggComps) && ((test.endsWith ("_ag")) ||
		     (test.endsWith ("_agx")))))
			return (true) ;
		if (refresh)
		    checkForUpdate() ;
		// Test and server both
		int ret = test.indexOf (':') ;
		// A name like "Foo:srv" is split at the first colon and handled as test "Foo" on server
		// "srv".
		if (ret >= 0)
		{
			return (isTestExternal (test.substring (0,ret), test.substring(ret+1))) ;
		}
		Boolean val = (Boolean) internalTests.get(test) ;
		if (val != null)
		    return (! (val.booleanValue())) ;
		return (true) ; // unknown tests are treated as external
	}

//============= Get All Externals ==========//
	public String[] getAllExternalServerTypes()
	{
		// A server type qualifies when every test mapped to it is external; a type with no mapped
		// tests also qualifies. "Format:" and "#" keys, and "Agg_" types while external agents run
		// aggregate tests, are skipped.
		checkForUpdate() ;
		if (allExtServers != null)
		{ return (allExtServers) ; }
		List allServersRaw = new LinkedList();
		String servers[] = null ;
		synchronized (settingsSection)
		{ servers = specsFilePtr.getVariables (defTestMappingSection) ; }
		if ((servers == null) || (servers.length == 0))
		{ return (null) ; }
		int numServers = servers.length ;
		for (int i=0; i<numServers; i++)
		{
			if (servers[i].startsWith ("Format:"))
			    continue ;
			if (servers[i].startsWith ("#")) // Comment
			    continue ;
			if (servers[i].startsWith ("Agg_") && externalAgentsForAggComps)
			    continue ;
			// This uses the current TEST_MAPPING (via getTestsForServer), although the candidate
			// types come from DEFAULT_TEST_MAPPING.
			String testsForServer[] = getTestsForServer (servers[i]) ;
			if ((testsForServer == null) || (testsForServer.length == 0))
			{
                allServersRaw.add(servers[i]);
				continue;
			}
			boolean allExt = true ;
			for (int t=0; t<testsForServer.length; t++)
			{
				if (isTestExternal (testsForServer[t], servers[i]) == false)
				{
					allExt = false ;
					break ;
				}
			}
			if (allExt)
			{
				if (EgInstallInfo.isSuperManager)
					allServersRaw.add (servers[i]) ;
				else
					allServersRaw.add (servers[i]) ;
			}
		}
		// Duplicates are dropped keeping first-seen order; an empty result returns an empty array
		// and is not cached, while no DEFAULT_TEST_MAPPING keys at all returns null.
		List allServers=removeDuplicates2(allServersRaw);
		int numExt = allServers.size() ;
		if (numExt == 0)
		{ return (new String [] {}) ; }
		String extServers[] = (String []) allServers.toArray (new String[numExt]) ;
		synchronized (settingsSection)
		{ allExtServers = extServers ; }
		return (extServers) ;
	}

	/**
	 * A test counts as external only if none of its entries has a value outside "$EG_SERVER": for
	 * "A:x:" = "$EG_SERVER..." and "A:y:" = "$hostName...", A is added on the first entry and
	 * removed on the second; once in nonExtTests it is never re-added.
	 */
	public String[] getExternalTests()
	{
		checkForUpdate() ;
		if (allExtTests != null)
		    return (allExtTests) ;
		checkTestSpecVars();
		if ((testSpecVars == null) || (testSpecVars.length == 0))
		{ return (null) ; }
		Vector specVals = testSpecVals ;
		ArrayList externalTests = new ArrayList();
		ArrayList nonExtTests   = new ArrayList();
		String[] specVarsSo = testSpecVars;
		int numTests = specVarsSo.length ;
		if (specVals.size() != numTests) //This might happen for an update
		{
			synchronized (settingsSection)
			{
				checkTestSpecVars();
				specVarsSo = testSpecVars;
				specVals = testSpecVals;
			}
			numTests = specVarsSo.length ;
			if (specVals.size() != numTests)
			    specVals = null ;
		}
		for (int k=0; k<numTests; k++)
		{
			if (specVarsSo[k].startsWith("Format:"))
			    continue ;

			String testRsp = null ;
			if (specVals == null) //Should not happen, but just in case
				synchronized (settingsSection)
			{ testRsp = specsFilePtr.getValue (testSpecSection, specVarsSo[k]) ; }
			else
			    testRsp = (String) specVals.get(k) ;
			if(testRsp.startsWith("$EG_SERVER")){
				int i = specVarsSo[k].indexOf (':') ;
				if (i >= 0)
				{
					String testName=specVarsSo[k].substring(0,i);
					if(nonExtTests.contains(testName))
					    continue;
					if(externalTests.indexOf(testName)<0)
						externalTests.add(testName) ;
				}
			}
			else{
				int i = specVarsSo[k].indexOf (':') ;
				if (i >= 0)
				{
					String testName=specVarsSo[k].substring(0,i);
					if(!nonExtTests.contains(testName))
						nonExtTests.add(testName);
					int pos=externalTests.indexOf(testName) ;
					if(pos>=0)
						externalTests.remove(pos);
				}
			}
		} 
		String[] rsp = (String []) externalTests.toArray (new String[externalTests.size()]) ;
		synchronized (settingsSection)
		{ allExtTests = rsp ; }
		return (rsp) ;
	}
	
		/**
		 * The refresh argument is not read; an update check always runs. Only keys containing "::"
		 * count, and the test name is the text before the first "::": "Foo::" with a "$EG_SERVER"
		 * value adds "Foo". One such entry is enough, whatever the test's other entries say.
		 */
		public String[] getExternalTests(boolean refresh)
		{
			checkForUpdate() ;
			if (allExtTestsCommon != null)
			    return (allExtTestsCommon) ;
			checkTestSpecVars();
			if ((testSpecVars == null) || (testSpecVars.length == 0))
			{ return (null) ; }
			Set externalTestSet = new HashSet();
			String[] specVarsSo = testSpecVars;
			int numTests = specVarsSo.length ;
			Vector specVals = testSpecVals ;
			if (specVals.size() != numTests) //This might happen for an update
			{
				synchronized (settingsSection)
				{
					checkTestSpecVars();
					specVals = testSpecVals;
					specVarsSo = testSpecVars;
				}
				numTests = specVarsSo.length ;
				if (specVals.size() != numTests)
				    specVals = null ;
			}
			for (int k=0; k<numTests; k++)
			{
				
				if (specVarsSo[k].startsWith("Format:"))
				    continue ;
				String testRsp = null ;
				if (specVals == null) //Should not happen, but just in case
					synchronized (settingsSection)
				{ testRsp = specsFilePtr.getValue (testSpecSection, specVarsSo[k]) ; }
				else
				    testRsp = (String) specVals.get(k) ;
				if(testRsp.startsWith("$EG_SERVER")){
					int i = specVarsSo[k].indexOf ("::") ;
					if (i >= 0)
					{
						String testName=specVarsSo[k].substring(0,i);
						if(!externalTestSet.contains(testName))
							externalTestSet.add(testName) ;
					}
				}
			}
			String[] rsp = (String []) (externalTestSet.toArray (new String[0])) ;
			synchronized (settingsSection)
			{ allExtTestsCommon = rsp ; }
			return (rsp) ;
		}
	
	/**
	 * Collects the test name of every entry whose value starts with "$hostName", then removes
	 * duplicates, which also loses entry order.
	 */
	public String[] getInternalTests()
	{
		checkForUpdate() ;
		if (allIntTests != null)
		    return (allIntTests) ;
		checkTestSpecVars();
		if ((testSpecVars == null) || (testSpecVars.length == 0))
		{ return (null) ; }
		ArrayList  internalTest = new ArrayList();
		String[] specVarsSo = testSpecVars;
		int numTests = specVarsSo.length ;
		Vector specVals = testSpecVals ;
		if (specVals.size() != numTests) //This might happen for an update
		{
			synchronized (settingsSection)
			{
				checkTestSpecVars();
				specVals = testSpecVals;
				specVarsSo = testSpecVars;
			}
			numTests = specVarsSo.length ;
			if (specVals.size() != numTests)
			    specVals = null ;
		}
		for (int k=0; k<numTests; k++)
		{
			if (specVarsSo[k].startsWith("Format:"))
			    continue ;
			String testRsp = null ;
			if (specVals == null) //Should not happen, but just in case
				synchronized (settingsSection)
			{ testRsp = specsFilePtr.getValue (testSpecSection, specVarsSo[k]) ; }
			else
			    testRsp = (String) specVals.get(k) ;
			if(testRsp.startsWith("$hostName")){
				int i = specVarsSo[k].indexOf (':') ;
				if (i >= 0)
					internalTest.add(specVarsSo[k].substring(0,i)) ;
			}
		}
		internalTest = removeDuplicates(internalTest);
		String[]  rsp = (String []) internalTest.toArray (new String[internalTest.size()]) ;
		synchronized (settingsSection)
		{ allIntTests = rsp ; }
		return (rsp) ;
	}

	/**
	 * Replaces every non-overlapping occurrence left to right and returns str itself when any
	 * argument is null, the pattern is empty or there is no match. The buffer is sized as the
	 * input length plus 16 times the growth per replacement: "a.b.c" with "." to "--" gives
	 * capacity 5+16=21 and result "a--b--c".
	 */
	public String replace(String str, String pattern, String replace) {
		if((str==null)||(pattern==null)||(pattern.length()==0)||(replace==null))
			return str;
		int s = 0;
		int e = 0;
		int value=0;
		
		if((e=str.indexOf(pattern,s))<0)
			return str;
		StringBuilder result;

		{
			int start =s, end = str.length();
			int noc =end -start;

			// A shrinking replacement adds nothing to the capacity, since the input length is
			// already enough.
			if((value=replace.length()-pattern.length())<0) value=0;
			noc+=value*16;
			result = new StringBuilder(noc);
			
			while(e>=0)
			{
				result.append(str, s, e).append(replace);
				s = e+ pattern.length();
				e = str.indexOf(pattern, s);
			}
			result.append(str, s, str.length());
		}
		
		return result.toString();

	}

	/**
	 * Returns the CONFIG_FGENERIC_TESTS value for the given group key, or "" when the key is
	 * absent.
	 */
	public String getTestsInGroup (String spgrouptest)
	{
		checkForUpdate() ;
		String rsp = null ;
		synchronized (settingsSection)
		{
			rsp = specsFilePtr.getValue (fGenericTestSection, spgrouptest) ;
			if (rsp == null)
			rsp="";
		}
		return (rsp) ;
	}
	/**
	 * Returns the shared snapshot array itself, after an update check.
	 */
	public String[] getTestSpecVar(){
		 checkForUpdate() ;
		 checkTestSpecVars();
		 return testSpecVars;
	 }
	 
	 /**
	  * Joins every CONFIG_FGENERIC_TESTS value with commas, then splits and trims, producing one
	  * flat list in which the same test can appear more than once.
	  */
	 public Vector getTestsWithGroupNames(){
		checkForUpdate() ;
		Vector groupTests = new Vector() ;
		String testName = "" ;
		String allTestsNG[] = null;
		Vector testSpecVals2 = null ;
		synchronized (settingsSection)
		{
			allTestsNG = specsFilePtr.getVariables(fGenericTestSection) ;
			testSpecVals2 = specsFilePtr.getAllValues (fGenericTestSection) ;
		}
		for (int i=0; i< allTestsNG.length; i++)
		{
			testName += ((String) testSpecVals2.get(i)+',');
		}
		StringTokenizer tok  = new StringTokenizer (testName, ",") ;
		while (tok.hasMoreTokens())
		{ groupTests.add (tok.nextToken().trim()) ; }
		return (groupTests) ;
     }

	/**
	 * The first "test:server:" entry decides: "$EG_SERVER" means not agentless, otherwise the
	 * trimmed value must contain " -agentless " with spaces on both sides. Only when no server
	 * entry exists is the first "test::" entry checked, untrimmed, by the same rules.
	 */
	public boolean isAgentlessTest(String test, String server)
	{
	    checkForUpdate() ;
	    String[] localSpecVars = null;
	    Vector localSpecVals = null;
            synchronized (settingsSection)
            {
                checkTestSpecVars();
                localSpecVars = testSpecVars;
                localSpecVals = testSpecVals ;
            }
	    if(null == localSpecVars || null == localSpecVals)
	    {
	    	return false;
	    }
	    String specKey = test + ':' + server + ':';
	    for (int i=0; i<localSpecVars.length; i++)
	    {
		if (localSpecVars[i].startsWith(specKey) == false) continue ;
		String val = null;
		try{
			val = ((String)localSpecVals.get(i)).trim();
		}catch(Exception ex){
			continue;
		}

		if (val.startsWith("$EG_SERVER"))
		    return false;

		val = (val.indexOf (" -agentless ") >= 0) ? "yes" : "no" ;
		if (val.equals("yes")) return true ;
		else return false;
	    }
	    specKey = test + "::";
	    for (int i=0; i<localSpecVars.length; i++)
	    {
		if (localSpecVars[i].startsWith(specKey) == false) continue ;
		String val = null;
		try{
			val = ((String)localSpecVals.get(i));
		}catch(Exception ex){
			continue;
		}
		if (val.startsWith("$EG_SERVER"))
		    return false;

		val = (val.indexOf (" -agentless ") >= 0) ? "yes" : "no" ;
		if (val.equals("yes")) return true ;
		else return false;
	    }
	    return false ;
	}

	/**
	 * True as soon as one test in the server's current mapping is agentless for that server; an
	 * unmapped server is not agentless.
	 */
	public boolean isAgentlessServer (String server)
	{
	    checkForUpdate() ;
	    String[] testsUsed = getTestsForServer (server) ;
	    if ((testsUsed == null) || (testsUsed.length <= 0))
	        return (false) ;

	    for (int i=0; i<testsUsed.length; i++)
	    {
			if (isAgentlessTest(testsUsed[i], server))
					return (true) ;
	    }
	    return (false) ;
	}

	/**
	 * Tests every server type known to EgDiscInfo and keeps the agentless ones in discovery order.
	 */
	public ArrayList getAllAgentlessServers()
	{
	    checkForUpdate() ;

	    EgDiscInfo eg_disc = new EgDiscInfo ("manager") ;
	    String[] allServers = eg_disc.getServerTypes() ;
	    ArrayList agentlessServers = new ArrayList() ;
	    if ((allServers == null) || (allServers.length <= 0))
	        return (agentlessServers) ;

	    for (int i=0; i<allServers.length; i++)
	    {
			if (isAgentlessServer(allServers[i]))
			    agentlessServers.add (allServers[i]) ;
	    }
	    return (agentlessServers) ;
	}
	
	/**
	 * Copies EgThresholdInfo's test names into a list; a null or empty result gives an empty list.
	 */
	private ArrayList getTestsFromTests()
	{
		ArrayList returnArr = new ArrayList() ;
		EgThresholdInfo egt = new EgThresholdInfo("manager") ;
		String [] allTests = egt.getAllTests() ;
		if (allTests == null || allTests.length == 0)
		{
			return returnArr ;
		}
		for(int i=0; (i<allTests.length); i++)
		{
			returnArr.add(allTests[i]) ;
		}
		return returnArr ;
	}

	/**
	 * Filters every test known to the thresholds down to those EgInstallInfo classifies as
	 * configuration tests.
	 */
	public ArrayList getAllConfigTests()
	{
		ArrayList allTests = getTestsFromTests() ; 
		
		ArrayList configTests = new ArrayList() ;
		int length = allTests.size() ;
		for(int i=0; (i<length); i++)
		{
			String test = (String)allTests.get(i) ;
			if(EgInstallInfo.isConfigTest(test))
			{
				configTests.add(test) ;
			}
		}
		return configTests ;
	}

	/**
	 * Returns null when the server has no TEST_MAPPING entry or only whitespace; tokens are not
	 * trimmed before the config-test check, and no update check is made.
	 */
	public ArrayList getConfigTestsForServer(String sitetype)
	{
		String configTests = null ;
		// Get the tests mapped to the server type
		synchronized (settingsSection){
			configTests = specsFilePtr.getValue (testMappingSection, sitetype);
		}
		if(configTests == null)
		{
			return null ;
		}
		configTests = configTests.trim() ;
		if(configTests.length() == 0)
		{
			return null ;
		}
		StringTokenizer tok  = new StringTokenizer (configTests, ",") ;
		int maxTok = tok.countTokens() ;
		configTests = "";
		ArrayList rsp = new ArrayList();
		for (int i=0; i<maxTok; i++){
			String test = tok.nextToken() ;
			if(EgInstallInfo.isConfigTest(test))
			{
				rsp.add(test);
			}
		}
		return rsp ;
	}

	/**
	 * Starts from every known configuration test and removes each one mapped to a server type
	 * listed in DEFAULT_TEST_MAPPING, leaving config tests that no server maps; null when the
	 * default mapping has no keys.
	 */
	public ArrayList getAllowedConfigTests()
	{
		ArrayList allConfigTests = getAllConfigTests() ;

		String[] configEnabledServers = null;
		synchronized (settingsSection)
		{ configEnabledServers = specsFilePtr.getVariables (defTestMappingSection) ; }

		if((configEnabledServers == null) || (configEnabledServers.length == 0))
		{
			return null;
		}
		for(int i=0; i<configEnabledServers.length; i++)
		{
			ArrayList valuesForServer = getConfigTestsForServer(configEnabledServers[i]) ;
			if(valuesForServer == null || valuesForServer.size() == 0)
				continue ;
			allConfigTests.removeAll(valuesForServer) ;
		}
		return allConfigTests ;
	}	
	 
	/**
	 * The match is a plain substring search, so any mapped test whose name contains "_cf" anywhere
	 * makes the key count as enabled.
	 */
	public boolean isConfigTestEnabled(String key)
	{
	    checkForUpdate();
	    String rsp = null ;
	    synchronized (settingsSection)
		{ rsp = specsFilePtr.getValue (testMappingSection, key); }
	    // A key with no mapping yields null from getValue and counts as not enabled.
	    if(rsp != null && rsp.indexOf("_cf") > -1)
		return true ;
	    else
		return false ;
	}

	 //Returns the config tests (or the non-config tests) mapped to the given server type, without duplicates

	 public ArrayList getEnabledTests(String serverType, boolean configOnly)
	 {
		// configOnly selects config tests when true and every other test when false; duplicates
		// are then removed, which loses the mapping order.
		checkForUpdate();
		ArrayList outputList = new ArrayList() ;

		String rsp = null ;

		synchronized (settingsSection)
		{ rsp = specsFilePtr.getValue (testMappingSection, serverType) ; }

		// A missing mapping yields an empty list.
		if (rsp == null)
			return outputList ;
		StringTokenizer tok  = new StringTokenizer (rsp, ",") ;
		int maxTok = tok.countTokens() ;
		for (int i=0; i<maxTok; i++){
			String test = tok.nextToken().trim() ;
			//check for configTest here
			if(configOnly)
			{
		            if(EgInstallInfo.isConfigTest(test))
				{
				   outputList.add(test) ;
				}
			}
			else{
			   if(EgInstallInfo.isConfigTest(test) == false)
			   {
				outputList.add(test) ;
			   }
			}
		}
		outputList = removeDuplicates(outputList);
		return outputList ;
	}

	/**
	 * Keeps AGGREGATE_TESTS keys whose value is "yes" in any case, in file order; under a super
	 * manager repeated keys are added once. Returns null when the section has no keys.
	 */
	public String[] getTestsFromAggTestsSection()
	{
		checkForUpdate();
		synchronized (settingsSection)
                {
					String[] testsList = specsFilePtr.getVariables(aggregateTestSection) ; 
					if((testsList == null || testsList.length == 0))
							return null ;
					Vector  aggregateTestList = new Vector() ;
					for(int i=0 ; i<testsList.length ; i++)
					{
					        String status = specsFilePtr.getValue (aggregateTestSection,testsList[i]) ; 
						if(status.equalsIgnoreCase("yes"))
                                                {
							if((EgInstallInfo.isSuperManager == true)){
                                                                if(aggregateTestList.contains(testsList[i]) == false){
									aggregateTestList.add(testsList[i]) ;
								}
							}
							else{
								aggregateTestList.add(testsList[i]) ;
							}
                                                }
					}
					String[] returnList = new String[aggregateTestList.size()] ;
					aggregateTestList.copyInto(returnList) ;
					return returnList ;
		}
	}

	/**
	 * Changes and returns the caller's list: when aggregation is unsupported the first occurrence
	 * of each aggregate test is removed, and under a super manager the list is replaced by its
	 * sorted, duplicate-free contents.
	 */
	public ArrayList getLicensedTests(ArrayList enabledTests)
	{
			if(enabledTests == null || enabledTests.size() == 0)
			{
					return new ArrayList() ;
			}
			boolean isAggregationEnabled = EgInstallInfo.isAggregationSupported();
			String[] testsList = getTestsFromAggTestsSection();
			if(testsList != null && isAggregationEnabled == false){
				for(String aggTest : testsList){
					int index = enabledTests.indexOf(aggTest);
					if(index > -1){
						enabledTests.remove(index);
					}
				}
			}
			if(EgInstallInfo.isSuperManager == true){
				TreeSet sortForSuperMgr = new TreeSet();
				sortForSuperMgr.addAll(enabledTests);
				enabledTests.clear();
				enabledTests.addAll(sortForSuperMgr);
			}
			return enabledTests;
	}

	/**
	 * A server type qualifies when its current TEST_MAPPING includes any name in eventTests; when
	 * none qualify the result is null and nothing is cached, so the scan repeats on the next call.
	 */
	public String[] getEventLogTypes(){
		checkForUpdate();
		if(eventServers != null)
		return(eventServers);
		List eventServersRaw=new LinkedList();
		String servers[] = null ;
		synchronized (settingsSection)
		{ servers = specsFilePtr.getVariables (defTestMappingSection) ; }
		if ((servers == null) || (servers.length == 0))
		{ return (null) ; }
		int numServers = servers.length ;
		for (int i=0; i<numServers; i++)	{
			if (servers[i].startsWith ("Format:"))
				continue ;
			if (servers[i].startsWith ("#")) // Comment
				continue ;
			String testsForServer[] = getTestsForServer (servers[i]) ;
			if ((testsForServer == null) || (testsForServer.length == 0))
				continue ;
			boolean hasEvt = false ;
			for (int t=0; t<testsForServer.length; t++)
			{
				if(eventTests.contains(testsForServer[t]) == true){
						hasEvt=true; 
						break;
				}
			}
			if (hasEvt)
			{
				if (EgInstallInfo.isSuperManager)
				{
					if(!eventServersRaw.contains(servers[i])) eventServersRaw.add (servers[i]) ;
				}
				else
					eventServersRaw.add (servers[i]) ;
			}
		}
		int numServersAvlb = eventServersRaw.size() ;
		if (numServersAvlb == 0)
			return (null) ;
		String[] evtServers = (String []) eventServersRaw.toArray (new String[numServersAvlb]) ;
		synchronized (settingsSection)
		{ eventServers = evtServers ; }
		return (evtServers) ; 
	}
	
	/**
	 * True when DESCRIPTOR_DETAILS has a non-empty value for the test; no update check is made
	 * first.
	 */
	public boolean getDescriptorDetailsInSpec (String testName) {
		String serverType=null ;
		boolean st=false;
		synchronized (settingsSection){
			serverType = specsFilePtr.getValue("DESCRIPTOR_DETAILS",testName) ;
		}
		if(serverType != null && !serverType.equals(""))
					return true;
		return st ;
	}
	
	/**
	 * Keeps the entries of testList, in their order and including repeats, that are mapped in
	 * TEST_MAPPING to at least one managed component type.
	 */
	public String[] getManagedCompTestList(String testList[]) {
		 EgDiscInfo eg_disc = new EgDiscInfo("manager");
		 ArrayList<String> managedCompTypes = eg_disc.getManagedComponentTypes();
		 ArrayList<String> testCollection = new ArrayList<String>();
		 
		for(int i=0; i< managedCompTypes.size(); i++){
			String [] currentCompTests = getTestsForServer(managedCompTypes.get(i).toString());
			if(currentCompTests != null && currentCompTests.length > 0){
				for(int j=0; j<currentCompTests.length; j++)
					testCollection.add(currentCompTests[j]);
			}
		}
		testCollection = removeDuplicates(testCollection);
		List<String> commonElementList = new ArrayList<String>(Arrays.asList(testList));
		commonElementList.retainAll(testCollection);
		return commonElementList.toArray(new String[0]);
	}
	
	/**
	 * Wraps the array result with Arrays.asList, so the returned list has a fixed size.
	 */
	public List getManagedCompTestList(List testList) {
		return Arrays.asList (getManagedCompTestList((String []) testList.toArray (new String[0])));
	}
	
	/*
	 * This method returns all the component types that uses the given test
	 *
	*/
	public ArrayList getAllComponentTypesForTest(String testName){
		EgDiscInfo eg_disc = new EgDiscInfo ("manager") ;
		 
		 String [] cmpTypes = eg_disc.getServerTypes();

		 ArrayList usageList = new ArrayList();
		 if(cmpTypes !=null){
		 for(int i=0; i< cmpTypes.length; i++){
			// The refresh overload checks DEFAULT_TEST_MAPPING, so tests mapped by default but
			// disabled in the current mapping still count toward a type's usage.
			if(isTestRelevantForServer(cmpTypes[i], testName, true)){
				usageList.add(cmpTypes[i]);
			}
		}
		}
		return usageList;
		
	}
	/*
	 * Checks whether any default test of the type runs externally
	 *
	*/
	public boolean isTypeHasExternalTests(String type){
		// Uses the default mapping and passes refresh false, so the internal-test lookups here
		// skip the update check.
		String[] TestsOFCmpType= getDefaultTestsForServer(type);
		if((TestsOFCmpType != null) && (TestsOFCmpType.length > 0)){
			for(int i=0; i<TestsOFCmpType.length; i++){
				if(isTestExternal(TestsOFCmpType[i], type , false))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the hosts of managed component types that are not all-external and have no default
	 * test running externally.
	 */
	public ArrayList getInternalTestsAloneCompNicks(){
		/*
		 * Step-1: get all the managed component nicks [Managed-nick]
		 *
		*/
		EgDiscInfo eg_disc = new EgDiscInfo ("manager") ;
		ArrayList managedCmps = eg_disc.getManagedComponentTypes();
		/*Step-2 : get all the types using external tests[EXT-Type]
		*
		*/
		String [] ext_servers = getAllExternalServerTypes();
		ArrayList extTypeList = new ArrayList();
		if(ext_servers != null){
			extTypeList = new ArrayList(Arrays.asList(ext_servers));
		}
		
		// removeAll modifies the list returned by EgDiscInfo directly rather than a copy.
		managedCmps.removeAll(extTypeList);
		
		/*
		 *[Managed-Nick]-[EXT-types]

		 = [INT-Type] 
		 [step-3] for each type in [INT-Nick] 
		 
		 [if type has only internal tests][InternalTestOnlyNICK]
		*/
		ArrayList IntTypeList = new ArrayList();
		if(managedCmps != null){
			int i=0;
			int count=managedCmps.size();
			while(i<count){
				String obj = (String)managedCmps.get(i);
				//check if nick has any external tests
				if(!isTypeHasExternalTests(obj)){
					IntTypeList.add(obj);
				}
				i++;
			}
		}
		
		/* [STEP-4]
		0 Get HOSTS for each NICK from[InternalTestOnlyNICK] - [HOSTSInternal] */
		return eg_disc.getAllHostsOfTypes(IntTypeList);
	}
}
