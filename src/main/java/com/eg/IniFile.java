/*
 * Loads an INI-style text file into an ordered list of bracketed subjects and, for each subject, a
 * map of name=value pairs; callers read and edit that model and write it back through a temp file
 * and an atomic copy. Reads and writes of one path are coordinated through the static fileInUse
 * marks (a positive count for readers, -1 for one writer), plus a per-path monitor from bigSync
 * while loading. Parsed results are cached process-wide in allSubs and allVars, keyed by path. A
 * cache entry is trusted only while the recorded modification time and size still match, and those
 * values come from a time-limited stat cache. Edits set anyUpdate, and saveFile writes only when
 * it is set; on clustered or super-manager setups, edits are also logged as tilde-separated change
 * records or changed-subject lists, and some getters redirect to SmIniFile.
 */
package com.eg;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class IniFile { 

	/**
	 * Per-path monitor objects that loadFile uses to serialize parsing of one file. Entries are
	 * created on demand, and the whole table is cleared whenever fileInUse becomes empty, so a
	 * later load makes a new monitor.
	 */
	public static Hashtable bigSync = new Hashtable();
	/**
	 * Stack trace of the thread that last took a write mark on each path. It is kept only when
	 * logStackTrace is on, and readers that wait too long print it.
	 */
	public static ConcurrentHashMap fileStack = new ConcurrentHashMap() ;
	private static boolean logStackTrace = EgInstallInfo.stackTraceLogEnabled;
	/**
	 * When false, the raw lines Vector is emptied at the end of each load, leaving only subjects
	 * and variables filled.
	 */
	public boolean keepLines = false;

	/**
	 * Copies a map of String keys to Vectors, cloning each Vector so the copy's lists can change
	 * without touching the source; the elements inside them are shared. Keys or values of other
	 * types fail with ClassCastException.
	 */
	public static ConcurrentHashMap cloneConcurrentHashMap(ConcurrentHashMap map)  {
		ConcurrentHashMap ret = new ConcurrentHashMap();
		Enumeration enu = map.keys();
		while (enu.hasMoreElements()) {
			String key = (String)enu.nextElement();
			ret.put(key,((Vector)map.get(key)).clone());
		}
		return ret;
	}

	private static String getStackTrace() {

                // The Throwable is never thrown; it only captures the current call stack,
                // innermost frame first, and frame 0 is this method itself.
                StackTraceElement[] stArray = (StackTraceElement []) (new Throwable().getStackTrace());
                StringBuilder sb = new StringBuilder();
                int length = stArray.length;
                if (length > 0)
                        sb.append(stArray[0]);
                for (int i = 1; i < length; i++) {
                        sb.append("; ").append(stArray[i]);
                }
                return sb.toString();
        }

	/**
	 * Same shape as cloneConcurrentHashMap, but for subject maps: each subject's LinkedHashMap is
	 * cloned, so name order is kept while the name and value strings are shared. allVars stores
	 * these copies and hands them out.
	 */
	public static ConcurrentHashMap cloneHashHash(ConcurrentHashMap map)  {
		ConcurrentHashMap ret = new ConcurrentHashMap();
		Enumeration enu = map.keys();
		while (enu.hasMoreElements()) {
			String key = (String)enu.nextElement();
			ret.put(key,((LinkedHashMap)map.get(key)).clone());
		}
		return ret;
	}

	/**
	 * Trimmed raw lines from the last read; loadAndParse consumes them.
	 */
	public Vector lines;
	/**
	 * Subject names in file order; this order decides the order of sections in saveFile and
	 * getLines.
	 */
	public Vector subjects;
	/**
	 * Maps each subject to a LinkedHashMap of name to value, whose insertion order is the order in
	 * which pairs are written out.
	 */
	public ConcurrentHashMap variables;
	public String fileName;
	public String lowerCaseFileName;
	public String smFileName;
	/**
	 * Same path as fileName; it is the path sent to other managers in cluster updates.
	 */
	protected String fileName1;
	/**
	 * When false, saveFile returns without writing, even after edits.
	 */
	protected boolean saveOnChange;
	public boolean wasFileSaved = true;
	private static String sep = System.getProperty("line.separator");
	/**
	 * Set by any failed read or failed edit. Nothing clears it, so once set, saveFile refuses to
	 * write and reports wasFileSaved false for the life of this object.
	 */
	private boolean errorOccurred = false;

	/**
	 * True only when the cached parse for fNm was taken from a file with the same size and
	 * modification time as now. Example: fileTimeLength holds {1000, 52}; if getLastSize now gives
	 * 60, the cache is stale. Both current values may come from lastModifiedTimeSize, so an
	 * outside change can go unnoticed here for up to lastModifiedRetry.
	 */
	public boolean isCacheCurrent(String fNm) {
		if (isTmpFile) return false;
		long[] lB = (long[]) fileTimeLength.get(fNm);
		if (lB == null) return false;
		// lB holds {modification time, size}, recorded just before the file was last read.
		long lsz = (long)lB[1];
		long lms = IniFile.getLastSize(fNm);
		if (lms!= lsz) return false;
		lsz = (long)lB[0];
		lms = IniFile.getLastModified(fNm);
		if (lms!= lsz) return false;
		return true;
	}

	/**
	 * Process-wide parse cache: path to a clone of that file's subjects Vector.
	 */
	public static ConcurrentHashMap allSubs = new ConcurrentHashMap() ;
	/**
	 * Path to a cloneHashHash copy of that file's variables map.
	 */
	public static ConcurrentHashMap allVars = new ConcurrentHashMap() ;
	/**
	 * Path to the {modification time, size} pair recorded when the file was read; isCacheCurrent
	 * compares against it.
	 */
	public static ConcurrentHashMap fileTimeLength = new ConcurrentHashMap();


	// ========================================
	private void clearCache(String fNm) {
		// Temp files are never cached, so there is nothing to drop for them. The three entries are
		// removed under syncString2, the lock that loadFromCache and loadAndParse take when they
		// read or fill them.
		if (isTmpFile) return;
		synchronized (syncString2) {
		allSubs.remove(fNm);
		allVars.remove(fNm);
		fileTimeLength.remove(fNm);
		}
	}
	// ========================================
	private static void clearCache(String fNm,boolean isStatic) {
		// Static variant without the temp-file check, used by updateLastModifiedDetails.
		synchronized (syncString2) {
		allSubs.remove(fNm);
		allVars.remove(fNm);
		fileTimeLength.remove(fNm);
		}
	}

	// ========================================
	private boolean loadFromCache(String fNm,boolean check) {
		// Fills this object from the process cache when an entry exists and is still current, and
		// returns false so that the caller reads the file otherwise. With check true, subjects and
		// variables are copies. With check false, they are the cached objects themselves, so edits
		// made through this object also change the cache entry.
		if (isTmpFile) return false;
		boolean bln = allSubs.containsKey(fNm);
		if (!bln) return false;
		boolean b = isCacheCurrent(fNm);
		if (!b) return false;
		// On a cache hit, lines stays empty; only subjects and variables are restored.
		lines = new Vector();
		Vector vs = null;
		ConcurrentHashMap cm = null;
		synchronized (syncString2) {
		vs = (Vector) allSubs.get(fNm);
		// The entry can be removed between the containsKey check above and this lookup.
		if (vs == null) return false;
		cm = (ConcurrentHashMap) allVars.get(fNm);
		}
		// Assignment happens under this object's own lock, the same one its edit methods take.
		synchronized (mysyncString2) {
		if (vs != null) {
		   if (check) {
		     subjects = (Vector) vs.clone();
		   } else {
		     subjects = vs;
		   }
		} else subjects = new Vector();
		if (cm != null) {
		 if (check) { 
		   variables = cloneHashHash(cm);
		 } else {
		   variables = cm;
		 }
		} else variables = new ConcurrentHashMap();
		}
		return true;
	}

	/**
	 * Loads fName with saveOnChange false, so saveFile on this object never writes.
	 */
	public IniFile(String fName) {
		this(fName,false);
	}

	/**
	 * _updateOtherManagers controls whether a non-primary cluster manager forwards saved changes
	 * for the listed files.
	 */
	public IniFile(String fName, boolean update, boolean _updateOtherManagers) {
		this(fName,update);
		updateOtherManagers = _updateOtherManagers;
	}

	/**
	 * How long a stat result kept in lastModifiedTimeSize is trusted before the file is checked
	 * again.
	 */
	public static long lastModifiedRetry = 15L * EgConfigInfo.msecPerMin;
	/**
	 * Path to {modification time, size, time of the check}; guarded by its own monitor.
	 */
	public static HashMap lastModifiedTimeSize = new HashMap();
	/**
	 * Outside manager mode, File objects for agent config paths, reused by later stat calls.
	 */
	public static ConcurrentHashMap memFile = new ConcurrentHashMap();
	/**
	 * Monitor for the one-time scan in the constructor that seeds lastModifiedTimeSize.
	 */
	public static String syncS = new String("syncS");
	/**
	 * Starts true and turns false once the constructor finds no manager config folder, or no files
	 * in it. It decides which branch getLastModified and getLastSize take.
	 */
	public static boolean amIManager = true;
	/**
	 * When set, saveFile serializes all saves on canSave.
	 */
	public static boolean isManager = false;
	public static String mgrDir = EgInstallInfo.getInstallDir() + "/manager/config/";


	// =============================================================
	public static long getLastModified(String fNm) {
		// In manager mode, returns the cached time if the file was checked within
		// lastModifiedRetry. Example: an entry checked 10 minutes ago is returned as is; one
		// checked 16 minutes ago is read again and stored with a new check time. New entries are
		// added only for paths containing manager and config but not tmp, while paths already in
		// the map are always refreshed. Outside manager mode, the file is read from disk on every
		// call.
		long tm = 0;
		if (amIManager) {
		   boolean refresh = false;
		   // Keys use forward slashes, so Windows and Unix spellings of one path share an entry.
		   fNm = IniFile.fileNameReplace(fNm,"\\","/");
	   	   long[] lB;
	   	   synchronized (lastModifiedTimeSize) { lB = (long[]) lastModifiedTimeSize.get(fNm); }
		   if (lB != null) {
			refresh = true;
			long lsz = lB[0];
			long ltm = lB[2];
			long diff = System.currentTimeMillis() - ltm;
			if (diff <= lastModifiedRetry) {
				return lsz;
			}
		   } 
		   File f = new File(fNm); 

		   tm = f.lastModified();
		   // refresh is true when the path was already tracked, so an expired entry is renewed
		   // rather than left stale.
		   if (refresh || (fNm.indexOf("manager")>=0 && fNm.indexOf("config")>= 0 && fNm.indexOf("tmp")<0)) {
		     long[] l = new long[3];
		     l[0] = tm;
		     l[1] = f.length();
		     l[2] = System.currentTimeMillis();
		     synchronized (lastModifiedTimeSize) { lastModifiedTimeSize.put(fNm,l); }
		   }
		} else {
		  // The File object is reused, but lastModified is still read from disk each time.
		  File f = (File) memFile.get(fNm);
		  if (f != null) {
			tm = f.lastModified();
		  } else {
		  	f = new File(fNm);
		  	tm = f.lastModified();
			if (fNm.indexOf("agent")>=0 && fNm.indexOf("config")>= 0 && fNm.indexOf("tmp")<0) {
			  memFile.put(fNm,f);
			}
		  }
		}
		return tm;
	}
	
	// =============================================================
	public static long getLastSize(String fNm) {
		// Mirror of getLastModified for the size, sharing the same entries. A refresh here also
		// renews the stored time, so the time and size in an entry come from one check.
		long l = 0;
		if (amIManager) {
		   fNm = IniFile.fileNameReplace(fNm,"\\","/");
		   long[] lB;
		   synchronized (lastModifiedTimeSize) { lB = (long[]) lastModifiedTimeSize.get(fNm); }
		   boolean refresh = false;
		   if (lB != null) {
			refresh = true;
			l = lB[1];
			long ltm = lB[2];
			long diff = System.currentTimeMillis() - ltm;
			if (diff <= lastModifiedRetry) {
				return l;
			}
		   } 
		   File f = new File(fNm); 
		   l = f.length();
		   if (refresh || (fNm.indexOf("manager")>=0 && fNm.indexOf("config")>= 0 && fNm.indexOf("tmp")<0)) {
		     long tm = f.lastModified();
		     long[] ls = new long[3];
		     ls[1] = l; ls[0] = tm; ls[2] = System.currentTimeMillis();
		     synchronized (lastModifiedTimeSize) { lastModifiedTimeSize.put(fNm,ls); }
		   }
		} else {
		  File f = (File) memFile.get(fNm);
		  if (f != null) {
			l = f.length();
		  } else {
			f = new File(fNm);
			l = f.length();
			if (fNm.indexOf("tmp")<0 && fNm.indexOf("agent")>=0 && fNm.indexOf("config")>= 0) {
			  memFile.put(fNm,f);
			}
		  }
		}
		return l;
	}

	// ==================================================
	public static String	fileNameReplace(String str ,  String oldPattern, String newPattern){

		// Memoizes replace results by the input string alone. The patterns are not part of the
		// key, so a string first seen with one pattern pair returns that result for any other
		// pair; every caller here passes backslash to slash.
		String tmpStr = (String) realFileNames.get(str);
		if (tmpStr != null) return tmpStr;

		// On a miss, if refreshTime (20 minutes) has passed since the last clear, the whole map is
		// emptied before the new result is stored.
		long now = System.currentTimeMillis();
		long diff = now - lastRealFileNamesRefresh;
		if (diff > refreshTime) {
			realFileNames.clear();
			lastRealFileNamesRefresh = now;
		}
		tmpStr = replace(str,oldPattern,newPattern);
		realFileNames.put(str,tmpStr);
		return tmpStr;
	}

	//===================================================
	public static String replace(String str ,  String oldPattern, String newPattern)
	{
		// Returns str unchanged when any argument is null or the pattern is empty; an empty
		// pattern would otherwise keep matching at the same position.
		if (str == null || oldPattern == null || oldPattern.length() == 0 || newPattern == null)
			return str;
		int pos = 0;
		int i = str.indexOf(oldPattern, pos);
		//if the pattern not found returns the str
		if(i < 0){
			return str;
		}
		int j = oldPattern.length();
		int k = newPattern.length();
		int l = k - j;
		if(l < 0){
			l = 0;
		}
		// The buffer is sized for up to 16 growing replacements. Example: for a string of length
		// 10 with "~" replaced by "|til|", each hit adds 4, giving capacity 74; more hits only
		// make the builder grow.
		int i1 = str.length() + 16 * l;
		StringBuilder strbuf = new StringBuilder(i1);
		// Copies the text before each match, then the replacement, and resumes the search after
		// the old pattern, so replaced text is never scanned again. Example: "a~b~" becomes
		// "a|til|b|til|".
		while(i >= 0){
			strbuf.append(str, pos, i).append(newPattern);
			pos = i + j;
			i = str.indexOf(oldPattern, i + j);
		}
		strbuf.append(str, pos, str.length());
		return strbuf.toString(); 
	}


	
	/**
	 * Input path to its normalized form, filled by fileNameReplace.
	 */
	public static ConcurrentHashMap realFileNames = new ConcurrentHashMap();
	public static long lastRealFileNamesRefresh = System.currentTimeMillis();
	/**
	 * Period after which fileNameReplace clears realFileNames on its next miss.
	 */
	public static long refreshTime = 20 * EgConfigInfo.msecPerMin;

	/**
	 * Passes the marker "no", so the getters may redirect to SmIniFile in super-manager mode.
	 */
	public IniFile(String fName, boolean update) {
		this(fName,update,"no");
	}

	public IniFile(String fName, boolean update, String sm_) {
		this(fName,update, sm_, false);
	}

	/**
	 * Main constructor: it normalizes the path, creates an empty file if none exists, loads it,
	 * and in manager mode seeds the stat cache once per process. Any sm_ other than "no" turns off
	 * SmIniFile redirection, and doKeepCache keeps the raw lines after loading.
	 */
	public IniFile(String fName, boolean update, String sm_, boolean doKeepCache) {

		keepLines = doKeepCache;

		fName = fileNameReplace(fName,"\\","/");
		fromSmIni = sm_;
		saveOnChange = update;
		fileName = fName;
		lowerCaseFileName = fileName.toLowerCase();
		fileName1 = fileName;
		// smFileName is the bare file name after the last slash, and it stays null for a path with
		// no slash. It is the key into the SmIniFile lists and changedSubjects.
		int i = fileName.lastIndexOf("/");
		if(i>-1){
		smFileName=fileName.substring(i+1);
		}

		File f = new File(fName);
		if (!f.exists()) {
			// If the file can be neither found nor created, the object is left unloaded, with
			// subjects and variables null.
			boolean creatSts = createFile();
			if (!creatSts) return;
		}
		loadFile(update);

		// This first check is unsynchronized. The seeding below runs only while
		// lastModifiedTimeSize is still empty, and it is checked again under syncS so only one
		// thread does it.
		if (amIManager  && !lastModifiedTimeSize.isEmpty()) return;
		if (amIManager) {
		synchronized (syncS) {
		if (!amIManager || !lastModifiedTimeSize.isEmpty()) return;
		   File folder = new File(EgInstallInfo.getInstallDir() + "/manager/config/");
		   if (!folder.exists()) {
			// With no manager config folder, this process is not a manager, and getLastModified
			// and getLastSize switch to their direct branch for good.
			amIManager = false;
		   } else {
		     File[] lines = folder.listFiles();			
		     if (lines == null || lines.length <= 0) {
			amIManager = false;
		     } else  {
		     	int size = lines.length;
		     	for(int ii =0; ii<size; ii++){
			 	if(lines[ii].isDirectory()) continue;
			 	String fNm = lines[ii].getAbsolutePath();
			 	// Only files whose absolute path contains manager and config but not tmp are
			 	// seeded, the same test getLastModified uses before adding a new entry.
			 	if (fNm.indexOf("tmp") >= 0 || fNm.indexOf("manager") <0 || fNm.indexOf("config")< 0) continue;
		     		fNm = IniFile.fileNameReplace(fNm,"\\","/");
		 		long[] l = new long[3];
		 		l[0] = lines[ii].lastModified();
		 		l[1] = lines[ii].length();
		 		l[2] = System.currentTimeMillis();
		     		synchronized (lastModifiedTimeSize) { lastModifiedTimeSize.put(fNm,l); }
			}
		     } 
		   }
		}
		}
		return;

	}


	/**
	 * Takes one read mark: an absent entry becomes 1, a positive count goes up by one, and -1 (a
	 * writer holds the file) refuses. Example: two readers leave 2, and markFileWrite then fails
	 * until both have called markFileUnread. A null name counts as success.
	 */
	private boolean markFileRead(String fName ) {
		if (fName == null) return true;
		fName = IniFile.fileNameReplace(fName,"\\","/");
		synchronized (syncString1) {
		Long L = (Long) fileInUse.get(fName);
		if (L == null) {
			fileInUse.put(fName,new Long(1L));
			return true;
		}
		long nm = L.longValue();
		if ( nm < 0) return false;
		nm = nm + 1;
		fileInUse.put(fName,new Long(nm));
		return true;
		}
	}

	/**
	 * Takes the single write mark, setting the entry to -1, only when no reader or writer holds
	 * the path (entry absent or 0). The caller must later call markFileUnwrite.
	 */
	public static boolean markFileWrite(String fName ) {
		if (fName == null) return true;
		fName = IniFile.fileNameReplace(fName,"\\","/");
		synchronized (syncString1) {
		Long L = (Long) fileInUse.get(fName);
		if (L == null || L.longValue() == 0) {
			if (logStackTrace) fileStack.put(fName, getStackTrace());
			fileInUse.put(fName,new Long(-1L));
			return true;
		}
		return false;
		}
	}

	/**
	 * Drops every mark on the path, readers' or writer's, without taking syncString1;
	 * synchronizeWrites calls it after its timeout.
	 */
	public static boolean markFileRemove(String fName ) {
		if (fName == null) return true;
		fName = IniFile.fileNameReplace(fName,"\\","/");
		fileInUse.remove(fName);
                // The monitors in bigSync are discarded only once no path is marked at all; later
                // loads then create fresh ones.
                if (fileInUse.isEmpty()) {
			synchronized(bigSync) {
                          bigSync.clear();
                        }
                }

		return true;
	}

	/**
	 * Releases one read mark. At zero, the entry is removed rather than stored as 0. A call on an
	 * absent entry, or while a writer holds -1, does nothing.
	 */
	private void markFileUnread(String fName ) {
	        if (fName == null) return;
		fName = IniFile.fileNameReplace(fName,"\\","/");
	        synchronized (syncString1) {
		Long L = (Long) fileInUse.get(fName);
		if (L == null) return;
		long nm = L.longValue();
		if (nm < 0) return;
		nm = nm - 1;
		if (nm == 0) {
			fileInUse.remove(fName);
               	        if (fileInUse.isEmpty()) {
				synchronized(bigSync) {
                               		bigSync.clear();
                         	}
			}

		} else
		fileInUse.put(fName,new Long(nm));
		}
	}

	/**
	 * Ends a write mark by removing the entry outright; called on a path held by readers, it would
	 * discard their counts as well.
	 */
	public static void markFileUnwrite(String fName ) {
		if (fName == null) return;
		fName = IniFile.fileNameReplace(fName,"\\","/");
		synchronized (syncString1) {
		if (logStackTrace)fileStack.remove(fName);
		fileInUse.remove(fName);
                if (fileInUse.isEmpty()) {
			synchronized(bigSync) {
                               bigSync.clear();
                         }
                }

		}
	}

	/**
	 * Set by loadFile or reloadFile for paths matching the scratch-name patterns. Such files skip
	 * the process cache and get a private monitor.
	 */
	private boolean isTmpFile = false;
		// ================================
	public boolean isFileLoaded() {
		// Reports whether the process cache holds a parse for this path, not whether this object
		// holds data.
		ConcurrentHashMap cm = null;
		cm = (ConcurrentHashMap) allVars.get(fileName);
		if (cm == null) return false;
		return true;
	}

	/**
	 * Makes up to 11 attempts, pausing 250 ms after each failed one, so a file that keeps failing
	 * costs about 2.75 s; returns the last result.
	 */
	public boolean reloadFile(boolean isUpdate) {
		int i = 0;
		boolean b = false;
		while (true) {
		 b = reloadFile(isUpdate,true);
		if (b) break;
		try { Thread.sleep(250);} catch (Exception e) {}
		i++;
		if (i > 10) break;
		}
		return b;
	}

	/**
	 * Same retry policy as reloadFile, applied to the marked, cache-aware load.
	 */
	public boolean loadFile(boolean isUpdate) {
		int i = 0;
		boolean b = false;
		while (true) {
		 b = loadFile(isUpdate,true);
		if (b) break;
		try { Thread.sleep(250);} catch (Exception e) {}
		i++;
		if (i > 10) break;
		}
		return b;
	}

	// =================================
	private boolean loadFile(boolean isUpdate,boolean checkCache) {
	    boolean ret = true;
 	    // Any of these fragments marks the file as temporary. The flag is never set back to false,
 	    // so it sticks for the life of the object.
 	    if (fileName.indexOf("eg_disc1_") >= 0 || fileName.indexOf("EgDisc_") >= 0 || fileName.indexOf("EgDisc1_") >= 0|| fileName.indexOf("Eg_") >= 0 || fileName.indexOf("/tmp")>= 0 || fileName.indexOf("/lib")>= 0 ||fileName.indexOf("/agent/")>= 0 || fileName.indexOf("/logs")>= 0 ||fileName.indexOf("eg_mgr1_") >= 0) isTmpFile = true;
	    if (isTmpFile) {
		lines = new Vector();
		subjects = new Vector();
		variables = new ConcurrentHashMap();
	    }
		BufferedReader reader = null;
		boolean rdFile = true;
		boolean filLocked = false;
		if (rdFile) {	
		//synchronize the read

		long lastTime = System.currentTimeMillis();
		int logCount = 0;
		boolean fst = true;
		// Waits for a read mark, polling every 300 ms. With logStackTrace on, the writer's stack
		// is printed once past 30 s and once past 60 s. Past maxSleep (5 minutes) the loop gives
		// up, and the file is read without a mark.
		while(true){
		    try {
			if (markFileRead(fileName)) {
			   filLocked= true;
			   break;
			}
		    } catch (Exception e) { 
			// An exception here returns true without loading anything, so the caller's retry loop
			// sees success.
			System.out.println("Exception in ini ... "+e.toString()); 
			return true;
		    }
		    long now = System.currentTimeMillis();
		    long diff = now - lastTime;
		    if (logStackTrace) { 
		    if (diff > (30 * 1000) && logCount == 0) {
			System.out.println("------------------------- In IniFile Sleeping for > 30 secs for "+ fileName+ " stack is " + (String) fileStack.get(fileName));
			logCount++;
		    }
		    if (diff > (60 * 1000) && logCount == 1) {
			System.out.println("------------------------- In IniFile Sleeping for > 60 secs for "+ fileName+ " stack is " + (String) fileStack.get(fileName));
			logCount++;
		    }
		    }
		    if (diff > maxSleep){
			System.out.println("Getting out of inifile read because of timeout ....");
			break;
		    }
		    try{
			// the first wait is not logged
			if (fst) { 
			  fst = false; 
		        } else if (logStackTrace) {
			  String stack = (String) fileStack.get(fileName);
		          System.out.println("Sleeping in read .... "+fileName+" "+fileInUse + " from > "+  stack);
			} else {
		          System.out.println("Sleeping in read ...."+fileName+" "+fileInUse + " > "+getStackTrace());
			}
		      Thread.sleep(300);
		    } catch(InterruptedException e){}
		}
		try{
			boolean b = false;
			// Fast path: a current cache entry is adopted without taking the per-file monitor.
			if (!isUpdate) b = loadFromCache(fileName,false);
			if (!isUpdate && b) { 
				markFileUnread(fileName);
			   	filLocked=false;
			} else {
			Object sync = null;
			// Temp files get a fresh monitor each time, so their loads are not serialized against
			// each other.
			if (isTmpFile) sync = new String("syncS1");
			else {
			   // Double-checked creation hands every loader of this path the same monitor until
			   // bigSync is next cleared.
			   sync = (Object) bigSync.get(fileName);
			   if (sync == null) {
				synchronized(bigSync) {
					sync = (Object) bigSync.get(fileName);
					if (sync == null) {
					  sync = new String(fileName); 
					  bigSync.put(fileName,sync);
					}
				}
			   }
			}
			synchronized (sync) {
			  // Checked again inside the monitor, because another thread may have filled the cache
			  // while this one waited; this saves a second read.
			  if (!isUpdate) b = loadFromCache(fileName,false);
			  if (!b) { 
				  try{
				   if (!isTmpFile)  {
					// Time and size are recorded before reading, so loadAndParse caches the result
					// only if the file still matches these values afterwards.
					long[] l = new long[2];
					l[0] =  IniFile.getLastModified(fileName);
					l[1] =  IniFile.getLastSize(fileName);
					fileTimeLength.put(fileName,l);
				   }
				    // The strict UTF-8 decoder throws MalformedInputException on bad bytes instead
				    // of substituting them, which sends control to the default-charset read below.
				    reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName ), StandardCharsets.UTF_8.newDecoder()));
				    String st = "";
				    st = reader.readLine();
				    lines= new Vector();
				    subjects = new Vector();
				    variables = new ConcurrentHashMap();
				    if(st != null){
				    char[] spar = st.toCharArray();
				    //handle utf-8 file with BOM
				    if(spar.length != 0){
					if(spar[0] == (char)65279){					
					    st = st.substring(1);
					}	
					lines.addElement(st);
				    }
				    }
				    while(true){
				    	st = reader.readLine();
				    	if(st == null){
						reader.close();
						reader = null;
						break;
				    	}
				    	// Trimming means indentation and trailing spaces never reach the parser.
				    	st = st.trim();
				    	lines.addElement(st);
				    }
			          }catch(MalformedInputException e){
				  if (reader != null) { try {reader.close();} catch (Exception e1){}}
					reader = null;
				try{
				 if (!isTmpFile)  {
					long[] l = new long[2];
					l[0] =  IniFile.getLastModified(fileName);
					l[1] =  IniFile.getLastSize(fileName);
					fileTimeLength.put(fileName,l);
				 }
				    // When the file is not valid UTF-8 it is read again with the platform default
				    // charset. lines, subjects and variables are all rebuilt here.
				    subjects = new Vector();
				    variables = new ConcurrentHashMap();
				    reader =	new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(fileName) )), 1024);

				    String st = "";
				    lines= new Vector();
				    while(true){
				    	st = reader.readLine();
				    	if(st == null){
						reader.close();
						reader = null;
						break;
				    	}
				    	st = st.trim();
				    	lines.addElement(st);
				    }
			    }catch (Exception e1) {
			   	// A failed fallback read marks this object as errored, which blocks saveFile. It
			   	// also drops the recorded time and size, so nothing from this read is cached.
			   	ret = false;
				errorOccurred = true;
				fileTimeLength.remove(fileName);
				e1.printStackTrace();
				if (reader != null) { try {reader.close();} catch (Exception e2){}}
				reader = null;
			    }

			    }catch (Exception e) {
			   	ret = false;
				errorOccurred = true;
				e.printStackTrace();
				if (reader != null) { try {reader.close();} catch (Exception e1){}}
				reader = null;
				fileTimeLength.remove(fileName);
			    }

				// After a read failure, parsing is skipped.
				if (ret) loadAndParse(isTmpFile);

				markFileUnread(fileName);
			   	filLocked=false;
			   }
		   	}
			}
		}catch(Exception e){
			ret = false;
			System.out.println("Exception 2 "+e.toString());
			e.printStackTrace();
			if(filLocked){
				markFileUnread(fileName);
			   	filLocked=false;
			}
		}
		}
		// Releases the read mark if an exception path left it held.
		if (filLocked) {
		   markFileUnread(fileName);
		   filLocked = false;
		}
		if (!keepLines) lines.clear();
		return ret;
	}
	/**
	 * Reads and parses the file like loadFile, but takes no read mark, no per-file monitor and no
	 * cache shortcut. saveFile calls it while it still holds the write mark, when markFileRead
	 * would refuse. The result is cached only if loadAndParse finds the recorded time and size
	 * still current.
	 */
	private boolean reloadFile(boolean isUpdate,boolean checkCache) {
    	    boolean ret = true;
 	    if (fileName.indexOf("eg_disc1_") >= 0 || fileName.indexOf("EgDisc_") >= 0 || fileName.indexOf("EgDisc1_") >= 0|| fileName.indexOf("Eg_") >= 0 || fileName.indexOf("/tmp")>= 0 || fileName.indexOf("/lib")>= 0 ||fileName.indexOf("/agent/")>= 0 || fileName.indexOf("/logs")>= 0 ||fileName.indexOf("eg_mgr1_") >= 0) isTmpFile = true;

	    if (isTmpFile) {
		lines = new Vector();
		subjects = new Vector();
		variables = new ConcurrentHashMap();
	    }
		BufferedReader reader = null;
		boolean rdFile = true;
		try{
			if (rdFile) {
				  try{
			   	  	 if (!isTmpFile)  {
					long[] l = new long[2];
					l[0] =  IniFile.getLastModified(fileName);
					l[1] =  IniFile.getLastSize(fileName);
					fileTimeLength.put(fileName,l);
					}
				    reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName ), StandardCharsets.UTF_8.newDecoder()));
				    String st = "";
				    st = reader.readLine();
				    lines= new Vector();
				    subjects = new Vector();
				    variables = new ConcurrentHashMap();
				    if(st != null){
				    char[] spar = st.toCharArray();
				    //handle utf-8 file with BOM
				    if(spar.length != 0){
					if(spar[0] == (char)65279){					
					    st = st.substring(1);
					}	
					lines.addElement(st);
				    }
				    }
				    while(true){
				    	st = reader.readLine();
				    	if(st == null){
						reader.close();
						reader = null;
						break;
				    	}
				    	st = st.trim();
				    	lines.addElement(st);
				    }
			          }catch(MalformedInputException e){
				  if (reader != null) { try {reader.close();} catch (Exception e1){}}
				try{
				 if (!isTmpFile)  {
					long[] l = new long[2];
					l[0] =  IniFile.getLastModified(fileName);
					l[1] =  IniFile.getLastSize(fileName);
					fileTimeLength.put(fileName,l);
				 }
				    subjects = new Vector();
				    variables = new ConcurrentHashMap();
				    reader =	new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(fileName) )), 1024);

				    String st = "";
				    lines= new Vector();
				    while(true){
				    	st = reader.readLine();
				    	if(st == null){
						reader.close();
						reader = null;
						break;
				    	}
				    	st = st.trim();
				    	lines.addElement(st);
				    }
			    }catch (Exception e1) {
			   	ret = false;
				errorOccurred = true;
				fileTimeLength.remove(fileName);
				e1.printStackTrace();
				if (reader != null) { try {reader.close();} catch (Exception e2){}}
			    }

			    }catch (Exception e) {
			   	ret = false;
				errorOccurred = true;
				e.printStackTrace();
				if (reader != null) { try {reader.close();} catch (Exception e1){}}
				fileTimeLength.remove(fileName);
			    }

				if (ret) loadAndParse(isTmpFile);
			}
		}catch(Exception e){
			ret = false;
			System.out.println("Exception 2 "+e.toString());
			e.printStackTrace();
		}

		if (!keepLines) lines.clear();
		return ret;
	}
	// ======================================================
	public void loadFile(InputStream stream) {
		// Parses text from a stream decoded as UTF-8, with malformed bytes replaced rather than
		// rejected, and closes the stream through the reader. A read failure is only logged, and
		// whatever lines arrived are still parsed. The byte-order mark is not stripped here.
		// Parsing uses the current isTmpFile, so the result may be cached under fileName if the
		// recorded time and size for that path are current.
		lines= new Vector();
		subjects = new Vector();
		variables = new ConcurrentHashMap();
		try{
		    BufferedReader reader = null;
		    reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(stream), "UTF-8" ));
		    for(;;){
		    		String st = "";
		    		st = reader.readLine();
		    		if(st == null)
					break;
		    		lines.addElement(st.trim());
		    }	
			reader.close();
		}catch(IOException e){
			System.out.println("IniFile load failed: "+e.getMessage());
			e.printStackTrace();
		}
		loadAndParse(isTmpFile);
	}
												
	/**
	 * Monitor shared by all saves when isManager is set.
	 */
	public static String canSave = new String("Sync");
	public static String newSync = new String("chasewss");

	/**
	 * Path to its mark: a positive reader count, or -1 for a writer; entries that reach zero are
	 * removed. Updated under syncString1, except by markFileRemove.
	 */
	public static ConcurrentHashMap fileInUse = new ConcurrentHashMap();

	/**
	 * Read only by non-primary cluster managers in saveFile.
	 */
	private boolean updateOtherManagers = true;
	/**
	 * Change records for other managers, appended by edits when clustering is supported, in the
	 * forms "1~subject~name~value", "2~subject~name" and "3~subject".
	 */
	private Vector savedValuesForOtherManagers = new Vector();
	/**
	 * Set by any edit. saveFile writes only when it is true, and clears it only after a successful
	 * copy.
	 */
	private boolean anyUpdate = false;
	/**
	 * Guards updates to fileInUse.
	 */
	private static String syncString1 = new String("IniFile1");
	/**
	 * Guards the process caches allSubs, allVars and fileTimeLength, and the creation of the temp
	 * folder in saveFile.
	 */
	private static String syncString2 = new String("IniFile2");
	/**
	 * Per-object lock for subjects and variables. Each object has its own, so two objects on the
	 * same path do not exclude each other.
	 */
	private String mysyncString2 = new String("IniFile2");
	private static String syncString3 = new String("IniFile3");
   
	// ===========================================
	protected boolean createFile(){
		//reutrns true if successful
	synchronized (mysyncString2) {
		// Creates fileName, or truncates it to zero length. On failure it sets errorOccurred, so
		// this object will never save.
		DataOutputStream dos = null;
		try{
			dos = new DataOutputStream(new FileOutputStream(fileName));
			dos.close();
			dos = null;
		} catch(Exception e){
			errorOccurred = true;
			e.printStackTrace();
			if(dos != null){
				try{
					dos.close();
				} catch(Exception e1){}
			}
			return false;
		}
		return true;
	}
	}
	// ============================================
	public void loadAndParse(){
		loadAndParse(false);
	}
	/**
	 * Turns lines into subjects and variables. A line starting with '[' opens a subject, and any
	 * other line with '=' that does not start with ';' adds a pair split at the first '='.
	 * Example: "[db]" followed by "host=a=b" gives subject db with host mapped to "a=b". Pairs are
	 * merged through addValue, so a repeated subject adds to one map, and a repeated name keeps
	 * the later value.
	 */
	public void loadAndParse(boolean isInCache){
			int len = lines.size();
			int indx;
			String currentSubject = null;
			String line;
			Vector currvarnme = new Vector();
			Vector currvarval = new Vector();
			for(int ii= 0; ii<len; ii++){
				line = (String)lines.elementAt(ii);
				if(isaSubject(line)){
					// Pairs read before the first subject are not dropped: the lists are reset
					// only after a flush, so such pairs are stored under the first subject.
					if(currentSubject != null){
						addValue(currentSubject,currvarnme,currvarval);
						currvarnme = new Vector();
						currvarval = new Vector();
					}
					// The first and last characters are dropped whatever they are, so "[db" yields
					// "d". "[]" yields an empty name, which addValue rejects, and the pairs under
					// it are lost.
					currentSubject = line.substring(1,line.length() - 1);
				} else if ( (indx = isanAssignment(line,true)) >= 0) {
					   String sss = line.substring(0,indx);
					   String v = line.substring(indx+1);
					currvarnme.add(sss);
					currvarval.add(v);
				}
			}
			if(currentSubject != null){
				addValue(currentSubject,currvarnme,currvarval);
			}
			
		// A copy is published to the process cache only when the recorded time and size still
		// match the file; copies keep later edits on this object out of the cache.
		if (!isInCache) { 
			synchronized (syncString2) {
				if(isCacheCurrent(fileName)) {
				  allSubs.put(fileName,subjects.clone());
				  allVars.put(fileName,cloneHashHash(variables));
				}
			}
		}
	}
	// ===========================================
	protected boolean addAssignment(String subject, String Line, int indx){
		return addAssignment(subject,Line,indx,true);
	}
	// ===========================================
	protected boolean addAssignment(String subject, String Line, int indx, boolean shouldCount){
		// indx is the position of the '=' in Line. The part before it is the name and the part
		// after it is the value, and addValue trims both.
		if(indx<0)
			return false;
		anyUpdate = true;
		return addValue(subject,Line.substring(0,indx),Line.substring(indx+1),shouldCount);
	}
	// ===========================================
	protected boolean addAssignment(String subject, String Line){
		// Splits at the first '=' and, unlike loadAndParse, does not skip ';' comment lines.
		int indx = Line.indexOf('=');
		if(indx<0)
			return false;
		anyUpdate = true;
		return addValue(subject,Line.substring(0,indx),Line.substring(indx+1),true);
	}
	// ===========================================
	public boolean setAllValues(ConcurrentHashMap vnlist,ConcurrentHashMap vvlist,boolean deleteFirst){
		// vnlist and vvlist map each subject to parallel name and value lists. The loop stops at
		// the first subject whose setValues fails, leaving earlier subjects changed. Null maps
		// count as success.
		if(vnlist == null || vvlist == null)
			return true;
		synchronized (mysyncString2) {
		Enumeration enumr = vnlist.keys();
		while(enumr.hasMoreElements()){
			String nxsubject = (String)enumr.nextElement();
			if(!setValues(nxsubject, (Vector)vnlist.get(nxsubject), (Vector)vvlist.get(nxsubject),deleteFirst))
				return false;
		}
		}
		return true;
	}
	// ===========================================
	public boolean addSubject(String subject, Vector valNames,Vector valValues){
		// Replaces the subject's whole map with the given pairs in list order. Unlike setValues,
		// names and values are not trimmed, and existing pairs are dropped. valValues needs at
		// least as many entries as valNames.
		if(valNames == null || valValues == null)
			return false;
		synchronized (mysyncString2) {
		if(!subjects.contains(subject)){
			subjects.addElement(subject);
		}
		int len = valNames.size();
		LinkedHashMap currHash = new LinkedHashMap(len);
		String strvarnme = null;
		String strvarval = null;
		for(int ii = 0; ii < len; ii++){
			strvarnme = (String)valNames.get(ii);
			strvarval = (String)valValues.get(ii);
			currHash.put(strvarnme,strvarval);
			// Each pair is logged for other managers. Unlike setValue, a '~' inside a value is not
			// rewritten here.
			if(EgInstallInfo.isClusterSupported){
					savedValuesForOtherManagers.addElement("1~"+subject+"~"+strvarnme+"~"+strvarval);
			}
			//------------SM---Issue---------//
			if(EgInstallInfo.isSMSupported && EgInstallInfo.isSMConfigured){
				if(lowerCaseFileName.indexOf("zenrero/tmp/") < 0)
				if(changedSubjects != null){
					ArrayList al = (ArrayList)changedSubjects.get(smFileName);
					if(al != null){
						if(!al.contains(subject)){
							al.add(subject);
							synchronized (smIniSync) {
								changedSubjects.put(smFileName,al);
							}
						}
					}else{
						al = new ArrayList();
						al.add(subject);
						synchronized (smIniSync) {
							changedSubjects.put(smFileName,al);
						}
					}
				}
			}
		}
		variables.put(subject,currHash);
		anyUpdate = true;

		}

		return true;
	}
	// ===========================================
	public boolean setValues(String subject, Vector valNames,Vector valValues,boolean deleteFirst){
		synchronized (mysyncString2) {
		try{
			// With deleteFirst, the subject is removed and rebuilt; otherwise the pairs merge into
			// its map, and a repeated name replaces the earlier value. Names and values are
			// trimmed. Any exception, such as valValues being shorter than valNames, returns
			// false, with the pairs before it already applied.
			if(deleteFirst){
				deleteSubject(subject);
			}
			if(!variables.containsKey(subject)&&!subjects.contains(subject))
				subjects.addElement(subject);
			int len = valNames.size();
			LinkedHashMap currHash = (LinkedHashMap)variables.get(subject);
			if(currHash == null){
				currHash = new LinkedHashMap(len);
				variables.put(subject,currHash);
			}
			String strvarnme = null;
			String strvarval = null;
		   for(int ii = 0; ii < len; ii++){
			strvarnme = (String)valNames.get(ii);
			if(strvarnme != null)
			strvarnme = strvarnme.trim();
			strvarval = (String)valValues.get(ii);
			if(strvarval != null)
			strvarval = strvarval.trim();
			currHash.put(strvarnme,strvarval);
			if(EgInstallInfo.isClusterSupported){
					savedValuesForOtherManagers.addElement("1~"+subject+"~"+strvarnme+"~"+strvarval);
			}
		   }
		//------------SM---Issue---------//
		if(EgInstallInfo.isSMSupported && EgInstallInfo.isSMConfigured){
			if(lowerCaseFileName.indexOf("zenrero/tmp/") < 0)
			if(changedSubjects != null){
				ArrayList al = (ArrayList)changedSubjects.get(smFileName);
				if(al != null){
					if(!al.contains(subject)){
						al.add(subject);
						synchronized (smIniSync) {
							changedSubjects.put(smFileName,al);
						}
					}
				}else{
					al = new ArrayList();
					al.add(subject);
					synchronized (smIniSync) {
						changedSubjects.put(smFileName,al);
					}
				}
			}
		}
		anyUpdate = true;
		   
		}catch(Exception e){
			return false;
		}

		return true;
		}
	}
	// ===========================================
	public boolean setValue(String subject, String valName,String valValue){
		// Trims the name and value and stores one pair, returning false when the subject or the
		// trimmed name is empty. In the cluster record, a '~' in the value is written as |til| so
		// that it is not read as a field separator.
		if(valName != null)
		valName = valName.trim();
		if(valValue != null)
		valValue = valValue.trim();
		synchronized (mysyncString2) {
		try{
			boolean ret = addValue(subject,valName,valValue,true);
			anyUpdate = true;
			if(EgInstallInfo.isClusterSupported){
				String stringVal = replace(valValue,"~","|til|");
				savedValuesForOtherManagers.addElement("1~"+subject+"~"+valName+"~"+stringVal);
			}
			//------------SM---Issue---------//
			if(EgInstallInfo.isSMSupported && EgInstallInfo.isSMConfigured){
				if(lowerCaseFileName.indexOf("zenrero/tmp/") < 0)
				if(changedSubjects != null){
					ArrayList al = (ArrayList)changedSubjects.get(smFileName);
					if(al != null){
						if(!al.contains(subject)){
							al.add(subject);
							synchronized (smIniSync) {
								changedSubjects.put(smFileName,al);
							}
						}
					}else{
						al = new ArrayList();
						al.add(subject);
						synchronized (smIniSync) {
							changedSubjects.put(smFileName,al);
						}
					}
				}
			}
			return ret;
		}catch(Exception e){
			errorOccurred = true;
			e.printStackTrace();
			return false;
		}
		}
	}
	// ===========================================
	protected boolean addValue(String subject, Vector valName,Vector valValue){
		// Merges parallel name and value lists into the subject's map, trimming both, and rejects
		// a null or empty subject. The subject is added to subjects if missing, even when valName
		// is null.
		if(subject == null || subject.length() == 0)
			return false;
		synchronized (mysyncString2) {
			LinkedHashMap tempHash = (LinkedHashMap)variables.get(subject);
			if(tempHash == null){
				int len = 0;
				if(valName != null){
				len = valName.size();
				}
				if(len == 0){
					tempHash = new LinkedHashMap();
				}else{
					tempHash = new LinkedHashMap(len);
				}
				variables.put(subject,tempHash);
			}
			if(!subjects.contains(subject))
				subjects.addElement(subject);
			if(valName != null){
				int len = valName.size();
				for(int ii= 0; ii < len; ii++){
					String vrName = (String)valName.get(ii);
					if(vrName != null)
					vrName = vrName.trim();
					String vrval = (String)valValue.get(ii);
					if(vrval != null)
					vrval = vrval.trim();
		
					tempHash.put(vrName,vrval);
				}
			}
		}
		return true;
	}

	// ===========================================
	protected boolean addValue(String subject, String valName,String valValue,boolean shouldCount){
		// Rejects an empty subject, or a name that is empty after trimming; a null value is stored
		// as null.
		if(subject == null || subject.length() == 0)
			return false;
		if(valName != null)
		valName = valName.trim();
		if(valName == null || valName.length()==0)
			return false;
		if(valValue != null)
		valValue = valValue.trim();
		synchronized (mysyncString2) {
			anyUpdate = true;
			if(!variables.containsKey(subject)&&!subjects.contains(subject)){
				subjects.addElement(subject);
				variables.put(subject,new LinkedHashMap());
				// When shouldCount is false, a newly added subject is also pushed into the cached
				// subject list, provided the cache is still current, so later cache loads see it.
				if (!shouldCount) {
				   synchronized (syncString2) {
					if(isCacheCurrent(fileName)) {
						allSubs.put(fileName,subjects.clone());
					}
				   }	
				}
			}
			LinkedHashMap tempHash = (LinkedHashMap)variables.get(subject);
			if(tempHash == null){
				tempHash = new LinkedHashMap();
				variables.put(subject,tempHash);
			}
			tempHash.put(valName,valValue);
		}
		return true;
	}
	// ===========================================
	protected boolean isaSubject(String arg){

		// An empty or null line throws inside the try and counts as not a subject.
		try{
			if(arg.charAt(0) == '[')
				return true;
			else
				return false;
		}catch(Exception e){
			return false;

		}
	}
	// ===========================================
	protected void addSubjectLine(String arg){
	
		if(subjects.indexOf(arg) < 0){
			synchronized (mysyncString2) {
				subjects.add(arg);
			}
		}
		anyUpdate = true;
	}
	// ===========================================
	protected boolean isanAssignment(String arg){
		// True when the line contains '=' and does not start with ';'.
		if(arg == null)
			return false;
		try{
			if(arg.indexOf('=') < 0)
				return false;
			try{
				if(arg.charAt(0) == ';')
					return false;
				return true;
			}catch(Exception e){}
		}catch(Exception e){
			return false;
		}
		return false;
	}

	protected int isanAssignment(String arg,boolean test){
		// Returns the position of the first '=', or -1 for no '=', a ';' comment line, a null
		// line, or test false.
		if (!test) return -1;
		try{
			if(arg == null)
				return -1;
			int index = -1;
			index = arg.indexOf('=');
			if(index < 0)
				return index;
			try{
				if(arg.charAt(0) == ';')
					return -1;
				return index;
			}catch(Exception e){}
		}catch(Exception e){
			return -1;
		}
		return -1;
	}
	/**
	 * Any value other than "no" stops the getters from redirecting to SmIniFile.
	 */
	private String fromSmIni="no";
	/**
	 * Scratch flag set by each redirecting getter. It is false when SmIniFile.subjectsInAllMgrs
	 * lists this file but not the requested subject.
	 */
	private boolean includeAllMgrsInis;
	public static String smIniSync = new String("smIniSync");
	/**
	 * File short name to the subjects changed since the last save; saveFile drains it into
	 * changedSubjects_copy.
	 */
	public static ConcurrentHashMap changedSubjects = new ConcurrentHashMap();
	/**
	 * Changed-subject lists accumulated across saves.
	 */
	public static ConcurrentHashMap changedSubjects_copy = new ConcurrentHashMap();
	/**
	 * Short names of the files in which a pair or a subject was deleted.
	 */
	public static Vector subjectDeletedList = new Vector();
	// ===========================================
	public Vector getLines(){
		// In super-manager mode, for files named in SmIniFile.specificIniList and not themselves
		// built for SmIniFile, the text comes from SmIniFile; a null answer falls back to this
		// object's model.
		if (EgInstallInfo.isSuperManager && SmIniFile.specificIniList.contains(smFileName) && fromSmIni.equals("no")) {
			Vector vector1 = new SmIniFile(smFileName).getLines();
			if(vector1 != null)
				return vector1;
                }
		// Rebuilds the file text from the model, with each entry ending in the platform line
		// separator. Unlike saveFile, no blank line separates sections.
		int len = subjects.size();
		String thesubj;
		Vector toret = new Vector();
		String varValue;
		for(int ii= 0; ii < len; ii++){
			thesubj = (String)subjects.get(ii);
			StringBuilder builder = new StringBuilder("[");
			builder.append(thesubj.trim());
			builder.append("]");
			builder.append(sep);
			toret.add(builder.toString());
			LinkedHashMap tempMap = (LinkedHashMap) variables.get(thesubj);
			if(tempMap == null) continue;
			
				Iterator<String> it = tempMap.keySet().iterator();
				while(it.hasNext()){
					String str = (String)it.next();
					varValue = (String)tempMap.get(str);
					StringBuilder builder1 = new StringBuilder(str);
					builder1.append("=");
					builder1.append(varValue);
					builder1.append(sep);
					toret.add(builder1.toString());
				}
		}
		return toret;
	}
	// ===========================================
	public Vector getVariables(String arg, boolean flag){
		// Redirects to SmIniFile unless that class lists subjects for this file and arg is not
		// among them; a null answer falls back to the local map. Locally, returns the names in
		// insertion order, or null when the subject is missing.
		if (EgInstallInfo.isSuperManager && SmIniFile.specificIniList.contains(smFileName) && fromSmIni.equals("no")) {
			Vector vector1 = null;
			includeAllMgrsInis = true;
                        if((SmIniFile.subjectsInAllMgrs.containsKey(smFileName) && (!((ArrayList)SmIniFile.subjectsInAllMgrs.get(smFileName)).contains(arg))))
				includeAllMgrsInis = false;
			if(includeAllMgrsInis == true) {
				vector1 = new SmIniFile(smFileName).getVariables(arg, flag);
				if(vector1 != null)
					return vector1;
			}
		}
		try{
			LinkedHashMap tempHash = (LinkedHashMap)variables.get(arg);
			if(tempHash == null)
				return null;
			Vector rvec = new Vector();
			Iterator<String> it = tempHash.keySet().iterator();
			while(it.hasNext()){
				String str = (String)it.next();
				rvec.add(str);
			}
			return rvec;
		}catch(Exception e){
			e.printStackTrace();
			errorOccurred = true;

		}
		return null;
	}

	// ===========================================
	public String[] getVariables(String arg){
		// Same redirection as the Vector form. Locally, an unknown subject gives an empty array,
		// while an exception gives null.
		if (EgInstallInfo.isSuperManager && SmIniFile.specificIniList.contains(smFileName) && fromSmIni.equals("no")) {
			String[] ss1 = null;
			includeAllMgrsInis = true;
			if(SmIniFile.subjectsInAllMgrs.containsKey(smFileName) && (!((ArrayList)SmIniFile.subjectsInAllMgrs.get(smFileName)).contains(arg)))
				includeAllMgrsInis = false;
			if(includeAllMgrsInis == true) {
				ss1 = new SmIniFile(smFileName).getVariables(arg);
				if(ss1 != null)
					return ss1;
			}
		}
		try{
			LinkedHashMap tempHash = (LinkedHashMap)variables.get(arg);
			if(tempHash == null)
				return new String[0];
			String[] retVar = new String[tempHash.size()];
			int ii = 0;
			Iterator<String> it = tempHash.keySet().iterator();
			while(it.hasNext()){
				String str = (String)it.next();
				retVar[ii++] = str;
			}
			return retVar;
		}catch(Exception e){
			errorOccurred = true;
		}
		return null;
	}
	// ===========================================
	public String[] getSubjects(){
		if (EgInstallInfo.isSuperManager && SmIniFile.specificIniList.contains(smFileName) && fromSmIni.equals("no")) {
			String[] subjects1 = new SmIniFile(smFileName).getSubjects();
			if(subjects1 != null)
				return subjects1;
		}
		try{
			// Returns a new array, so callers can change it without affecting subjects.
			String[] retVal = new String[subjects.size()];
			subjects.copyInto(retVal);
			return retVal;
		}catch(Exception e){
			errorOccurred = true;
			e.printStackTrace();
		}
		return null;
	}
	// ===========================================
	public Vector getAllValues(String arg){
		return getAllValues(arg,false);
	}
	// ===========================================
	public Vector getAllValues(String arg,boolean flag){
		if (EgInstallInfo.isSuperManager && SmIniFile.specificIniList.contains(smFileName) && fromSmIni.equals("no")) {
			Vector vector1 = null;
			includeAllMgrsInis = true;
			if(SmIniFile.subjectsInAllMgrs.containsKey(smFileName) && (!((ArrayList)SmIniFile.subjectsInAllMgrs.get(smFileName)).contains(arg)))
				includeAllMgrsInis = false;
			if(includeAllMgrsInis == true) {
				vector1 = new SmIniFile(smFileName).getAllValues(arg,flag);
				if(vector1 != null)
					return vector1;
			}
		}
		// Values come in the order their names were first inserted; an unknown subject gives an
		// empty Vector.
		LinkedHashMap tempHash = (LinkedHashMap) variables.get(arg);
		Vector retVec = new Vector();
		if(tempHash == null)
			return retVec;
		Iterator<String> it = tempHash.keySet().iterator();
		while(it.hasNext()){
			retVec.add((String)tempHash.get(it.next()));
		}
		return retVec;
	}
	// ===========================================
	public String getValue(String subject, String valName,boolean shouldCount){
		// shouldCount is ignored.
		return getValue(subject,valName);
	}
	// ===========================================
	public String getValue(String subject, String valName){
		if (EgInstallInfo.isSuperManager && SmIniFile.specificIniList.contains(smFileName) && fromSmIni.equals("no")) {
			String str1 = null;
			includeAllMgrsInis = true;
			if(SmIniFile.subjectsInAllMgrs.containsKey(smFileName) && (!((ArrayList)SmIniFile.subjectsInAllMgrs.get(smFileName)).contains(subject)))
				includeAllMgrsInis = false;
			if(includeAllMgrsInis == true) {
				str1 = new SmIniFile(smFileName).getValue(subject, valName);
				if(str1 != null)
					return str1;
			}
		}
		try{
			// A missing subject, a missing name and a stored null all come back as "".
			LinkedHashMap currVar = (LinkedHashMap)variables.get(subject);
			if(currVar == null)
				return "";
			Object retVal = currVar.get(valName);
			if(retVal == null){
				return "";
			}
			return (String)retVal;
		}catch(Exception e){
			e.printStackTrace();
			errorOccurred = true;
			return "";
		}
	}
	// ===========================================
	public void deleteValues(String subject, Vector keys){
		// Removes the named keys from a subject. An empty key list, or a subject not in subjects,
		// leaves the model unchanged. If the map ends up empty, the whole subject is deleted,
		// which logs a "3~" record before the "2~" records for each key.
		if(keys == null || keys.isEmpty())
			return;
		synchronized (mysyncString2) {
			int len = keys.size();
			anyUpdate = true;
			int index = subjects.indexOf(subject);
			if(index <  0)
				return;
			LinkedHashMap tempMap = (LinkedHashMap) variables.get(subject);
			if(tempMap != null){
				for(int ii = 0; ii < len; ii++){
					tempMap.remove((String)keys.get(ii));
				}
				if(tempMap.isEmpty()){
					deleteSubject(subject);
				}
				// Changes to Newtarget_Update_EgThresholdManager are never logged for other
				// managers.
				if(EgInstallInfo.isClusterSupported && !subject.equalsIgnoreCase("Newtarget_Update_EgThresholdManager")){

					for(int jj= 0; jj < len; jj++){
						savedValuesForOtherManagers.addElement("2~"+subject+"~"+(String)keys.get(jj));
					}
				}
				if(EgInstallInfo.isSMSupported && EgInstallInfo.isSMConfigured){
					if(lowerCaseFileName.indexOf("zenrero/tmp/") < 0)
					if(!subjectDeletedList.contains(smFileName)){
							subjectDeletedList.add(smFileName);
					}
				}
			}
			return;
		}
	}
	// ===========================================
	public void deleteValue(String subject, String key){
		// Removing the last key also deletes the subject. The "2~" record is logged even when the
		// key was absent, and anyUpdate is set even for an unknown subject.
		synchronized (mysyncString2) {
			anyUpdate = true;
			try{
				int index = subjects.indexOf(subject);
				if(index < 0)
					return;
				LinkedHashMap tempMap = (LinkedHashMap) variables.get(subject);
				if(tempMap != null){
					tempMap.remove(key);
					if(tempMap.isEmpty()){
						deleteSubject(subject);
					}
				}
				if(EgInstallInfo.isClusterSupported && !subject.equalsIgnoreCase("Newtarget_Update_EgThresholdManager")){

					savedValuesForOtherManagers.addElement("2~"+subject+"~"+key);
				}
				if(EgInstallInfo.isSMSupported && EgInstallInfo.isSMConfigured){
					if(lowerCaseFileName.indexOf("zenrero/tmp/") < 0)
					if(!subjectDeletedList.contains(smFileName)){
							subjectDeletedList.add(smFileName);
					}
				}
			}catch(Exception e){
				errorOccurred = true;
				e.printStackTrace();
			}
		}
	}
	// ===========================================
	public void deleteSubject(String subject){
		// Removes the subject from both containers; an unknown subject only sets anyUpdate.
		synchronized (mysyncString2) {
			anyUpdate = true;
			try{
				int index = subjects.indexOf(subject);
				if(index < 0)
					return;
				variables.remove(subject);
				subjects.removeElementAt(index);
				if(EgInstallInfo.isClusterSupported && !subject.equalsIgnoreCase("Newtarget_Update_EgThresholdManager")){
					savedValuesForOtherManagers.addElement("3~"+subject);
				}
				if(EgInstallInfo.isSMSupported && EgInstallInfo.isSMConfigured){
					if(lowerCaseFileName.indexOf("zenrero/tmp/") < 0)
					if(subjectDeletedList != null && !subjectDeletedList.contains(smFileName)){
						subjectDeletedList.add(smFileName);
					}
				}
			}catch(Exception e){
				errorOccurred = true;
				e.printStackTrace();
			}
		}
	}
	// ===========================================
	public void sortSubjects(){
	// Replaces subjects with a copy sorted case-insensitively. Arrays.sort is stable, so names
	// equal apart from case keep their order. This order is what saveFile writes.
	synchronized (mysyncString2) {
		try{
			String [] strArray = getSubjects();
			Arrays.sort(strArray,String.CASE_INSENSITIVE_ORDER);
			subjects = new Vector(strArray.length);
			for(int ii= 0; ii < strArray.length; ii++){
				subjects.add(strArray[ii]);
			}
		}catch(Exception e){
			errorOccurred = true;
			e.printStackTrace();
		}
	}
	}
	// ===========================================
	public void sortSubjects(String subject){
		// Sorts the subjects case-insensitively and moves the given one to the end, adding it even
		// if it was absent. Example: [b, A, c] with subject b becomes [A, c, b]; with subject d it
		// becomes [A, b, c, d]. With no subjects, nothing happens.
		synchronized (mysyncString2) {
		try{
			String [] strArray = getSubjects();
			if(strArray.length == 0)
				return;
			Arrays.sort(strArray,String.CASE_INSENSITIVE_ORDER);
			Vector newSubjs = new Vector();
			StringBuilder builder = new StringBuilder(2048);
			for(int ii = 0; ii < strArray.length; ii++){
				if(!subject.equals(strArray[ii])){
					builder.append(strArray[ii]);
					newSubjs.addElement(builder.toString());
					builder.setLength(0);
				}
			}
			builder.append(subject);
			newSubjs.addElement(builder.toString());
			subjects = newSubjs;
		}catch(Exception e){
			errorOccurred = true;
			e.printStackTrace();
		}
		}
	}
	// ===========================================
	public void sortEntriesUnderSubject(String subject){

	}
	// ===========================================
	public String[] getLinesUnderSubject(String subject){
		// Returns "name=value" strings in insertion order, built under this object's lock, or null
		// for an unknown subject; uses the same SmIniFile redirection as getValue.
		if (EgInstallInfo.isSuperManager && SmIniFile.specificIniList.contains(smFileName) && fromSmIni.equals("no")) {
			String[] str;
			includeAllMgrsInis = true;
			if(SmIniFile.subjectsInAllMgrs.containsKey(smFileName) && (!((ArrayList)SmIniFile.subjectsInAllMgrs.get(smFileName)).contains(subject)))
				includeAllMgrsInis = false;
			if(includeAllMgrsInis == true) {
				str = new SmIniFile(smFileName).getLinesUnderSubject(subject);
				if(str != null)
					return str;
			}
		}
		synchronized (mysyncString2) {
			String [] strArray = new String[0];
			LinkedHashMap tempMap = (LinkedHashMap) variables.get(subject);
			if(tempMap == null)
				return null;
			Vector vec = new Vector();
			Iterator<String> it = tempMap.keySet().iterator();
			while(it.hasNext()){
				StringBuilder builder = new StringBuilder();
				String str = (String)it.next();
				builder.append(str);
				builder.append("=");
				builder.append((String)tempMap.get(str));
				vec.add(builder.toString());
			}
			strArray = (String[]) vec.toArray(new String[vec.size()]);
			return strArray;
		}
	}

	// =============================================================
	public void setAnyUpdateAsTrue() {
		// Makes the next saveFile write, even with no tracked edit.
		anyUpdate = true;
	}

	// =============================================================
	public void saveFile(){
		// Writes to disk without reloading afterwards and without comparing contents.
		saveFile(false, false);
	}

	public void saveFile(boolean inMemory){
		saveFile(inMemory, false);
	}

	public void saveFile(boolean inMemory,boolean shouldCompare) {
		// The order of these checks matters. With no edits, nothing changes; after any error,
		// wasFileSaved becomes false; without saveOnChange, the call reports success without
		// writing.
		if (anyUpdate == false) {
			return;
		}
		if (errorOccurred) {
			wasFileSaved = false;
			return;
		}
		wasFileSaved = true;
		if (!saveOnChange) return;
		// Merges each file's newly changed subjects with those kept from earlier saves, removes
		// duplicates through a HashSet (which loses their order), stores the union in
		// changedSubjects_copy and empties changedSubjects.
		if(EgInstallInfo.isSMSupported && EgInstallInfo.isSMConfigured && !changedSubjects.isEmpty()){
			synchronized (smIniSync) {
				Iterator<String> it = changedSubjects.keySet().iterator();
				while(it.hasNext()){
					String key = (String)it.next();
					ArrayList cpy_al = (ArrayList)changedSubjects_copy.get(key);
					if(cpy_al != null){
						ArrayList vlList = (ArrayList)changedSubjects.get(key);
						vlList.addAll(cpy_al);
						if(vlList != null){
							HashSet hs = new HashSet(vlList);
							vlList = new ArrayList(hs);
						}
						changedSubjects.put(key,vlList);
					}
				}
				changedSubjects_copy.putAll(changedSubjects);
				changedSubjects.clear();
			}
		}
		File fdf = null;
		String tempFileName = "";
		File temp = null;
		try{
			fdf = new File(EgConfigInfo.tmpDir);
			if(!fdf.exists()){
				synchronized(syncString2) {
				if (!fdf.exists()) fdf.mkdir();
				// If the configured temp folder still cannot be made, non-Windows systems fall
				// back to /tmp. On Windows, createTempFile below then fails and the save is
				// abandoned with wasFileSaved false.
				if(!fdf.exists() && System.getProperty("os.name").toLowerCase().indexOf("win")<0){
					fdf = new File("/tmp");
				}
				}
			}
			// Only a unique name is wanted: the empty temp file is deleted at once and written
			// below. Its EgDisc1_ prefix matches the scratch patterns, so synchronizeWrites and
			// the load path treat it as a temp file.
			temp = File.createTempFile("EgDisc1_",  ".ini", fdf);
			tempFileName = temp.getAbsolutePath();
			try{
				temp.delete();
			}catch(Exception e){
			}
		}catch(Exception e){
			e.printStackTrace();
			wasFileSaved = false;
			return;
		}

	String lockName = new String("");
	// Only when isManager do saves share one monitor. Otherwise the lock object is new for each
	// call, and the per-path write mark from synchronizeWrites is what keeps writers apart.
	if (isManager) {
		lockName = canSave;
	}
	synchronized (lockName) {
	// Blocks until this path's write mark is taken. Every return below releases it through
	// markFileUnwrite.
	IniFile.synchronizeWrites(fileName);
		
		OutputStreamWriter out = null;
		try {
		    out=new OutputStreamWriter(new FileOutputStream(tempFileName,false),"UTF-8");
		    int len = subjects.size();
		    String thesubj;
		    // Sections are written in subjects order, each followed by its pairs and a blank line.
		    // A subject with no map is written as a bare header, with no blank line after it.
		    for(int ii= 0; ii < len; ii++){
		    	thesubj = (String)subjects.get(ii);
				StringBuilder builder = new StringBuilder("[");
				builder.append(thesubj.trim());
				builder.append("]");
				builder.append(sep);
				out.write(builder.toString());
				LinkedHashMap tempMap = (LinkedHashMap) variables.get(thesubj);

				if(tempMap != null){
					Iterator<String> it = tempMap.keySet().iterator();
					while(it.hasNext()){
						String subject = (String)it.next();
						String tmp = (String)tempMap.get(subject);
						StringBuilder builder1 = new StringBuilder(subject);
						builder1.append("=");
						builder1.append(tmp);
						builder1.append(sep);
						out.write(builder1.toString());
					}
					out.write(sep);
				}
		    }
		    out.close();
		    
		    out = null;
		}
		catch(Exception e){
				if (out != null) { try {out.close();} catch (Exception e1){}}
				wasFileSaved = false;
				IniFile.markFileUnwrite(fileName);
				if (temp != null) temp.delete();
				return;
		}
		// With shouldCompare, an unchanged file is left untouched.
		if (shouldCompare && !diffFile(tempFileName,fileName)) {
			try{ if (temp != null) temp.delete(); } catch(Exception e) {}
			IniFile.markFileUnwrite(fileName);
			return;
		}
		boolean b = EgInstallInfo.atomicFileCopy(tempFileName,fileName);
		try{
			if (temp != null)temp.delete(); 
		} catch(Exception e){}
		// If the copy fails, the cache entry is dropped, so later loads read the file instead of
		// reusing a parse of its earlier contents.
		if (!b) { 
			clearCache(fileName);
			IniFile.markFileUnwrite(fileName);
			wasFileSaved = false;
			return;
		}
		wasFileSaved = true;
		if (inMemory) {
			// The reload uses reloadFile because this thread still holds the write mark;
			// loadFile's marked read would wait on it until maxSleep.
			boolean ii = reloadFile(true);
			if (!ii) wasFileSaved = false;
		}
		// Refreshes the stat cache right after the write, so getLastModified and getLastSize
		// report the new file at once instead of a value up to 15 minutes old.
		if (amIManager && fileName.indexOf("manager")>=0 && fileName.indexOf("config")>= 0 && fileName.indexOf("tmp") == -1)  {
			File f = new File(fileName);
		    	long[] l = new long[3];
		    	l[0] = f.lastModified();
		    	l[1] = f.length();
		    	l[2] = System.currentTimeMillis();
		    	synchronized (lastModifiedTimeSize) { lastModifiedTimeSize.put(fileName,l); }
		}
		IniFile.markFileUnwrite(fileName);
		// Cleared only after a successful copy, so a failed save keeps the edits pending.
		anyUpdate = false;
		try {
			Thread.sleep(1);
		} catch (Exception e) { 
			e.printStackTrace();
		}

		File f = new File(fileName);
		String installDir = EgInstallInfo.getInstallDir(); 
		if ((installDir.endsWith("\\") || installDir.endsWith("/"))) installDir =  installDir.substring(0,installDir.length() - 1);
		String theSeparator = System.getProperty("file.separator");
		// Files under the agent config folder, and temp files, are never forwarded to other
		// managers.
		if(f.toString().startsWith(installDir+theSeparator+"agent"+theSeparator+"config"+theSeparator)) return;
		if (isTmpFile) return;
		}
		
        try {
		if(EgInstallInfo.isClusterSupported){
			// Forwarding happens only for manager-side paths with recorded changes, and not while
			// the manager is starting.
			if (savedValuesForOtherManagers.isEmpty()) return;
			if(fileName.indexOf("/manager/") <=-1 && fileName.indexOf("\\manager\\") <=-1) return;
			if(EgConfigInfo.isManagerStarting) return;
			EgManagersIniForManager eg_mgr1_obj = EgManagersIniForManager.getInstance();
			// The primary manager forwards every file except eg_dbase.ini, eg_db.ini saves without
			// MANAGER_SETTINGS changes and eg_specs.ini saves that touched SETTINGS; for
			// eg_services.ini it first removes the MISC_ARGS home-page records. Other managers
			// forward only the listed files, and eg_tests.ini only when UPGRADE_NOW changed.
			if(eg_mgr1_obj != null && eg_mgr1_obj.isPrimaryManager()){
				if(fileName.indexOf("eg_db.ini") > -1){
					if(!contains("~MANAGER_SETTINGS~")) return;
				}else if(fileName.endsWith("eg_dbase.ini")){
					return;
				}else if(fileName.endsWith("eg_specs.ini")){
					if(contains("~SETTINGS~")) return;
				}else if(fileName.endsWith("eg_services.ini")){
					if(contains("~MISC_ARGS~")) removeServicesIniMailHomeUrl();
				}
				TransmitInfosToAllSMs tiams_nm = TransmitInfosToAllSMs.getInstance();
				// The message is ["UpdateIni", [path, change records]], handed to
				// TransmitInfosToAllSMs.
				Vector vec = new Vector();
				vec.add(fileName1);
				vec.add(savedValuesForOtherManagers);
				Vector vec_nm = new Vector();
				vec_nm.add("UpdateIni");
				vec_nm.add(vec);
				tiams_nm.setData(vec_nm);
			}else {
				if(updateOtherManagers){
					if( fileName.endsWith("eg_controls.ini") ||
					    fileName.endsWith("eg_ui.ini") ||
					    fileName.endsWith("eg_group.ini") ||
					    fileName.endsWith("eg_infogroup.ini") ||
					    fileName.endsWith("eg_virtual.ini") ||
					    fileName.endsWith("eg_del_alarms.ini") ||
					    fileName.endsWith("eg_route.ini") ||
					    fileName.endsWith("eg_endUserDetails.ini") ||
					    (fileName.endsWith("eg_tests.ini")&&contains("~UPGRADE_NOW~"))){
						TransmitInfosToAllSMs tiams_obj = TransmitInfosToAllSMs.getInstance();
						Vector vec_2 = new Vector();
						vec_2.add(fileName1);
						vec_2.add(savedValuesForOtherManagers);
						Vector vec_3 = new Vector();
						vec_3.add("UpdateIni");
						vec_3.add(vec_2);
						tiams_obj.setData(vec_3);
					}
				}
			}
		//      id:  1 == to be saved
		//	     2 == to be deleted
		//	     3 == subject to be deleted
		    }
		} catch(Exception e){e.printStackTrace();}
	}
	/**
	 * Substring search over the change records. Example: "~SETTINGS~" matches
	 * "1~SETTINGS~port~80".
	 */
	public boolean contains(String st){
		if(savedValuesForOtherManagers == null) return false;
		int size = savedValuesForOtherManagers.size();
		for(int ii =0; ii<size; ii++){
			if(((String)savedValuesForOtherManagers.get(ii)).indexOf(st) > -1) return true;
		}
		return false;
	}
	/**
	 * Drops the records for the MISC_ARGS names MailHomeUrl and homepageurl, matched
	 * case-sensitively, removing them through the iterator so the Vector is edited in place.
	 */
	public void removeServicesIniMailHomeUrl(){
		try{
			if(savedValuesForOtherManagers != null) {
				Iterator it = savedValuesForOtherManagers.iterator();
				while(it.hasNext()){
					String str = (String)it.next();
					if(str.indexOf("~MISC_ARGS~MailHomeUrl~") > -1 || str.indexOf("~MISC_ARGS~homepageurl~") > -1) it.remove();
				}
			}
		}catch(Exception e) {	e.printStackTrace(); }
	}
	/**
	 * Longest a reader waits for its read mark before loading without one.
	 */
	private static long maxSleep = 5 * EgConfigInfo.msecPerMin; 

	// ==================
	public static void synchronizeWrites(String fNm) {
		// Spins until markFileWrite succeeds, printing a line and sleeping 300 ms after each
		// failed try. After 5 minutes, each further failure clears the path's marks by force, so
		// the next try takes the mark. Scratch-named files return at once without a mark, and a
		// later markFileUnwrite on them only removes an absent entry.
		if (fNm == null) return;
		if (fNm.indexOf("eg_disc1_") >= 0 || fNm.indexOf("EgDisc_") >= 0 || fNm.indexOf("EgDisc1_") >= 0|| fNm.indexOf("Eg_") >= 0 ) return;
		fNm = IniFile.fileNameReplace(fNm,"\\","/");
		long lastTm=System.currentTimeMillis();
		boolean b = false;
		while(true){
		    	b = IniFile.markFileWrite(fNm);	
		    	if(b) break;	
			try{ System.out.println("Sleeping in write ...."+fNm+" "+fileInUse);
			     Thread.sleep(300); }catch(InterruptedException e){} 
		     	long diff = System.currentTimeMillis() - lastTm;
			if (diff > (5 * EgConfigInfo.msecPerMin)) {
		     		System.out.println("Failed to unlock file ...."+fNm+" fileInUse is "+fileInUse);
				IniFile.markFileRemove(fNm);
			}
		}
	}

	// =============================================================
	public static void updateLastModifiedDetails(String fNm) {
		// For a file changed outside this class: drops its cached parse and stores a fresh time,
		// size and check time, so the next load reads the file and getLastModified sees the new
		// values at once.
		fNm = IniFile.fileNameReplace(fNm,"\\","/");
		clearCache(fNm,true);
		File f = new File(fNm);
		long[] l = new long[3];
		l[0] = f.lastModified();
		l[1] = f.length();
		l[2] = System.currentTimeMillis();
		synchronized (lastModifiedTimeSize) { lastModifiedTimeSize.put(fNm,l); }
	}

	// =============================================================
	private boolean diffFile(String f1, String f2) {
		// Returns true when the files differ or cannot be compared. Different lengths answer at
		// once; otherwise lines are compared using the platform charset. saveFile copies only when
		// this returns true, so an error here still lets the copy go ahead.
		String s1 = "", s2 = "";
		BufferedReader fis1 = null;
		BufferedReader fis2 = null;
		try { 
		    File file1 = new File(f1);
		    File file2 = new File(f2);
		    if (file1 == null && file2 != null) return true;
		    if (file1 != null && file2 == null) return true;
		    if (file1 == null && file2 == null) return false;
		    long l1 = file1.length();
		    long l2 = file2.length();
		    if (l1 != l2) return true;
		    fis1 = new BufferedReader(new FileReader (file1));
		    fis2 = new BufferedReader(new FileReader (file2));
		   for (;;) {
		    s1 = fis1.readLine();
		    if (s1 == null) break;
		    s2 = fis2.readLine();
		    if (s2 == null) break;
		    if (!s1.equals(s2)) { fis1.close(); fis2.close(); return true; }
		} 
		
		// s1 being null means the first file ended; the files match only if the second has no line
		// left.
		if (s1 == null) {
		   fis1.close();
		   if (fis2.readLine() == null) {
			fis2.close();
			return false;
		   }
		   fis2.close();
		   return true;
		} else {
			fis1.close();
			fis2.close();
			return true;
		}
		} catch (Exception e) { 
		 	 e.printStackTrace();
			return true;
		}
	}

}
